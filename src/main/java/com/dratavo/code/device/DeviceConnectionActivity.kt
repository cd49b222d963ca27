/*
 * A screen that shows whether the handset is in device mode or AP mode and lets the user switch
 * between them. setupLayout rebuilds the radio buttons, icons, SSID labels and mobile-data row
 * from SharedData, SharedPref and WifiStatus. It runs on init, on resume and on every
 * network-state change. Choosing AP mode opens an access-point dialog whose confirmation starts
 * DeviceConfiguration.setupHandsetApMode with this activity as the callback, and a loading dialog
 * stays up until the AP-mode success or error callback hides it. Choosing device mode calls the
 * SDK switch directly; on success it saves the mode and shows a reset notice before reconnecting.
 */
package com.dratavo.code.device

import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.dratavo.code.R
import com.dratavo.code.network.AccessPointDialog
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class DeviceConnectionActivity : NetworkConnectionActivity(), DeviceConfiguration.DeviceConfigurationCallback {

    init {
        // Set during construction, so the flag is in place before any lifecycle callback runs.
        isCndpWifiActivity = true
    }

    override fun onNetworkStateChanged() {
        Timber.d(" ")
        setupLayout()
    }

    override fun onInit() {
        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_connection)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgHome)!!.visibility = View.GONE

        setupLayout()

        setupButtonListeners()
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()
        setupLayout()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_connection_activity
    }

    private fun setupLayout() {
        Timber.d(" ")

        findViewById<RadioButton>(R.id.btnDeviceMode)!!.isChecked = SharedData.isCndpDeviceMode()
        findViewById<RadioButton>(R.id.btnApMode)!!.isChecked = SharedData.isCndpApMode()
        // AP mode can be chosen only while the phone is on the device's own Wi-Fi or the device is
        // already in AP mode. For example, on a router network in device mode the button is
        // disabled.
        findViewById<RadioButton>(R.id.btnApMode)!!.isEnabled = WifiStatus.isSsidConnected(SharedData.device.ssid) || SharedData.isCndpApMode()
        findViewById<TextView>(R.id.txtDeviceSsid)!!.text = SharedData.device.ssid
        findViewById<ImageView>(R.id.imgConnectedDevice)!!.setImageBitmap(
            BitmapFactory.decodeResource(resources,
                NetworkConnectionActivity.WifiIcon.CNDP_DEVICE_MODE.getIcon(WifiStatus.isSsidConnected(SharedData.device.ssid))
            )
        )

        // Shows the current SSID only while connected to router Wi-Fi; otherwise the label is
        // cleared.
        findViewById<TextView>(R.id.txtApSsid)!!.text = if (WifiStatus.isConnectedToRouterWifi()) WifiStatus.getCurrentWifiSsid() else ""
        // In device mode the access-point icon is always the disconnected drawable, and the next
        // line makes the image non-interactive in both modes.
        findViewById<ImageView>(R.id.imgAccessPoint)!!.setImageBitmap(
            BitmapFactory.decodeResource(resources,
                if ( SharedData.isCndpApMode() ) NetworkConnectionActivity.WifiIcon.CNDP_AP_MODE.getIcon(isConnected())
                else R.drawable.wifi_disconnected
            )
        )
        findViewById<ImageView>(R.id.imgAccessPoint)!!.isEnabled = false

        findViewById<TextView>(R.id.txtApNotice)!!.visibility = if (SharedData.isCndpApMode()) View.VISIBLE else View.GONE
        // Mobile data.
        findViewById<CheckBox>(R.id.chkMobileData)!!.isChecked = WifiStatus.isMobileDataEnabled()
        findViewById<LinearLayout>(R.id.layoutMobileData)!!.visibility = if (SharedData.isCndpDeviceMode()) View.VISIBLE else View.GONE
        // The listener is attached again on each refresh. Only checking the box opens the wireless
        // settings, and the next refresh resets the box from WifiStatus.
        findViewById<CheckBox>(R.id.chkMobileData)!!.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
        }
    }

    private fun setupButtonListeners() {
        Timber.d(" ")

        findViewById<RadioButton>(R.id.btnDeviceMode)!!.setOnClickListener {
            // The click fires after the button becomes checked, so this guard acts only when
            // switching away from AP mode. A click while already in device mode does nothing.
            if (findViewById<RadioButton>(R.id.btnDeviceMode)!!.isChecked && SharedData.isCndpApMode()) {
                // A synchronous SDK call. On failure no message is shown, and setupLayout below
                // puts the radio buttons back to the stored mode.
                if (DeviceConfiguration.changeDeviceMode()) {
                    Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show()
                    saveCndpWifiApMode(false)
                    setMustUseCndpWifi()
                    // connectToNetwork is handed to the dialog as its action instead of being
                    // called immediately.
                    showMessageDialog(getString(R.string.hard_reset_cndp_device)) { connectToNetwork() }
                }
                setupLayout()
            }
        }

        findViewById<RadioButton>(R.id.btnApMode)!!.setOnClickListener {
            if (findViewById<RadioButton>(R.id.btnApMode)!!.isChecked) {
                // Only a switch that starts from device mode opens the dialog; setupHandsetApMode
                // runs only from the dialog's confirmation.
                if (SharedData.isCndpDeviceMode()) {
                    AccessPointDialog(this) {
                        setupHandsetApMode()
                    }.show()
                }
            }
        }

        // Tapping the label clicks the checkbox, so the same checked-change listener runs.
        findViewById<TextView>(R.id.txtMobileData)!!.setOnClickListener { findViewById<CheckBox>(R.id.chkMobileData)!!.performClick() }

        findViewById<ImageView>(R.id.imgConnectedDevice)!!.setOnClickListener { connectToNetwork() }
    }

    /**
     * Device-mode registration is never started from this screen, so these two callbacks are left
     * empty.
     */
    override fun onSetupHandsetSuccess() {}

    override fun onSetupHandsetError(errorCode: Int) {}

    override fun onSetupHandsetApModeSuccess() {
        Timber.d(" ")
        Toast.makeText(this, "${getString(R.string.successfully_connected)}\nSSID=${SharedPref.routerWifiSsid}\n", Toast.LENGTH_SHORT).show()
        // The AP mode is saved before setupLayout, so the refresh shows AP mode as checked and the
        // AP notice as visible.
        saveCndpWifiApMode(true)
        setupLayout()
        hideLoadingDialog()
        connectToNetwork()
    }

    override fun onSetupHandsetApModeError(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
        Toast.makeText(this, "${getString(R.string.failed_to_connect)}\nerrorCode=$errorCode\nSSID=${SharedPref.routerWifiSsid}\n", Toast.LENGTH_SHORT).show()
        // No mode is saved on error, so setupLayout shows the stored mode again; from this screen
        // that is device mode.
        setupLayout()
        hideLoadingDialog()
    }

    /**
     * The loading dialog is hidden only by the success or error callback. The early errors in
     * setupHandsetApMode also reach onSetupHandsetApModeError, within the same call, and hide it.
     */
    private fun setupHandsetApMode() {
        // Connect to AP Mode.
        showLoadingDialog()
        DeviceConfiguration.setupHandsetApMode(this)
        Timber.d("Waiting for AP Mode switch to complete at onSetupHandsetApModeSuccess().")
    }
}
