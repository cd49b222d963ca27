/*
 * Exercises MainActivity's dashboard, Analyze and History entry points and its hidden debug
 * gestures under Robolectric. Each test first runs freshInstall, because preferences, SharedData
 * and the database survive from one test to the next. joinWifi and activateCameraAndLogIn set up
 * the phone's network and a stored camera plus a logged-in customer. HeldPlaces answers geocoder
 * lookups from a map the test fills. Several tests take the next started activity and so depend on
 * the order in which intents were queued.
 */
package com.dratavo.code

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.net.Uri
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.analysishistory.AnalysisHistoryActivity
import com.dratavo.code.cndpanalysis.CameraActivity
import com.dratavo.code.customer.AccountRun
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.CndpDeviceActivationActivity
import com.dratavo.code.device.DeviceViewModel
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.dialog.MessageImageDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.WeatherData
import com.dratavo.code.settings.DebugActivity
import com.dratavo.code.settings.LanguageActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.stub.CameraRadio
import com.dratavo.stub.DeviceServer
import com.dratavo.stub.WeatherServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo

/**
 * A fresh install and a fresh session, before and after each test: SharedPref (Kotpref keeps its first
 * preferences), SharedData and the Room database are process-wide and outlive a test.
 */
fun freshInstall() {
    SharedPref.clear()
    // clearAllTables also removes the camera activateCameraAndLogIn stores, so a later test starts
    // with no device.
    AppDatabase.getInstance()!!.clearAllTables()
    SharedData.apply {
        // A new WeatherData replaces whatever an earlier test fetched.
        clearDeviceSelection(); logoutCustomer(); weatherData = WeatherData()
        // debugMode starts false, which the seven-tap test relies on before its first toggle.
        debugMode = false; showInternetConnectionOptions = false; shouldRequestDeviceTurnOn = true
    }
}

/** The phone joins the Wi-Fi network (as Android tells the app: connection info, then the broadcast). */
fun joinWifi(ssid: String) {
    val app = RuntimeEnvironment.getApplication()
    // Android reports a UTF-8 SSID wrapped in double quotes, so the shadow is given the quoted
    // form the app will read.
    val info = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"$ssid\"") }
    shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    @Suppress("DEPRECATION")
    val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
        true, NetworkInfo.State.CONNECTED)
    // The connection info is set before this broadcast, so anything reacting to it already reads
    // the new SSID.
    app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network))
}

/** The stand-in camera activated earlier (as CndpDeviceActivationActivity stores it), and a customer logged in. */
fun activateCameraAndLogIn() {
    // The last value is CameraRadio.NAME, the same name the analyze test passes to joinWifi, which
    // is what ties the stored camera to the joined network.
    DeviceViewModel().insertDevice(DeviceTable(null, DeviceType.CND_HAIR.id, "CND0001", DeviceServer.OPTIC_NUMBER, CameraRadio.NAME))
    SharedPref.loginCustomer(1L, true)
}

/** The phone's geocoder: the place names the test holds for coordinates. */
@Implements(Geocoder::class)
class HeldPlaces {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(places["$latitude,$longitude"]?.let { Address(Locale.ENGLISH).apply { locality = it } })

