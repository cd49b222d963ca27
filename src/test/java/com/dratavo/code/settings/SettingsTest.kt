package com.dratavo.code.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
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
import com.dratavo.code.device.DeviceSetupActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.freshInstall
import com.dratavo.code.joinWifi
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Locale
import kotlin.concurrent.thread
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
    private val startLocale = Locale.getDefault()

    @Before
    fun fresh() = freshInstall()

    @After
    fun leaveNothing() {
        freshInstall()
        Locale.setDefault(startLocale)
    }

    private fun openSettings(): SettingsActivity {
        val main = AppStart.startLauncherActivity(grantAllPermissions = false)
        main.findViewById<View>(R.id.imgSettings).performClick()
        return AccountRun.next(main)
    }

    private fun startedClass(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun settingsChangeTheLanguageOpenSetupAndContactAndSayComingSoon() {
        activateCameraAndLogIn()
        val settings = openSettings()
        for (id in listOf(R.id.toggleSleepMode, R.id.toggleShowGuidelines)) {
            settings.findViewById<ToggleButton>(id).performClick()
            assertFalse(settings.findViewById<ToggleButton>(id).isChecked)
            assertEquals("Coming soon.",
                (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<TextView>(R.id.txtMessage).text.toString())
        }
        settings.findViewById<Button>(R.id.btnUpgrade).performClick()
        val contact = shadowOf(settings).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, Uri.parse("https://company.example/contact-us")), listOf(contact.action, contact.data))
        settings.findViewById<Button>(R.id.btnDeviceSetup).performClick()
        assertEquals(DeviceSetupActivity::class.java.name, startedClass(settings))

        settings.findViewById<Button>(R.id.btnLanguage).performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.llLanguages).visibility)
        settings.findViewById<RadioButton>(R.id.rbLanguageJa).performClick()
        assertEquals("ja", SharedPref.selectedLanguage)
        assertEquals(Locale("ja"), settings.resources.configuration.locales[0])
        assertEquals(MainActivity::class.java.name, startedClass(settings))
        val again = openSettings()
        assertEquals("Japanese", again.findViewById<Button>(R.id.btnLanguage).text.toString())
        assertEquals(View.GONE, again.findViewById<View>(R.id.rbLanguageJa).visibility)
    }

    @Test
    fun wifiBandSpinnerSendsTheBandSwitchToTheCamera() {
        activateCameraAndLogIn()
        joinWifi("CID-0001")
        val band = IntArray(2)
        ServerSocket(50000, 1, InetAddress.getByName("127.0.0.1")).use { device ->
            // The camera: answers the version command (firmware 3.4.1), then reads the band command.
            val camera = thread {
                device.accept().use { socket ->
                    val input = DataInputStream(socket.getInputStream())
                    val out = DataOutputStream(socket.getOutputStream())
                    fun command() = input.readFully(ByteArray(4)).let { IntArray(11) { input.readInt() } }
                    assertEquals(22, command()[0])
                    out.write(byteArrayOf(1, 2, 3, 0x14)); intArrayOf(22, 48, 0, 3, 4, 1, 0, 0, 0, 0, 0).forEach(out::writeInt)
                    command().let { band[0] = it[0]; band[1] = it[3] }
                }
            }
            System.setProperty("dratavo.device.host", "127.0.0.1")
            try {
                val settings = openSettings()
                settings.findViewById<Spinner>(R.id.spinner_wifi_frequency).setSelection(1)
                AccountRun.waitUntil("the band switch") { SharedPref.wifiFrequency == 1 }
            } finally {
                System.clearProperty("dratavo.device.host")
            }
            camera.join(5000)
        }
        assertEquals(listOf(65, 1), band.toList())
        assertEquals("CID-0001-5G", SharedData.device.ssid)
    }
}
