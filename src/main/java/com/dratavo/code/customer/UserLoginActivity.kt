/*
 * Runs a sign-in screen whose layout holds two panels, a login form and a password-reset form,
 * swapped by visibility. Submitting the login form checks the fields, calls the login SDK, saves
 * the credentials and token, then asks the CRM SDK for the customer record. That record is copied
 * into the shared customer object and the local database before the screen closes, opening a
 * profile screen first when name or birth date is unset. The email and password fields carry the
 * typed values from the click handlers into the request methods, which read them when they run.
 * The reset form sends a recovery request and shows a confirmation dialog that returns to the
 * login panel.
 */
package com.dratavo.code.customer

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.crm.network.model.CustomerInfo
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.ResponseCallback
import com.google.android.material.textfield.TextInputLayout
import timber.log.Timber

/**
 * Both SDK clients are lateinit and must be set up in onInit before any click handler can start a
 * request.
 */
class UserLoginActivity : BaseActivity() {

    private lateinit var dratavoLogin: DratavoLoginAPI
    private lateinit var dratavoCrm: DratavoCRMAPI
    private lateinit var viewModel: UserViewModel

    /**
     * Holds the email from whichever submit handler ran last, so loginUser and forgotPassword send
     * that value rather than re-reading a field.
     */
    private var email: String = ""
    private var password: String = ""

    /**
     * Sets up the view model and both SDK singletons; the CRM client also receives an account ID
     * here, while requestCustomerInfo still passes dratavoLogin.accountID on each call.
     */
    override fun onInit() {
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]

        dratavoLogin = DratavoLoginAPI.getInstance()
        dratavoLogin.initialize(applicationContext, 54, Constants.USER_TYPE, Constants.SERVER_TYPE, SharedPref.selectedLanguage)
        dratavoCrm = DratavoCRMAPI.getInstance()
        dratavoCrm.initialize(applicationContext, dratavoLoginApi.accountID, Constants.SERVER_TYPE, 54, Constants.USER_TYPE)

