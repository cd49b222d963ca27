/*
 * Drives one whole capture session, from Analyze on the main screen through all four steps, and
 * then checks what it left behind: the CPG and ROI files of every capture, the moisture score in
 * the database, and the batch id taken after a login retry. Along the way it disturbs the session
 * on purpose: a low battery reading, a pause and resume of the screen, an ROI write that fails
 * once, a reconnect in the middle of a countdown, and a Retake. Each stage waits with waitFor on
 * files, button state or connection flags, because the camera, the decoder and the analysis all
 * report back asynchronously.
 */
package com.dratavo.code.cndpanalysis

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import com.dratavo.code.AppStart
import com.dratavo.code.R
import com.dratavo.code.customer.AccountRun
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.device.activatedCamera
import com.dratavo.code.device.phoneOnRouterWifi
import com.dratavo.code.device.started
import com.dratavo.code.device.waitFor
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.DiagnosisType.CNDP_HAIR_DENSITY_AREA1
import com.dratavo.code.models.DiagnosisType.CNDP_HAIR_DENSITY_AREA2
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_HYDRATION_AREA1
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_IMPURITY_AREA1
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_IMPURITY_AREA2
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3
import com.dratavo.code.models.DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.image.CWImage
import com.dratavo.stub.DeviceServer
import com.dratavo.ti.sdk.android.CWImageAnalysis
import com.dratavo.ti.sdk.android.CWImageAnalysisListener
import com.dratavo.ti.sdk.android.ClientSocket
import com.dratavo.ti.sdk.android.JStreamPlayer
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A whole capture session of issue #10, from Analyze on the main screen. */
@RunWith(RobolectricTestRunner::class)
class CaptureSessionTest {
    /**
     * Read anew on each use rather than stored when the test class is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = phoneOnRouterWifi()

    @Test
    fun captureSessionFromAnalyzeTakesEveryStepAndWritesItsCapturesAndTheMoisture() {
        activatedCamera()
        // Removes captures left by earlier runs, so the captured checks below can only pass on
        // files written in this session.
        File(FileNameGenerator(CNDP_SCALP_HYDRATION_AREA1).directoryPath).deleteRecursively() // no earlier captures
        val main = AppStart.startLauncherActivity(grantAllPermissions = true)
        main.findViewById<Button>(R.id.btnAnalyze).performClick()
        // setup creates, starts and resumes the screen with the intent that Analyze started; the
        // controller is kept so the screen can be paused and resumed later.
        val screen = Robolectric.buildActivity(CameraActivity::class.java, main.started(CameraActivity::class.java)).setup()
        val camera = screen.get()
        val player = camera.findViewById<JStreamPlayer>(R.id.jStreamPlayer)
        // Robolectric's fake surface holder does not fire its callbacks itself, so each registered
        // callback is told the surface exists; until then no frames are drawn.
        shadowOf(player).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(player.holder) } // the window's surface
        val next = camera.findViewById<Button>(R.id.btnNext)
        // True only when the ROI file of every listed type exists.
        fun captured(vararg types: DiagnosisType) = types.all { File(FileNameGenerator(it).roiImageFilePath).exists() }

        // live view: the frames show the scalp under the white light the first capture lights
        waitFor { player.frameBitmap?.getPixel(0, 0) == 0xFFD0B090.toInt() }
        DeviceServer.pressCaptureButton() // step 1: the moisture reading, then three countdown captures
        // Hydration is left out: its result is a moisture score stored in the database, not an ROI
        // file.
        waitFor { captured(CNDP_HAIR_DENSITY_AREA1, CNDP_SCALP_SENSITIVITY_AREA1, CNDP_SCALP_IMPURITY_AREA1) && next.isEnabled }
        waitFor { listOf(R.id.imgSecondCapture, R.id.imgThirdCapture, R.id.imgFourthCapture) // the ROI thumbnails
            .all { camera.findViewById<ImageView>(it).drawable !is ColorDrawable } }
        // From here on the camera reports a battery level of 20, which must bring up the
        // charge_camera_msg toast.
        System.setProperty("stub.device.battery", "20")
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.charge_camera_msg) }
        screen.pause() // the app goes to the background and back with the step's captures done
        waitFor { !ClientSocket.isConnected }
        // Ten rounds of 50 ms of main-looper time, plus 20 ms of real sleep each, give the closed
        // player's threads time to end before resume.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } // the closed player's threads stop
        screen.resume()
        // Waits for the socket and decoder to be back and for message 110 to be gone from the
        // queue, so Next is not clicked while the reconnect is still being handled.
        waitFor { ClientSocket.isConnected && player.decoderRunning && !player.messageHandler.hasMessages(110) } // its onConnected in
        next.performClick()
        // step 2: its first capture's ROI can't be written the first time, so the button takes it again
        val blocked = File(FileNameGenerator(CNDP_HAIR_DENSITY_AREA2).roiImageFilePath).apply { mkdirs(); File(this, "taken").createNewFile() }
        val analysis = CWImageAnalysis.getInstance()
        val cameraListener = analysis.listener
        var maskingErrors = 0
        var masks = 0
        // Kotlin delegation forwards every other callback to the camera's own listener; the two
        // overrides count events and then forward them as well.
        analysis.listener = object : CWImageAnalysisListener by cameraListener {
            override fun onAnalysisMaskingError(errorCode: Int) { maskingErrors++; cameraListener.onAnalysisMaskingError(errorCode) }
            override fun onAnalysisMaskingValue(value: Int) {
                cameraListener.onAnalysisMaskingValue(value)
                // the camera reports its stream again just after the last countdown starts: one capture still
                if (++masks == 2) Handler(Looper.getMainLooper()).postDelayed({ camera.onConnected() }, 60)
            }
        }
        DeviceServer.pressCaptureButton()
        // One masking error shows the blocked first capture failed; removing the directory lets
        // the next press succeed.
        waitFor { maskingErrors == 1 }
        blocked.deleteRecursively()
        DeviceServer.pressCaptureButton()
        waitFor { captured(CNDP_HAIR_DENSITY_AREA2, CNDP_SCALP_SENSITIVITY_AREA2, CNDP_SCALP_IMPURITY_AREA2) && next.isEnabled }
        next.performClick()
        DeviceServer.pressCaptureButton() // step 3, taken again with Retake
        waitFor { captured(CNDP_SCALP_SENSITIVITY_AREA3) && next.isEnabled }
        // The CPG bytes before Retake are kept so the test can prove the retake wrote a new file
        // rather than keeping the old one.
        val first = File(FileNameGenerator(CNDP_SCALP_SENSITIVITY_AREA3).cpgFilePath).readBytes()
        camera.findViewById<Button>(R.id.btnRetake).performClick()
        DeviceServer.pressCaptureButton()
        waitFor { next.isEnabled }
        assertTrue(!first.contentEquals(File(FileNameGenerator(CNDP_SCALP_SENSITIVITY_AREA3).cpgFilePath).readBytes()))
        next.performClick()
        DeviceServer.pressCaptureButton() // step 4, the last: Next goes on to the cloud part
        waitFor { captured(CNDP_SCALP_SENSITIVITY_AREA4) && next.isEnabled }
        next.performClick()
        // The toast is checked at once, so processing_wait has to be shown synchronously by the
        // click on the last step.
        assertEquals(app.getString(R.string.processing_wait), ShadowToast.getTextOfLatestToast())

        // The eight image captures of all four steps; hydration is checked separately as a
        // database score.
        for (type in listOf(CNDP_HAIR_DENSITY_AREA1, CNDP_SCALP_SENSITIVITY_AREA1, CNDP_SCALP_IMPURITY_AREA1,
                CNDP_HAIR_DENSITY_AREA2, CNDP_SCALP_SENSITIVITY_AREA2, CNDP_SCALP_IMPURITY_AREA2,
                CNDP_SCALP_SENSITIVITY_AREA3, CNDP_SCALP_SENSITIVITY_AREA4)) {
            val files = FileNameGenerator(type)
            val cpg = CWImage().apply { OpenFile(files.cpgFilePath) }
            // Each CPG header must carry the device's optic number, the exact byte length of its
            // JPEG and a non-empty sign code.
            assertEquals(DeviceServer.OPTIC_NUMBER, cpg.cwImageInformationHeaderVersion2.deviceID)
            assertEquals(File(files.imageFilePath).length().toInt(), cpg.cwImageInformationHeaderVersion2.imageSize)
            assertTrue(cpg.signCode.isNotEmpty())
            val roi = ImageIO.read(File(files.roiImageFilePath))
            // Every ROI image is written at 480 by 480 whatever the capture.
            assertEquals(480 to 480, roi.width to roi.height)
        }
        val rows = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!).analysisEntryList
        // Only one row: the moisture read as 21 and doubled to 42, stored under the hydration
        // type.
        assertEquals(listOf(CNDP_SCALP_HYDRATION_AREA1.id to 42), rows.map { it.type to it.score }) // 21 read, doubled

        waitFor { next.isEnabled } // the camera's login is refused (no account kept): Next is there to try again
        // A new account is put in the shared preferences only after the refusal, so the second
        // Next logs in with it.
        val (email, password) = AccountRun.newAccount()
        SharedPref.email = email
        SharedPref.password = password
        next.performClick()
        waitFor { SharedData.analysisBatch.hasProfBatchId() } // logged in, the batch id taken
    }
}
