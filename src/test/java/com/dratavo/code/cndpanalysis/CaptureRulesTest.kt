/*
 * Checks, one rule per test, what a capture session rests on: the order of the four CNDP steps and
 * their diagnosis types, how a stream header is read, how moisture readings are scaled, how a
 * camera on the router is found, what a sleeping camera or one of another optic number does, and
 * the error an ROI request on a missing image gives. The device tests first prepare the phone and
 * camera with phoneOnRouterWifi and activatedCamera, then start a JStreamPlayer or the camera
 * screen and poll with waitFor, because the callbacks come asynchronously. The two tests that set
 * a stub.device system property clear it and close the player in a finally block, so later tests
 * do not see it.
 */
package com.dratavo.code.cndpanalysis

import android.widget.Button
import android.widget.TextView
import com.dratavo.code.AppStart
import com.dratavo.code.R
import com.dratavo.code.device.activatedCamera
import com.dratavo.code.device.open
import com.dratavo.code.device.phoneOnRouterWifi
import com.dratavo.code.device.started
import com.dratavo.code.device.waitFor
import com.dratavo.code.models.DiagnosisType.NONE
import com.dratavo.sdk.hair.ErrorCodes
import com.dratavo.sdk.hair.image.CWImage
import com.dratavo.sdk.hair.socket.JStreamHeader
import com.dratavo.stub.DeviceServer
import com.dratavo.sdk.hair.helper.PreferenceHandler
import com.dratavo.ti.sdk.android.CWImageAnalysis
import com.dratavo.ti.sdk.android.CWImageAnalysisListener
import com.dratavo.ti.sdk.android.ClientSocket
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.dratavo.ti.sdk.android.JStreamPlayer
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The rules a capture session rests on. */
@RunWith(RobolectricTestRunner::class)
class CaptureRulesTest {

    @Test
    fun stepsRunInOrderEachWithItsCaptures() {
        // Starts at firstStep and follows getNextStep until isLastStep, returning null only after
        // the last step has been yielded, so the last step is included. A sequence built from a
        // seed value can be iterated more than once, which the map below and the all check rely
        // on.
        val steps = generateSequence(CndpStep.firstStep) { if (it.isLastStep()) null else it.getNextStep() }
        // Each step keeps five diagnosis-type slots; NONE marks an empty one, so filtering it out
        // leaves four types for step 1, three for step 2 and one each for steps 3 and 4.
        assertEquals(listOf(
            "STEP_1_SPOT1" to "CNDP_SCALP_HYDRATION_AREA1 CNDP_HAIR_DENSITY_AREA1 CNDP_SCALP_SENSITIVITY_AREA1 CNDP_SCALP_IMPURITY_AREA1",
            "STEP_2_SPOT2" to "CNDP_HAIR_DENSITY_AREA2 CNDP_SCALP_SENSITIVITY_AREA2 CNDP_SCALP_IMPURITY_AREA2",
            "STEP_3_SPOT3" to "CNDP_SCALP_SENSITIVITY_AREA3",
            "STEP_4_SPOT4" to "CNDP_SCALP_SENSITIVITY_AREA4"),
            steps.map { step ->
                step.name to listOf(step.diagnosisType1, step.diagnosisType2, step.diagnosisType3, step.diagnosisType4,
                    step.diagnosisType5).filter { it != NONE }.joinToString(" ")
            }.toList())
        assertTrue(steps.all { it.autoCapture }) // the first capture of a step waits for the button, the others count down
    }

    @Test
    fun streamHeaderIsFoundPastStrayBytesByItsFrameSize() {
        // Three stray bytes, then six 4-byte ints in ByteBuffer's default big-endian order: 3 + 6
        // × 4 = 27, so the buffer is filled exactly. The size field, 24, is the second int.
        val header = ByteBuffer.allocate(27).put(byteArrayOf(7, 0, 2))
            .putInt(0x21).putInt(24).putInt(0).putInt(640).putInt(480).putInt(55).array()
        val read = JStreamHeader().apply { readDataBy(DataInputStream(ByteArrayInputStream(header))) }
        // Only the type, size and extended-data fields are checked; the zero and the two middle
        // ints are read past but not asserted.
        assertEquals(listOf(0x21, 24, 55), listOf(read.header_type, read.size, read.extend_data))
    }

    @Test
    fun moistureIsTheReadingDoubledByNewFirmwareAndCappedAt99() {
        // Worked numbers: a reading of 21 doubles to 42; a reading of 60 doubles to 120, which is
        // above 99, so 99 is reported.
        phoneOnRouterWifi()
        activatedCamera()
        val values = mutableListOf<Int>()
        val player = JStreamPlayer(RuntimeEnvironment.getApplication())
        var connected = false
        // getValueMoisture is called once per request, so the list size tells the test when each
        // reply has arrived.
        player.setCallback(object : PlayerCallbacks() {
            override fun onConnected() { connected = true }
            override fun getValueMoisture(value: Int) { values += value }
        })
        player.start()
        waitFor { connected }
        player.requestMoistureValue() // the stand-in reads 21
        waitFor { values.size == 1 }
        // The property changes the reading for the second request only; it is cleared in the
        // finally block, so later tests get 21 again.
        System.setProperty("stub.device.moisture", "60")
        try {
            player.requestMoistureValue()
            waitFor { values.size == 2 }
        } finally {
            System.clearProperty("stub.device.moisture")
            player.close()
        }
        assertEquals(listOf(42, 99), values)
    }

