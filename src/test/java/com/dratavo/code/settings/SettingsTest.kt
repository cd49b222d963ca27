/*
 * Opens SettingsActivity from the main screen's settings icon and checks its controls. The two
 * toggles stay off and say coming soon. Upgrade opens a contact page and device setup starts
 * DeviceSetupActivity. A language choice changes the stored language and the locale and restarts
 * MainActivity. The Wi-Fi band spinner switches the camera's band and the stored SSID. Each test
 * starts from a fresh install, and the default Locale taken at construction is restored after each
 * test.
 */
package com.dratavo.code.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import com.dratavo.code.AppStart
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.activateCameraAndLogIn
import com.dratavo.code.customer.AccountRun
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.DeviceSetupActivity
import com.dratavo.code.device.DeviceViewModel
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.freshInstall
import com.dratavo.code.joinWifi
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.stub.CameraRadio
import com.dratavo.stub.DeviceServer
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Read when the test instance is built, before any test body runs.
     */
    private val startLocale = Locale.getDefault()

    @Before
    fun fresh() = freshInstall()

    @After
    fun restoreLocale() = Locale.setDefault(startLocale)

    private fun openSettings(): SettingsActivity {
        // Permissions are not granted; reaching settings works without them.
        val main = AppStart.startLauncherActivity(grantAllPermissions = false)
        main.findViewById<View>(R.id.imgSettings).performClick()
        return AccountRun.next(main)
    }

    /**
     * Class name of the next activity started from the given one. nextStartedActivity also removes
     * it from the queue, so each call sees the following start.
     */
    private fun startedClass(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun settingsChangeTheLanguageOpenSetupAndContactAndSayComingSoon() {
        activateCameraAndLogIn()
        val settings = openSettings()
        // Each toggle is back to unchecked after the tap and shows the coming-soon message.
        for (id in listOf(R.id.toggleSleepMode, R.id.toggleShowGuidelines)) {
            settings.findViewById<ToggleButton>(id).performClick()
            assertFalse(settings.findViewById<ToggleButton>(id).isChecked)
            assertEquals("Coming soon.",
                (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<TextView>(R.id.txtMessage).text.toString())
        }
        settings.findViewById<Button>(R.id.btnUpgrade).performClick()
        val contact = shadowOf(settings).nextStartedActivity
        // Upgrade starts a VIEW intent for the contact page, not an activity of the app.
        assertEquals(listOf(Intent.ACTION_VIEW, Uri.parse("https://company.example/contact-us")), listOf(contact.action, contact.data))
        settings.findViewById<Button>(R.id.btnDeviceSetup).performClick()
        assertEquals(DeviceSetupActivity::class.java.name, startedClass(settings))

        settings.findViewById<Button>(R.id.btnLanguage).performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.llLanguages).visibility)
        // Choosing Japanese stores ja, makes it the resources' first locale and restarts
        // MainActivity.
        settings.findViewById<RadioButton>(R.id.rbLanguageJa).performClick()
        assertEquals("ja", SharedPref.selectedLanguage)
        assertEquals(Locale("ja"), settings.resources.configuration.locales[0])
        assertEquals(MainActivity::class.java.name, startedClass(settings))
        // Reopened, the language button shows the chosen language's name, and the Japanese choice
        // itself is hidden.
        val again = openSettings()
        assertEquals("日本語", again.findViewById<Button>(R.id.btnLanguage).text.toString()) // the Japanese texts
        assertEquals(View.GONE, again.findViewById<View>(R.id.rbLanguageJa).visibility)
    }

    @Test
    fun wifiBandSpinnerSendsTheBandSwitchToTheCamera() {
        activateCameraAndLogIn()
        joinWifi(CameraRadio.NAME)
        // On the camera's network with its band property at 0, spinner position 1 asks for the
        // other band.
        System.setProperty(DeviceServer.BAND, "0")
        openSettings().findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(1)
        // The switch completes asynchronously, so the test waits on the stored frequency.
        AccountRun.waitUntil("the band switch") { SharedPref.wifiFrequency == 1 }
        assertEquals("1", System.getProperty(DeviceServer.BAND))
        // After the switch the band property is 1 and the device SSID gains a -5G suffix.
        assertEquals(CameraRadio.NAME + "-5G", SharedData.device.ssid)
    }

    @Test
    fun wifiBandBackTo24GHzKeepsAHyphenatedCameraName() {
        // The device is stored already on the 5G name, and a customer is logged in with frequency
        // 1 saved.
        DeviceViewModel().insertDevice(DeviceTable(null, DeviceType.CND_HAIR.id, "CND0001", DeviceServer.OPTIC_NUMBER, "CID-01-5G"))
        SharedPref.loginCustomer(1L, true)
        SharedPref.wifiFrequency = 1
        joinWifi("CID-01-5G")
        System.setProperty(DeviceServer.BAND, "1")
        val spinner = openSettings().findViewById<Spinner>(R.id.spinner_wifi_frequency)
        // Idling lets the screen's posted work run before the selection changes.
        shadowOf(Looper.getMainLooper()).idle()
        spinner.setSelection(0)
        AccountRun.waitUntil("the band switch") { SharedPref.wifiFrequency == 0 }
        assertEquals("0", System.getProperty(DeviceServer.BAND))
        // Only the -5G suffix is dropped; the hyphen inside CID-01 stays.
        assertEquals("CID-01", SharedData.device.ssid)
    }
}
