/*
 * Every call reads live state, because context and wifiManager are getters that fetch the
 * application context and system service on each access. SSID cleaning and classification are left
 * to DeviceType.
 */
package com.dratavo.code.network

import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.provider.Settings
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.DeviceType

/**
 * The phone's current Wi-Fi, mobile data and location state.
 */
object WifiStatus {

    /**
     * Re-read on each access; nothing is cached here.
     */
    private val context: Context
        get() = DratavoApplication.appContext()

    private val wifiManager: WifiManager
        get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun isMobileDataEnabled(): Boolean {
        // A missing "mobile_data" setting reads as 0, so it counts as disabled.
        return Settings.Global.getInt(context.contentResolver, "mobile_data", 0) == 1
    }

    fun isWifiEnabled(): Boolean {
        return wifiManager.isWifiEnabled
    }

    fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider being on counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * "" while not on Wi-Fi or while the SSID is hidden from the app ("<unknown ssid>").
     */
    fun getCurrentWifiSsid(): String {
        // Without connection info, "" is passed on to be cleaned.
        return DeviceType.getCleanSsidName(wifiManager.connectionInfo?.ssid ?: "")
    }

    fun isConnectedToRouterWifi(): Boolean {
        return DeviceType.isSsidRouterDevice(getCurrentWifiSsid())
    }

    fun isConnectedToCndpWifi(): Boolean {
        return DeviceType.isSsidCndpDevice(getCurrentWifiSsid())
    }

    fun isSsidConnected(ssid: String): Boolean {
        // An ssid that DeviceType rejects never counts as connected, even when it equals the
        // current one.
        return DeviceType.isSsidValid(ssid) && getCurrentWifiSsid() == ssid
    }
}
