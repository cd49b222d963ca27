/*
 * Builds the settings screen and wires its device setup, Wi-Fi frequency, language, profile,
 * upgrade, log-out, toggle and bottom-navigation controls as listeners in setOnClickListeners,
 * which onInit calls. The activity registers itself on the shared handset configuration as both
 * mode and Wi-Fi frequency callback. A spinner change that starts a switch therefore ends in
 * onResponseSuccessfullySwitchFrequency or onResponseErrorSwitchFrequency.
 * SharedPref.wifiFrequency holds the confirmed spinner position: every rejected or failed change
 * resets the spinner to it, and in this class only the success callback writes it. Language
 * changes, log-out and a confirmed switch restart through startMainActivity.
 */
package com.dratavo.code.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton

import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.analysishistory.AnalysisHistoryActivity
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.customer.UserProfileActivity
import com.dratavo.code.device.CndpDeviceActivationActivity
import com.dratavo.code.device.DeviceSetupActivity
import com.dratavo.code.device.DeviceViewModel
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.LanguageType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.ErrorCodes
import com.dratavo.sdk.hair.http.JHandsetModeListener
import com.dratavo.sdk.hair.http.JHandsetSwitchWifiListener
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.google.android.material.bottomnavigation.BottomNavigationView

import timber.log.Timber

/**
 * Implements both handset listener interfaces so the configuration singleton can report mode and
 * frequency-switch results back to this instance.
 */
