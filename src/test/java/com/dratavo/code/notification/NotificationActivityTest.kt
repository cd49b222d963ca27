/*
 * Exercises NotificationActivity through the AccountRun helpers and StandIns.accounts. A test
 * creates an account, sends messages to it, logs in, and reaches the screen from the main screen's
 * bell after a push arrives. The tests cover the list's contents, search and the detail pane, a
 * token refresh after two hours, the history tab without a login, and a list that arrives before
 * the screen is resumed.
 */
package com.dratavo.code.notification

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.customer.AccountRun
import com.dratavo.code.customer.AccountRun.dialog
import com.dratavo.code.customer.AccountRun.logIn
import com.dratavo.code.customer.AccountRun.newAccount
import com.dratavo.code.customer.AccountRun.next
import com.dratavo.code.customer.AccountRun.startApp
import com.dratavo.code.customer.AccountRun.tap
import com.dratavo.code.customer.AccountRun.waitUntil
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.sdk.util.JUtility
import com.dratavo.stub.StandIns
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {

    /**
     * The same reset runs before and after each test, so no login or messages pass from one test
     * to the next.
     */
    @Before
    @After
    fun newProcess() = AccountRun.newProcess()

    /**
     * RecyclerView binds rows only once laid out. The list is measured and laid out in a 1000 by
     * 2000 area before each position's holder is looked up. A row outside that area would have no
     * holder, and the !! would fail.
     */
    private fun titles(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtNotificationTitle).text.toString()
        }
    }

    private fun openFromTheBell(): NotificationActivity {
        val main = startApp()
        // A push message arrives, handed to the app's messaging service as Firebase hands it.
        Robolectric.setupService(NotificationMessagingService::class.java).onMessageReceived(RemoteMessage.Builder("app@fcm").build())
        // Idling runs the main-thread work of the received message, which switches the bell icon.
        shadowOf(Looper.getMainLooper()).idle()
        val bell = main.findViewById<ImageButton>(R.id.btnNotification)
        // The bell shows the with-notification drawable after the push and the plain one once
        // tapped, so opening the screen clears the marker.
        assertEquals(R.drawable.ic_bell_with_notif, shadowOf(bell.drawable).createdFromResId)
        bell.performClick()
        assertEquals(R.drawable.ic_bell, shadowOf(bell.drawable).createdFromResId)
        return next(main)
    }

    @Test
    fun bellOpensTheServersListWhichIsSearchedByTitleAndShowsADetail() {
        val (email, password) = newAccount()
        StandIns.accounts.send(email, "Spring offer", "Ten percent off", "https://company.example/offer")
        StandIns.accounts.send(email, "Scalp care tips", "Rinse with cool water", "")
        // Two messages go to this account and one to another address. The list must hold only the
        // first two.
        StandIns.accounts.send("someone@mail.example", "Not for you", "", "")
        logIn(email, password)
        val screen = openFromTheBell()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerNotification)
        waitUntil("the list") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Scalp care tips", "Spring offer"), titles(list))

        // The search runs on the keyboard's search action. OFFER finds Spring offer, so the match
        // ignores case.
        screen.findViewById<EditText>(R.id.txtSearch).apply { setText("OFFER") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("Spring offer"), titles(list))
        // Tapping the first row shows the detail pane with title, message and link.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutNotifMessage).visibility)
        assertEquals(listOf("Spring offer", "Ten percent off", "https://company.example/offer"),
            listOf(R.id.txtMessageTitle, R.id.txtMessage, R.id.txtLink).map { screen.findViewById<TextView>(it).text.toString() })
        // Back hides the detail pane again.
        tap(screen, R.id.btnBack)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutNotifMessage).visibility)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheRequestRepeated() {
        val (email, password) = newAccount()
        StandIns.accounts.send(email, "Welcome", "", "")
        val context = logIn(email, password)
        // The token from the login is kept, then two hours pass on the accounts' clock. The list
        // request is therefore made with that expired token.
        val expired = JUtility.getUserToken(context)
        StandIns.accounts.passTime(Duration.ofHours(2))

        val list = openFromTheBell().findViewById<RecyclerView>(R.id.recyclerNotification)
        waitUntil("the list after the refresh") { list.adapter?.itemCount == 1 }
        // The list still loads, and the stored token is no longer the old one.
        assertNotEquals(expired, JUtility.getUserToken(context))
    }

    @Test
    fun historyTabWithoutALoginOffersTheLoginAndKeepsTheScreenOpen() {
        // Built directly, with no one logged in.
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Picking the history tab must not close the screen. Instead it shows the please-login
        // dialog, whose first button starts UserLoginActivity.
        screen.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.history
        assertFalse(screen.isFinishing)
        dialog(screen.getString(R.string.please_login_first)).findViewById<Button>(R.id.btnFirst).performClick()
        assertEquals(UserLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aListArrivingBeforeTheScreenIsResumedLetsGoOfTheLoadingDialog() {
        val (email, password) = newAccount()
        StandIns.accounts.send(email, "Welcome", "", "")
        logIn(email, password)
        ShadowDialog.reset() // the dialogs of the screens before
        // Only create runs, so the list can arrive while the activity is neither started nor
        // resumed.
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).create()
        val list = screen.get().findViewById<RecyclerView>(R.id.recyclerNotification)
        waitUntil("the list") { list.adapter?.itemCount == 1 }
        // After start, resume and an idle looper, no dialog may still be showing, even though the
        // list came first.
        screen.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Dialog>(), ShadowDialog.getShownDialogs().filter { it.isShowing })
    }
}
