package com.dratavo.code.analysis

import android.widget.Button
import com.dratavo.code.AppStart
import com.dratavo.code.R
import com.dratavo.code.cndpanalysis.CameraActivity
import com.dratavo.code.customer.AccountRun
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.DeviceViewModel
import com.dratavo.code.device.activatedCamera
import com.dratavo.code.device.open
import com.dratavo.code.device.phoneOnRouterWifi
import com.dratavo.code.device.started
import com.dratavo.code.device.waitFor
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.hair.helper.PreferenceHandler
import com.dratavo.stub.DeviceServer
import com.dratavo.stub.StandIns
import com.dratavo.ti.sdk.android.JStreamPlayer
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A session from Analyze: the camera's login and batch id, one upload per diagnosis (after the last
 * capture in device mode, as each capture is taken in AP mode), the masks drawn over the captures, an
 * entry per result, the moisture save, the success broadcast and the questionnaire; then an upload the
 * cloud cannot read.
 */
@RunWith(RobolectricTestRunner::class)
class CloudAnalysisTest {

    @Test
    fun deviceModeSendsTheCapturesAfterTheSessionThenTheQuestionnaireOpens() = analysedSession(apMode = false) { entries ->
        assertEquals(listOf(DiagnosisType.CNDP_SCALP_HYDRATION_AREA1), entries) // nothing sent before the last step
    }

    @Test
    fun anUnreadableUploadIsShownAndBroadcastAsAFailure() {
        val app = RuntimeEnvironment.getApplication()
        val batchId = HairSession.begin()
        HairSession.send(app, unreadable = DiagnosisType.CNDP_HAIR_DENSITY_AREA1)
        HairSession.await { CloudAnalysisCallback.CLOUD_ANALYSIS_FAILED in shadowOf(app).broadcastIntents.map { it.action } }
        assertEquals("errorCode=400\nmsg=image not readable", ShadowToast.getTextOfLatestToast())
        val dao = AppDatabase.getInstance()!!.analysisBatchDao()
        HairSession.await { dao.getByBatchId(batchId).analysisEntryList.size == 14 } // the others still land
        assertEquals(14, dao.getByBatchId(batchId).analysisEntryList.size)
    }

    @Test
    fun anEmptyAnswerOrAMaskThatCannotBeFetchedIsBroadcastAsAFailure() {
        val app = RuntimeEnvironment.getApplication()
        HairSession.begin()
        val api = CWCloudAnalysisAPI.getInstance()
        fun failures() = shadowOf(app).broadcastIntents.count { it.action == CloudAnalysisCallback.CLOUD_ANALYSIS_FAILED }
        api.onRequestContents("", CloudAnalysisCallback.createCndpAnalysisCallback(DiagnosisType.CNDP_HAIR_DENSITY_AREA1)) // a 200 with no body
        assertEquals(1, failures())
        CloudAnalysisCallback.resetStatus()
        api.onRequestContents("""{"status":200,"message":"success","body":{"score":60,"maskImage":{"url":"127.0.0.1:9/masks/1.png"}}}""",
            CloudAnalysisCallback.createCndpAnalysisCallback(DiagnosisType.CNDP_HAIR_DENSITY_AREA1)) // nothing answers on the mask's port
        HairSession.await { failures() == 2 }
        assertEquals(2, failures())
    }

    @Test
    fun aFaceRunBroadcastsSensitivityCompletedOnceItsSensitivityAnswerIsIn() {
        val app = RuntimeEnvironment.getApplication()
        SharedData.device = DeviceTable(deviceTypeId = DeviceType.CND.id) // a face camera: its run waits for the redness answer
        CloudAnalysisCallback.resetStatus()
        fun completed() = shadowOf(app).broadcastIntents.count { it.action == CloudAnalysisCallback.CLOUD_SENSITIVITY_COMPLETED }
        CloudAnalysisCallback.updateStatus(DiagnosisType.CNDP_PORE_T, false)
        assertEquals(0, completed())
        CloudAnalysisCallback.updateStatus(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U, false)
        CloudAnalysisCallback.updateStatus(DiagnosisType.CNDP_SPOT_T, false)
        assertEquals(1, completed())
    }
}

/** AP mode in a process of its own: the camera stand-in keeps the router it joined. */
@RunWith(RobolectricTestRunner::class)
class CloudAnalysisApModeTest {

