/*
 * Runs the customer account flows end to end through the app screens against the login server:
 * login with field checks and kept login, forgot password, sign-up with its consents, profile
 * saving and password change, logout from two places, and the push token. AccountRun supplies the
 * helpers each test is built from: newAccount makes an account, startApp and next open screens,
 * tap and type work the views, dialog finds a dialog by its message, waitUntil polls and call runs
 * a request. State in SharedPref, SharedData and the local database is checked after each step,
 * and an application restart is played by calling onCreate again.
 */
package com.dratavo.code.customer

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.dratavo.code.DratavoApplication
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.customer.AccountRun.call
import com.dratavo.code.customer.AccountRun.dialog
import com.dratavo.code.customer.AccountRun.logIn
import com.dratavo.code.customer.AccountRun.newAccount
import com.dratavo.code.customer.AccountRun.next
import com.dratavo.code.customer.AccountRun.startApp
import com.dratavo.code.customer.AccountRun.tap
import com.dratavo.code.customer.AccountRun.type
import com.dratavo.code.customer.AccountRun.waitUntil
import com.dratavo.code.customui.BirthYearActivity
import com.dratavo.code.customui.PrivacyPolicyActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.util.JUtility
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test makes its own account or a unique email with nanoTime, so tests do not share
 * customers.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Runs both before and after every test, so each test begins from AccountRun.newProcess and
     * leaves it behind again.
     */
    @Before
    @After
    fun newProcess() = AccountRun.newProcess()

    /**
     * Returns the drawable resource id the header's profile bitmap was created from; the cast
     * fails if the icon is not a BitmapDrawable.
     */
    private fun profileIcon(main: MainActivity) =
        shadowOf((main.findViewById<ImageView>(R.id.imgProfile).drawable as BitmapDrawable).bitmap).createdFromResId

    @Test
    fun loginChecksTheFieldsAndThePasswordAndStaysLoggedInAtTheNextStart() {
        val (email, password) = newAccount()
        val login = next<UserLoginActivity>(startApp())
        // With both fields empty, only the email error is shown; the password error appears only
        // once an email is typed.
        tap(login, R.id.btnSubmit)
        assertEquals(login.getString(R.string.enter_user_id_msg), login.findViewById<EditText>(R.id.txtEmail).error.toString())
        type(login, R.id.txtEmail, email)
        tap(login, R.id.btnSubmit)
        assertEquals(login.getString(R.string.enter_password_msg), login.findViewById<TextInputLayout>(R.id.layoutPassword).error)
        type(login, R.id.txtPassword, "Wrong#123")
        tap(login, R.id.btnSubmit)
        // A wrong password brings a dialog, which is closed before the right password is tried on
        // the same screen.
        dialog("wrong email or password").findViewById<Button>(R.id.btnFirst).performClick()

        type(login, R.id.txtPassword, password)
        // Tapping remember-me is what makes keepLoggedIn true in the check below.
        tap(login, R.id.txtRememberMe)
        tap(login, R.id.btnSubmit)
        waitUntil("login") { login.isFinishing }
        // A new account has no name or birth date yet: the profile opens.
        assertEquals(UserProfileActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val row = AppDatabase.getInstance()!!.customerDao().getCustomerByEmail(email)
        // The logged-in customer id must be the local row's id, and the customer's CRM id must
        // equal the user id stored by the login.
        assertEquals(listOf(row.id, true, JUtility.getUserId(login)), listOf(SharedPref.loggedInCustomerId, SharedPref.keepLoggedIn, SharedData.customer.crmId))

        // The next start of the process keeps the customer logged in, and the main screen shows it.
        (RuntimeEnvironment.getApplication() as DratavoApplication).onCreate()
        assertEquals(email, SharedData.customer.email)
        val main = startApp()
        // No activity started means the main screen did not send the user back to the login.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(R.drawable.profile_logged_in, profileIcon(main))
    }

    @Test
    fun forgotPasswordSendsTheRequestAndShowsTheResult() {
        val (email, _) = newAccount()
        val login = next<UserLoginActivity>(startApp())
        tap(login, R.id.txtForgotPassword)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.forgotPasswordsLayout).visibility)
        // An address with no account is tried first, so the error dialog path is covered before
        // the success path.
        type(login, R.id.txtEmailForgotPassword, "nobody@mail.example")
        tap(login, R.id.btnSubmitForgotPassword)
        dialog("no account with this email").findViewById<Button>(R.id.btnFirst).performClick()

        type(login, R.id.txtEmailForgotPassword, email)
        tap(login, R.id.btnSubmitForgotPassword)
        dialog(login.getString(R.string.send_password_recovery)).findViewById<Button>(R.id.btnFirst).performClick()
        // After the recovery dialog is closed, the screen switches back to the login layout
        // asynchronously, hence the wait.
        waitUntil("back to the login") { login.findViewById<View>(R.id.loginLayout).visibility == View.VISIBLE }
    }

    @Test
    fun signupNeedsThePasswordRuleAndBothConsentsThenStoresTheCustomer() {
        val email = "new-${System.nanoTime()}@mail.example"
        val login = next<UserLoginActivity>(startApp())
        type(login, R.id.txtEmail, email)
        // The email and password typed on the login screen are carried over to sign-up.
        type(login, R.id.txtPassword, "Abcdefg1")
        tap(login, R.id.txtSignup)
        val signup = next<UserSignupActivity>(login)
        assertEquals(email, signup.findViewById<EditText>(R.id.txtEmail).text.toString())

        tap(signup, R.id.chkReceiveLicenseTermination)
        // With only one of the two consents checked, submit stays disabled.
        assertFalse(signup.findViewById<Button>(R.id.btnSubmit).isEnabled)
        tap(signup, R.id.txtPrivacyPolicyLink)
        // The intent is peeked, not taken, so it is still there for next to open and for
        // receiveResult to answer.
        val request = shadowOf(signup).peekNextStartedActivity()
        val policy = next<PrivacyPolicyActivity>(signup)
        tap(policy, R.id.btn_i_understand)
        // Robolectric does not deliver results between activities, so the policy screen's result
        // is handed to sign-up by hand; that is what checks the privacy box.
        shadowOf(signup).receiveResult(request, shadowOf(policy).resultCode, shadowOf(policy).resultIntent)
        assertTrue(signup.findViewById<CheckBox>(R.id.chkPrivacyPolicy).isChecked)

        tap(signup, R.id.btnSubmit)
        // "Abcdefg1" is refused; "Abcdef1!" below is accepted, and the only difference is a symbol
        // as the last character.
        assertEquals(signup.getString(R.string.password_rule), signup.findViewById<TextInputLayout>(R.id.layoutPassword).error)
        type(signup, R.id.txtPassword, "Abcdef1!")
        tap(signup, R.id.btnSubmit)
        dialog(signup.getString(R.string.registration_successful)).findViewById<Button>(R.id.btnFirst).performClick()
        waitUntil("sign-up closes") { signup.isFinishing }
        // EUROPE keeps customers on the login server: the local row takes the new account's id.
        val row = AppDatabase.getInstance()!!.customerDao().getCustomerByEmail(email)
        assertEquals(JUtility.getUserId(signup), row.cloudId)
    }

    @Test
    fun profileIsSavedToTheCrmAndComesBackAtTheNextOpenAndThePasswordChanges() {
        val (email, password) = newAccount()
        val profile = next<UserProfileActivity>(logIn(email, password))
        type(profile, R.id.txtFirstName, "Mina")
        type(profile, R.id.txtLastName, "Park")
        tap(profile, R.id.txtBirthYear)
        // As with the policy screen, the request is peeked so the birth year result can be passed
        // back to the profile.
        val request = shadowOf(profile).peekNextStartedActivity()
        val birthYear = next<BirthYearActivity>(profile)
        birthYear.findViewById<NumberPicker>(R.id.datePicker).value = 1990
        tap(birthYear, R.id.btnSave)
        shadowOf(profile).receiveResult(request, shadowOf(birthYear).resultCode, shadowOf(birthYear).resultIntent)
        // Country code 82 and name code KR are set on the pickers directly instead of through
        // their dialogs.
        profile.findViewById<CountryCodePicker>(R.id.spinCountryCode).setCountryForPhoneCode(82)
        type(profile, R.id.txtLocalPhone, "1012345678")
        type(profile, R.id.txtCity, "Seoul")
        profile.findViewById<CountryCodePicker>(R.id.spinCountry).setCountryForNameCode("KR")
        tap(profile, R.id.chkPrivacyPolicy)
        tap(profile, R.id.btnUpdate)
        dialog(profile.getString(R.string.data_save_success)).findViewById<Button>(R.id.btnFirst).performClick()
        waitUntil("profile closes") { profile.isFinishing }
        // RESULT_OK tells the caller the profile was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)

        // Settings opens the profile again, filled from what the CRM answered.
        val main = startApp()
        tap(main, R.id.imgSettings)
        val settings = next<SettingsActivity>(main)
        tap(settings, R.id.btnUserProfile)
        val again = next<UserProfileActivity>(settings)
        // The first five values are texts from the views, then an Int and a String from the
        // pickers, so the expected list mixes types.
        assertEquals(listOf("Mina", "Park", "1990", "1012345678", "Seoul", 82, "KR"),
            listOf(R.id.txtFirstName, R.id.txtLastName, R.id.txtBirthYear, R.id.txtLocalPhone, R.id.txtCity).map {
                again.findViewById<TextView>(it).text.toString()
            } + again.findViewById<CountryCodePicker>(R.id.spinCountryCode).selectedCountryCodeAsInt
                + again.findViewById<CountryCodePicker>(R.id.spinCountry).selectedCountryNameCode)

        tap(again, R.id.btnChangePassword)
        type(again, R.id.txtCurrentPasswordChangePass, password)
        type(again, R.id.txtNewPasswordChangePass, "Changed#456")
        type(again, R.id.txtConfirmPasswordChangePass, "Changed#456")
        tap(again, R.id.btnSaveChangePass)
        // Only the dialog's appearance is awaited; it is not closed, and the profile layout must
        // be visible again.
        dialog(again.getString(R.string.data_save_success))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.layoutUserProfile).visibility)
        assertEquals("Changed#456", SharedPref.password) // the camera's login before an analysis uses it
        // A login with the new password must return a UserAccount; any other answer makes the cast
        // throw.
        val account = call { DratavoLoginAPI.getInstance().requestLogin(it, email, "Changed#456") } as UserAccount
        assertEquals(email, account.email)
    }

    @Test
    fun logoutFromTheHeaderAndFromSettingsClearsBothStores() {
        val (email, password) = newAccount()
        logIn(email, password)
        val main = startApp()
        assertEquals(R.drawable.profile_logged_in, profileIcon(main))
        tap(main, R.id.imgProfile)
        dialog(main.getString(R.string.log_out_confirmation)).findViewById<Button>(R.id.btnFirst).performClick()
        assertEquals(R.drawable.profile_logged_out, profileIcon(main))
        assertEquals(main.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast())
        // Logout must clear both the preferences and SharedData: not logged in, empty email,
        // customer id 0.
        assertEquals(listOf(false, "", 0L), listOf(SharedPref.isCustomerLoggedIn(), SharedPref.email, SharedData.customer.id))

        logIn(email, password)
        // The account is logged in again so the second logout, from Settings, starts from the same
        // state.
        val settings = next<SettingsActivity>(startApp().also { tap(it, R.id.imgSettings) })
        tap(settings, R.id.btnLogOut)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOkDialog).performClick()
        assertEquals(listOf(false, "", 0L), listOf(SharedPref.isCustomerLoggedIn(), SharedPref.email, SharedData.customer.id))
        // next(settings) takes the activity Settings started after logout, and its header must
        // show the logged-out icon.
        assertEquals(R.drawable.profile_logged_out, profileIcon(next(settings)))
    }

    @Test
    fun pushTokenFromFirebaseIsStoredAndSentWithTheAccountEmail() {
        val (email, password) = newAccount()
        logIn(email, password)
        val token = "fcm-${System.nanoTime()}"
        val app = RuntimeEnvironment.getApplication()
        // The token is written with the sender id and the app's version code; versionCode is
        // deprecated but still read here.
        fcmTokens("saveToken", "", app.getString(R.string.gcm_defaultSenderId), token,
            app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString())
        try {
            startApp()
            waitUntil("push token sent") {
                // Waits until the token is stored and the login client has no running calls, so
                // the request sending it has finished before the server is asked.
                SharedPref.push_token == token && DratavoLoginAPI.getInstance().httpClient.dispatcher.runningCallsCount() == 0
            }
        } finally {
            // The stored tokens are removed even if the wait fails, so later tests do not start
            // with this token.
            fcmTokens("deleteAll")
        }
        val account = call { DratavoLoginAPI.getInstance().requestLogin(it, email, password) } as UserAccount
        assertEquals(token, account.pushToken)
    }

    /**
     * Google Play services hand FirebaseMessaging its registration token and can't run here, so the
     * token is put in (and taken out of) the store where FirebaseMessaging keeps the one it was given.
     */
    private fun fcmTokens(method: String, vararg args: String) {
        // Called first so the FirebaseMessaging instance, and with it the static store, exists
        // before the field is read.
        FirebaseMessaging.getInstance()
        // The store is a private static field, so it is read by reflection with a null receiver.
        val store = FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)!!
        // The first public method with the given name is called, with the strings passed as its
        // arguments in order.
        store.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(store, *args)
    }
}
