package com.dratavo.code.customer

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.AppStart
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.DratavoRefreshTokenAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.stub.StandIns
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Runs of the account screens against the stand-in servers, as a user taps through them. */
object AccountRun {
    /**
     * A new app process: SharedPref, the SDK's singletons and the database outlive a test in the
     * test JVM, so nobody stays logged in and nothing is kept from another test.
     */
    fun newProcess() {
        StandIns.start()
        SharedPref.logoutCustomer()
        SharedData.logoutCustomer()
        DratavoLoginAPI.instance = null
        DratavoCRMAPI.instance = null
        DratavoRefreshTokenAPI.instance = null
        AppDatabase.destroyInstance()
    }

    fun startApp() = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity

    /** The activity [from] has started, brought up as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** Runs the main looper until [done] holds; server answers come on OkHttp's threads. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits for the dialog showing [text] and gives it. */
    fun dialog(text: String): Dialog {
        val shown = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.txtMessage)?.text.toString() }
        runCatching { waitUntil("dialog '$text'") { shown() == text } }.onFailure { throw AssertionError("${it.message}, showing '${shown()}'") }
        return ShadowDialog.getLatestDialog()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** An account made on the login server through the SDK's sign-up, as UserSignupActivity does. */
    fun newAccount(): Pair<String, String> {
        val email = "${UUID.randomUUID()}@mail.example"
        val api = DratavoLoginAPI.getInstance()
        api.initialize(RuntimeEnvironment.getApplication(), 54, Constants.USER_TYPE, Constants.SERVER_TYPE, "en")
        call { api.requestSignup(it, RequestLoginInfo.builder().email(email).password(PASSWORD).build()) }
        return email to PASSWORD
    }

    /** The app started, its login screen filled in and sent; gives the login screen once it closes. */
    fun logIn(email: String, password: String): UserLoginActivity {
        val login = next<UserLoginActivity>(startApp())
        type(login, R.id.txtEmail, email)
        type(login, R.id.txtPassword, password)
        tap(login, R.id.btnSubmit)
        waitUntil("login") { login.isFinishing }
        return login
    }

    /** Calls the SDK and gives what reaches the callback. */
    fun call(request: (ResponseCallback<Any>) -> Unit): Any {
        val result = CompletableFuture<Any>()
        request(object : ResponseCallback<Any>() {
            override fun onSuccess(aObj: Any) { result.complete(aObj) }
            override fun onDidStart() {}
            override fun onError(errorData: CWErrorData) { result.complete(errorData) }
            override fun onFailure(errorData: CWErrorData) { result.complete(errorData) }
        })
        return result.get(20, TimeUnit.SECONDS)
    }

    const val PASSWORD = "Secret#123"
}
