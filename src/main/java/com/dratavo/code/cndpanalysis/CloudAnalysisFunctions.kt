/*
 * Each extension passes its receiver, the request parameters and the nullable listener unchanged
 * to the constructor of one analysis class and returns the new object. All five share one
 * signature, so a caller can hold any of them as a single function type.
 */
package com.dratavo.code.cndpanalysis

import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisListener
import com.dratavo.sdk.hair.cloud.RequestCloudAnalysisParamHH

// The cloud analysis call of each scalp analysis type, referenced as CWCloudAnalysisAPI::name.

fun CWCloudAnalysisAPI.scalpSebumAnalysisFunction(param: RequestCloudAnalysisParamHH, listener: CWCloudAnalysisListener?) =
    ScalpSebumAnalysis(this, param, listener)

/**
 * Density is the only type here whose function name starts with "hair"; it still builds
 * ScalpDensityAnalysis.
 */
fun CWCloudAnalysisAPI.hairDensityAnalysisFunction(param: RequestCloudAnalysisParamHH, listener: CWCloudAnalysisListener?) =
    ScalpDensityAnalysis(this, param, listener)

fun CWCloudAnalysisAPI.scalpKeratinAnalysisFunction(param: RequestCloudAnalysisParamHH, listener: CWCloudAnalysisListener?) =
    ScalpKeratinAnalysis(this, param, listener)

fun CWCloudAnalysisAPI.scalpImpurityAnalysisFunction(param: RequestCloudAnalysisParamHH, listener: CWCloudAnalysisListener?) =
    ScalpImpurityAnalysis(this, param, listener)

fun CWCloudAnalysisAPI.scalpSensitivityAnalysisFunction(param: RequestCloudAnalysisParamHH, listener: CWCloudAnalysisListener?) =
    ScalpSensitivityAnalysis(this, param, listener)
