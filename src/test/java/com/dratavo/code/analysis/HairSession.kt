package com.dratavo.code.analysis

import android.content.Context
import android.os.Looper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cndpanalysis.hairDensityAnalysisFunction
import com.dratavo.code.customer.AccountRun
import com.dratavo.code.cndpanalysis.scalpImpurityAnalysisFunction
import com.dratavo.code.cndpanalysis.scalpKeratinAnalysisFunction
import com.dratavo.code.cndpanalysis.scalpSebumAnalysisFunction
import com.dratavo.code.cndpanalysis.scalpSensitivityAnalysisFunction
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.hair.cloud.RequestCloudAnalysisParamHH
import com.dratavo.sdk.hair.image.CWImage
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.util.CWErrorData
import com.dratavo.sdk.util.DratavoBatchAPI
import com.dratavo.sdk.util.ResponseCallback
import com.dratavo.stub.StandIns
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

/**
 * Test fixture: a CNDP hair analysis of a logged-in customer as the capture session leaves it (a
 * .cpg, .jpg and ROI .jpg per capture, the moisture entry), sent to the cloud stand-in the way
 * CameraActivity sends it. Each capture is grey, half dark and half bright, so the stand-in's
 * score (its mean brightness) is the one in [scores].
 */
object HairSession {
    /**
     * Only diagnosis types whose category is a key here are uploaded, and each capture is drawn so
     * that its brightness gives the category's value.
     */
    val scores = mapOf(AnalysisType.HAIR_DENSITY to 60, AnalysisType.SCALP_SEBUM to 40, AnalysisType.SCALP_KERATIN to 20,
        AnalysisType.SCALP_IMPURITY to 60, AnalysisType.SCALP_SENSITIVITY to 80)
    /**
     * Moisture is never uploaded: send() stores it directly as an entry with this value in both
     * score fields.
     */
    const val MOISTURE = 30
    /**
     * Every area diagnosis of the five categories in scores; the tests expect 14 of them, which
     * with the moisture entry makes the 15 entries of a finished batch.
     */
    val uploads = DiagnosisType.values().filter { it.name.contains("_AREA") && it.analysisType in scores }

    /** A customer logged in, a new batch and the cloud status reset, as MainActivity leaves them for the camera. */
    fun begin(): Long {
        StandIns.start()
        // The database is destroyed before the first getInstance below, so no customer, batch or
        // entry from an earlier test is visible.
        AppDatabase.destroyInstance() // a new database for this test's application
        val customer = CustomerTable(firstName = "Mina", email = "mina@mail.example", gender = 2, crmId = 7, cloudId = 7)
        customer.id = AppDatabase.getInstance()!!.customerDao().insert(customer)
        SharedPref.loginCustomer(customer.id!!, true)
        SharedData.customer = customer
        SharedData.device = DeviceTable.fromQRCodeString("SN:CND0001,ON:F1234,SSID:CID-01")
        // Creates the local batch and leaves it in SharedData.analysisBatch, whose id is returned
        // below.
        AnalysisViewModel(RetrofitBuilder.cloudService).createAnalysisBatch()
        // Clears the answers counted by the callbacks, so results from a previous test do not
        // count toward this batch.
        CloudAnalysisCallback.resetStatus()
        return SharedData.analysisBatch.id!!
    }

