/*
 * Registers a new user from an email and password in two remote steps. The form is checked locally
 * first. The user is then signed up through dratavoLogin, and only after that succeeds is a
 * customer record created through dratavoCRM, built from the returned account's email and the
 * login account ID. The integer ID from the CRM step is saved as a local customer through
 * UserViewModel, and the activity finishes when the success dialog is dismissed. Submit is enabled
 * only while both consent checkboxes are ticked, and either remote step reports errors by hiding
 * the loading dialog and showing an error-code dialog on the UI thread.
 */
package com.dratavo.code.customer

import android.app.Activity
import android.content.Intent
import android.util.Patterns
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.PrivacyPolicyActivity
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.Constants
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.LicenseID
import com.dratavo.sdk.util.ResponseCallback
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern
import timber.log.Timber

class UserSignupActivity : BaseActivity() {

    companion object {
        /**
         * Keys read by extractIntentExtras to prefill the email and password fields.
         */
        const val EXTRA_EMAIL: String = "EXTRA_EMAIL"
        const val EXTRA_PASSWORD: String = "EXTRA_PASSWORD"

        /**
         * Describes passwords to reject: the whole text matches if it is 0–7 characters, lacks a
         * digit, lacks an uppercase letter, lacks a lowercase letter, or is only letters and
         * digits. For example, "Abcdefg1" is rejected because it is all alphanumeric, while
         * "Abcdef1!" passes every branch.
         */
        const val PASSWORD_INVALID_PATTERN =
            "^(.{0,7}|[^0-9]*|[^A-Z]*|[^a-z]*|[a-zA-Z0-9]*)$"
    }

    private lateinit var viewModel: UserViewModel

    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoCrm: DratavoCRMAPI

    /**
     * Filled from the fields only after both checks pass, then read by registerUser and by the CRM
     * success callback.
     */
    private var email: String = ""
    private var password: String = ""

    private val invalidPasswordRegex = Pattern.compile(PASSWORD_INVALID_PATTERN)

    override fun onGetContentViewResource(): Int {
        return R.layout.user_signup_activity
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]

        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(
            applicationContext,
            54,
            Constants.USER_TYPE,
            Constants.SERVER_TYPE,
            SharedPref.selectedLanguage
        )

        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(
            applicationContext,
            dratavoLoginApi.accountID,
            Constants.SERVER_TYPE,
            54,
            Constants.USER_TYPE
        )

        extractIntentExtras()

