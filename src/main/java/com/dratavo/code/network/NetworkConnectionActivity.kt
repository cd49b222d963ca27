/*
 * Base activity that brings the phone onto the network each app mode needs: a router Wi-Fi or
 * mobile data for internet access, or a CNDP device's own Wi-Fi. onInit binds WifiService,
 * registers a receiver whose actions drive overridable hooks and refresh a status icon, and builds
 * the dialogs that onResume and onDestroy later dismiss. connectToNetwork picks a route from
 * SharedData.appMode, the CNDP device/AP sub-mode, mustUseCndpWifi and live radio state. It then
 * prompts for settings changes, scans for and lists CNDP access points, joins one through
 * WifiUtils, or asks WifiService for an internet check. Requests made while the activity is not
 * resumed or the service is unbound are held in two pending flags and replayed from onResume or
 * onWifiServiceConnected.
 */
package com.dratavo.code.network

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.IBinder
import android.os.StrictMode
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.device.DeviceViewModel
import com.dratavo.code.dialog.InternetConnectionDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener

import timber.log.Timber

/**
 * Subclasses inherit the whole connection flow; they call setMainActivity, may override
 * setMustUseCndpWifi, and receive callbacks through the open on* hooks.
 */
abstract class NetworkConnectionActivity : BaseActivity() {

    companion object {
        /**
         * Request codes passed to startActivityForResult by the settings prompts below and matched
         * again in onActivityResult, so each one must stay distinct from the others.
         */
        const val REQUEST_CODE_ENABLE_LOCATION = 10001
        const val REQUEST_CODE_ENABLE_WIFI = 10002
        const val REQUEST_CODE_DISABLE_WIFI = 10003
        const val REQUEST_CODE_ENABLE_MOBILE_DATA = 10004
        const val REQUEST_CODE_DISABLE_MOBILE_DATA = 10005
        const val CNDP_UNIVERSAL_PASSWORD = "1234567890"
        /**
         * Passed to WifiUtils as the connection timeout in connectToCndpWifiProgrammatically:
         * 15000 ms, which is 15 seconds.
         */
        const val WIFI_SCAN_TIMEOUT: Long = 15000
    }

    /**
     * Icon set per network route; the three drawables are the connected icon, the connected icon
     * for a white background, and the disconnected icon.
     */
    enum class WifiIcon(
        private val connectedIcon: Int,
        private val connectedIconMain: Int,
        private val disconnectedIcon: Int
    ) {
        ROUTER(R.drawable.wifi_connected, R.drawable.wifi_connected, R.drawable.wifi_disconnected),
        CNDP_DEVICE_MODE(R.drawable.device_mode_connected, R.drawable.device_mode_connected,
            R.drawable.device_mode_disconnected),
        CNDP_AP_MODE(R.drawable.ap_mode_connected, R.drawable.ap_mode_connected,
            R.drawable.ap_mode_disconnected);

        /**
         * isBackgroundWhite only changes the connected case, because the disconnected drawable is
         * shared. For example, CNDP_AP_MODE.getIcon(false, true) returns ap_mode_disconnected, and
         * ROUTER.getIcon(true) returns wifi_connected.
         */
        fun getIcon(isConnected: Boolean, isBackgroundWhite: Boolean = false): Int {
            return if (isBackgroundWhite) {
                if (isConnected) connectedIconMain else disconnectedIcon
            } else {
                if (isConnected) connectedIcon else disconnectedIcon
            }
        }
    }

    /**
     * Runtime subclass name, logged so each entry shows which concrete activity ran the shared
     * flow.
     */
    private val className = javaClass.simpleName

    private lateinit var viewModel: DeviceViewModel
    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager

    /**
     * Set and cleared by wifiServiceConnection. While it is null, checkInternetConnection defers
     * the check instead of calling the service.
     */
    private var wifiService: WifiService? = null
    /**
     * Result of bindService in onInit; onDestroy unbinds only when this is true.
     */
    private var isWifiServiceBound = false
    /**
     * Set when wifiMsgDialog was asked to show while the activity could not display it; onResume
     * shows it then, and showDialog or onInternetDetected clears the flag.
     */
    private var isWifiMsgDialogPending = false
    /**
     * Set when an internet check is requested before the service is bound or while the activity is
     * not resumed; onWifiServiceConnected or onResume replays it.
     */
    private var isInternetCheckPending = false
    /**
     * When true, a CNDP device-mode screen needs the device's own Wi-Fi rather than router Wi-Fi
     * or mobile data; every *Required check and getWifiIcon read it.
     */
    protected var mustUseCndpWifi = false
    /**
     * Selects the white-background icon variant, changes which icon family CNDP modes show, and in
     * onResume stops CNDP modes from connecting automatically on the main screen.
     */
    private var isMainActivity = false
    protected fun isMainActivity(): Boolean {
        return isMainActivity
    }
    protected fun setMainActivity(isMainActivity: Boolean) {
        this.isMainActivity = isMainActivity
    }

    /**
     * Built once in onInit by the setup functions, then reused for every scan and result list.
     */
    private lateinit var scanningForDeviceDialog: Dialog
    private lateinit var discoveredDevicesDialog: Dialog
    /**
     * A single shared slot for whichever prompt is current. Each show* helper replaces it, so
     * dismiss calls and the pending logic in showDialog act only on the latest prompt.
     */
    private lateinit var wifiMsgDialog: Dialog
    /**
     * Blocks a second Wi-Fi scan while one is running; cancelWifiScan clears it, either when
     * results arrive or when the user presses Cancel.
     */
    private var isDeviceScanStarted = false
    /**
     * CNDP access points from the last scan. The list dialog's click handler indexes into it, so
     * it must match what the adapter was last given.
     */
    private var deviceList: List<ScanResult> = listOf()