class SettingsActivity : NetworkConnectionActivity(), JHandsetModeListener,
    JHandsetSwitchWifiListener {
    private lateinit var viewModel: DeviceViewModel
    /**
     * Shared singleton; onInit points its context and callbacks at this activity.
     */
    private val mJHandsetConfiguration = JHandsetConfiguration.getInstance()
    /**
     * Starts from the stored language; the radio button listener overwrites it before calling
     * setLanguage.
     */
    var languageSelected: String = SharedPref.selectedLanguage

    override fun onInit() {
        super.onInit()
        // Context and callbacks are set here, before the spinner listener can call
        // startSwitchWiFiFrequencyWithHandset. The null-context and null-callback error codes
        // handled in onResponseErrorSwitchFrequency cover the case where they are missing.
        mJHandsetConfiguration
            .setContext(this)
            .setModeCallback(this)
            .setWifiFrequencyCallback(this)
        // Must be assigned before any switch succeeds, because the success callback calls
        // updateDevice on it.
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        findViewById<TextView>(R.id.txtTitleSettings).text = getString(R.string.settings)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        // Device setup opens only when a device selection exists; otherwise the dialog offers
        // device activation. finish() drops settings from the back stack.
        findViewById<Button>(R.id.btnDeviceSetup).setOnClickListener {
            SharedPref.run {
                if (!hasDeviceSelection()) {
                    showNoDeviceFoundDialog()
                } else {
                    startActivity(Intent(this@SettingsActivity, DeviceSetupActivity::class.java))
                    finish()
                }
            }
        }
        //region wifi frequency spinner
        val wifiFrequencyOptions = resources.getStringArray(R.array.wifi_frequency_spinner_option)
        val adapter = ArrayAdapter(this, R.layout.spinner_list, wifiFrequencyOptions)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        findViewById<Spinner>(R.id.spinner_wifi_frequency).adapter = adapter
        // The selection is posted, so it runs after onInit returns and the listener below is
        // attached. The resulting onItemSelected sees position equal to wifiFrequency and starts
        // nothing.
        findViewById<Spinner>(R.id.spinner_wifi_frequency).post {
            findViewById<Spinner>(R.id.spinner_wifi_frequency)
                .setSelection(SharedPref.wifiFrequency)
        }
        findViewById<Spinner>(R.id.spinner_wifi_frequency)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                SharedPref.run {
                    // Ignores selections equal to the stored value, which covers every reset made
                    // by this class's own setSelection calls. Example: stored 0, user picks 1, so
                    // a switch proceeds; a later reset to 0 matches and is skipped.
                    if (wifiFrequency != position) {
                        // With no device selected, the dialog is shown and the spinner reverts at
                        // once, so the stored value stays unchanged.
                        if (!hasDeviceSelection()) {
                            showNoDeviceFoundDialog()
                            findViewById<Spinner>(R.id.spinner_wifi_frequency)
                                .setSelection(SharedPref.wifiFrequency)
                            return
                        }
                        val wifiSsid = WifiStatus.getCurrentWifiSsid()

                        // When the current SSID matches DeviceType.isSsidRouterDevice, no switch
                        // starts. The CNDP Wi-Fi flags are set, connectToNetwork runs, and the
                        // spinner reverts to the stored value.
                        if (DeviceType.isSsidRouterDevice(wifiSsid)) {
                            isCndpWifiActivity = true
                            setMustUseCndpWifi()
                            connectToNetwork()

                            findViewById<Spinner>(R.id.spinner_wifi_frequency)
                                .setSelection(SharedPref.wifiFrequency)

                        } else {
                            // The loading dialog stays up until a response callback or onDestroy
                            // hides it.
                            showLoadingDialog(true)
                            // Sends the spinner's current position as the requested frequency,
                            // with 0 as the second argument. The outcome arrives through the
                            // frequency-switch callbacks below.
                            mJHandsetConfiguration
                                .startSwitchWiFiFrequencyWithHandset(
                                    findViewById<Spinner>(R.id.spinner_wifi_frequency)
                                        .selectedItemPosition, 0
                                )
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        //endregion
        //region language setting
        findViewById<Button>(R.id.btnLanguage).text = resources
            .getString(LanguageType.fromCode(SharedPref.selectedLanguage).language)

        // Only shows or hides the language list; the language itself changes when a radio button
        // is clicked.
        findViewById<Button>(R.id.btnLanguage).setOnClickListener {
            findViewById<LinearLayout>(R.id.llLanguages).apply {
                visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
        //endregion

        //region header
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        //endregion

        //region content
        //region user profile
        findViewById<Button>(R.id.btnUserProfile).setOnClickListener {
            // Logged-in customers go to their profile and others to login; both paths finish
            // settings.
            if (SharedPref.isCustomerLoggedIn()) {
                startActivity(Intent(this, UserProfileActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, UserLoginActivity::class.java))
                finish()
            }
        }
        //endregion

        //region language radio groups
        val currentLanguageButtonId = when (SharedPref.selectedLanguage) {
            "en" -> R.id.rbLanguageEn
            "zh-CN" -> R.id.rbLanguageZh
            "ja" -> R.id.rbLanguageJa
            "ko" -> R.id.rbLanguageKo
            "ru" -> R.id.rbLanguageRu
            else -> 0
        }

        // Hides the button of the current language so it cannot be picked again. For an unmatched
        // code the id is 0; the safe call skips the hide when no view is found.
        findViewById<RadioButton?>(currentLanguageButtonId)?.visibility = View.GONE

        // Maps the clicked button's id back to its language code, keeping the current code for any
        // other id. Example: clicking rbLanguageJa sets "ja" and calls setLanguage("ja").
        val onLanguageSelected: (View) -> Unit = {
            languageSelected = when (it.id) {
                R.id.rbLanguageEn -> "en"
                R.id.rbLanguageZh -> "zh-CN"
                R.id.rbLanguageJa -> "ja"
                R.id.rbLanguageKo -> "ko"
                R.id.rbLanguageRu -> "ru"
                else -> SharedPref.selectedLanguage
            }

            setLanguage(languageSelected)
        }

        // All five buttons share the single listener above.
        findViewById<RadioButton>(R.id.rbLanguageEn).setOnClickListener(onLanguageSelected)
        findViewById<RadioButton>(R.id.rbLanguageJa).setOnClickListener(onLanguageSelected)
        findViewById<RadioButton>(R.id.rbLanguageKo).setOnClickListener(onLanguageSelected)
        findViewById<RadioButton>(R.id.rbLanguageRu).setOnClickListener(onLanguageSelected)
        findViewById<RadioButton>(R.id.rbLanguageZh).setOnClickListener(onLanguageSelected)
        //endregion

        //region upgrade
        findViewById<Button>(R.id.btnUpgrade).setOnClickListener {
            // Opens the contact page in an external viewer and closes settings.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/contact-us")))
            finish()
        }
        //endregion

        //region log out
        findViewById<Button>(R.id.btnLogOut).setOnClickListener {
            val title = getString(R.string.log_out)
            val message = getString(R.string.are_you_sure_you_want_to_logout)
            val positiveText = getString(R.string.ok)
            // The stores are cleared only when the user confirms with the positive button. Both
            // SharedPref and SharedData are cleared before main restarts.
            showMessageImgDialog(title, message, positiveText, R.drawable.ic_logout_dialog) {
                SharedPref.logoutCustomer()
                SharedData.logoutCustomer()
                startMainActivity()
            }
        }

        //endregion

        //region sleep mode toggle
        findViewById<ToggleButton>(R.id.toggleSleepMode).setOnClickListener {
            // Forced back off on every click, so the toggle never stays checked; the dialog says
            // the feature is not available yet.
            findViewById<ToggleButton>(R.id.toggleSleepMode).isChecked = false
            showMessageDialog(getString(R.string.coming_soon))
        }
        //endregion

        //region show guidelines toggle
        findViewById<ToggleButton>(R.id.toggleShowGuidelines).setOnClickListener {
            // Same behaviour as the sleep mode toggle: it is reset to unchecked and the same
            // dialog is shown.
            findViewById<ToggleButton>(R.id.toggleShowGuidelines).isChecked = false
            showMessageDialog(getString(R.string.coming_soon))
        }

        //endregion

        //region bottom nav
        val onBottomNavItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    // Home goes back; returning true marks the item as handled.
                    R.id.home -> {
                        onBackPressed()

                        true
                    }
                    // History needs a logged-in customer; otherwise a dialog's OK button calls
                    // showLogin. True is returned in both cases.
                    R.id.history -> {
                        if (SharedPref.isCustomerLoggedIn()) {
                            startActivity(
                                Intent(
                                    this@SettingsActivity,
                                    AnalysisHistoryActivity::class.java
                                )
                            )
                        } else {
                            MessageDialog(
                                this@SettingsActivity,
                                getString(R.string.please_login_first),
                                firstButtonText = getString(R.string.ok),
                                firstButtonOnClickListener = View.OnClickListener {
                                    showLogin()
                                }
                            ).show()
                        }
                        true
                    }
                    else -> false
                }
            }
        // Registers the listener; ids other than home and history return false and are left
        // unhandled.
        findViewById<BottomNavigationView>(R.id.bottomNav)
            .setOnNavigationItemSelectedListener(onBottomNavItemSelectedListener)
        //endregion

        //endregion

    }

    /**
     * Unlike the profile button's path to login, this keeps settings on the back stack.
     */
    private fun showLogin() {
        Timber.d(" ")
        startActivity(Intent(this, UserLoginActivity::class.java))
    }

    /**
     * @param language : language code to apply
     */
    private fun setLanguage(language: String) {
        // The language is stored first, so updateLocale reads the new code. Main then restarts so
        // screens are rebuilt in that locale.
        SharedPref.selectedLanguage = language
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)

        startMainActivity()
    }

    /**
     * The positive button opens device activation without finishing settings.
     */
    private fun showNoDeviceFoundDialog() {
        showMessageImgDialog(getString(R.string.input_device),
            getString(R.string.no_device_found),
            getString(R.string.add_device),
            R.drawable.ic_optic_number, View.OnClickListener {
                startActivity(Intent(this, CndpDeviceActivationActivity::class.java))
            }
        )
    }

    /**
     * Handles errors from the mode callback by hiding loading and reverting the spinner. Only the
     * two socket codes below show a dialog; other codes show nothing.
     */
    override fun onResponseError(errorCode: Int) {
        hideLoadingDialog()
        findViewById<Spinner>(R.id.spinner_wifi_frequency)
            .setSelection(SharedPref.wifiFrequency)
        when (errorCode) {
            ErrorCodes.ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION -> {
                showErrorDialog(getString(R.string.error_message_content_51100))

            }
            ErrorCodes.ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION -> {
                showErrorDialog(getString(R.string.error_message_content_51000))
            }
        }
    }

    /**
     * Intentionally empty; a successful mode response needs no action here.
     */
    override fun onResponseSuccessfully() {
    }

    /**
     * Persists the new mode before the posted setSelection runs. Because wifiFrequency already
     * equals mode, the triggered onItemSelected starts no new switch.
     */
    override fun onResponseSuccessfullySwitchFrequency(mode: Int) {
        SharedPref.wifiFrequency = mode
        findViewById<Spinner>(R.id.spinner_wifi_frequency)
            .post {
                findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(mode)
            }
        hideLoadingDialog()

        //region update SSID and save to device
        val deviceSsid = SharedData.device.ssid
        // Rewrites the stored device SSID for the new band: mode 0 goes through to24GWifiFrequency
        // and any other mode through to5GWifiFrequency. Example: mode 1 gives the 5G form. The
        // device is then saved through the view model, and the success dialog's OK button restarts
        // main.
        SharedData.device.ssid =
            if (mode == 0) DeviceType.to24GWifiFrequency(deviceSsid)
            else DeviceType.to5GWifiFrequency(deviceSsid)

        //Update device
        viewModel.updateDevice(SharedData.device)

        //endregion
        LottieDialog(
            this,
            getString(R.string.data_save_success),
            isSuccess = true,
            firstButtonText = getString(R.string.ok),
            firstButtonOnClickListener = View.OnClickListener { startMainActivity() }).show()

    }

    /**
     * Failure keeps the stored frequency and reverts the spinner to it. The two null-setup codes
     * share a generic message; codes not listed show no dialog.
     */
    override fun onResponseErrorSwitchFrequency(code: Int) {
        hideLoadingDialog()
        findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(SharedPref.wifiFrequency)
        when (code) {
            ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration ->
                showErrorDialog(getString(R.string.error_generic))
            ErrorCodes.ERROR_CODE_NULL_CALLBACK_SWITCH_WIFI_FREQUENCY_JHandsetConfiguration ->
                showErrorDialog(getString(R.string.error_generic))
            ErrorCodes.ERROR_CODE_SWITCH_WIFI_NOT_RV_PRODUCT_JHandsetConfiguration ->
                showErrorDialog(getString(R.string.error_message_content_92001))
            ErrorCodes.ERROR_CODE_SWITCH_WIFI_NEED_FREQUENCY_VALUE_JHandsetConfiguration ->
                showErrorDialog(getString(R.string.error_message_content_92002))
            ErrorCodes.ERROR_CODE_FAILED_SWITCING_AP_MODE ->
                showErrorDialog(getString(R.string.error_message_content_90009))
        }
    }

    /**
     * Hides a loading dialog left open when the activity is destroyed before a switch callback
     * arrives.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideLoadingDialog()
    }

    /**
     * Supplies the layout resource id for this screen.
     */
    override fun onGetContentViewResource(): Int = R.layout.settings_activity
}
