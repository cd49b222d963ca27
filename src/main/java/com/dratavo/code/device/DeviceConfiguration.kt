/*
 * Wraps the handset configuration SDK singleton to run two asynchronous setups and route the SDK's
 * listener events to one caller-supplied callback. setupHandset registers an optic number and
 * starts a download, which finishes at onResponseCompleted. setupHandsetApMode makes an
 * already-registered optic number active and asks the handset to join the router Wi-Fi, which
 * finishes at onResponseSuccessfully. Both setups overwrite the shared callback and mode fields,
 * and the listeners read the mode to pick the callback method, so only one setup should be in
 * flight at a time.
 */
package com.dratavo.code.device

import com.dratavo.code.DratavoApplication
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.http.JHandsetModeListener
import com.dratavo.ti.sdk.android.JHandsetConfigListener
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import timber.log.Timber

object DeviceConfiguration : JHandsetConfigListener, JHandsetModeListener {

    private val context = DratavoApplication.appContext()
    private val mJHandsetConfiguration = JHandsetConfiguration.getInstance()
    private var callback: DeviceConfigurationCallback? = null

    /**
     * Each setup call sets this before it starts the SDK. The listeners read it to decide whether
     * a response belongs to the registration flow or the AP-mode flow.
     */
    private var currentConnectionMode = ConnectionMode.DEVICE_MODE

    private enum class ConnectionMode {
        DEVICE_MODE,
        AP_MODE
    }

    init {
        // Runs once, when the object is first used, so the SDK has the application context before
        // any setup method calls it.
        mJHandsetConfiguration.setContext(context)
    }

    fun setupHandset(deviceConfigCallback: DeviceConfigurationCallback, opticNumber: String) {
        Timber.d("opticNumber=$opticNumber")

        callback = deviceConfigCallback
        currentConnectionMode = ConnectionMode.DEVICE_MODE

        val m = mJHandsetConfiguration
        if (m.isExistSystemFile(opticNumber)) {
            m.clearSystemFile(SharedData.device.opticNumber)
        }

        Timber.d("Registering optic number.")
        // The listener is registered before the download starts, so the completion reaches
        // onResponseCompleted and a failure reaches onResponseError.
        m.setConfigCallback(this)
            .enterOpticNumber(opticNumber)
            .startCWFileDownLoader()
        Timber.d("Waiting for calibration files download to complete at onResponseCompleted().")
    }

    fun setupHandsetApMode(deviceConfigCallback: DeviceConfigurationCallback) {
        Timber.d("opticNumber=${SharedData.device.opticNumber}, routerWifiSsid=${SharedPref.routerWifiSsid}, routerWifiPassword=***")

        callback = deviceConfigCallback
        currentConnectionMode = ConnectionMode.AP_MODE

        val m = mJHandsetConfiguration
        // AP mode needs a number registered earlier by setupHandset. Otherwise the callback gets
        // DEVICE_NOT_ACTIVATED at once, within this call, and no SDK request starts.
        if (m.isExistSystemFile(SharedData.device.opticNumber)) {
            Timber.d("Optic number is already registered.")
            if (m.startSwitchOpticNumber(SharedData.device.opticNumber)) {
                Timber.d("Optic number successfully switched as active.")
                // The mode listener is set before the switch request, so the result arrives at
                // onResponseSuccessfully or onResponseError.
                m.setModeCallback(this)
                m.startSwitchConnectionWithHandset(SharedPref.routerWifiSsid, SharedPref.routerWifiPassword)
                Timber.d("Waiting for AP Mode switch to complete at onResponseSuccessfully().")
            } else {
                Timber.d("Failed to switch optic number as active.")
                callback!!.onSetupHandsetApModeError(OPTIC_NUMBER_SWITCH_FAILED)
            }
        } else {
            Timber.d("Should not happen! User should have had the device registered.")
            callback!!.onSetupHandsetApModeError(DEVICE_NOT_ACTIVATED)
        }
    }

    override fun onPreRequest() {
        Timber.d(" ")
    }

    override fun onCancelRequest() {
        Timber.d(" ")
    }

    /**
     * Download completion from setupHandset. The AP-mode flow never expects this event, so
     * reaching it in AP_MODE throws.
     */
    override fun onResponseCompleted() {
        Timber.d("mode=%s", mJHandsetConfiguration.getCurrentMode(context).name)
        when (currentConnectionMode) {
            ConnectionMode.DEVICE_MODE -> callback!!.onSetupHandsetSuccess()
            ConnectionMode.AP_MODE -> throw RuntimeException("Invalid case")
        }
    }

    override fun onResponseError(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
        // Errors from both flows arrive here. For example, an SDK error during AP setup goes to
        // onSetupHandsetApModeError, not onSetupHandsetError.
        when (currentConnectionMode) {
            ConnectionMode.DEVICE_MODE -> callback!!.onSetupHandsetError(errorCode)
            ConnectionMode.AP_MODE -> callback!!.onSetupHandsetApModeError(errorCode)
        }
    }

    override fun onResponseSuccessfully() {
        Timber.d("mode=%s", mJHandsetConfiguration.getCurrentMode(context).name)

        // Success of the AP switch. The callback is told first, and the resulting AP info is only
        // logged afterwards.
        when (currentConnectionMode) {
            ConnectionMode.DEVICE_MODE -> throw RuntimeException("Invalid case")
            ConnectionMode.AP_MODE -> {
                callback!!.onSetupHandsetApModeSuccess()
                printApInfo()
            }
        }
    }

    /**
     * Logs the SSID and security entries of the SDK's AP info map and masks the password. A null
     * map is logged as a failure.
     */
    private fun printApInfo() {
        val apInfo = mJHandsetConfiguration.apInfo
        if (apInfo != null) {
            val ssid = apInfo["SSID"]
            val security = apInfo["SECURITY"]
            Timber.d("ssid=$ssid, password=***, security=$security")
        } else {
            Timber.d("Failed to get apInfo.")
        }
    }

    fun changeDeviceMode(): Boolean {
        Timber.d(" ")
        return mJHandsetConfiguration.changeDeviceMode()
    }

    fun changeApMode(): Boolean {
        Timber.d(" ")
        return mJHandsetConfiguration.changeAPMode()
    }

    fun clearSystemFile(opticNumber: String) {
        Timber.d(" ")
        mJHandsetConfiguration.clearSystemFile(opticNumber)
    }


    /**
     * Implemented by the screen that starts a setup. Each flow has a success method and an error
     * method, called from the SDK listeners or from the early checks in setupHandsetApMode.
     */
    interface DeviceConfigurationCallback {
        fun onSetupHandsetSuccess()
        fun onSetupHandsetError(errorCode: Int)
        fun onSetupHandsetApModeSuccess()
        fun onSetupHandsetApModeError(errorCode: Int)
    }

    // Error codes.
    const val OPTIC_NUMBER_SWITCH_FAILED = 10001
    /**
     * These local codes share the errorCode parameter with codes from the SDK and mark failures
     * found before any SDK request.
     */
    const val DEVICE_NOT_ACTIVATED = 10002

}
