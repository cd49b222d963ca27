package com.dratavo.code.analysis

import com.dratavo.code.analysisresult.ResultViewModel
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.api.Status
import com.dratavo.code.api.ViewModelFactory
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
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
 * The captures of a session sent to the cloud: a score and mask per upload, the mask drawn over the
 * capture, one entry per result, the moisture save, and the success or failure broadcast.
 */
@RunWith(RobolectricTestRunner::class)
class CloudAnalysisTest {

    @Test
    fun eachCaptureIsScoredMaskedAndStoredThenTheOutcomeIsBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        val batchId = HairSession.begin()
        HairSession.send(app)
        val dao = AppDatabase.getInstance()!!.analysisBatchDao()
        HairSession.await { dao.getByBatchId(batchId).analysisEntryList.size == 15 }

        val batch = dao.getByBatchId(batchId)
        assertTrue(batch.analysisBatch.hasProfBatchId())
        val entries = batch.analysisEntryList.filter { it.diagnosisType != DiagnosisType.CNDP_SCALP_HYDRATION_AREA1 }
        assertEquals(HairSession.uploads.toSet(), entries.map { it.diagnosisType }.toSet())
        for (entry in entries) {
            val score = HairSession.scores.getValue(entry.analysisType)
            assertEquals(listOf(score, score), listOf(entry.score, entry.adjustedScore))
            assertEquals(FileNameGenerator(entry.diagnosisType, score).imageFilePath, entry.analyzedImagePath)
            // the mask marks the darker half of the capture in red
            val analysed = ImageIO.read(File(entry.analyzedImagePath))
            val (dark, bright) = listOf(analysed.getRGB(8, 24), analysed.getRGB(56, 24))
            assertTrue(entry.diagnosisType.name, (dark shr 16 and 0xFF) - (dark and 0xFF) > 100)
            assertTrue(entry.diagnosisType.name, Math.abs((bright shr 16 and 0xFF) - (bright and 0xFF)) < 10)
        }
        val actions = { shadowOf(app).broadcastIntents.map { it.action } }
        assertEquals(listOf(CloudAnalysisCallback.CLOUD_ANALYSIS_SUCCESS), actions())

        // the moisture save CameraActivity makes before the questionnaire
        val saved = ViewModelFactory(RetrofitBuilder.cloudService).create(ResultViewModel::class.java).saveMoistureAnalysisData("Bearer " + SharedPref.token,
            hashMapOf("batch_id" to batch.analysisBatch.profBatchId, "score" to HairSession.MOISTURE, "lat" to 1.0, "long" to 1.0))
        saved.observeForever {}
        HairSession.await { saved.value?.status == Status.SUCCESS }
        assertEquals(200, saved.value!!.data!!.body()!!.status)

        // a capture the cloud cannot read: the error is shown and the failure broadcast
        CloudAnalysisCallback.resetStatus()
        HairSession.send(app, unreadable = DiagnosisType.CNDP_HAIR_DENSITY_AREA1)
        HairSession.await { CloudAnalysisCallback.CLOUD_ANALYSIS_FAILED in actions() }
        assertEquals(listOf(CloudAnalysisCallback.CLOUD_ANALYSIS_SUCCESS, CloudAnalysisCallback.CLOUD_ANALYSIS_FAILED), actions())
        assertEquals("errorCode=400\nmsg=image not readable", ShadowToast.getTextOfLatestToast())
        HairSession.await { dao.getByBatchId(batchId).analysisEntryList.size == 15 + 1 + 13 } // the others still land
        assertEquals(29, dao.getByBatchId(batchId).analysisEntryList.size)
    }
}