        // Each checkbox listener recomputes the button state from both boxes, so unchecking either
        // one disables submit and checking the second one enables it.
        findViewById<CheckBox>(R.id.chkPrivacyPolicy).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnSubmit).isEnabled =
                (isChecked && findViewById<CheckBox>(R.id.chkReceiveLicenseTermination).isChecked)
        }

        findViewById<CheckBox>(R.id.chkReceiveLicenseTermination).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btnSubmit).isEnabled =
                (isChecked && findViewById<CheckBox>(R.id.chkPrivacyPolicy).isChecked)
        }

        findViewById<TextView>(R.id.txtPrivacyPolicyLink).setOnClickListener {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            // 1001 is the request code that onActivityResult matches to tick the privacy checkbox.
            startActivityForResult(intent, 1001)
        }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // The email is checked first, so an invalid email shows only a toast and the password
            // is not checked.
            if (!isEmailValid((findViewById<EditText>(R.id.txtEmail).text))) {
                Toast.makeText(applicationContext, R.string.invalid_email, Toast.LENGTH_SHORT)
                    .show()
            } else if (!isPasswordValid((findViewById<EditText>(R.id.txtPassword).text))) {
                // A password that breaks the rule shows the rule text under the password field
                // instead of a toast.
                findViewById<TextInputLayout>(R.id.layoutPassword).error =
                    getString(R.string.password_rule)
            } else {
                email = findViewById<EditText>(R.id.txtEmail).text.toString()
                password = findViewById<EditText>(R.id.txtPassword).text.toString()
                registerUser()
            }
        }
    }

    private fun extractIntentExtras() {
        // Without extras the fields are left untouched, and a missing key fills its field with an
        // empty string.
        intent.extras?.apply {
            findViewById<EditText>(R.id.txtEmail).setText(getString(EXTRA_EMAIL, ""))
            findViewById<EditText>(R.id.txtPassword).setText(getString(EXTRA_PASSWORD, ""))
        }
    }

    private fun registerUser() {
        val requestLoginInfo: RequestLoginInfo =
            RequestLoginInfo.builder()
                .email(email)
                .password(password)
                .build()
        requestSignup(requestLoginInfo)
    }

    private fun requestSignup(requestLoginInfo: RequestLoginInfo) {
        Timber.d("email=$email")
        showLoadingDialog()
        // The login signup runs first, and its success callback starts the CRM registration, so a
        // failed signup never creates a CRM customer.
        dratavoLogin.requestSignup(object : ResponseCallback<Any>() {
            override fun onDidStart() {}

            override fun onSuccess(result: Any?) {
                Timber.d("result=${result}")
                // The untyped result is cast to UserAccount so its email can be copied into the
                // CRM record.
                val userAccount = result as UserAccount?
                Timber.d("userAccount.account_id=${userAccount!!.account_id}")
                Timber.d("userAccount.email=${userAccount.email}")
                Timber.d("dratavoLogin.accountID=${dratavoLogin.accountID}")

                // The CRM record is linked to the login account through loginserver_id and the
                // account's email, and every other profile field is a fixed value.
                val customerInfo: RequestB2CCustomerInfo =
                    RequestB2CCustomerInfo.builder()
                        .loginserver_id(dratavoLogin.accountID)
                        .license_version_id(LicenseID.PROFESSIONAL.value)
                        .customer_name("FirstName")
                        .surname("LastName")
                        .phone("010")
                        .phone_country_code("82")
                        .email(userAccount.email)
                        .gender(GenderType.FEMALE.cloudId)
                        .age(30)
                        .birthDate("2000-01-01")
                        .ethnicity_id(EthnicityType.ASIAN_EAST.cloudId)
                        .skin_color_group_id(SkinColorType.SG3.cloudId)
                        .address("address")
                        .city("city")
                        .state("state")
                        .notes("notes")
                        .build()

                onRequestRegisterCustomer(customerInfo)
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=${result}")
                // Dialog changes are posted with runOnUiThread so they run on the UI thread
                // whichever thread delivers the callback.
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onFailure(result: CWErrorData) {
                Timber.d("result=${result}")
                // Failures are routed through onError, so both paths show the same error dialog.
                onError(result)
            }
        }, requestLoginInfo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1001) {
            // Only RESULT_OK ticks the box, and ticking it fires its listener, which re-evaluates
            // the submit button.
            if (resultCode == Activity.RESULT_OK) {
                findViewById<CheckBox>(R.id.chkPrivacyPolicy).isChecked = true
            }
        }
    }

    private fun onRequestRegisterCustomer(customerInfo: RequestB2CCustomerInfo) {
        showLoadingDialog()

        dratavoCrm.requestB2CRegisterCustomer(object : ResponseCallback<Any>() {
            override fun onDidStart() {}

            override fun onSuccess(result: Any?) {
                Timber.d("result=${result}")

                // The CRM result is expected to be an Int and is stored locally as the customer's
                // cloudId.
                val id: Int = result as Int

                // The local row gets blank names and keeps the email typed in the form.
                viewModel.addNewCustomer("", "", email, id)

                runOnUiThread {
                    hideLoadingDialog()

                    val lottieDialog = LottieDialog(
                        this@UserSignupActivity,
                        getString(R.string.registration_successful),
                        true
                    )
                    // Dismissing the success dialog closes the signup screen.
                    lottieDialog.setOnDismissListener { finish() }

                    // The dialog is not shown if the activity is already finishing.
                    if (!isFinishing) {
                        lottieDialog.show()
                    }
                }
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=${result}")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onFailure(result: CWErrorData) {
                Timber.d("result=${result}")
                onError(result)
            }
        }, customerInfo)
    }

    private fun isEmailValid(target: CharSequence): Boolean {
        // The text must match Android's EMAIL_ADDRESS pattern in full.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    private fun isPasswordValid(target: CharSequence): Boolean {
        // A password is valid when it does not match the reject pattern.
        return !invalidPasswordRegex.matcher(target).matches()
    }
}