        setOnClickListeners()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.user_login_activity
    }

    /**
     * Back closes this activity and every activity below it in the task, so the app exits instead
     * of returning to an earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setOnClickListeners() {
        //region login layout
        findViewById<TextView>(R.id.txtRememberMe).setOnClickListener {
            findViewById<CheckBox>(R.id.chkRememberMe).performClick()
        }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            email = findViewById<EditText>(R.id.txtEmail).text.toString()
            password = findViewById<EditText>(R.id.txtPassword).text.toString()

            // Only the first failing check shows an error; an empty email with an empty password
            // marks just the email field. The password error goes on the TextInputLayout, not the
            // EditText.
            if (email.isEmpty()) {
                findViewById<EditText>(R.id.txtEmail).error = getString(R.string.enter_user_id_msg)
            } else if (!isValidEmail(findViewById<EditText>(R.id.txtEmail).text)) {
                findViewById<EditText>(R.id.txtEmail).error = getString(R.string.invalid_user_id)
            } else if (password.isEmpty()) {
                findViewById<TextInputLayout>(R.id.layoutPassword).error = getString(R.string.enter_password_msg)
            } else {
                loginUser()
            }
        }

        findViewById<TextView>(R.id.txtForgotPassword).setOnClickListener {
            showForgotPasswordLayout()
        }

        // Passes whatever is typed in both fields to the signup screen, unvalidated, so it can
        // fill them in.
        findViewById<TextView>(R.id.txtSignup).setOnClickListener {
            val intent = Intent(this@UserLoginActivity, UserSignupActivity::class.java)
            intent.putExtra("EXTRA_EMAIL", findViewById<EditText>(R.id.txtEmail).text.toString())
            intent.putExtra("EXTRA_PASSWORD", findViewById<EditText>(R.id.txtPassword).text.toString())
            startActivity(intent)
        }
        //endregion

        //region forgot password
        findViewById<Button>(R.id.btnSubmitForgotPassword).setOnClickListener {
            // The email is stored before validation, so a rejected value stays in the field until
            // the next submit.
            email = findViewById<EditText>(R.id.txtEmailForgotPassword).text.toString()

            if (findViewById<EditText>(R.id.txtEmailForgotPassword).text.isEmpty()) {
                findViewById<EditText>(R.id.txtEmailForgotPassword).error = getString(R.string.enter_user_id_reset_msg)
            } else if (!isValidEmail(findViewById<EditText>(R.id.txtEmailForgotPassword).text)) {
                findViewById<EditText>(R.id.txtEmailForgotPassword).error = getString(R.string.invalid_user_id)
            } else {
                forgotPassword()
            }
        }

        findViewById<Button>(R.id.btnCancelForgotPassword).setOnClickListener {
            showLoginLayout()
        }
        //endregion
    }

    //region main methods
    private fun showForgotPasswordLayout() {
        // Exactly one panel is visible at a time; showLoginLayout reverses these two settings.
        findViewById<View>(R.id.forgotPasswordsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.loginLayout).visibility = View.GONE
    }

    private fun showLoginLayout() {
        findViewById<View>(R.id.forgotPasswordsLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.loginLayout).visibility = View.VISIBLE
    }

    /**
     * Dialog form of the reset flow: the dialog closes after every submit tap, even when
     * validation fails and only a toast is shown.
     */
    private fun showForgotPasswordDialog() {
        val layout = layoutInflater.inflate(R.layout.forgot_password, null)
        val dialog = Dialog(this@UserLoginActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        dialog.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            email = dialog.findViewById<EditText>(R.id.txtEmail).text.toString()

            if (email.isEmpty()) {
                Toast.makeText(applicationContext, getString(R.string.enter_user_id_reset_msg), Toast.LENGTH_LONG).show()
            } else if (!isValidEmail(email)) {
                Toast.makeText(applicationContext, R.string.invalid_user_id, Toast.LENGTH_SHORT).show()
            } else {
                forgotPassword()
            }

            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btnCancel).setOnClickListener { dialog.dismiss() }
    }
    //endregion

    //region APIs
    private fun loginUser() {
        // The loading dialog stays up after a successful login because requestCustomerInfo
        // continues the flow and hides it; only the error path hides it here.
        Timber.d(" ")

        showLoadingDialog()
        Timber.d("email = $email")
        dratavoLogin.requestLogin(object : ResponseCallback<Any>() {
            override fun onDidStart() {}

            // Callbacks may arrive off the main thread, which is why the UI work in the error
            // paths is wrapped in runOnUiThread.
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                val account = result as UserAccount?
                Timber.d("account_id=${account?.account_id}")
                Timber.d("email=${account?.email}")

                Timber.d("accountID=${dratavoLogin.accountID}")
                Timber.d("accountEmail=${dratavoLogin.accountEmail}")

                val rememberMe = findViewById<CheckBox>(R.id.chkRememberMe).isChecked
                // Credentials and token are saved before the customer lookup, so they persist even
                // if that lookup then fails.
                SharedPref.email = email
                SharedPref.password = password
                SharedPref.token = account!!.token
                requestCustomerInfo()
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()

                    showErrorCodeDialog(result)
                }
            }

            // Failures reuse onError, so network failures and server errors show the same error
            // dialog.
            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                onError(result)
            }
        }, email, password)
    }

    private fun requestCustomerInfo() {
        Timber.d(" ")

        showLoadingDialog()

        dratavoCrm.requestB2CGetCustomer(object : ResponseCallback<Any>() {
            override fun onDidStart() {}

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                val customerInfo = result as CustomerInfo?
                Timber.d("customerInfo=$customerInfo")

                // Looks up or creates the local customer keyed by email and account ID;
                // loginCustomer records that ID together with the remember-me choice.
                val customerId = viewModel.getExistingOrAddNewCustomer(email, dratavoLogin.accountID)
                SharedPref.loginCustomer(customerId, findViewById<CheckBox>(R.id.chkRememberMe).isChecked)
                Timber.d("customerId=%s, rememberMe=%s", customerId, findViewById<CheckBox>(R.id.chkRememberMe).isChecked)
                Timber.d("loggedInCustomerId=%s, keepLoggedIn=%s", SharedPref.loggedInCustomerId, SharedPref.keepLoggedIn)
                Timber.d("""
                            customer_id=${customerInfo?.customer_id!!}
                            name=${customerInfo.customer_name}
                            surname=${customerInfo.surname}
                            phone=${customerInfo.phone}
                            birth=${customerInfo.birth}
                            ethnicity=${customerInfo.ethnicity_id}
                            gender=${customerInfo.gender}
                            skin_color_group=${customerInfo.skin_color_group_id}
                            address=${customerInfo.address}
                            city=${customerInfo.city}
                            state=${customerInfo.state}
                            notes=${customerInfo.notes}        
                            counselor_id=${customerInfo.counselor_id}        
                            program_code_id=${customerInfo.program_code_id}        
                            license_version_id=${customerInfo.license_version_id}        
                        """.trimIndent())

                // Nullable text fields from the CRM become empty strings; gender, ethnicity and
                // skin colour are copied as they are.
                SharedData.customer.crmId = customerInfo.customer_id
                SharedData.customer.firstName = customerInfo.customer_name ?: ""
                SharedData.customer.lastName = customerInfo.surname ?: ""
                SharedData.customer.gender = customerInfo.gender
                SharedData.customer.birthDate = customerInfo.birth ?: ""
                SharedData.customer.ethnicity = customerInfo.ethnicity_id
                SharedData.customer.skinColor = customerInfo.skin_color_group_id
                SharedData.customer.phone = customerInfo.phone ?: ""
                SharedData.customer.address = customerInfo.address ?: ""
                SharedData.customer.city = customerInfo.city ?: ""
                SharedData.customer.state = customerInfo.state ?: ""
                SharedData.customer.country = customerInfo.country ?: ""
                SharedData.customer.notes = customerInfo.notes ?: ""
                // The safe calls mean the update is skipped without error if the database instance
                // or DAO is null.
                AppDatabase.getInstance()?.customerDao()?.update(SharedData.customer)

                runOnUiThread {
                    hideLoadingDialog()

                    // finish() runs in both branches, so when any of the three flags is false the
                    // profile screen takes the place of this one instead of being stacked above
                    // it.
                    if (!SharedData.customer.isFirstNameSet || !SharedData.customer.isLastNameSet || !SharedData.customer.isBirthDateSet) {
                        val intent = Intent(this@UserLoginActivity, UserProfileActivity::class.java)
                        startActivity(intent)
                    }
                    finish()
                }
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                onError(result)
            }
        }, dratavoLogin.accountID)
    }

    /**
     * Sends the stored email field, which the reset form's submit handler or the dialog's submit
     * handler set before calling this.
     */
    private fun forgotPassword() {
        Timber.d(" ")

        showLoadingDialog()
        dratavoLogin.requestFindPassword(object : ResponseCallback<Any>() {
            override fun onDidStart() {
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")

                Timber.d("accountID=${dratavoLogin.accountID}")
                Timber.d("accountEmail=${dratavoLogin.accountEmail}")

                // On success the loading dialog is replaced by a confirmation dialog.
                runOnUiThread {
                    hideLoadingDialog()

                    val message = getString(R.string.send_password_recovery)
                    showSuccessfullySentPasswordRecovery(message)
                }
            }

            override fun onError(result: CWErrorData) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()

                    showErrorCodeDialog(result)
                }
            }

            override fun onFailure(result: CWErrorData) {
                Timber.d("result=$result")
                onError(result)
            }

        }, email)
    }
    //endregion

    //region Alerts
    private fun showSuccessfullySentPasswordRecovery(message: String) {
        val dialog = LottieDialog(this@UserLoginActivity, message, true)

        // Any dismissal of the confirmation dialog switches back to the login panel.
        dialog.setOnDismissListener {
            dialog.dismiss()
            showLoginLayout()
        }
        dialog.show()
    }
    //endregion

    //region common
    private fun isValidEmail(target: CharSequence?): Boolean {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target!!).matches()
    }
    //endregion
}
