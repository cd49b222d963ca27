/*
 * The Wi-Fi receiver is registered in onCreate and unregistered in onDestroy, so it reports joins
 * only while the service exists. Bound clients reach checkInternetConnection through LocalBinder.
 * Every result goes out as a plain action string, limited to this app by setPackage.
 */
package com.dratavo.code.network

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.IBinder
import timber.log.Timber

/**
 * Bound by NetworkConnectionActivity. Answers an internet check with the broadcast
 * STATE_INTERNET_DETECTED or STATE_INTERNET_NOT_DETECTED, and tells a joined Wi-Fi apart with
 * STATE_CNDP_WIFI_CONNECTED (the camera's) or STATE_ROUTER_WIFI_CONNECTED.
 */
class WifiService : Service() {

    inner class LocalBinder : Binder() {
        /**
         * Returns the service itself, so a bound client calls its methods directly.
         */
        fun getService(): WifiService = this@WifiService
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent?): IBinder = binder

    private val wifiJoinedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            val action = when {
                // A disconnection or missing network info ends here with no broadcast.
                info?.isConnected != true -> return
                // The camera check comes first, so an SSID that both checks accept is reported as
                // the camera's.
                WifiStatus.isConnectedToCndpWifi() -> "STATE_CNDP_WIFI_CONNECTED"
                // A connected SSID that neither check accepts sends nothing.
                WifiStatus.isConnectedToRouterWifi() -> "STATE_ROUTER_WIFI_CONNECTED"
                else -> return
            }
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(Intent(action).setPackage(packageName))
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(wifiJoinedReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    }

    override fun onDestroy() {
        unregisterReceiver(wifiJoinedReceiver)
        super.onDestroy()
    }

    /**
     * Internet counts as detected when the active network is one the system has validated.
     */
    fun checkInternetConnection() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the capabilities are null, and the check below gives false.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // A network that the system has not validated counts as not detected, even if it is
        // connected.
        val isDetected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        Timber.d("isDetected=$isDetected")
        val action = if (isDetected) "STATE_INTERNET_DETECTED" else "STATE_INTERNET_NOT_DETECTED"
        sendBroadcast(Intent(action).setPackage(packageName))
    }
}
