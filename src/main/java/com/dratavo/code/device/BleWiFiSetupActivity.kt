/*
 * Runs a screen that hands home Wi-Fi credentials to a device over Bluetooth Low Energy, switching
 * between four layouts as the SDK reports progress. onInit registers this activity as the
 * BLECNDPManager listener and sets up the BLE Wi-Fi service. The Next button starts a scan, and a
 * chosen device is then connected; once it connects, an AccessPointDialog leads to sending the
 * stored router password. Callbacks that touch views wrap that work in runOnUiThread. A flag set
 * after sending lets onDeviceDisconnected treat the next disconnect as success, which marks the
 * shared device as in AP mode and saves the router SSID and password to preferences.
 */
package com.dratavo.code.device

import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.ble.BleWifiConnectionActivity
import com.dratavo.code.ble.BleWifiErrorCode
import com.dratavo.code.network.AccessPointDialog
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.blecndp.BLECNDDevice
import com.dratavo.sdk.hair.blecndp.BLECNDPListener
import com.dratavo.sdk.hair.blecndp.BLECNDPManager
import com.dratavo.sdk.hair.helper.PreferenceHandler

import kotlinx.android.synthetic.main.ble_wifi_setup_activity.*

import timber.log.Timber

class BleWiFiSetupActivity: BleWifiConnectionActivity(), BLECNDPListener {
    private var isReadyForBleConnection = false
    private val bleCndpManager = BLECNDPManager.getInstance()
    /**
     * Set only once router info has been sent; onDeviceDisconnected reads and clears it to tell an
     * expected disconnect from an unexpected one.
     */
    private var isWaitingForRouterInfoSent = false
    private lateinit var deviceViewModel: DeviceViewModel

    override fun onInit() {
        super.onInit()

        txtTitle.text = getString(R.string.device_setup)
        txtTitle.visibility = View.VISIBLE
        imgBleConnectionState.visibility = View.GONE
        // The view model is scoped to this activity and is used later by saveCndpWifiApMode to
        // persist the shared device.
        deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        setupButtonListeners()
        setupWifiUsingBle()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.ble_wifi_setup_activity
    }
    
    private fun setupButtonListeners() {
        btnNext.setOnClickListener {
            scanForDevice()
        }
        btnProceedHome.setOnClickListener {
            startMainActivity()
        }
    }

    /**
     * Shows exactly the given layout and hides the other three; a view that is none of the four
     * leaves every visibility unchanged.
     */
    private fun showLayout(layout: View) {
        Timber.d("layout=$layout")

        if (layout == layoutInstruction) {
            layoutInstruction.visibility = View.VISIBLE
            layoutScanForCndpBle.visibility = View.GONE
            layoutConnectDeviceToRouter.visibility = View.GONE
            layoutConnectDeviceToRouterSuccess.visibility = View.GONE
        } else if (layout == layoutScanForCndpBle) {
            layoutInstruction.visibility = View.GONE
            layoutScanForCndpBle.visibility = View.VISIBLE
            layoutConnectDeviceToRouter.visibility = View.GONE
            layoutConnectDeviceToRouterSuccess.visibility = View.GONE
        } else if (layout == layoutConnectDeviceToRouter) {
            layoutInstruction.visibility = View.GONE
            layoutScanForCndpBle.visibility = View.GONE
            layoutConnectDeviceToRouter.visibility = View.VISIBLE
            layoutConnectDeviceToRouterSuccess.visibility = View.GONE
        } else if (layout == layoutConnectDeviceToRouterSuccess) {
            layoutInstruction.visibility = View.GONE
            layoutScanForCndpBle.visibility = View.GONE
            layoutConnectDeviceToRouter.visibility = View.GONE
            layoutConnectDeviceToRouterSuccess.visibility = View.VISIBLE
        }
    }

    private fun setupWifiUsingBle() {
        Timber.d(" ")

        // The activity is passed twice, so the listener overrides below receive the SDK callbacks.
        bleCndpManager.initialize(this, this)
        bleCndpManager.setupBLEWifiService()
    }

    //BEGIN BLE WiFi API
    override fun onStartBleScan() {
        Timber.d(" ")

        runOnUiThread {
            showLayout(layoutScanForCndpBle)
        }
    }

    override fun onBleDeviceSelected(bleCndDevice: BLECNDDevice) {
        Timber.d("bleCndDevice=$bleCndDevice")
        // The scan layout stays visible while connecting, and the result arrives later at
        // onDeviceConnectSucceed or onDeviceConnectFailed.
        runOnUiThread {
            showLayout(layoutScanForCndpBle)
            bleCndpManager.connectToDevice(bleCndDevice)

            // Note: Once the code reaches here, please wait for connection succeess at onDeviceConnectSucceed or fail at onDeviceConnectFailed.
            Timber.d("Waiting for BLE device connection to succeed at onDeviceConnectSucceed() or fail at onDeviceConnectFailed().")
            showToastMsg("Waiting for BLE device connection to succeed at onDeviceConnectSucceed() or fail at onDeviceConnectFailed().", true)
        }
    }