    companion object {
        // Nothing here clears this map, so an entry stays for later tests in the same process.
        val places = mutableMapOf<String, String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Captured when the test instance is built, so restoreLocale can put it back after each test
     * and a locale changed during one test does not carry into the next.
     */
    private val startLocale = Locale.getDefault()

    @Before
    fun fresh() = freshInstall()

    @After
    fun restoreLocale() = Locale.setDefault(startLocale)

    /**
     * Reads the six dashboard fields in a fixed order: location, temperature, description,
     * humidity, UV index, sunscreen. The expected lists in the assertions follow this order.
     */
    private fun dashboard(main: MainActivity) = listOf(R.id.txtLocation, R.id.txtTemperature, R.id.txtTemperatureDesc,
        R.id.txtHumidity, R.id.txtUvIndex, R.id.txtSunscreen).map { main.findViewById<TextView>(it).text.toString() }

    @Test
    @Config(shadows = [HeldPlaces::class])
    fun dashboardShowsCityWeatherAndUvForTheLastKnownLocation() {
        // Without the location permission nothing is fetched.
        val waiting = AppStart.startLauncherActivity(grantAllPermissions = false) as MainActivity
        // Before any fetch, five fields hold "--" and the sunscreen text is empty.
        assertEquals(listOf("--", "--", "--", "--", "--", ""), dashboard(waiting))

        HeldPlaces.places["52.52,13.405"] = "Berlin"
        // The geocoder and the weather server get the same coordinates that the GPS fix below
        // reports, so the two lookups agree.
        WeatherServer.hold(52.52, 13.405, 21.4, 18.0, 24.0, 64.0, 5.2)
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The provider is enabled and the fix simulated before the second launch, so a last known
        // location already exists when the activity starts.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405; accuracy = 5f })
        val main = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity

        // Results arrive asynchronously, so the test waits until no field still shows "--".
        AccountRun.waitUntil("the dashboard") { "--" !in dashboard(main) }
        // From the held values, 21.4 shows as "21 °C", 64.0 as "64%" and UV 5.2 as "5"; the test
        // expects "Mild" as the description and SPF 30 / PA+++ as the advice.
        assertEquals(listOf("Berlin", "21 °C", "Mild", "64%", "5", "SPF 30\nPA+++"), dashboard(main))
    }

    @Test
    fun analyzeOffersActivationWithoutCameraAndOpensTheCameraOnItsWifi() {
        SharedPref.loginCustomer(1L, true)
        val main = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity
        main.findViewById<Button>(R.id.btnAnalyze).performClick()
        (ShadowDialog.getLatestDialog() as MessageImageDialog).findViewById<Button>(R.id.btnOkDialog).performClick()
        assertEquals(CndpDeviceActivationActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        activateCameraAndLogIn()
        joinWifi(CameraRadio.NAME)
        // With the camera stored and the phone on that camera's network, the same button opens the
        // camera screen instead of the dialog.
        main.findViewById<Button>(R.id.btnAnalyze).performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyAsksToLogInFirstThenOpensTheList() {
        val main = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity
        // This takes the login started at launch off the queue, so the next assertion sees only
        // the activity the dialog starts.
        assertEquals(UserLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        val bottomBar = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Setting selectedItemId runs the bottom bar's selection listener the way a tap would,
        // which shows the login prompt while nobody is logged in.
        bottomBar.selectedItemId = R.id.history
        val dialog = ShadowDialog.getLatestDialog() as MessageDialog
        assertEquals(main.getString(R.string.please_login_first), dialog.findViewById<TextView>(R.id.txtMessage).text.toString())
        dialog.findViewById<Button>(R.id.btnFirst).performClick()
        assertEquals(UserLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        SharedPref.loginCustomer(1L, true)
        bottomBar.selectedItemId = R.id.history
        // After a login the same selection opens the history list; the test checks that this is
        // the next activity started.
        assertEquals(AnalysisHistoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * The clicks follow one another with no delay, so all of them fall inside the one-second
     * window.
     */
    private fun tapDebugView(main: MainActivity, times: Int) = repeat(times) { main.findViewById<View>(R.id.viewDebug).performClick() }

    /**
     * Takes the latest AlertDialog, which must be showing the password prompt, types into its
     * EditText and confirms. Idling the main looper then runs whatever the positive button posted,
     * before the caller checks visibility.
     */
    private fun answerPassword(password: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        (shadowOf(dialog).view as EditText).setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sevenTapsAndThePasswordTurnDebugModeOnAndOff() {
        val main = AppStart.startLauncherActivity(grantAllPermissions = false) as MainActivity
        val history = main.findViewById<Button>(R.id.btnHistory)
        tapDebugView(main, 7)
        answerPassword("wrong")
        // A wrong password leaves debug mode off, so History stays hidden.
        assertEquals(View.GONE, history.visibility)

        Thread.sleep(1000) // the taps count on the wall clock: a second apart starts a new sequence
        tapDebugView(main, 7)
        answerPassword("magnify")
        assertEquals(View.VISIBLE, history.visibility)
        assertEquals("Debug mode on", ShadowToast.getTextOfLatestToast())

        Thread.sleep(1000)
        tapDebugView(main, 7)
        // Once debug mode is on, seven taps turn it off without asking for the password.
        assertEquals(View.GONE, history.visibility)
        assertEquals("Debug mode off", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun longPressOpensDebugSettingsAndDoubleTapTheLaunchersOfTheLanguageScreen() {
        val main = AppStart.startLauncherActivity(grantAllPermissions = false) as MainActivity
        val down = SystemClock.uptimeMillis()
        main.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // The finger is held down for one second of main-looper time before ACTION_UP at the same
        // point, which is long enough to register as a long press.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        main.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 100f, 0))
        val debug = AccountRun.next<DebugActivity>(main)
        // As on a phone, the app's external files lie in the external storage (the log's FileProvider root).
        ShadowEnvironment.setExternalStorageDirectory(debug.getExternalFilesDir(null)!!.toPath().parent.parent.parent)
        debug.findViewById<Button>(R.id.btnEmailLog).performClick()
        // The log button starts a chooser. The mail intent sits inside it as EXTRA_INTENT, and its
        // attachment is a content URI from the app's FileProvider.
        val mail = shadowOf(debug).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val log = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "logs@mail.example", "com.dratavo.home.myhair.fileprovider", "logcat.txt"),
            listOf(mail.action, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0], log.authority, log.lastPathSegment))

        // One more idle second separates the double tap from the long press above.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val tap = SystemClock.uptimeMillis()
        main.onTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        main.onTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        // Two downs 100 ms apart at the same point make a double tap, which registers on the
        // second ACTION_DOWN; no second ACTION_UP is needed.
        main.onTouchEvent(MotionEvent.obtain(tap + 100, tap + 100, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        val launchers = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("DebugActivity", "LanguageActivity", "QrScannerActivity", "DeviceConnectionActivity"),
            launchers.items.map { it.toString() })
        // Index 1 is LanguageActivity, per the list asserted just above.
        launchers.clickOnItem(1)
        val language = AccountRun.next<LanguageActivity>(main)
        language.findViewById<Button>(R.id.btn_zh_TW).performClick()
        // Picking Traditional Chinese stores the tag "zh-TW" and applies the zh_TW locale to that
        // screen's resources before MainActivity is started again.
        assertEquals(listOf("zh-TW", Locale("zh", "TW")), listOf(SharedPref.selectedLanguage, language.resources.configuration.locales[0]))
        assertEquals(MainActivity::class.java.name, shadowOf(language).nextStartedActivity.component!!.className)
    }

    @Test
    fun debugTapsCountOnlyWithLessThanASecondBetween() {
        val main = AppStart.startLauncherActivity(grantAllPermissions = false) as MainActivity
        tapDebugView(main, 6)
        Thread.sleep(1000)
        // Six taps, a one-second gap, then six more: the gap resets the count, so these twelve
        // taps open no prompt.
        tapDebugView(main, 6) // the first tap after the gap counts as the first again
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        // One more tap makes seven in a row without a gap, and the password prompt appears.
        tapDebugView(main, 1)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog()!!.isShowing)
    }
}