    /**
     * The captures and the moisture entry; then the login on the account stand-in, the batch id and one
     * upload per diagnosis, not awaited.
     */
    fun send(context: Context, unreadable: DiagnosisType? = null) {
        val (email, password) = AccountRun.newAccount()
        SharedPref.token = (AccountRun.call { DratavoLoginAPI.getInstance().requestLogin(it, email, password) } as UserAccount).token
        DratavoCRMAPI.getInstance().initialize(context, 0, Constants.SERVER_TYPE, 54, Constants.USER_TYPE)
        DratavoBatchAPI.getInstance().initialize(context, 54, Constants.SERVER_TYPE, Constants.USER_TYPE)
        val api = CWCloudAnalysisAPI.getInstance().initialize(context, 54).apply { setServer(Constants.SERVER_TYPE_CNDP) }
        // Completed with the batch id on success, or with the error data otherwise; error data
        // then fails the cast to Int below, and the test stops there.
        val batchId = CompletableFuture<Any?>()
        DratavoBatchAPI.getInstance().onRequestBatchID(object : ResponseCallback<Any?>() {
            override fun onSuccess(aObj: Any?) { batchId.complete(aObj) }
            override fun onDidStart() {}
            override fun onError(errorData: CWErrorData) { batchId.complete(errorData) }
            override fun onFailure(errorData: CWErrorData) { batchId.complete(errorData) }
        }, SharedData.customer.crmId, 3990)
        // Blocks for at most 20 s waiting for the callback above.
        SharedData.analysisBatch.profBatchId = batchId.get(20, TimeUnit.SECONDS) as Int
        // Stores the server batch id on the local batch row.
        AnalysisViewModel(RetrofitBuilder.cloudService).updateAnalysisBatch(SharedData.analysisBatch)
        AppDatabase.getInstance()!!.analysisEntryDao().insert(AnalysisEntryTable(null, SharedData.analysisBatch.id!!,
            DiagnosisType.CNDP_SCALP_HYDRATION_AREA1.id, MOISTURE, MOISTURE, 0, null, "", null, SharedData.analysisBatch.profBatchId))
        // Every file is written before the first upload starts, as in device mode after the last
        // capture. Only the ROI image of the unreadable type is replaced by text, so its cpg and
        // jpg stay valid.
        for (type in uploads) {
            val files = FileNameGenerator(type)
            val jpg = capture(scores.getValue(type.analysisType))
            File(files.imageFilePath).writeBytes(jpg)
            File(files.roiImageFilePath).writeBytes(if (type == unreadable) "not an image".toByteArray() else jpg)
            CWImage().apply { setDataImage(jpg) }.saveFile(context, files.cpgFilePath)
        }
        for (type in uploads) {
            val files = FileNameGenerator(type)
            // Picks the SDK call for each category; the else branch takes sensitivity, the only
            // other category in scores.
            val function = when (type.analysisType) {
                AnalysisType.SCALP_SEBUM -> CWCloudAnalysisAPI::scalpSebumAnalysisFunction
                AnalysisType.HAIR_DENSITY -> CWCloudAnalysisAPI::hairDensityAnalysisFunction
                AnalysisType.SCALP_KERATIN -> CWCloudAnalysisAPI::scalpKeratinAnalysisFunction
                AnalysisType.SCALP_IMPURITY -> CWCloudAnalysisAPI::scalpImpurityAnalysisFunction
                else -> CWCloudAnalysisAPI::scalpSensitivityAnalysisFunction
            }
            // The ROI image doubles as the XPL image only for categories that need one; otherwise
            // an empty path is sent. The call returns at once, and the callback records the answer
            // later.
            function.invoke(api, RequestCloudAnalysisParamHH.builder().inputCPGPath(files.cpgFilePath)
                .roiImagePath(files.roiImageFilePath).xplImagePath(if (type.analysisType.isXplImageNeeded()) files.roiImageFilePath else "")
                .batch_id(SharedData.analysisBatch.profBatchId).customer_id(SharedData.customer.crmId).latitude(1.0).longitude(1.0).build(),
                CloudAnalysisCallback.createCndpAnalysisCallback(type))
        }
    }

    /** Runs the main looper until [done] or 30 s. */
    fun await(done: () -> Boolean) {
        // A timeout returns without error; callers check the condition again with an assertion.
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun capture(score: Int): ByteArray {
        // A score of 60 gives a mean of 153, with halves of 102 and 204. For the scores in use
        // both halves stay within 0..255; a score of 20 gives halves of 0 and 102.
        val mean = score * 255 / 100
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        // Multiplying by 0x010101 copies one value into red, green and blue, which makes a grey
        // pixel.
        for (x in 0 until 64) for (y in 0 until 48) image.setRGB(x, y, (if (x < 32) mean - 51 else mean + 51) * 0x010101)
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }
}