    override fun onBLEWifiServiceSetupReady(ssid: String) {
        Timber.d("ssid=$ssid")
        isReadyForBleConnection = true
    }

    override fun onBLEWifiServiceSetupFalied(errorCode: Int) {
        // The raw SDK integer is mapped to a BleWifiErrorCode for logging and messages; the other
        // two failure callbacks do the same.
        val errCode = BleWifiErrorCode.fromId(errorCode)
        Timber.e("errorCode=$errCode")
        runOnUiThread {
            showToastMsg("SDK Error: Unexpected onBLEWifiServiceSetupFalied()\nerrorCode=$errCode", true)
            showMessageDialog("onBLEWifiServiceSetupFailed: $errCode")
        }
    }

    override fun onDeviceConnectSucceed() {
        Timber.d(" ")
        runOnUiThread {
            showLayout(layoutInstruction)
            // The trailing lambda is handed to the dialog, and the send to the router happens only
            // when the dialog invokes it.
            val dlgAccessPoint = AccessPointDialog(this) {
                showLayout(layoutConnectDeviceToRouter)
                // Send current router credentials via BLE
                bleCndpManager.sendCurrentRouterInfoToConnectedDevice(SharedPref.routerWifiPassword)
                // The flag is raised after the send call, so any disconnect from this point on is
                // treated as acceptance of the credentials.
                isWaitingForRouterInfoSent = true

                // Note: Once the code reaches here, please wait for writing router info to succeed at onDeviceDisconnected or fail at onSendRouterInfoFailed.
                Timber.d("Waiting for router info sending to succeed at onDeviceDisconnected() or fail at onSendRouterInfoFailed().")
                showToastMsg("Waiting for router info sending to succeed at onDeviceDisconnected() or fail at onSendRouterInfoFailed().", true)
            }
            dlgAccessPoint.show()
        }
    }

    override fun onDeviceConnectFailed(errorCode: Int) {
        val errCode = BleWifiErrorCode.fromId(errorCode)
        Timber.e("errorCode=$errCode")
        runOnUiThread {
            // Each failure callback returns to the instruction layout, where Next can start a new
            // scan.
            showLayout(layoutInstruction)
            showToastMsg("SDK Error: onDeviceConnectFailed()\nerrorCode=$errCode", true)
            showMessageDialog("onDeviceConnectFailed: $errCode")
        }
    }

    override fun onSendRouterInfoFailed(errorCode: Int) {
        val errCode = BleWifiErrorCode.fromId(errorCode)
        Timber.e("errorCode=$errCode")
        runOnUiThread {
            showLayout(layoutInstruction)
            showToastMsg("SDK Error: onSendRouterInfoFailed()\nerrorCode=$errCode", true)
            showMessageDialog("onSendRouterInfoFailed: $errCode")
        }
    }

    override fun onBleScanFinished() {
        Timber.d(" ")
        runOnUiThread {
            showLayout(layoutInstruction)
        }
    }

    /**
     * When the device disconnects while router info was being sent,
     * this indicates that the device has accepted the router credentials.
     */
    override fun onDeviceDisconnected() {
        Timber.d(" ")
        // When no send is pending, the disconnect only produces an error toast and the current
        // layout stays as it is.
        if (isWaitingForRouterInfoSent) {
            // Clearing the flag before posting the UI work means a second disconnect is reported
            // as unexpected rather than as success again.
            isWaitingForRouterInfoSent = false
            runOnUiThread {
                saveCndpWifiApMode(true)
                showLayout(layoutConnectDeviceToRouterSuccess)
            }
        } else {
            runOnUiThread {
                showToastMsg("SDK Error: Unexpected onDeviceDisconnected()", true)
            }
        }
    }
    //END BLE WiFi API

    private fun saveCndpWifiApMode(apMode: Boolean) {
        Timber.d(" ")
        // SharedData.device is changed in place and then handed to the view model, so both hold
        // the new apMode value.
        SharedData.device.apMode = apMode
        deviceViewModel.updateDevice(SharedData.device)
        // Preferences are written only for true; with false the device record would change but the
        // saved SSID and password would keep their previous values.
        if (apMode) {
            PreferenceHandler.setStrPreferences(this, "PREF_AP_SSID", SharedPref.routerWifiSsid)
            PreferenceHandler.setStrPreferences(this, "PREF_AP_PASSWORD", SharedPref.routerWifiPassword)
        }
    }

}