    @Test
    fun aCameraOnTheRouterIsFoundByTheOpticNumberItAnnounces() {
        phoneOnRouterWifi()
        activatedCamera()
        val app = RuntimeEnvironment.getApplication()
        // The test sets both the router the camera reports and the SSID and password the phone
        // keeps, so the two agree and changeAPMode can succeed.
        System.setProperty("stub.device.router", "HomeWifi") // the camera has joined the router (AP mode)
        PreferenceHandler.setStrPreferences(app, "PREF_AP_SSID", "HomeWifi")
        PreferenceHandler.setStrPreferences(app, "PREF_AP_PASSWORD", "router-key")
        assertTrue(JHandsetConfiguration.getInstance().changeAPMode())
        var connected = false
        val player = JStreamPlayer(app)
        player.setCallback(object : PlayerCallbacks() {
            override fun onConnected() { connected = true }
        })
        try {
            player.start()
            // Reaching onConnected means the player found the camera on the router before the
            // address is checked.
            waitFor { connected }
        } finally {
            System.clearProperty("stub.device.router")
            player.close()
        }
        // The address the camera was found at is written to pref_temp_ap_ip; here the camera
        // server answers on loopback.
        assertEquals("127.0.0.1", PreferenceHandler.getStrPreferences(app, "pref_temp_ap_ip"))
    }

    @Test
    fun aCameraFallingAsleepDisconnectsThePlayer() {
        phoneOnRouterWifi()
        activatedCamera()
        val events = mutableListOf<String>()
        val player = JStreamPlayer(RuntimeEnvironment.getApplication())
        player.setCallback(object : PlayerCallbacks() {
            override fun onConnected() { events += "connected" }
            override fun onStatusSleep(status: Int) { events += "sleep $status" }
            override fun onDisconnected() { events += "disconnected" }
        })
        player.start()
        waitFor { "connected" in events }
        // After the connection is up, the camera is made to fall asleep; the player must report
        // the sleep status before the disconnect.
        DeviceServer.fallAsleep()
        waitFor { "disconnected" in events }
        // The exact list also proves that no second connect or extra event came in between.
        assertEquals(listOf("connected", "sleep 1301", "disconnected"), events)
        assertFalse(ClientSocket.isConnected)
    }

    @Test
    fun aCameraOfAnotherOpticNumberEndsTheSessionAsNoDeviceActivated() {
        phoneOnRouterWifi()
        // The camera is activated under a different optic number from the one the device
        // announces, so the camera screen refuses it.
        activatedCamera("FD210002") // the camera on the desk is FD210001
        val main = AppStart.startLauncherActivity(grantAllPermissions = true)
        main.findViewById<Button>(R.id.btnAnalyze).performClick()
        val camera = open<CameraActivity>(main.started(CameraActivity::class.java))

        // The dialog comes up asynchronously, so the test polls until its message text matches
        // no_device_activated.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtMessage)?.text?.toString() ==
            camera.getString(R.string.no_device_activated) }
        // Confirming the dialog must close the camera screen rather than leave it open without a
        // device.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        assertTrue(camera.isFinishing)
    }

    /**
     * No camera is needed: the error comes from the missing input image alone.
     */
    @Test
    fun anRoiOfAMissingImageEndsInAnErrorToTheListener() {
        val app = RuntimeEnvironment.getApplication()
        val errors = mutableListOf<Int>()
        CWImageAnalysis.getInstance().setContext(app).setAnalysisCallBack(object : CWImageAnalysisListener {
            override fun onAnalysisMaskingValue(value: Int) {}
            override fun onAnalysisResponseValue(image: CWImage?) {}
            override fun onAnalysisMaskingError(error: Int) { errors += error }
            override fun onAnalysisResponseError(statusCode: Int) {}
            override fun onAnalysisPreRequest() {}
            override fun onAnalysisCancelRequest() {}
        }).getHHROIImage(File(app.filesDir, "no-snapshot.jpg").path, File(app.filesDir, "roi.jpg").path)
        // The assertion follows the call with no waitFor, so the error has to reach the listener
        // before getHHROIImage returns, and exactly once.
        assertEquals(listOf(ErrorCodes.ERROR_CODE_NULL_INPUT_PATH_CWImageAnalysis), errors)
    }

    /** The callbacks a player caller gets, none acted on. */
    private open class PlayerCallbacks : JStreamPlayer.JStreamCallback {
        /**
         * Every JStreamCallback method is given an empty body, so each test subclasses this and
         * overrides only the events it records.
         */
        override fun getValueMoisture(value: Int) {}
        override fun onDisconnectedByOTPLicense() {}
        override fun onConnected() {}
        override fun onDisconnected() {}
        override fun onPressModeButton() {}
        override fun onPressCaptureButton() {}
        override fun onStatusSleep(status: Int) {}
        override fun noticeLowBattery() {}
        override fun noticeChargingBattery() {}
        override fun getLevelBattery(level: Int) {}
        override fun getLevelFocusLocation(level: Int) {}
        override fun getPathSnapshot(path: String) {}
        override fun getVersionFirmware(version: String) {}
        override fun onErrorCode(code: Int) {}
        override fun getCurrentSleepIntervalTime(time: Int) {}
        override fun getNewSleepIntervalTime(time: Int) {}
        override fun setStatusSleep(status: Boolean) {}
    }
}
