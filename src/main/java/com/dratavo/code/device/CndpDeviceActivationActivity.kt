/*
 * Runs the activation of a CND/CDP hair device. It reads the device from a QR-code string in the
 * intent and lets the user confirm the optic number and type. After the network is available and
 * the user accepts an agreement dialog, it asks DeviceConfiguration to set up the handset. The
 * result comes back through the DeviceConfigurationCallback methods. On success the device is
 * saved through the view model, either directly in debug mode or after the login API's product
 * request succeeds. A success dialog then leads to CndpSelectionActivity. onInit must run first,
 * because submission needs viewModel and dratavoLogin, which it assigns.
 */
package com.dratavo.code.device

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.ResponseCallback

import kotlinx.android.synthetic.main.device_activation_activity.*

import org.json.JSONObject

import timber.log.Timber

class CndpDeviceActivationActivity : NetworkConnectionActivity(), DeviceConfiguration.DeviceConfigurationCallback {
    companion object {
        private const val REQUEST_CODE_DEVICE_CONNECTION = 1001
    }

    private lateinit var dratavoLogin: DratavoLoginAPI
    private var isSubmitPending = false
    private lateinit var viewModel: DeviceViewModel
    /**
     * Default device of type CND_HAIR. The QR data replaces it, the radio buttons change its type,
     * and the success path saves it.
     */
    private var device: DeviceTable = DeviceTable(null, DeviceType.CND_HAIR.id, null, null, null, null, null, false)

    override fun onInit() {
        super.onInit()

        txtTitle.text = getString(R.string.device_activation)
        txtTitle.visibility = View.VISIBLE
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        dratavoLogin = DratavoLoginAPI.getInstance()
        // The login API must be initialized here, before checkProductRegistration calls
        // onRequestProductEnter on it.
        dratavoLogin.initialize(applicationContext, 54, Constants.USER_TYPE, Constants.SERVER_TYPE, SharedPref.selectedLanguage)

        extractIntentExtras()
        setupButtonListeners()
        setupLayoutData()
    }

    private fun extractIntentExtras() {
        // The device is replaced only when the intent carries extras. Otherwise the CND_HAIR
        // default above remains.
        intent.extras?.apply {
            val qrCodeString = getString("EXTRA_QR_CODE_STRING", "")
            device = DeviceTable.fromQRCodeString(qrCodeString)
        }
    }

