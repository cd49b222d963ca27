/*
 * Drives MainActivity under Robolectric to see where a tap on the Wi-Fi state icon, or on Analyze,
 * sends the user. The outcome depends on the mobile-data and Wi-Fi settings, the joined SSID, the
 * saved internet preference, and whether a camera is activated and a customer logged in. Each case
 * sets the phone through phoneState and reads the outcome through route. route reduces whatever
 * appeared to one string: a message dialog's text, another dialog's class name, or the latest
 * toast. The @Before step reinstalls the app and marks the active network validated, so the
 * internet check can report a connection.
 */
package com.dratavo.code.network

import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.AppStart
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.activateCameraAndLogIn
import com.dratavo.code.freshInstall
import com.dratavo.code.cndpanalysis.CameraActivity
import com.dratavo.code.dialog.InternetConnectionDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.joinWifi
import com.dratavo.code.models.InternetConnectionPreference
import com.dratavo.code.models.InternetConnectionPreference.ALLOW_MOBILE_DATA
import com.dratavo.code.models.InternetConnectionPreference.NONE
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.stub.CameraRadio
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkRoutingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's shadowed WifiManager; setting isWifiEnabled on it changes the Wi-Fi switch the
     * app reads.
     */
    private val wifi = app.getSystemService(WifiManager::class.java)

    /** The phone: location on, its network validated as reaching the internet; the app's first session. */
    @Before
    fun phone() {
        // A fresh install, so no camera, login or preference carries over from another test.
        freshInstall()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The active network gets a capabilities object holding VALIDATED, the flag that marks a
        // network as reaching the internet.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
    }

    /**
     * Sets all three parts together, so each case fully replaces the one before. Mobile data goes
     * through the global setting, 1 for on and 0 for off.
     */
    private fun phoneState(mobileData: Boolean, wifiOn: Boolean, ssid: String) {
        Settings.Global.putInt(app.contentResolver, "mobile_data", if (mobileData) 1 else 0)
        wifi.isWifiEnabled = wifiOn
        joinWifi(ssid)
    }

    /** What a tap on the Wi-Fi icon leads to: the dialog shown, or the internet check's toast (debug mode shows it). */
    private fun route(main: MainActivity): String {
        // Both shadows are reset first, so the latest dialog or toast can only come from this tap.
        ShadowDialog.reset()
        ShadowToast.reset()
        main.findViewById<View>(R.id.imgWifiConnectionState).performClick()
        // Idling the main looper runs posted work, so a dialog or toast shown asynchronously
        // exists before it is read.
        ShadowLooper.idleMainLooper()
        // With no dialog, the toast text is returned, or an empty string if there was no toast. An
        // empty result thus means the tap showed nothing.
        return when (val dialog = ShadowDialog.getLatestDialog()) {
            is MessageDialog -> dialog.findViewById<TextView>(R.id.txtMessage).text.toString()
            null -> ShadowToast.getTextOfLatestToast() ?: ""
            else -> dialog.javaClass.simpleName
        }
    }

    @Test
    fun noInternetOffersTheConnectionChoiceAndJoiningTheCameraWifiGoesOnToTheCamera() {
        // No mobile data and no Wi-Fi, so the app offers the connection choice. Choosing mobile
        // data there, while it is still off, asks to turn it on.
        phoneState(mobileData = false, wifiOn = false, ssid = "")
        val free = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity
        assertEquals("InternetConnectionDialog", route(free))
        (ShadowDialog.getLatestDialog() as InternetConnectionDialog).findViewById<Button>(R.id.btnMobileData).performClick()
        assertEquals("Please turn on mobile data.",
            (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<TextView>(R.id.txtMessage).text.toString())

        // With a camera activated and a customer logged in, Analyze on a home network asks to turn
        // the camera on.
        activateCameraAndLogIn()
        phoneState(mobileData = false, wifiOn = true, ssid = "HomeNet")
        val main = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity
        main.findViewById<Button>(R.id.btnAnalyze).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(main.getString(R.string.turn_on_cndp_device),
            (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<TextView>(R.id.txtMessage).text.toString())
        // Joining the camera's network while that dialog is open starts CameraActivity with no
        // further tap.
        joinWifi(CameraRadio.NAME)
        ShadowLooper.idleMainLooper()
        assertEquals(CameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun routeFollowsTheAppModeThePhoneAndTheInternetPreference() {
        SharedData.debugMode = true // shows the internet check's result as a toast
        // The preference is saved before the phone state, so both are in place at the tap. It
        // defaults to NONE.
        fun MainActivity.routeIn(mobileData: Boolean, wifiOn: Boolean, ssid: String, preference: InternetConnectionPreference = NONE): String {
            SharedPref.setInternetConnectionPreference(preference)
            phoneState(mobileData, wifiOn, ssid)
            return route(this)
        }
        fun start() = AppStart.startLauncherActivity(grantAllPermissions = true) as MainActivity
        val check = "Internet connected."
        val router = "Connect to your router Wi-Fi in the Wi-Fi settings."
        // No camera: router Wi-Fi or mobile data; the saved preference decides when both are possible.
        val free = start()
        // On a named home network, the internet check runs and its toast appears.
        assertEquals(check, free.routeIn(mobileData = false, wifiOn = true, ssid = "HomeNet"))
        // With Wi-Fi on but no network joined, the router message shows whether or not mobile data
        // is on, until the preference allows mobile data.
        assertEquals(router, free.routeIn(mobileData = false, wifiOn = true, ssid = ""))
        assertEquals(router, free.routeIn(mobileData = true, wifiOn = true, ssid = ""))
        assertEquals(check, free.routeIn(mobileData = true, wifiOn = true, ssid = "", preference = ALLOW_MOBILE_DATA))
        // Joined to a camera-style SSID while mobile data is allowed, the app asks for Wi-Fi to be
        // turned off.
        assertEquals("Please turn off Wi-Fi.", free.routeIn(mobileData = true, wifiOn = true, ssid = "CID-0009", preference = ALLOW_MOBILE_DATA))
        // With Wi-Fi off altogether, the app asks for it on, even though mobile data is on.
        assertEquals("Please turn on Wi-Fi.", free.routeIn(mobileData = true, wifiOn = false, ssid = ""))

        // A camera in device mode, customer logged in: the camera's Wi-Fi.
        activateCameraAndLogIn()
        val device = start()
        // On the camera's own network the tap shows nothing, neither dialog nor toast, hence the
        // empty string.
        assertEquals("", device.routeIn(mobileData = true, wifiOn = true, ssid = CameraRadio.NAME))
        // On any other network the app asks for the camera to be turned on.
        assertEquals("Turn on the camera, then try again.", device.routeIn(mobileData = true, wifiOn = true, ssid = "HomeNet"))
        // Logged out, the internet again; in AP mode (the camera joins the router) always the router's Wi-Fi.
        SharedPref.logoutCustomer()
        // After the logout, a newly started activity routes by the internet check again.
        val loggedOut = start()
        assertEquals(check, loggedOut.routeIn(mobileData = false, wifiOn = true, ssid = "HomeNet"))
        // apMode is set on the shared device directly. With it, the router message wins even when
        // mobile data is allowed.
        SharedData.device.apMode = true
        assertEquals(router, loggedOut.routeIn(mobileData = true, wifiOn = true, ssid = "", preference = ALLOW_MOBILE_DATA))
    }
}
