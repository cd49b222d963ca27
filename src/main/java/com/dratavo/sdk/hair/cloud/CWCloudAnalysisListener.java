package com.dratavo.sdk.hair.cloud;

/**
 * Results of CWCloudAnalysisAPI: the JSON text of the answer, or an error code.
 */
public interface CWCloudAnalysisListener {
    void onCloudAnalysisResponseValue(String result);

    void onCloudAnalysisResponseError(int errorCode);

    void onCloudAnalysisPreRequest();

    void onCloudAnalysisCancelRequest();
}
