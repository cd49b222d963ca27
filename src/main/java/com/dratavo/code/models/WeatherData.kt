package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Dashboard weather. A value of 0 (0.0, "") means not fetched yet.
 */
data class WeatherData(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var temperature: Double = 0.0,
    var minTemperature: Double = 0.0,
    var maxTemperature: Double = 0.0,
    var humidity: Double = 0.0,
    var city: String = "",
    var uvIndex: Int = 0,
) {
    val hasLocation: Boolean
        get() = latitude != 0.0 || longitude != 0.0

    val hasCityData: Boolean
        get() = city.isNotEmpty()

    // The dashboard shows no weather while humidity is 0, so that is what marks it as missing.
    val hasWeatherData: Boolean
        get() = humidity != 0.0

    val hasUvData: Boolean
        get() = uvIndex != 0

    // °C: below 10 cold, below 25 mild, from 25 hot
    fun getTemperatureDescStringId(): Int = when {
        temperature < 10 -> R.string.temperature_cold
        temperature < 25 -> R.string.temperature_mild
        else -> R.string.temperature_hot
    }

    // UV index 0-2 (low): SPF 15; 3-5 (moderate): SPF 30; 6 and more (high and above): SPF 50+
    fun getSpfStringId(): Int = when {
        uvIndex < 3 -> R.string.spf_15
        uvIndex < 6 -> R.string.spf_30
        else -> R.string.spf_50
    }
}