    private fun setupButtonListeners() {
        btnCancel.setOnClickListener {
            finish()
        }
        // Tapping the device image sends the user back to QR scanning and closes this screen.
        imgDevice.setOnClickListener { startActivity(Intent(this, QrScannerActivity::class.java)); finish() }
        btnSubmit.setOnClickListener {
            // Only an empty field is rejected. Whitespace-only text still passes this check.
            if (txtOpticNumber.text.isNotEmpty()) {
                preprocessSubmit()
            } else {
                Toast.makeText(this, R.string.enter_optic_number, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun preprocessSubmit() {
        Timber.d(" ")
        // The flag is set before the connectivity check so that onInternetDetected can resume the
        // submit after connectToNetwork.
        isSubmitPending = true
        if (isConnected()) {
            processSubmit()
        } else {
            connectToNetwork()
        }
    }

    /*
     * Called when the network is available.
     */
    override fun onInternetDetected() {
        super.onInternetDetected()
        Timber.d(" ")
        // A network event only submits if the user has pressed submit and that request has not yet
        // been handled.
        if (isSubmitPending) {
            processSubmit()
        }
    }

    private fun processSubmit() {
        Timber.d(" ")
        // If the activity is not resumed, the flag stays true, so a later onInternetDetected can
        // try again.
        if (isActivityResumed) {
            runOnUiThread {
                // Clearing the flag stops later network callbacks from opening the dialog a second
                // time.
                isSubmitPending = false
                showInitializationDialog()
            }
        }
    }

    private fun setupLayoutData() {
        layoutSerialNumber.visibility = View.GONE
        txtOpticNumber.setText(device.opticNumber)
        imgDevice.setBackgroundResource(R.drawable.cnd_device)
        // Any type other than CND_HAIR shows the CDP button as checked.
        btnCnd.isChecked = device.deviceType == DeviceType.CND_HAIR
        btnCdp.isChecked = device.deviceType != DeviceType.CND_HAIR
    }

    /**
     * Only the button that became checked changes device.deviceType. An uncheck event leaves the
     * type as it is.
     */
    fun onRadioButtonClicked(view: View) {
        if (view is RadioButton) {
            // Is the button now checked?
            val checked = view.isChecked

            // Check which radio button was clicked
            when (view.getId()) {
                R.id.btnCdp ->
                    if (checked) {
                        device.deviceType = DeviceType.CDP_HAIR
                    }
                R.id.btnCnd ->
                    if (checked) {
                        device.deviceType = DeviceType.CND_HAIR
                    }
            }
        }
    }

    private fun showInitializationDialog() {
        Timber.d(" ")
        val layout = layoutInflater.inflate(R.layout.initialization_dialog, null) as ConstraintLayout
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(false)
        // The dialog cannot be cancelled, so only its submit or close button dismisses it.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        // Submit is enabled only while the agreement box is checked.
        dialog.findViewById<CheckBox>(R.id.chkAgree).setOnCheckedChangeListener { _, isChecked ->
            dialog.findViewById<View>(R.id.btnSubmit).isEnabled = isChecked
        }
        dialog.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            dialog.dismiss()
            processDeviceActivation()
        }
        dialog.findViewById<View>(R.id.imgCloseInitDialog).setOnClickListener {
            dialog.dismiss()
            // Closing the dialog abandons activation and finishes this activity.
            finish()
        }
    }

    private fun processDeviceActivation() {
        Timber.d(" ")
        showLoadingDialog()
        // The optic number is upper-cased but not trimmed here. The loading dialog stays up until
        // onSetupHandsetSuccess or onSetupHandsetError responds.
        DeviceConfiguration.setupHandset(this, txtOpticNumber.text.toString().toUpperCase())
    }

    private fun showActivationSuccessDialog() {
        Timber.d(" ")
        // The shared flag is set before the success dialog is shown.
        SharedData.shouldRequestDeviceTurnOn = true
        val message = getString(R.string.activation_successful)
        val dialog = LottieDialog(this, message, true)
        dialog.setOnDismissListener {
            // However the success dialog is dismissed, the flow moves on to CndpSelectionActivity
            // and closes this screen.
            startActivity(Intent(this, CndpSelectionActivity::class.java))
            finish()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode=$requestCode, data=$data")
        // Any other request code is ignored.
        if (requestCode == REQUEST_CODE_DEVICE_CONNECTION) {
            startMainActivity()
        }
    }

    override fun onSetupHandsetSuccess() {
        Timber.d(" ")
        // The saved value is upper-cased and trimmed, so " ab12 " becomes "AB12".
        device.opticNumber = txtOpticNumber.text.toString().toUpperCase().trim()
        // Debug mode skips the server product request and saves the device right away.
        if (SharedPref.debugMode) {
            viewModel.insertDevice(device)
            hideLoadingDialog()
            showActivationSuccessDialog()
        } else {
            checkProductRegistration()
        }
    }

    private fun checkProductRegistration() {
        Timber.d(" ")
        // UI work inside these callbacks is wrapped in runOnUiThread, so they need not run on the
        // main thread.
        dratavoLogin.onRequestProductEnter(object : ResponseCallback<Any>() {
            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                // Failures go through onError, so both paths hide the loader and show the
                // error-code dialog.
                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The license object is only logged. If it is absent, optJSONObject returns null
                // and "null" is logged.
                val licenseId = JSONObject(result.toString()).optJSONObject("license")
                Timber.d("licenseId=${licenseId?.optInt("id")}")
                viewModel.insertDevice(device)
                runOnUiThread {
                    showActivationSuccessDialog()
                }
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {
            }
        }, device.opticNumber)
    }

    override fun onSetupHandsetError(errorCode: Int) {
        Timber.d(" ")
        hideLoadingDialog()
        val message = resources.getString(R.string.activation_failed)
        // Every error code gives the same generic failure message.
        showErrorDialog(message)
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_activation_activity
    }

    /**
     * The AP-mode callbacks do nothing on this screen.
     */
    override fun onSetupHandsetApModeError(errorCode: Int) {
    }

    override fun onSetupHandsetApModeSuccess() {
    }
}
