package com.dratavo.sdk.hair;

import android.content.Context;

import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI;

/**
 * Cloud-analysis endpoint, read by CWCloudAnalysisAsyncTask. PRODUCTION is the app's CNDP host
 * (Constants.BASE_URL_CNDP); CHINA_TENCENT uses the China login/CRM host on the CNDP port.
 */
public class ServerProtocol {

    public static String analysisURL = "http://api.vendor.example:3990/analysis";

    public static void setServer(Context context, CWCloudAnalysisAPI.ServerType serverType) {
        analysisURL = serverType == CWCloudAnalysisAPI.ServerType.CHINA_TENCENT
                ? "http://203.0.113.10:3990/analysis" : "http://api.vendor.example:3990/analysis";
    }
}
