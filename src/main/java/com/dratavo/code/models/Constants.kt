/*
 * Holds app-wide settings: user and server types, the app id, analysis URLs built from one cloud
 * host plus per-service ports, and storage paths under the app's files directory, and it turns
 * host-prefixed image paths into http URLs.
 */
package com.dratavo.code.models

import com.dratavo.code.DratavoApplication
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import java.io.File

object Constants {

    val USER_TYPE = UserType.USER
    val SERVER_TYPE = ServerType.EUROPE

    const val APP_ID = 54

    const val CLOUD_SERVER: String = "api.vendor.example"

    val SERVER_TYPE_CNDP: CWCloudAnalysisAPI.ServerType = CWCloudAnalysisAPI.ServerType.PRODUCTION
    const val REST_API_GENERATE_QR_CODE = "https://service.vendor.example"

    const val FFA_PORT = "3550"
    const val CMA_PORT = "3770"
    const val CNDP_PORT = "3990"

    const val BASE_URL_FFA: String = "http://$CLOUD_SERVER:$FFA_PORT"
    const val BASE_URL_CMA: String = "http://$CLOUD_SERVER:$CMA_PORT"
    const val BASE_URL_CNDP: String = "http://$CLOUD_SERVER:$CNDP_PORT"

    const val REST_API_FFA_ANALYSIS: String = "$BASE_URL_FFA/analysis/unifiedAnalysis"
    const val REST_API_CMA_SKIN_ANALYSIS: String = "$BASE_URL_CMA/analysis"

    /**
     * Read from the application context when the object first initializes, so touching any
     * non-const member needs that context ready; const members are inlined and don't trigger it.
     */
    val APP_PATH: String = DratavoApplication.appContext().filesDir.absolutePath
    const val DATABASE_NAME: String = "app.db"
    val IMAGE_PATH: String = APP_PATH + File.separator + "images"
    val IMAGE_CLIENT_PATH: String = IMAGE_PATH + File.separator + "clients"
    val IMAGE_PRODUCT_PATH: String = IMAGE_PATH + File.separator + "products"
    val PATH_LIST = listOf(IMAGE_PATH, IMAGE_CLIENT_PATH, IMAGE_PRODUCT_PATH)

    val DEBUG_FFA_FRONT_IMAGE_PATH: String = "$APP_PATH/ffa-front.jpg"

    private val serverList = listOf(CLOUD_SERVER)

    fun hasServerUrl(imagePath: String): Boolean {
        return serverList.any { imagePath.startsWith(it) }
    }

    fun getImageUrl(imagePath: String): String {
        return if(hasServerUrl(imagePath)) "http://$imagePath" else imagePath
    }
}
