/*
 * Declares the Retrofit calls for saving moisture data, creating a QR code and streaming a file
 * download. The two suspend calls return the full Response, so callers can check the HTTP status
 * themselves.
 */
package com.dratavo.code.api

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import retrofit2.Call

interface CloudService {

    /**
     * A full URL in the annotation makes Retrofit ignore its base URL.
     */
    @POST("http://v2-api.vendor.example:3990/analysis/moisture")
    suspend fun saveMoistureData(
        @Header("Authorization") token: String,
        @Body body: HashMap<String, Any>
    ): Response<StatusResponse>

    @GET("https://v2-service.vendor.example/api/utils/generate_qr_code")
    suspend fun generateQRCode(
        @Query("url") url: String
    ): Response<QRCodeResponse>

    @Streaming
    @GET
    fun downloadFile(
        @Url fileUrl: String
    ): Call<ResponseBody>
}