    @Test
    fun apModeSendsEachCaptureAsItIsTaken() {
        System.setProperty("stub.device.router", "HomeWifi") // the camera has joined the router
        analysedSession(apMode = true) { entries -> assertTrue(DiagnosisType.CNDP_HAIR_DENSITY_AREA1 in entries) }
    }
}

/** A session from Analyze through the four steps; [afterFirstStep] sees the entries stored by then. */
internal fun analysedSession(apMode: Boolean, afterFirstStep: (List<DiagnosisType>) -> Unit) {
    val app = RuntimeEnvironment.getApplication()
    phoneOnRouterWifi()
    activatedCamera().apply { this.apMode = apMode }.also { DeviceViewModel().updateDevice(it) }
    PreferenceHandler.setStrPreferences(app, "PREF_AP_SSID", "HomeWifi")
    PreferenceHandler.setStrPreferences(app, "PREF_AP_PASSWORD", "router-key")
    val (email, password) = AccountRun.newAccount()
    SharedPref.email = email // kept by the login screen for the camera's own login
    SharedPref.password = password
    File(FileNameGenerator(DiagnosisType.CNDP_SCALP_HYDRATION_AREA1).directoryPath).deleteRecursively()
    val main = AppStart.startLauncherActivity(grantAllPermissions = true)
    main.findViewById<Button>(R.id.btnAnalyze).performClick()
    val camera = open<CameraActivity>(main.started(CameraActivity::class.java))
    val player = camera.findViewById<JStreamPlayer>(R.id.jStreamPlayer)
    shadowOf(player).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(player.holder) }
    val next = camera.findViewById<Button>(R.id.btnNext)
    waitFor { player.frameBitmap?.getPixel(0, 0) == 0xFFD0B090.toInt() } // live view under the first step's light
    if (apMode) waitFor { SharedData.analysisBatch.hasProfBatchId() } // AP mode logs in and takes the batch id first
    val batchId = SharedData.analysisBatch.id!!
    val dao = AppDatabase.getInstance()!!.analysisBatchDao()
    for (lastOfStep in listOf(DiagnosisType.CNDP_SCALP_IMPURITY_AREA1, DiagnosisType.CNDP_SCALP_IMPURITY_AREA2,
            DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3, DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4)) {
        DeviceServer.pressCaptureButton()
        waitFor { File(FileNameGenerator(lastOfStep).roiImageFilePath).exists() && next.isEnabled }
        if (lastOfStep == DiagnosisType.CNDP_SCALP_IMPURITY_AREA1) {
            if (apMode) waitFor(30) { dao.getByBatchId(batchId).analysisEntryList.any { it.diagnosisType == DiagnosisType.CNDP_HAIR_DENSITY_AREA1 } }
            afterFirstStep(dao.getByBatchId(batchId).analysisEntryList.map { it.diagnosisType })
        }
        next.performClick()
    }

    waitFor(60) { shadowOf(camera).nextStartedActivity?.component?.className == QuestionnaireActivity::class.java.name }
    waitFor(60) { dao.getByBatchId(batchId).analysisEntryList.size == 15 }
    val batch = dao.getByBatchId(batchId)
    assertTrue(batch.analysisBatch.hasProfBatchId())
    val (moisture, entries) = batch.analysisEntryList.partition { it.diagnosisType == DiagnosisType.CNDP_SCALP_HYDRATION_AREA1 }
    assertEquals(moisture.single().score, StandIns.cloud.moisture[batch.analysisBatch.profBatchId]) // saved under the camera login's token
    assertEquals(HairSession.uploads.toSet(), entries.map { it.diagnosisType }.toSet())
    for (entry in entries) {
        assertTrue(entry.score in 0..100)
        assertEquals(FileNameGenerator(entry.diagnosisType, entry.score).imageFilePath, entry.analyzedImagePath)
        assertTrue(ImageIO.read(File(entry.analyzedImagePath)) != null) // the capture with the mask over it
    }
    assertEquals(listOf(CloudAnalysisCallback.CLOUD_ANALYSIS_SUCCESS),
        shadowOf(app).broadcastIntents.map { it.action }.filter { it.startsWith("CLOUD_ANALYSIS") })
}
