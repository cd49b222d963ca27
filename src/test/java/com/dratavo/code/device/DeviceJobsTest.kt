/*
 * Drives the device jobs through the app's own activities: activating a CNDP camera by optic
 * number or QR scan, activating a CMA camera over BLE, choosing device or AP mode, joining the
 * camera's access point, and giving the camera the home router. Every test starts from
 * phoneOnRouterWifi, and tests that need a stored camera also start from activatedCamera. Each
 * screen is opened with open from the intent that the previous screen launched, and that intent is
 * found with started. Network and device callbacks arrive on other threads, so waitFor turns the
 * main looper until a result shows. Two JVM-wide system properties pass state to and from
 * DeviceServer: the firmware version it reports and the router it joined.
 */
package com.dratavo.code.device

import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.dratavo.code.AppStart
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.AccessPointDialog
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.stub.CameraRadio
import com.dratavo.stub.DeviceServer
import com.dratavo.ti.sdk.android.CWConnectionModeDefines.HANDSET_CONNECTION_MODE
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The device jobs of issue #9, each from the screen the user taps. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    /**
     * These are getters because Robolectric makes a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val files get() = app.filesDir
    /**
     * This optic number has calibration files on DeviceServer, as the first test's file checks
     * show.
     */
    private val optic = DeviceServer.OPTIC_NUMBER

    @Before
    fun setUp() = phoneOnRouterWifi()

    /**
     * System properties outlive a test in the JVM, so both are cleared or the next test would see
     * a stale firmware or router.
     */
    @After
    fun tearDown() {
        System.clearProperty("stub.device.router")
        System.clearProperty("stub.device.firmware")
    }

    @Test
    fun cndpActivationFromAnalyzeDownloadsCalibrationAndEndsAtTheRefusedProductRegistration() {
        val main = AppStart.startLauncherActivity(grantAllPermissions = true)
        // With no device stored, Analyze shows a dialog whose OK leads to CNDP activation.
        main.findViewById<Button>(R.id.btnAnalyze).performClick() // no device yet
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOkDialog).performClick()
        // started skips other launches and fails if this screen was never started.
        val activation = open<CndpDeviceActivationActivity>(main.started(CndpDeviceActivationActivity::class.java))

        // The optic number is typed in lowercase, yet the upper-case value is expected in the
        // "system" file, so the screen must convert it.
        activation.findViewById<EditText>(R.id.txtOpticNumber).setText(optic.lowercase())
        activation.findViewById<Button>(R.id.btnSubmit).performClick()
        val agreement = ShadowDialog.getLatestDialog()
        // The agreement must be ticked before its submit goes on to the download.
        agreement.findViewById<CheckBox>(R.id.chkAgree).performClick()
        agreement.findViewById<Button>(R.id.btnSubmit).performClick()

        waitFor { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        assertEquals("product registration refused",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString())
        // The download writes the optic number to "system" and three non-empty files named optic
        // number plus suffix.
        assertEquals(optic, File(files, "system").readText())
        for (file in listOf("_s.cho", "_w.cho", "_m.cho")) assertTrue(file, File(files, optic + file).length() > 0)
        // Registration was refused, so no device ends up selected.
        assertFalse(SharedPref.hasDeviceSelection())
    }

    @Test
    fun qrScanFromTheActivationScreenOpensTheActivationOfTheScannedCamera() {
        val activation = open<CndpDeviceActivationActivity>(Intent(app, CndpDeviceActivationActivity::class.java))
        activation.findViewById<View>(R.id.imgDevice).performClick()
        val scanner = open<QrScannerActivity>(activation.started(QrScannerActivity::class.java))

        // This calls the scanner's handler with the decoded text directly, so no camera frames are
        // needed.
        scanner.handleResult(Result("SN:CND2100001,ON:$optic,SSID:${CameraRadio.NAME}", null, null, BarcodeFormat.QR_CODE))

        val scanned = open<CndpDeviceActivationActivity>(scanner.started(CndpDeviceActivationActivity::class.java))
        assertEquals(optic, scanned.findViewById<EditText>(R.id.txtOpticNumber).text.toString())
        // The CND serial number checks the CND button on the new activation screen.
        assertTrue(scanned.findViewById<RadioButton>(R.id.btnCnd).isChecked)
    }

    @Test
    fun cmaActivationStoresTheScannedCameraAndSelectsItOnceItsBleConnectionReportsIn() {
        // This makes a BLE device with this name and MAC address visible to the app's scan.
        CameraRadio.advertise(app, "CMA_HAIR_07", "C0:FF:EE:00:00:07")
        // The QR text comes as an extra, so the scanner screen is skipped; it has a BLEID but no
        // optic number.
        val activation = open<CmaDeviceActivationActivity>(Intent(app, CmaDeviceActivationActivity::class.java)
            .putExtra(QrScannerActivity.EXTRA_QR_CODE_STRING, "SN:CMA0007,ON:,BLEID:CMA_HAIR_07"))
        activation.findViewById<Button>(R.id.btnSubmit).performClick()
        val agreement = ShadowDialog.getLatestDialog()
        agreement.findViewById<CheckBox>(R.id.chkAgree).performClick()
        agreement.findViewById<Button>(R.id.btnSubmit).performClick()

        // Pairing ends asynchronously; the saved MAC address marks that it has reported in.
        waitFor { SharedPref.cmaPairedMacAddress.isNotEmpty() }
        val stored = AppDatabase.getInstance()!!.deviceDao().getDeviceById(SharedPref.selectedDeviceId)!!
        assertEquals(DeviceType.CMA_HAIR, stored.deviceType)
        assertEquals("CMA0007" to "CMA_HAIR_07", stored.serialNumber to stored.bleId)
        assertEquals("C0:FF:EE:00:00:07", SharedPref.cmaPairedMacAddress)
        // SharedData.device must be the same row that selectedDeviceId names.
        assertEquals(stored.id, SharedData.device.id)
    }

    @Test
    fun modeChoiceFromSettingsOpensDeviceSetupOrBleWifiSetup() {
        activatedCamera()
        val settings = open<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        settings.findViewById<Button>(R.id.btnDeviceSetup).performClick()
        val setup = open<DeviceSetupActivity>(settings.started(DeviceSetupActivity::class.java))
        setup.findViewById<Button>(R.id.btnDeviceConnection).performClick()
        val selection = open<CndpSelectionActivity>(setup.started(CndpSelectionActivity::class.java))

        // Device mode sends the user back to DeviceSetupActivity and sets CNDP device mode.
        selection.findViewById<View>(R.id.layoutDeviceMode).performClick()
        selection.started(DeviceSetupActivity::class.java)
        assertTrue(SharedData.isCndpDeviceMode())
        // The same setup screen is tapped again and opens a new selection screen for the AP-mode
        // choice.
        setup.findViewById<Button>(R.id.btnDeviceConnection).performClick()
        val again = open<CndpSelectionActivity>(setup.started(CndpSelectionActivity::class.java))
        again.findViewById<View>(R.id.layoutApMode).performClick()
        again.started(BleWiFiSetupActivity::class.java)
    }

    @Test
    fun deviceSetupJoinsTheCameraAccessPointWithItsPasswordAndRemovesTheCamera() {
        activatedCamera()
        // The camera's access point becomes visible to the phone's Wi-Fi scan.
        CameraRadio.switchOn(app)
        val setup = open<DeviceSetupActivity>(Intent(app, DeviceSetupActivity::class.java))

        // opening it connects: the camera must be turned on first, then the phone scans for it
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        // The list lives in a dialog, so the view may be missing until the scan fills it; the wait
        // is for exactly one network.
        waitFor { ShadowDialog.getLatestDialog().findViewById<ListView?>(R.id.deviceListView)?.count == 1 }
        val found = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.deviceListView)
        shadowOf(found).performItemClick(0)
        // Advancing the clock by one second runs the connection steps that were posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(CameraRadio.NAME, SharedData.device.ssid)
        assertEquals(app.getString(R.string.successfully_connected) + "\nSSID=${CameraRadio.NAME}", ShadowToast.getTextOfLatestToast())

        // Removing the camera deletes all three calibration files and clears the selection.
        setup.findViewById<Button>(R.id.btnRemoveDevice).performClick()
        assertFalse(File(files, optic + "_w.cho").exists() || File(files, optic + "_s.cho").exists() || File(files, optic + "_m.cho").exists())
        assertFalse(SharedPref.hasDeviceSelection())
    }

    @Test
    fun bleWifiSetupGivesTheCameraTheRouterAndSavesApModeWhereTheSdkReadsIt() {
        activatedCamera()
        // The router dialog offers this saved SSID, so only the password is typed.
        SharedPref.lastRouterWifiSsid = "HomeWifi"
        CameraRadio.switchOn(app)
        val selection = open<CndpSelectionActivity>(Intent(app, CndpSelectionActivity::class.java))
        selection.findViewById<View>(R.id.layoutApMode).performClick()
        val setup = open<BleWiFiSetupActivity>(selection.started(BleWiFiSetupActivity::class.java))

        waitFor { ShadowDialog.getLatestDialog() is AccessPointDialog }
        val router = ShadowDialog.getLatestDialog()
        router.findViewById<EditText>(R.id.txtPassword).setText("router-key")
        router.findViewById<Button>(R.id.btnSave).performClick()

        waitFor { setup.findViewById<View>(R.id.layoutConnectDeviceToRouterSuccess).visibility == View.VISIBLE }
        // DeviceServer records the router it was told to join in this property.
        assertEquals("HomeWifi", System.getProperty("stub.device.router")) // the camera joined the router
        assertTrue(AppDatabase.getInstance()!!.deviceDao().getDeviceById(SharedPref.selectedDeviceId)!!.apMode)
        // AP mode must be saved in both places: the device row and the SDK's handset
        // configuration.
        assertTrue(JHandsetConfiguration.getInstance().changeAPMode())
    }

    @Test
    fun connectionModeSendsTheRouterToTheCameraAndSavesTheSdkApPreferences() {
        // The stored camera's SSID and the phone's current Wi-Fi both name the camera, so setup
        // treats the phone as already on the camera's network.
        activatedCamera(ssid = CameraRadio.NAME)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(
            WifiInfo.Builder().setSsid(CameraRadio.NAME.toByteArray()).setNetworkId(21).build())
        SharedPref.lastRouterWifiSsid = "HomeWifi"
        val setup = open<DeviceSetupActivity>(Intent(app, DeviceSetupActivity::class.java))
        setup.findViewById<Button>(R.id.btnConnect).performClick() // on the camera's Wi-Fi already
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnOkDialog).performClick()
        val connection = open<DeviceConnectionActivity>(setup.started(DeviceConnectionActivity::class.java))

        // Runs twice, once refused and once accepted: choose AP mode, type the router password,
        // save.
        val sendRouter = {
            connection.findViewById<RadioButton>(R.id.btnApMode).performClick()
            val router = ShadowDialog.getLatestDialog()
            router.findViewById<EditText>(R.id.txtPassword).setText("router-key")
            router.findViewById<Button>(R.id.btnSave).performClick()
        }
        // Firmware at or below 3.0.0 refuses: the screen lets go of its spinner and stays in device mode.
        System.setProperty("stub.device.firmware", "3.0.0")
        sendRouter()
        // The refusal reaches the user as a toast that carries the error code.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("errorCode=900011") == true }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(connection.findViewById<RadioButton>(R.id.btnDeviceMode).isChecked)
        // The camera never joined a router on the refused attempt.
        assertEquals(null, System.getProperty("stub.device.router"))
        // Clearing the property lets the second attempt run against DeviceServer's default
        // firmware.
        System.clearProperty("stub.device.firmware")

        sendRouter()
        waitFor { SharedData.device.apMode }
        assertEquals("HomeWifi", System.getProperty("stub.device.router"))
        val handset = JHandsetConfiguration.getInstance()
        assertEquals(HANDSET_CONNECTION_MODE.AP, handset.getCurrentMode(app))
        // The SDK keeps the router as a map of SSID and password.
        assertEquals(mapOf("SSID" to "HomeWifi", "PASSWORD" to "router-key"), handset.apInfo)
    }
}
