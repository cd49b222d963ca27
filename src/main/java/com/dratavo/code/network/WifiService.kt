package com.dratavo.code.network

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.IBinder
import timber.log.Timber

/**
 * Bound by NetworkConnectionActivity. Answers an internet check with the broadcast
 * STATE_INTERNET_DETECTED or STATE_INTERNET_NOT_DETECTED.
 */
class WifiService : Service() {

    inner class LocalBinder : Binder() {
        fun getService(): WifiService = this@WifiService
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Internet counts as detected when the active network is one the system has validated.
     */
    fun checkInternetConnection() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        val isDetected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        Timber.d("isDetected=$isDetected")
        val action = if (isDetected) "STATE_INTERNET_DETECTED" else "STATE_INTERNET_NOT_DETECTED"
        sendBroadcast(Intent(action).setPackage(packageName))
    }
}
