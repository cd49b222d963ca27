/*
 * Activates a CMA hair device from a scanned QR code. The screen fills the serial field from the
 * intent's QR string and asks the user to confirm in an agreement dialog. It then stores the
 * device through DeviceViewModel and opens DeviceSetupActivity. The same device object is built
 * from the intent in onInit and later updated with the edited serial and type before insertion.
 * BLE callbacks from the base class lead to the main activity.
 */
package com.dratavo.code.device

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedData

import kotlinx.android.synthetic.main.device_activation_activity.*

import timber.log.Timber

class CmaDeviceActivationActivity : BleConnectionActivity() {

    private lateinit var viewModel: DeviceViewModel
    /**
     * Default record, replaced by the QR-parsed one when the intent carries extras.
     */
    private var device = DeviceTable()

    override fun onInit() {
        super.onInit()
        txtTitle.text = getString(R.string.device_activation)
        txtTitle.visibility = View.VISIBLE

        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        // Extras must be read before setupLayoutData so the serial field shows the parsed value
        // rather than the default record's.
        extractIntentExtras()
        setupButtonListeners()
        setupLayoutData()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_activation_activity
    }

    private fun extractIntentExtras() {
        intent.extras?.let {
            val scannedQRCodeString = it.getString("EXTRA_QR_CODE_STRING", "")
            device = DeviceTable.fromQRCodeString(scannedQRCodeString)
        }
    }

    private fun setupButtonListeners() {
        btnCancel.setOnClickListener {
            finish()
        }
        btnSubmit.setOnClickListener {
            // Only an empty field is rejected; the text is not otherwise validated before the
            // dialog.
            if (txtSerialNumber.text.isNotEmpty()) {
                showInitializationDialog()
            } else {
                Toast.makeText(this, R.string.enter_serial_number, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupLayoutData() {
        layoutOpticNumber.visibility = View.GONE
        txtSerialNumber.setText(device.serialNumber)
        radioGroupDeviceType.visibility = View.GONE
    }

    private fun showInitializationDialog() {
        Timber.d(" ")

        val view = layoutInflater.inflate(R.layout.initialization_dialog, null) as ConstraintLayout
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        // With both flags off, back presses and outside taps cannot close the dialog, so the user
        // must choose one of its two buttons.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        // The submit button is only enabled while the agreement box is checked
        dialog.findViewById<CheckBox>(R.id.chkAgree).setOnCheckedChangeListener { _, isChecked ->
            dialog.findViewById<View>(R.id.btnSubmit).isEnabled = isChecked
        }
        dialog.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            dialog.dismiss()
            processDeviceActivation()
        }
        dialog.findViewById<View>(R.id.btnCancel).setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    private fun processDeviceActivation() {
        Timber.d(" ")

        showLoadingDialog()

        // The typed text overrides the QR value and is uppercased with the default locale, so
        // "ab12" is stored as "AB12".
        device.serialNumber = txtSerialNumber.text.toString().toUpperCase()
        device.deviceType = DeviceType.CMA_HAIR
        viewModel.insertDevice(device)

        // The loading dialog is hidden as soon as insertDevice returns, just before the success
        // dialog is shown.
        hideLoadingDialog()
        showActivationSuccessDialog()
    }

    private fun showActivationSuccessDialog() {
        Timber.d(" ")
        // Set in shared state before the success dialog appears, so it is in place by the time
        // setup opens.
        SharedData.shouldRequestDeviceTurnOn = true
        LottieDialog(this, getString(R.string.activation_successful), true).apply {
            setOnDismissListener {
                // Navigation waits for the dialog to be dismissed, so the setup screen opens only
                // after it closes.
                startActivity(Intent(this@CmaDeviceActivationActivity, DeviceSetupActivity::class.java))
                finish()
            }
            show()
        }
    }

    private fun showConnectionSuccessDialog() {
        Timber.d(" ")
        LottieDialog(this, getString(R.string.successfully_connected), true).apply {
            setOnDismissListener {
                this.dismiss()
                // After a successful connection, go to the main activity.
                startMainActivity()
            }
            show()
        }
    }

    override fun onBleConnected() {
        Timber.d(" ")
        showConnectionSuccessDialog()
    }

    override fun onBleScanCompleted() {
        Timber.d(" ")
        // A finished scan goes straight to the main activity without the connection success
        // dialog.
        startMainActivity()
    }

}
