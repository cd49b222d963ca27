/*
 * Adapts the scalp keratin cloud call to Function3, so the call can be selected and invoked as a
 * plain function value taking api, param and listener.
 */
package com.dratavo.code.cndpanalysis

import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisListener
import com.dratavo.sdk.hair.cloud.RequestCloudAnalysisParamHH
import kotlin.Function3

internal object ScalpKeratinAnalysis : Function3<CWCloudAnalysisAPI, RequestCloudAnalysisParamHH, CWCloudAnalysisListener?, Unit> {
    override fun invoke(api: CWCloudAnalysisAPI, param: RequestCloudAnalysisParamHH, listener: CWCloudAnalysisListener?) {
        api.hairCloudAnalysisHHScalpKeratin(param, listener)
    }
}
