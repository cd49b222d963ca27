// Stand-in for WifiUtils (com.thanosfisherman.wifiutils; the library is not served here), on
// Android's WifiManager: a Wi-Fi scan, and joining a WPA2 network by SSID and password.
package com.thanosfisherman.wifiutils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener
import timber.log.Timber

@SuppressLint("MissingPermission")
class WifiUtils private constructor(context: Context) {

    private val context = context.applicationContext
    private val wifiManager = this.context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private var action: () -> Unit = {}

    /** Scans, then hands the scan results to the listener (empty when the scan could not run). */
    fun scanWifi(listener: (List<ScanResult>) -> Unit): WifiUtils {
        action = {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) {
                    context.unregisterReceiver(this)
                    listener(wifiManager.scanResults)
                }
            }
            context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            @Suppress("DEPRECATION")
            if (!wifiManager.startScan()) {
                context.unregisterReceiver(receiver)
                listener(listOf())
            }
        }
        return this
    }

    fun connectWith(ssid: String, password: String): Connection = Connection(ssid, password)

    fun start() = action()

    inner class Connection(private val ssid: String, private val password: String) {
        private var timeoutMillis = 30000L
        private var listener: ConnectionSuccessListener? = null

        fun setTimeout(millis: Long): Connection = apply { timeoutMillis = millis }

        fun onConnectionResult(listener: ConnectionSuccessListener): Connection = apply { this.listener = listener }

        // Unlike the library, which scans for the network before joining, this connects without a
        // scan, so only COULD_NOT_ENABLE_WIFI, USER_CANCELLED, COULD_NOT_CONNECT and
        // TIMEOUT_OCCURRED can reach the listener.
        fun start() {
            log("connect ssid=$ssid")
            if (!wifiManager.isWifiEnabled) {
                listener?.failed(ConnectionErrorCode.COULD_NOT_ENABLE_WIFI)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectWithSpecifier()
            } else {
                connectWithConfiguration()
            }
        }

        // Android 10 and later: the system asks the user and binds the app to the network.
        private fun connectWithSpecifier() {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build())
                .build()
            connectivityManager.requestNetwork(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    connectivityManager.bindProcessToNetwork(network)
                    listener?.success()
                }

                override fun onUnavailable() {
                    listener?.failed(ConnectionErrorCode.USER_CANCELLED)
                }
            }, timeoutMillis.toInt())
        }

        // Before Android 10: add the network, switch to it and wait until it is the current one.
        @Suppress("DEPRECATION")
        private fun connectWithConfiguration() {
            // The network is always set up as WPA-PSK with the given password, whereas the library
            // takes the security type from the network's scan result.
            val configuration = WifiConfiguration().apply {
                SSID = "\"$ssid\""
                preSharedKey = "\"$password\""
            }
            val networkId = wifiManager.addNetwork(configuration)
            if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                listener?.failed(ConnectionErrorCode.COULD_NOT_CONNECT)
                return
            }
            val handler = Handler(Looper.getMainLooper())
            val deadline = System.currentTimeMillis() + timeoutMillis
            handler.post(object : Runnable {
                override fun run() {
                    when {
                        wifiManager.connectionInfo?.ssid == configuration.SSID -> listener?.success()
                        System.currentTimeMillis() > deadline -> listener?.failed(ConnectionErrorCode.TIMEOUT_OCCURRED)
                        else -> handler.postDelayed(this, 500)
                    }
                }
            })
        }
    }

    companion object {
        private var isLogEnabled = false

        fun enableLog(enabled: Boolean) {
            isLogEnabled = enabled
        }

        private fun log(message: String) {
            if (isLogEnabled) Timber.d(message)
        }

        fun withContext(context: Context): WifiUtils = WifiUtils(context)
    }
}
