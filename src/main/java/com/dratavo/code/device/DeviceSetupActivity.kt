/*
 * Shows the details of the currently selected device, read from SharedData, and lets the user
 * connect to its network, open the CNDP selection screen, or remove the device. The init block
 * marks the screen as a CNDP Wi-Fi activity before the base class runs onInit. onInit fills the
 * fields according to the app mode. Removing a device clears the handset system file in CNDP
 * modes, clears the stored selection through DeviceViewModel, reconnects, and closes the screen
 * once the success dialog is dismissed.
 */
package com.dratavo.code.device

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.google.android.material.textfield.TextInputLayout

import timber.log.Timber

class DeviceSetupActivity: NetworkConnectionActivity() {
    init {
        // Set in the initializer, so the flag is already in place when the base class calls onInit
        // and the network callbacks.
        isCndpWifiActivity = true
    }

    private lateinit var deviceViewModel: DeviceViewModel

    override fun onInit() {
        super.onInit()
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_setup)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        // lateinit: disconnectDevice relies on this assignment, which must happen before any
        // Remove click can reach it.
        deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        setupButtonListeners()
        setupLayoutData()
    }

    override fun onNetworkStateChanged() {
        setMustUseCndpWifi()
    }

    private fun setupButtonListeners() {
        findViewById<Button>(R.id.btnConnect).setOnClickListener {
            // If already connected, the dialog's button goes straight to DeviceConnectionActivity;
            // otherwise connectToNetwork handles joining first.
            if (isConnected()) {
                showMessageImgDialog(getString(R.string.device_connection),
                    getString(R.string.successfully_connected),
                    getString(R.string.ok),
                    R.drawable.ic_success) { startActivity(Intent(this, DeviceConnectionActivity::class.java)) }
            } else {
                connectToNetwork()
            }
        }
        findViewById<Button>(R.id.btnDeviceConnection).setOnClickListener {
            val intent = Intent(this, CndpSelectionActivity::class.java)
            startActivity(intent)
        }
        findViewById<Button>(R.id.btnRemoveDevice).setOnClickListener {
            // Order matters: the selection is cleared first, then the network is re-joined, and
            // finally the dialog closes the screen.
            disconnectDevice()
            connectToNetwork()
            showDisconnectionSuccessDialog()
        }
    }

    private fun setupLayoutData() {
        Timber.d("current appMode=${SharedData.appMode}")
        findViewById<ImageView>(R.id.imgDevice).setBackgroundResource(R.drawable.cnd_device)
        // Starts as deviceId; the CNDP and CMA branches overwrite it with serialNumber, so only
        // other modes keep showing deviceId.
        findViewById<EditText>(R.id.txtSerialNumber).setText(SharedData.device.deviceId)

        when (SharedData.appMode) {
            AppMode.CNDP, AppMode.CNDP_HAIR -> {
                // In CNDP modes, Connect is shown only while SharedData reports CNDP device mode.
                findViewById<Button>(R.id.btnConnect).isVisible = SharedData.isCndpDeviceMode()
                findViewById<EditText>(R.id.txtOpticNumber).setText(SharedData.device.opticNumber)
                findViewById<EditText>(R.id.txtSerialNumber).setText(SharedData.device.serialNumber)
                // An empty value hides the whole input layout rather than showing a blank field;
                // the same rule applies to SSID and BLE ID.
                if (SharedData.device.serialNumber.isEmpty()) findViewById<TextInputLayout>(R.id.layoutSerialNumber).isVisible = false
                findViewById<TextInputLayout>(R.id.layoutBleId).isVisible = false
                findViewById<EditText>(R.id.txtSsid).setText(SharedData.device.ssid)
                if (SharedData.device.ssid.isEmpty()) findViewById<TextInputLayout>(R.id.layoutSsid).isVisible = false
            }
            AppMode.CMA, AppMode.CMA_HAIR -> {
                findViewById<Button>(R.id.btnConnect).isVisible = false
                findViewById<Button>(R.id.btnDeviceConnection).isVisible = false
                findViewById<TextInputLayout>(R.id.layoutOpticNumber).visibility = View.GONE
                findViewById<EditText>(R.id.txtSerialNumber).setText(SharedData.device.serialNumber)
                findViewById<EditText>(R.id.txtBleId).setText(SharedData.device.bleId)
                if (SharedData.device.bleId.isEmpty()) findViewById<TextInputLayout>(R.id.layoutBleId).isVisible = false
                findViewById<TextInputLayout>(R.id.layoutSsid).isVisible = false
            }
            else -> {
            }
        }
    }

    private fun disconnectDevice() {
        if (SharedData.appMode.isCndp()) {
            // The singleton needs a context before checking files, and the file is keyed by the
            // device's optic number.
            JHandsetConfiguration.getInstance().let {
                it.setContext(this)
                if (it.isExistSystemFile(SharedData.device.opticNumber)) {
                    it.clearSystemFile(SharedData.device.opticNumber)
                }
            }
        }
        // Runs in every mode: resets the paired CMA MAC address and clears the selection in both
        // SharedPref and SharedData.
        deviceViewModel.clearDeviceSelection()
    }

    private fun showDisconnectionSuccessDialog() {
        val dialog = LottieDialog(this, getString(R.string.successfully_disconnected),true)
        // Finishing in the dismiss listener returns to the previous screen however the dialog is
        // closed.
        dialog.setOnDismissListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    override fun onGetContentViewResource(): Int = R.layout.device_setup_activity
}