    /**
     * Connects the bound WifiService to this activity: the binder is cast to
     * WifiService.LocalBinder to get the instance, and onWifiServiceConnected then runs any
     * internet check that was waiting.
     */
    private val wifiServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            wifiService = (iBinder as WifiService.LocalBinder).getService()
            Timber.d("className=$className, wifiService=$wifiService")
            onWifiServiceConnected()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            Timber.d("className=$className, wifiService=null")
            wifiService = null
        }
    }

    /**
     * Maps broadcasts to hook calls. The platform Wi-Fi state-change action triggers a full icon
     * refresh; the six STATE_* names are app-defined actions that each call one hook.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a null action becomes an empty string, which matches no branch and
            // is ignored.
            val action = intent?.action ?: ""
            Timber.d("className=$className, action=$action")
            when (action) {
                "android.net.wifi.STATE_CHANGE" -> {
                    // The subclass is notified first, then the icon is re-derived from the live
                    // connection state.
                    onNetworkStateChanged()
                    updateWifiIcon()
                }
                "STATE_WIFI_ENABLED" -> onWifiEnabled()
                "STATE_WIFI_DISABLED" -> onWifiDisabled()
                "STATE_CNDP_WIFI_CONNECTED" -> onCndpWifiConnected()
                "STATE_ROUTER_WIFI_CONNECTED" -> onRouterWifiConnected()
                "STATE_INTERNET_DETECTED" -> onInternetDetected()
                "STATE_INTERNET_NOT_DETECTED" -> onInternetNotDetected()
            }
        }
    }

    /**
     * Decides whether the internet route (router Wi-Fi, or mobile data when allowed) applies. It
     * returns true for every non-CNDP mode and false in CNDP AP mode. In CNDP device mode it
     * returns false only when isCndpWifiActivity and mustUseCndpWifi are both true. A CNDP app
     * mode in neither sub-mode throws. Callers consult the other two checks only after this one
     * returns false.
     */
    private fun isRouterWifiOrMobileDataRequired(): Boolean {
        var isRequired = true
        when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA, AppMode.CMA_HAIR -> {
                // Router wifi is required on demand.
                isRequired = true
            }
            AppMode.CNDP, AppMode.CNDP_HAIR -> {
                if (SharedData.isCndpDeviceMode()){
                    if (isCndpWifiActivity && mustUseCndpWifi) {
                        // CNDP wifi is required on demand.
                        isRequired = false
                    }
                } else if (SharedData.isCndpApMode()) {
                    isRequired = false
                } else {
                    throw RuntimeException("Invalid case")
                }
            }
        }
        Timber.d("return=$isRequired")
        return isRequired
    }

    /**
     * True only in CNDP AP mode, where the route is router Wi-Fi alone, with no mobile-data
     * fallback. As above, a CNDP app mode in neither sub-mode throws.
     */
    private fun isRouterWifiRequired(): Boolean {
        var isRequired = false
        when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA, AppMode.CMA_HAIR -> {
                isRequired = false
            }
            AppMode.CNDP, AppMode.CNDP_HAIR -> {
                if (SharedData.isCndpDeviceMode()) {
                    isRequired = false
                } else if (SharedData.isCndpApMode()) {
                    // Router wifi is required always.
                    isRequired = true
                } else {
                    throw RuntimeException("Invalid case")
                }
            }
        }
        Timber.d("return=$isRequired")
        return isRequired
    }

    /**
     * True only in CNDP device mode on an isCndpWifiActivity screen with mustUseCndpWifi set. That
     * is exactly the device-mode case where isRouterWifiOrMobileDataRequired returns false, so for
     * valid modes isConnected and connectToNetwork never reach their final throw.
     */
    private fun isCndpWifiRequired(): Boolean {
        var isRequired = false
        when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA, AppMode.CMA_HAIR -> {
                // CNDP wifi is never required.
                isRequired = false
            }
            AppMode.CNDP, AppMode.CNDP_HAIR -> {
                if (SharedData.isCndpDeviceMode()){
                    if (isCndpWifiActivity){
                        // CNDP wifi is required on demand.
                        isRequired = mustUseCndpWifi
                    } else {
                        // CNDP wifi is never required.
                        isRequired = false
                    }
                } else if (SharedData.isCndpApMode()) {
                    isRequired = false
                } else {
                    throw RuntimeException("Invalid case")
                }
            }
        }
        Timber.d("return=$isRequired")
        return isRequired
    }

    /**
     * Picks the icon family using the same mode rules. In CNDP device mode on a screen that is not
     * a CndpWifi activity, the result is CNDP_DEVICE_MODE only on the main activity and ROUTER
     * otherwise. In AP mode, either isCndpWifiActivity or the main activity gives CNDP_AP_MODE.
     */
    private fun getWifiIcon(): WifiIcon {
        val wifiIcon: WifiIcon
        when (SharedData.appMode) {
            AppMode.FREE, AppMode.WAYSKIN, AppMode.CMA, AppMode.CMA_HAIR -> {
                wifiIcon = WifiIcon.ROUTER
            }
            AppMode.CNDP, AppMode.CNDP_HAIR -> {
                if (SharedData.isCndpDeviceMode()) {
                    if (isCndpWifiActivity){
                        wifiIcon = if (mustUseCndpWifi) WifiIcon.CNDP_DEVICE_MODE else WifiIcon.ROUTER
                    } else {
                        wifiIcon = if (isMainActivity()) WifiIcon.CNDP_DEVICE_MODE else WifiIcon.ROUTER
                    }
                } else if (SharedData.isCndpApMode()) {
                    wifiIcon = if (isCndpWifiActivity || isMainActivity()) WifiIcon.CNDP_AP_MODE else WifiIcon.ROUTER
                } else {
                    throw RuntimeException("Invalid case")
                }
            }
        }
        return wifiIcon
    }

    /**
     * Reports whether the route chosen by the three *Required checks is up, reading live state
     * through WifiStatus. For the internet route it is true only when Wi-Fi is on and joined to a
     * router network, whether or not mobile data is on. In AP mode it needs router Wi-Fi, and in
     * the CNDP-Wi-Fi case it needs a CNDP network.
     */
    protected fun isConnected(): Boolean {
        var isConnected = false
        if (isRouterWifiOrMobileDataRequired()) {
            when (WifiStatus.isMobileDataEnabled()) {
                true -> {
                    when (WifiStatus.isWifiEnabled()) {
                        true -> {
                            when (WifiStatus.isConnectedToRouterWifi()) {
                                true -> {
                                    // If mobile data is enabled and Wifi is already connected to router Wifi,
                                    // Wifi is already used by the system due to it's higher priority.
                                    isConnected = true
                                }
                                false -> {
                                    when (SharedPref.getInternetConnectionPref()) {
                                        InternetConnectionPreference.NONE,
                                        InternetConnectionPreference.ALLOW_MOBILE_DATA -> {
                                        }
                                    }
                                }
                            }
                        }
                        false -> {
                            when (SharedPref.getInternetConnectionPref()) {
                                InternetConnectionPreference.NONE,
                                InternetConnectionPreference.ALLOW_MOBILE_DATA -> {
                                }
                            }
                        }
                    }
                }
                false -> {
                    when (WifiStatus.isWifiEnabled()) {
                        true -> {
                            isConnected = WifiStatus.isConnectedToRouterWifi()
                        }
                        false -> {
                        }
                    }
                }
            }
        } else if (isRouterWifiRequired()) {
            isConnected = WifiStatus.isConnectedToRouterWifi()
        } else if (isCndpWifiRequired()) {
            isConnected = WifiStatus.isConnectedToCndpWifi()
        } else {
            throw RuntimeException("Invalid case")
        }
        Timber.d("return=$isConnected")
        return isConnected
    }

    /**
     * Re-derives the status icon from getWifiIcon and isConnected; onResume calls it, and so does
     * every network state-change broadcast.
     */
    protected fun updateWifiIcon() {
        Timber.d("className=$className, isCndpDeviceMode=${SharedData.isCndpDeviceMode()}, isCndpWifiActivity=${isCndpWifiActivity}, mustUseCndpWifi=$mustUseCndpWifi")
        val wifiImg = findViewById<ImageView>(R.id.imgWifiConnectionState)
        // isMainActivity() is passed as the white-background flag, and the safe call skips layouts
        // that have no status icon view.
        wifiImg?.setImageResource(getWifiIcon().getIcon(isConnected(), isMainActivity()))
    }

    /**
     * Runs once the binder arrives and replays a check that was deferred because the service was
     * not bound yet; overrides should call super to keep that replay.
     */
    open fun onWifiServiceConnected() {
        Timber.d("className=$className")
        if (isInternetCheckPending) {
            checkInternetConnection()
        }
    }

    /**
     * Empty default hooks. broadcastReceiver calls onNetworkStateChanged, onWifiEnabled,
     * onWifiDisabled, onCndpWifiConnected and onRouterWifiConnected for their matching actions.
     */
    open fun onNetworkStateChanged() {
    }

    open fun onWifiEnabled() {
    }

    open fun onWifiDisabled() {
    }

    open fun onMobileDataEnabled() {
    }

    open fun onMobileDataNotEnabled() {
    }

    open fun onCndpWifiConnected() {
    }

    open fun onRouterWifiConnected() {
    }

    /**
     * Shows a toast in debug mode only, then closes the current Wi-Fi prompt and drops any
     * postponed one, but only on the internet route; in AP mode and the CNDP-Wi-Fi case the prompt
     * stays. This relies on setupMessageDialog having initialised wifiMsgDialog.
     */
    open fun onInternetDetected() {
        Timber.d("className=$className")
        if (SharedData.debugMode) {
            Toast.makeText(applicationContext, R.string.internet_detected, Toast.LENGTH_SHORT).show()
        }
        if (isRouterWifiOrMobileDataRequired()) {
            wifiMsgDialog.dismiss()
            isWifiMsgDialogPending = false
        }
    }

    open fun onInternetNotDetected() {
        Timber.d("className=$className")
        if (SharedData.debugMode) {
            Toast.makeText(applicationContext, R.string.no_internet_detected, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called when the user returns from a settings screen without making the needed change, or
     * cancels a selection dialog; open so subclasses can react in their own way.
     */
    open fun onConnectionSetupIncomplete() {
        Timber.d("className=$className")
        Toast.makeText(applicationContext, R.string.connection_setup_incomplete, Toast.LENGTH_SHORT).show()
    }

    /**
     * Order matters. The view model and system managers come first, then the service bind and
     * receiver registration. mustUseCndpWifi is set before the icon is set up, and all three
     * dialogs are created so the lateinit fields exist before onResume, showDialog and onDestroy
     * use them.
     */
    override fun onInit() {
        Timber.d("className=$className")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // BIND_AUTO_CREATE starts the service if needed. The connection callback comes later, so
        // wifiService is still null for the rest of onInit.
        isWifiServiceBound = bindService(Intent(this, WifiService::class.java), wifiServiceConnection, Context.BIND_AUTO_CREATE)
        Timber.d("isWifiServiceBound=$isWifiServiceBound")

        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("STATE_WIFI_ENABLED")
        intentFilter.addAction("STATE_WIFI_DISABLED")
        intentFilter.addAction("STATE_CNDP_WIFI_CONNECTED")
        intentFilter.addAction("STATE_ROUTER_WIFI_CONNECTED")
        intentFilter.addAction("STATE_INTERNET_DETECTED")
        intentFilter.addAction("STATE_INTERNET_NOT_DETECTED")
        // API 33 added the flags overload, and RECEIVER_NOT_EXPORTED stops other apps from
        // delivering the custom STATE_* actions.
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(broadcastReceiver, intentFilter)

        setMustUseCndpWifi()
        setupWifiIcon()
        setupScanningForDeviceDialog()
        setupDiscoveredDevicesDialog()
        setupMessageDialog()
    }

    override fun onStart() {
        Timber.d("className=$className")
        super.onStart()
    }

    override fun onResume() {
        Timber.d("className=$className")
        super.onResume()

        // All dialogs are cleared first so nothing left from before the pause stays open; only a
        // postponed Wi-Fi prompt is shown again below.
        scanningForDeviceDialog.dismiss()
        discoveredDevicesDialog.dismiss()
        wifiMsgDialog.dismiss()
        updateDeviceBatteryLevel(0)

        // Nothing runs until permissions are granted. The order is strict: a pending internet
        // check comes before a pending prompt. The automatic connect in CNDP modes runs only when
        // neither is pending and this is not the main activity.
        if (areAllPermissionsGranted()){
            updateWifiIcon()
            if (isInternetCheckPending) {
                checkInternetConnection()
            } else if (isWifiMsgDialogPending) {
                showDialog(wifiMsgDialog)
            } else if (SharedData.appMode.isCndp() && !isMainActivity()) {
                connectToNetwork()
            }
        }
    }

    override fun onPause() {
        Timber.d("className=$className")
        super.onPause()
    }

    override fun onStop() {
        Timber.d("className=$className")
        super.onStop()
    }

    /**
     * Shows a dialog only while the activity is resumed and not finishing. Otherwise only
     * wifiMsgDialog is remembered for onResume, and the scanning and device-list dialogs are
     * simply not shown. The comparison is made against the instance the shared slot holds right
     * now.
     */
    override fun showDialog(dialog: Dialog) {
        Timber.d("className=$className, isFinishing=$isFinishing, isActivityResumed=${isActivityResumed}")
        if (isFinishing || !isActivityResumed) {
            if (dialog == wifiMsgDialog) {
                isWifiMsgDialogPending = true
                Timber.d("Postpone showing of wifiMsgDialog.")
            }
        } else {
            dialog.show()
            if (isWifiMsgDialogPending) {
                if (dialog == wifiMsgDialog) {
                    isWifiMsgDialogPending = false
                    Timber.d("Showing pending wifiMsgDialog.")
                }
            }
        }
    }

    /**
     * Reverses onInit: unregisters the receiver, unbinds only if the bind succeeded, and dismisses
     * every dialog before the window goes away.
     */
    override fun onDestroy() {
        Timber.d("className=$className, isWifiServiceBound=$isWifiServiceBound, wifiService=$wifiService")
        unregisterReceiver(broadcastReceiver)
        if (isWifiServiceBound) {
            unbindService(wifiServiceConnection)
            wifiService = null
        }
        scanningForDeviceDialog.dismiss()
        discoveredDevicesDialog.dismiss()
        wifiMsgDialog.dismiss()
        super.onDestroy()
    }

    /**
     * Open so subclasses can decide. By default CNDP Wi-Fi is required only in CNDP device mode on
     * an isCndpWifiActivity screen. onInit calls it before setupWifiIcon because the icon and
     * every route check depend on it.
     */
    open fun setMustUseCndpWifi() {
        mustUseCndpWifi = SharedData.isCndpDeviceMode() && isCndpWifiActivity
    }

    /**
     * Entry point for an icon tap and for the CNDP auto-connect in onResume. The route is chosen
     * first, then the internet route walks a decision tree on live state. Example: mobile data on,
     * Wi-Fi on but no router joined, showInternetConnectionOptions false, and preference
     * ALLOW_MOBILE_DATA leads to connectToNetworkMobileData. With both radios off, the selection
     * dialog is shown.
     */
    protected fun connectToNetwork() {
        Timber.d("className=$className, isWifiEnabled=${wifiManager.isWifiEnabled}")
        if (isRouterWifiOrMobileDataRequired()) {
            when (WifiStatus.isMobileDataEnabled()) {
                true -> {
                    when (WifiStatus.isWifiEnabled()) {
                        true -> {
                            when (WifiStatus.isConnectedToRouterWifi()) {
                                true -> {
                                    // If mobile data is enabled and Wifi is already connected to router Wifi,
                                    // Wifi is already used by the system due to it's higher priority.
                                    Timber.d("Already connected to router wifi. It will be used by the system even if mobile data is enabled due to wifi's higher priority.")
                                    checkInternetConnection()
                                }
                                false -> {
                                    // The options dialog appears once each time the flag is set,
                                    // because both dialog helpers clear
                                    // SharedData.showInternetConnectionOptions; later calls fall
                                    // back to the saved preference.
                                    if (SharedData.showInternetConnectionOptions) {
                                        showInternetConnectionDialog()
                                    } else {
                                        when (SharedPref.getInternetConnectionPref()) {
                                            InternetConnectionPreference.NONE -> {
                                                connectToNetworkRouterWifi()
                                            }
                                            InternetConnectionPreference.ALLOW_MOBILE_DATA -> {
                                                connectToNetworkMobileData()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        false -> {
                            if (SharedData.showInternetConnectionOptions) {
                                showInternetConnectionDialog()
                            } else {
                                when (SharedPref.getInternetConnectionPref()) {
                                    InternetConnectionPreference.NONE -> {
                                        connectToNetworkRouterWifi()
                                    }
                                    InternetConnectionPreference.ALLOW_MOBILE_DATA -> {
                                        connectToNetworkMobileData()
                                    }
                                }
                            }
                        }
                    }
                }
                false -> {
                    when (WifiStatus.isWifiEnabled()) {
                        true -> {
                            when (WifiStatus.isConnectedToRouterWifi()) {
                                true -> {
                                    Timber.d("Already connected to router wifi.")
                                    checkInternetConnection()
                                }
                                false -> {
                                    connectToNetworkRouterWifi()
                                }
                            }
                        }
                        false -> {
                            // With no radio on there is nothing to join, so this dialog sends the
                            // user to the settings prompt for whichever radio they choose.
                            showInternetSelectionDialog()
                        }
                    }
                }
            }
        } else if (isRouterWifiRequired()) {
            connectToNetworkRouterWifi()
        } else if (isCndpWifiRequired()) {
            connectToNetworkCndpWifi()
        } else {
            throw RuntimeException("Invalid case")
        }
    }

    /**
     * Gets traffic onto mobile data. With Wi-Fi on, it first forgets saved CNDP networks and then
     * checks the current SSID: a CNDP device network leads to a prompt to turn Wi-Fi off, while a
     * router SSID or any other SSID lets the internet check proceed. With mobile data off, the
     * user is sent to wireless settings.
     */
    private fun connectToNetworkMobileData() {
        when (WifiStatus.isMobileDataEnabled()) {
            true -> {
                when (WifiStatus.isWifiEnabled()) {
                    true -> {

                        // Remove saved CNDP wifi configurations to forget them.
                        removeSavedCndpWifiConfiguration()

                        // Wait for removal of saved CNDP wifi configurations.
                        Thread.sleep(1000)

                        val ssid = WifiStatus.getCurrentWifiSsid()

                        when {
                            DeviceType.isSsidCndpDevice(ssid) -> {
                                showDisableWifiDialog()
                            }
                            DeviceType.isSsidRouterDevice(ssid) -> {
                                Timber.d("Already connected to router wifi. It will be used by the system even if mobile data is enabled due to wifi's higher priority.")
                                checkInternetConnection()
                            }
                            else -> {
                                Timber.d("No active wifi connection so mobile data will be used by the system.")
                                checkInternetConnection()
                            }
                        }
                    }
                    false -> {
                        Timber.d("Wifi is disabled so mobile data will be used by the system.")
                        checkInternetConnection()
                    }
                }
            }
            false -> {
                showEnableMobileDataDialog()
            }
        }
    }

    /**
     * Location is checked before Wi-Fi, so with both off the location prompt comes first. Once
     * both are on and no router is joined, the user is asked to join one by hand.
     */
    private fun connectToNetworkRouterWifi() {
        Timber.d("className=$className")
        if (WifiStatus.isLocationEnabled()) {
            if (wifiManager.isWifiEnabled) {
                if (WifiStatus.isConnectedToRouterWifi()) {
                    Timber.d("Already connected to router wifi.")
                    checkInternetConnection()
                } else {
                    connectToRouterWifi()
                }
            } else {
                showEnableWifiDialog()
            }
        } else {
            showEnableLocationDialog()
        }
    }

    /**
     * Uses the same location-then-Wi-Fi gating as the router path, but if the phone is already on
     * CNDP Wi-Fi the flow ends without an internet check.
     */
    private fun connectToNetworkCndpWifi() {
        Timber.d("className=$className")
        if (WifiStatus.isLocationEnabled()) {
            if (wifiManager.isWifiEnabled) {
                if (WifiStatus.isConnectedToCndpWifi()) {
                    Timber.d("Already connected to CNDP wifi.")
                } else {
                    connectToCndpWifi()
                }
            } else {
                showEnableWifiDialog()
            }
        } else {
            showEnableLocationDialog()
        }
    }

    /**
     * Needs both a bound service and a resumed activity. Otherwise it only sets
     * isInternetCheckPending, and onWifiServiceConnected or onResume retries later.
     */
    private fun checkInternetConnection() {
        Timber.d("className=$className")
        if (wifiService != null && isActivityResumed) {
            isInternetCheckPending = false
            Timber.d("Waiting for internet to be detected at onInternetDetected().")
            wifiService?.checkInternetConnection()
        } else {
            isInternetCheckPending = true
        }
    }

    /**
     * resultCode is not consulted; each case re-reads the live state instead. Only a successful
     * mobile-data enable goes straight on to an internet check. Other successes just log, and the
     * next connectToNetwork call picks them up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("className=$className, requestCode=$requestCode, resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_ENABLE_LOCATION -> {
                if (WifiStatus.isLocationEnabled()) {
                    Timber.d("Location is enabled.")
                } else {
                    onConnectionSetupIncomplete()
                }
            }
            REQUEST_CODE_ENABLE_WIFI -> {
                if (wifiManager.isWifiEnabled) {
                    Timber.d("Wi-Fi is enabled.")
                } else {
                    onConnectionSetupIncomplete()
                }
            }
            REQUEST_CODE_DISABLE_WIFI -> {
                if (wifiManager.isWifiEnabled) {
                    onConnectionSetupIncomplete()
                } else {
                    Timber.d("Wi-Fi is disabled.")
                }
            }
            REQUEST_CODE_ENABLE_MOBILE_DATA -> {
                if (WifiStatus.isMobileDataEnabled()) {
                    checkInternetConnection()
                } else {
                    onConnectionSetupIncomplete()
                }
            }
            REQUEST_CODE_DISABLE_MOBILE_DATA -> {
                if (WifiStatus.isMobileDataEnabled()) {
                    onConnectionSetupIncomplete()
                } else {
                    Timber.d("Mobile data is disabled.")
                }
            }
        }
    }

    /**
     * Repeated calls do nothing while a scan is running. shouldRequestDeviceTurnOn works once: the
     * first call clears it and shows the turn-on prompt, whose OK runs this flow again, which then
     * scans or connects. A saved SSID skips scanning and connects directly.
     */
    private fun connectToCndpWifi() {
        Timber.d("className=$className, isDeviceScanStarted=$isDeviceScanStarted")
        if (!isDeviceScanStarted) {
            if (SharedData.shouldRequestDeviceTurnOn) {
                SharedData.shouldRequestDeviceTurnOn = false
                showTurnOnDeviceDialog()
            } else {
                // Reset before each attempt so the list reflects only this scan's results.
                deviceList = listOf()
                if (SharedData.device.ssid.isEmpty()) {
                    Timber.d("Showing user that scanning is ongoing...")
                    showDialog(scanningForDeviceDialog)

                    Timber.d("Starting device scan...")
                    isDeviceScanStarted = true
                    // Results come back through getScanResults; isDeviceScanStarted stays set
                    // until cancelWifiScan runs.
                    WifiUtils.withContext(applicationContext)
                        .scanWifi { scanResultList ->
                            getScanResults(
                                scanResultList
                            )
                        }
                        .start()
                } else {
                    connectToCndpWifiProgrammatically(SharedData.device.ssid)
                }
            }
        }
    }

    /**
     * Router joining is left to the user through the settings prompt in
     * connectToRouterWifiManually.
     */
    private fun connectToRouterWifi() {
        Timber.d("className=$className")
        connectToRouterWifiManually()
    }

    /**
     * Ends the scan state first, then keeps only SSIDs that DeviceType recognises as CNDP devices.
     * An empty raw list and an empty filtered list both lead to the turn-on prompt. Otherwise the
     * adapter gets the new list before the dialog opens. Example: three access points, one of them
     * a CNDP device, give a deviceList and a dialog with one row.
     */
    private fun getScanResults(scanResultList: List<ScanResult>) {
        Timber.d("className=$className")
        cancelWifiScan()
        if (scanResultList.isEmpty()) {
            Timber.d("scanResultList is empty.")
            showTurnOnDeviceDialog()
        } else {
            var message = "scanResultList\n"
            for(scanResult in scanResultList) {
                message += "SSID=${scanResult.SSID}, BSSID=${scanResult.BSSID}, capabilities=${scanResult.capabilities}\n"
            }
            Timber.d(message)

            deviceList = scanResultList.filter {
                DeviceType.isSsidCndpDevice(it.SSID)
            }

            if (deviceList.isEmpty()) {
                Timber.d("No CNDP device found.")
                showTurnOnDeviceDialog()
            } else {
                message = "deviceList\n"
                for(device in deviceList) {
                    message += "SSID=${device.SSID}, BSSID=${device.BSSID}, capabilities=${device.capabilities}\n"
                }
                Timber.d(message)

                updateDiscoveredDevicesDialog()
                showDialog(discoveredDevicesDialog)
            }
        }
    }

    /**
     * Resets only this activity's scan flag and hides the spinner.
     */
    private fun cancelWifiScan() {
        Timber.d("className=$className")
        isDeviceScanStarted = false
        scanningForDeviceDialog.dismiss()
    }

    /**
     * Puts a new OK/Cancel MessageDialog into the shared slot, so it takes part in postponement
     * and in the dismissal done by onInternetDetected.
     */
    private fun showWifiMsgDialog(message: String, clickListener: View.OnClickListener) {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, message, "", "", getString(
            R.string.ok), getString(R.string.cancel), "", clickListener, null, null)
        showDialog(wifiMsgDialog)
    }

    /**
     * OK opens the system Wi-Fi settings. No result is awaited; the state is read again on the
     * next connectToNetwork call.
     */
    private fun connectToRouterWifiManually() {
        val message = resources.getString(R.string.manually_connect_access_point)
        Timber.d("className=$className, message=<$message>")
        showWifiMsgDialog(message, View.OnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        })
    }

    /**
     * Shown after most CNDP connection failures; it points the user to Wi-Fi settings to forget
     * the device network.
     */
    private fun manuallyForgetAccessPointWifi() {
        val message = resources.getString(R.string.manually_forget_access_point)
        Timber.d("className=$className, message=<$message>")
        showWifiMsgDialog(message, View.OnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        })
    }

    private fun connectWifiAndroid10(ssid: String, password: String) {
        val wifiNetworkSuggestion = WifiNetworkSuggestion.Builder()
            .setSsid(ssid).setWpa2Passphrase(password).setIsAppInteractionRequired(true).build()
        val suggestionsList = ArrayList<WifiNetworkSuggestion>()
        suggestionsList.add(wifiNetworkSuggestion)
        val manager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val status = manager.addNetworkSuggestions(suggestionsList)
        if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
            val message = "Successfully added Wifi Network Suggestion."
            Timber.d("$message=<$message>, ssid=$ssid")
            Toast.makeText(
                this, "$message\nSSID=$ssid", Toast.LENGTH_SHORT
            ).show()
        } else {
            val message = "Failed to add Wifi Network Suggestion."
            Timber.d("message=<$message>, ssid=$ssid, status=$status")
            Toast.makeText(
                this, "$message\nSSID=$ssid\nstatus=$status", Toast.LENGTH_SHORT
            ).show()
        }
        hideLoadingDialog()
    }

    /**
     * Stores only SSIDs that match a CNDP device, on SharedData.device, and persists them through
     * the view model, so later connectToCndpWifi calls skip the scan.
     */
    private fun saveCndpWifiSsid(ssid: String) {
        Timber.d("className=$className")
        if (DeviceType.isSsidCndpDevice(ssid)) {
            SharedData.device.ssid = ssid
            viewModel.updateDevice(SharedData.device)
        }
    }

    /**
     * Persists the AP-mode flag through the same device update; protected so subclasses can set
     * it.
     */
    protected fun saveCndpWifiApMode(apMode: Boolean) {
        Timber.d("className=$className")
        SharedData.device.apMode = apMode
        viewModel.updateDevice(SharedData.device)
    }

    /**
     * Saved CNDP configurations are removed before connecting so each attempt starts fresh. Both
     * callbacks switch to the UI thread before touching dialogs and toasts.
     */
    private fun connectToCndpWifiProgrammatically(ssid: String) {
        showLoadingDialog()
        val message = resources.getString(R.string.connecting_wait)
        Timber.d("className=$className, message=<$message>, ssid=$ssid")
        Toast.makeText(
            this, "$message\nSSID=$ssid", Toast.LENGTH_SHORT
        ).show()

        removeSavedCndpWifiConfiguration()

        WifiUtils.withContext(this)
            .connectWith(ssid, CNDP_UNIVERSAL_PASSWORD)
            .setTimeout(WIFI_SCAN_TIMEOUT)
            .onConnectionResult(object: ConnectionSuccessListener {
                override fun success() {
                    val successMessage = resources.getString(R.string.successfully_connected)
                    Timber.d("message=<$successMessage>, ssid=$ssid")
                    val self = this@NetworkConnectionActivity
                    runOnUiThread {
                        hideLoadingDialog()
                        Toast.makeText(
                            self, "$successMessage\nSSID=$ssid", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun failed(errorCode: ConnectionErrorCode) {
                    val failureMessage = resources.getString(R.string.failed_to_connect)
                    Timber.d("message=<$failureMessage>, ssid=$ssid, errorCode=$errorCode")
                    val self = this@NetworkConnectionActivity
                    runOnUiThread {
                        hideLoadingDialog()
                        Toast.makeText(
                            self, "$failureMessage\nSSID=$ssid\nerrorCode=$errorCode", Toast.LENGTH_SHORT
                        ).show()
                        // Join and authentication failures lead to the forget-network prompt. Not
                        // finding the network leads to the turn-on prompt, and a refused scan
                        // leads to the scan-limit message. Any other code only shows the toast
                        // above.
                        when (errorCode) {
                            ConnectionErrorCode.COULD_NOT_ENABLE_WIFI,
                            ConnectionErrorCode.TIMEOUT_OCCURRED,
                            ConnectionErrorCode.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION,
                            ConnectionErrorCode.USER_CANCELLED,
                            ConnectionErrorCode.COULD_NOT_CONNECT,
                            ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED -> {
                                self.manuallyForgetAccessPointWifi()
                            }
                            ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING -> {
                                self.showTurnOnDeviceDialog()
                            }
                            ConnectionErrorCode.COULD_NOT_SCAN -> {
                                self.showMessageDialog(self.getString(R.string.scan_limit_reached))
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
            .start()
    }

    /**
     * Does nothing without fine location permission. Matching uses DeviceType.getCleanSsidName
     * because WifiConfiguration.SSID is normally wrapped in quotes. Matches are collected first,
     * then each is removed by networkId and the result is logged.
     */
    private fun removeSavedCndpWifiConfiguration() {
        Timber.d("className=$className")
        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        WifiStatus.getCurrentWifiSsid()
        val cndpConfigurationList = ArrayList<WifiConfiguration>()
        var message = "List of Wi-Fi networks:\n"
        for (wifiConfiguration in wifiManager.configuredNetworks) {
            val ssid = DeviceType.getCleanSsidName(wifiConfiguration.SSID)
            message += "SSID=$ssid\n"
            if (DeviceType.isSsidCndpDevice(ssid)) {
                cndpConfigurationList.add(wifiConfiguration)
            }
        }

        for (cndpConfiguration in cndpConfigurationList) {
            val isRemoved = wifiManager.removeNetwork(cndpConfiguration.networkId)
            message += "For removal: SSID=${cndpConfiguration.SSID}, isRemoved=$isRemoved\n"
        }
        Timber.d(message)
    }

    /**
     * Shows the status icon and makes it clickable; a tap runs the whole connectToNetwork flow.
     */
    private fun setupWifiIcon() {
        Timber.d("className=$className")
        val wifiImg = findViewById<ImageView>(R.id.imgWifiConnectionState)
        wifiImg?.visibility = View.VISIBLE
        wifiImg?.setOnClickListener {
            connectToNetwork()
        }
    }

    /**
     * The settings prompts share one pattern: a MessageDialog whose OK opens a settings screen for
     * a result using its own request code, which onActivityResult handles.
     */
    private fun showEnableLocationDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(
            R.string.enable_location), "", "", getString(
            R.string.ok), getString(R.string.cancel), "", View.OnClickListener {
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    REQUEST_CODE_ENABLE_LOCATION)
            }, null, null)
        showDialog(wifiMsgDialog)
    }

    private fun showEnableWifiDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(
            R.string.enable_wifi), "", "", getString(
            R.string.ok), getString(R.string.cancel), "", View.OnClickListener {
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS),
                    REQUEST_CODE_ENABLE_WIFI)
            }, null, null)
        showDialog(wifiMsgDialog)
    }

    /**
     * Reached when mobile data was chosen but the phone is still on a CNDP device network.
     */
    private fun showDisableWifiDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(
            R.string.disable_wifi), "", "", getString(
            R.string.ok), getString(R.string.cancel), "", View.OnClickListener {
                startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS),
                    REQUEST_CODE_DISABLE_WIFI)
            }, null, null)
        showDialog(wifiMsgDialog)
    }

    /**
     * Opens the general wireless settings screen; on return, onActivityResult continues to the
     * internet check if mobile data is now on.
     */
    private fun showEnableMobileDataDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(
            R.string.enable_mobile_data), "", "", getString(
            R.string.ok), getString(R.string.cancel), "", View.OnClickListener {
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS),
                    REQUEST_CODE_ENABLE_MOBILE_DATA)
            }, null, null)
        showDialog(wifiMsgDialog)
    }

    private fun showDisableMobileDataDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(
            R.string.disable_mobile_data), "", "", getString(
            R.string.ok), getString(R.string.cancel), "", View.OnClickListener {
                startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS),
                    REQUEST_CODE_DISABLE_MOBILE_DATA)
            }, null, null)
        showDialog(wifiMsgDialog)
    }

    /**
     * Clears showInternetConnectionOptions and offers mobile data or router Wi-Fi. Either choice
     * only opens the matching enable-settings prompt, and Cancel reports incomplete setup.
     */
    private fun showInternetSelectionDialog() {
        Timber.d("className=$className")
        SharedData.showInternetConnectionOptions = false

        wifiMsgDialog = InternetConnectionDialog(
            this,
            allowMobileDataListener = {
                showEnableMobileDataDialog()
            },
            allowRouterWifiListener = {
                showEnableWifiDialog()
            },
            cancelListener = {
                onConnectionSetupIncomplete()
            },
        )

        showDialog(wifiMsgDialog)
    }

    /**
     * Offers the same two choices, but each one goes straight into the matching connect flow
     * instead of a settings prompt.
     */
    private fun showInternetConnectionDialog() {
        Timber.d("className=$className")
        SharedData.showInternetConnectionOptions = false

        wifiMsgDialog = InternetConnectionDialog(
            this,
            allowMobileDataListener = {
                connectToNetworkMobileData()
            },
            allowRouterWifiListener = {
                connectToNetworkRouterWifi()
            },
            cancelListener = {
                onConnectionSetupIncomplete()
            },
        )

        showDialog(wifiMsgDialog)
    }

    /**
     * Not cancelable, so the scan ends only through the Cancel button or through results; both
     * paths reset isDeviceScanStarted via cancelWifiScan.
     */
    private fun setupScanningForDeviceDialog() {
        Timber.d("className=$className")
        scanningForDeviceDialog = Dialog(this)
        scanningForDeviceDialog.setContentView(R.layout.scanning_for_device_dialog)
        scanningForDeviceDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Do not allow dismissal of the dialog by the user.
        scanningForDeviceDialog.setCancelable(false)

        val img = scanningForDeviceDialog.findViewById<ImageView>(R.id.imgDevice)
        img.setImageResource(R.drawable.scan_cndp)

        val cancelBtn = scanningForDeviceDialog.findViewById<Button>(R.id.btnCancel)
        val animationView = scanningForDeviceDialog.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        // Loads the Lottie animation from the app's assets by file name and starts it right away.
        animationView.setAnimation("bluetooth_connect.json")
        animationView.playAnimation()
        cancelBtn.setOnClickListener {
            Timber.d("Canceling device scan (on user request)...")
            cancelWifiScan()
        }
    }

    /**
     * The adapter starts with the empty deviceList, and updateDiscoveredDevicesDialog refills it.
     * A tap saves the SSID so future attempts connect directly, starts the connection and closes
     * the list.
     */
    private fun setupDiscoveredDevicesDialog() {
        Timber.d("className=$className")
        discoveredDevicesDialog = Dialog(this)
        discoveredDevicesDialog.setContentView(R.layout.discovered_devices_dialog)
        discoveredDevicesDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val cancelBtn = discoveredDevicesDialog.findViewById<Button>(R.id.btnCancel)
        cancelBtn.setOnClickListener {
            discoveredDevicesDialog.dismiss()
        }
        val adapter = DiscoveredCndpListAdapter(this)
        adapter.setDataSetList(deviceList)
        val listView = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val scanResult = deviceList[position]
            saveCndpWifiSsid(scanResult.SSID)
            connectToCndpWifiProgrammatically(scanResult.SSID)
            discoveredDevicesDialog.dismiss()
        }
    }

    /**
     * Assumes setupDiscoveredDevicesDialog installed a DiscoveredCndpListAdapter on this list
     * view; the cast throws otherwise.
     */
    private fun updateDiscoveredDevicesDialog() {
        Timber.d("className=$className")
        val listView = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView)
        val adapter = listView.adapter as DiscoveredCndpListAdapter
        adapter.setDataSetList(deviceList)
    }

    /**
     * OK re-runs connectToNetworkCndpWifi so the user can retry once the device is on. Because
     * shouldRequestDeviceTurnOn is already cleared, the retry goes on to scan or connect.
     */
    private fun showTurnOnDeviceDialog() {
        Timber.d("className=$className")
        wifiMsgDialog = MessageDialog(this, getString(
            R.string.turn_on_cndp_device), "", "", getString(
            R.string.ok), getString(R.string.cancel), "", View.OnClickListener {
                connectToNetworkCndpWifi()
            }, null, null)
        showDialog(wifiMsgDialog)
    }

    /**
     * Placeholder so the lateinit wifiMsgDialog exists before onResume, onInternetDetected or
     * onDestroy dismiss it.
     */
    private fun setupMessageDialog() {
        wifiMsgDialog = MessageDialog(this, "")
    }

    /**
     * Lets subclasses show their own MessageDialog through the shared slot, so it gets the same
     * postponement while the activity is not resumed.
     */
    protected fun showMessageDialog(msgDialog: MessageDialog) {
        wifiMsgDialog = msgDialog
        showDialog(wifiMsgDialog)
    }
}
