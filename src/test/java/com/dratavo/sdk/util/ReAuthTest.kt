/*
 * The batch API's shared auth token is set to refused values, a batch id is requested for each,
 * and every call must end with a batch id and a changed token. The test then builds a small
 * gradient JPEG, stores it as a capture file and an ROI image, and runs one scalp density cloud
 * analysis with the batch id obtained. After that it hands onRequestContents an expired-token
 * answer and then a server-error answer directly. The first must be renewed and re-analysed, while
 * the second must pass straight to the listener. Listener answers arrive through the main looper,
 * which the test idles by hand.
 */
package com.dratavo.sdk.util

import android.app.Application
import android.os.Looper
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisListener
import com.dratavo.sdk.hair.cloud.RequestCloudAnalysisParamHH
import com.dratavo.sdk.hair.image.CWImage
import com.dratavo.stub.StandIns
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The v1 statuses 40014 (invalid), 41001 (missing) and 42001 (expired token) make the batch and the
 * cloud analysis calls fetch a new auth token and send the request again; other statuses pass on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReAuthTest {

    @Test
    fun refusedTokenIsRenewedAndTheRequestSentAgain() {
        StandIns.start()
        val context = RuntimeEnvironment.getApplication()
        DratavoCRMAPI.getInstance().initialize(context, 0, ServerType.EUROPE, 54, UserType.USER) // as BaseActivity
        val batchApi = DratavoBatchAPI.getInstance()
        batchApi.initialize(context, 54, ServerType.EUROPE, UserType.USER)
        val auth = DratavoAuthAPI.getInstance()
        var batchId = 0
        for (refused in listOf("NONE", "not-issued")) { // 41001, then 40014
            // The batch request reads its token from this shared auth singleton, so assigning it
            // here is what makes the request carry a refused token.
            auth.token = refused
            val result = CompletableFuture<Any?>()
            batchApi.onRequestBatchID(object : ResponseCallback<Any?>() {
                override fun onSuccess(aObj: Any?) { result.complete(aObj) }
                override fun onDidStart() {}
                override fun onError(errorData: CWErrorData) { result.complete(errorData) }
                override fun onFailure(errorData: CWErrorData) { result.complete(errorData) }
            }, 7, 3990)
            // The cast to Int succeeds only if the renewed request produced a batch id; the last
            // id obtained is reused for the analysis below.
            batchId = result.get(20, TimeUnit.SECONDS) as Int
            assertNotEquals(refused, auth.token)
        }

        val jpg = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB).apply {
                // Each column has gray level x*8 in all three channels, since 0x010101 repeats the
                // byte, so brightness runs from 0 at x=0 to 248 (0xF8F8F8) at x=31. This gives the
                // analysis an image that is not uniform.
                for (x in 0 until 32) for (y in 0 until 24) setRGB(x, y, x * 8 * 0x010101)
            }, "jpg", it)
        }.toByteArray()
        val cpg = File(context.cacheDir, "c.cpg").path
        val roi = File(context.cacheDir, "c_roi.jpg").apply { writeBytes(jpg) }.path
        // The capture file is written from the JPEG through CWImage, while the ROI file holds the
        // raw JPEG bytes.
        CWImage().apply { setDataImage(jpg) }.saveFile(context, cpg)
        val answers = mutableListOf<String>()
        val listener = object : CWCloudAnalysisListener {
            override fun onCloudAnalysisResponseValue(value: String) { answers.add(value) }
            override fun onCloudAnalysisResponseError(errorCode: Int) { answers.add("error $errorCode") }
            override fun onCloudAnalysisPreRequest() {}
            override fun onCloudAnalysisCancelRequest() {}
        }
        val api = CWCloudAnalysisAPI.getInstance().initialize(context, 54)
        // Polls until the listener holds the given number of answers or 20 seconds pass. Each
        // round idles the main looper so callbacks posted to it run. It does not fail on timeout,
        // so the index read after it throws instead.
        fun awaitAnswers(count: Int) {
            val end = System.currentTimeMillis() + 20000
            while (answers.size < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        api.hairCloudAnalysisHHScalpDensity(RequestCloudAnalysisParamHH.builder().inputCPGPath(cpg).roiImagePath(roi)
            .xplImagePath("").latitude(1.0).longitude(1.0).batch_id(batchId).customer_id(7).build(), listener)
        awaitAnswers(1)
        val first = JSONObject(answers[0])
        assertEquals(200, first.getInt("status"))

        val token = auth.token
        // This is fed as if the server had answered with status 42001. It must trigger a token
        // renewal and a repeated analysis, whose answer arrives as the second value.
        api.onRequestContents("""{"status":42001,"message":"expired"}""", listener)
        awaitAnswers(2)
        assertNotEquals(token, auth.token)
        // The repeated analysis is of the same image, so its score must equal the first one.
        assertEquals(first.getJSONObject("body").getInt("score"), JSONObject(answers[1]).getJSONObject("body").getInt("score"))

        api.onRequestContents("""{"status":500,"message":"down"}""", listener)
        // The third answer is read without waiting, so a status outside the retry set is expected
        // to reach the listener at once.
        assertEquals(500, JSONObject(answers[2]).getInt("status"))
    }
}
