package com.dratavo.code.cndpanalysis

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.ImageView
import com.dratavo.code.AppStart
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.device.activatedCamera
import com.dratavo.code.device.open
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
import com.dratavo.sdk.hair.image.CWImage
import com.dratavo.stub.DeviceServer
import com.dratavo.ti.sdk.android.JStreamPlayer
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A whole capture session of issue #10, from Analyze on the main screen. */
@RunWith(RobolectricTestRunner::class)
class CaptureSessionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = phoneOnRouterWifi()

    @Test
    fun captureSessionFromAnalyzeTakesEveryStepAndWritesItsCapturesAndTheMoisture() {
        activatedCamera()
        File(FileNameGenerator(CNDP_SCALP_HYDRATION_AREA1).directoryPath).deleteRecursively() // no earlier captures
        val main = AppStart.startLauncherActivity(grantAllPermissions = true)
        main.findViewById<Button>(R.id.btnAnalyze).performClick()
        val camera = open<CameraActivity>(main.started(CameraActivity::class.java))
        val player = camera.findViewById<JStreamPlayer>(R.id.jStreamPlayer)
        shadowOf(player).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(player.holder) } // the window's surface
        val next = camera.findViewById<Button>(R.id.btnNext)
        fun captured(vararg types: DiagnosisType) = types.all { File(FileNameGenerator(it).roiImageFilePath).exists() }

        // live view: the frames show the scalp under the white light the first capture lights
        waitFor { player.frameBitmap?.getPixel(0, 0) == 0xFFD0B090.toInt() }
        DeviceServer.pressCaptureButton() // step 1: the moisture reading, then three countdown captures
        waitFor { captured(CNDP_HAIR_DENSITY_AREA1, CNDP_SCALP_SENSITIVITY_AREA1, CNDP_SCALP_IMPURITY_AREA1) && next.isEnabled }
        waitFor { listOf(R.id.imgSecondCapture, R.id.imgThirdCapture, R.id.imgFourthCapture) // the ROI thumbnails
            .all { camera.findViewById<ImageView>(it).drawable !is ColorDrawable } }
        System.setProperty("stub.device.battery", "20")
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.charge_camera_msg) }
        next.performClick()
        DeviceServer.pressCaptureButton() // step 2
        waitFor { captured(CNDP_HAIR_DENSITY_AREA2, CNDP_SCALP_SENSITIVITY_AREA2, CNDP_SCALP_IMPURITY_AREA2) && next.isEnabled }
        next.performClick()
        DeviceServer.pressCaptureButton() // step 3, taken again with Retake
        waitFor { captured(CNDP_SCALP_SENSITIVITY_AREA3) && next.isEnabled }
        val first = File(FileNameGenerator(CNDP_SCALP_SENSITIVITY_AREA3).cpgFilePath).readBytes()
        camera.findViewById<Button>(R.id.btnRetake).performClick()
        DeviceServer.pressCaptureButton()
        waitFor { next.isEnabled }
        assertTrue(!first.contentEquals(File(FileNameGenerator(CNDP_SCALP_SENSITIVITY_AREA3).cpgFilePath).readBytes()))
        next.performClick()
        DeviceServer.pressCaptureButton() // step 4, the last: Next goes on to the cloud part
        waitFor { captured(CNDP_SCALP_SENSITIVITY_AREA4) && next.isEnabled }
        next.performClick()
        assertEquals(app.getString(R.string.processing_wait), ShadowToast.getTextOfLatestToast())

        for (type in listOf(CNDP_HAIR_DENSITY_AREA1, CNDP_SCALP_SENSITIVITY_AREA1, CNDP_SCALP_IMPURITY_AREA1,
                CNDP_HAIR_DENSITY_AREA2, CNDP_SCALP_SENSITIVITY_AREA2, CNDP_SCALP_IMPURITY_AREA2,
                CNDP_SCALP_SENSITIVITY_AREA3, CNDP_SCALP_SENSITIVITY_AREA4)) {
            val files = FileNameGenerator(type)
            val cpg = CWImage().apply { OpenFile(files.cpgFilePath) }
            assertEquals(DeviceServer.OPTIC_NUMBER, cpg.cwImageInformationHeaderVersion2.deviceID)
            assertEquals(File(files.imageFilePath).length().toInt(), cpg.cwImageInformationHeaderVersion2.imageSize)
            assertTrue(cpg.signCode.isNotEmpty())
            val roi = ImageIO.read(File(files.roiImageFilePath))
            assertEquals(480 to 480, roi.width to roi.height)
        }
        val rows = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!).analysisEntryList
        assertEquals(listOf(CNDP_SCALP_HYDRATION_AREA1.id to 42), rows.map { it.type to it.score }) // 21 read, doubled
    }
}
