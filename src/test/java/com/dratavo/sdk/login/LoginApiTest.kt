package com.dratavo.sdk.login

import android.app.Application
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.JUtility
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.sdk.util.ServerType
import com.dratavo.sdk.util.UserType
import com.dratavo.stub.StandIns
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Sign-up and login through DratavoLoginAPI against the stand-in login server, as the app calls them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginApiTest {
    /**
     * Blocks up to 20 seconds for the first callback to complete the future, and throws
     * TimeoutException if none does. onSuccess yields the parsed object, onError the CWErrorData
     * itself, and onFailure only its message string, so a caller's cast to CWErrorData fails on a
     * failure. onDidStart is ignored.
     */
    private fun call(request: (ResponseCallback<Any>) -> Unit): Any {
        val result = CompletableFuture<Any>()
        request(object : ResponseCallback<Any>() {
            override fun onSuccess(aObj: Any) { result.complete(aObj) }
            override fun onDidStart() {}
            override fun onError(errorData: CWErrorData) { result.complete(errorData) }
            override fun onFailure(errorData: CWErrorData) { result.complete(errorData.errorMessage) }
        })
        return result.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun signupThenLoginParsesTheAccountAndTheErrors() {
        StandIns.start()
        val context = RuntimeEnvironment.getApplication()
        val api = DratavoLoginAPI.getInstance()
        api.initialize(context, 54, UserType.USER, ServerType.EUROPE, "en")
        val info = RequestLoginInfo().apply { email = "api@mail.example"; password = "Secret#123" }

        val created = call { api.requestSignup(it, info) } as UserAccount
        assertEquals(info.email, created.email)
        assertEquals(4090, (call { api.requestSignup(it, info) } as CWErrorData).errorCode)

        val wrong = call { api.requestLogin(it, info.email, "nope") } as CWErrorData
        assertEquals(4011, wrong.errorCode)
        assertEquals("wrong email or password", wrong.errorMessage)

        val account = call { api.requestLogin(it, info.email, info.password) } as UserAccount
        // Login must find the stored account from the sign-up instead of creating a new one, so
        // both ids agree.
        assertEquals(created.account_id, account.account_id)
        // The test expects a successful login to leave the returned token stored where
        // JUtility.getUserToken reads it for this context.
        assertEquals(account.token, JUtility.getUserToken(context))
    }
}
