/*
 * Builds a single Retrofit client with Gson conversion and exposes only its CloudService.
 */
package com.dratavo.code.api

import com.dratavo.code.models.Constants
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    // CloudService names absolute URLs; Retrofit still needs a base URL.
    private const val BASE_URL = Constants.BASE_URL_CNDP + "/"

    /**
     * Built on first access and then shared; Kotlin's lazy is synchronized by default, so every
     * caller gets the same instance.
     */
    val cloudService: CloudService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CloudService::class.java)
    }
}
