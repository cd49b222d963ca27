/*
 * Handles the cloud analysis result for one diagnosis type. It parses the JSON reply and, on
 * status 200, takes the score and the mask URL. A background coroutine then downloads the mask,
 * saves it, runs the native mask routine in applyMask to write the analyzed image, sends the
 * success status and stores a row in the database. Each of these steps must succeed before the
 * next one runs. Every failure path calls updateStatus(DiagnosisType.NONE, true). The shared state
 * it uses is SharedData.analysisBatch, SharedData.productionMode and the status helpers of
 * CloudAnalysisCallback.
 */
package com.dratavo.code.analysis

import com.dratavo.code.analysis.CloudAnalysisCallback.showToastMessage
import com.dratavo.code.analysis.CloudAnalysisCallback.updateStatus
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AlgorithmType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import com.dratavo.jniimagepro.local.JNIHHLImageProCW
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisListener
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds no mutable fields. Each response derives all of its paths again from the diagnosisType
 * passed to the constructor.
 */
class CndpAnalysisCallback(
    val diagnosisType: DiagnosisType
) : CWCloudAnalysisListener {

    //  region override methods
    override fun onCloudAnalysisResponseValue(data: String): Unit = Timber.d("data=$data").run {
        var originalImagePath = FileNameGenerator(diagnosisType).imageFilePath
        var analyzedImagePath = ""
        var maskFilePath = ""

        var diagnosisTypeNow: DiagnosisType? = null
        // Sebum areas take their original image from the hair density area with the same number,
        // and keratin areas take theirs from the sensitivity area with the same number. For
        // example, CNDP_SCALP_KERATIN_AREA2 reads the image path of CNDP_SCALP_SENSITIVITY_AREA2.
        // Any other type keeps its own path. Only the original image changes here; the mask and
        // analyzed paths still come from diagnosisType.
        when (diagnosisType) {
            DiagnosisType.CNDP_SCALP_SEBUM_AREA1 -> diagnosisTypeNow =
                DiagnosisType.CNDP_HAIR_DENSITY_AREA1
            DiagnosisType.CNDP_SCALP_SEBUM_AREA2 -> diagnosisTypeNow =
                DiagnosisType.CNDP_HAIR_DENSITY_AREA2

            DiagnosisType.CNDP_SCALP_KERATIN_AREA1 -> diagnosisTypeNow =
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA1
            DiagnosisType.CNDP_SCALP_KERATIN_AREA2 -> diagnosisTypeNow =
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA2
            DiagnosisType.CNDP_SCALP_KERATIN_AREA3 -> diagnosisTypeNow =
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA3
            DiagnosisType.CNDP_SCALP_KERATIN_AREA4 -> diagnosisTypeNow =
                DiagnosisType.CNDP_SCALP_SENSITIVITY_AREA4
            else -> {}
        }
        if (diagnosisTypeNow != null) {
            originalImagePath = FileNameGenerator(diagnosisTypeNow).imageFilePath
        }

        try {
            // Unparsable data reaches the JSONException handler below.
            val json = JSONObject(data)
            // A missing or wrongly typed "status" or "message" throws JSONException, which the
            // handler at the end turns into the failure status.
            val status = json.getInt("status")
            val msg = json.getString("message")
            Timber.d("status=$status, msg=$msg")
            if (status == HttpURLConnection.HTTP_OK) {
                val body = json.getJSONObject("body")
                val score = body.getInt("score")
                Timber.d("diagnosisType=$diagnosisType")
                Timber.d("score=$score")
                // One generator, seeded with the score, gives both the analyzed image path and the
                // mask path, so the two names stay consistent with each other for this score.
                val fileNameGenerator = FileNameGenerator(diagnosisType, score)
                analyzedImagePath = fileNameGenerator.imageFilePath
                maskFilePath = fileNameGenerator.maskFilePath
                val maskImage = body.getJSONObject("maskImage")
                var url = maskImage.getString("url")
                Timber.d("url=$url")

                // The Deferred is never awaited, so this method returns before the download
                // finishes. The catch below does not cover this block, so a failed download sends
                // its failure status in here; any other exception thrown in here sends none.
                GlobalScope.async {
                    // The URL is reassigned inside the coroutine, so the lambda works on the
                    // captured var rather than on a copy.
                    url = Util.prependProtocolBasedOnPortNumber(url)
                    Timber.d("RMME url=$url")

                    //download the mask file from web server
                    val call = RetrofitBuilder.cloudService.downloadFile(url)
                    Timber.d("RMME 0")
                    val response = try {
                        // execute() is a blocking call. It runs on the default dispatcher, because
                        // GlobalScope.async is given no context. Only an IOException is handled
                        // here; any other exception stops the coroutine without sending a status.
                        call.execute()
                    } catch (e: IOException) {
                        Timber.e(e)
                        updateStatus(DiagnosisType.NONE, true)
                        return@async
                    }
                    Timber.d("RMME 0a")
                    val body = response.body()
                    Timber.d("isFileDownloaded=${body != null}")
                    // A null body, for example from an unsuccessful HTTP response, counts as a
                    // failed download.
                    if (body != null) {
                        // The mask has to be on disk first, because applyMask reads it from
                        // maskFilePath.
                        val isFileSaved = Util.saveFile(body, maskFilePath)
                        Timber.d("isFileSaved=$isFileSaved")
                        if (isFileSaved) {
                            // The algorithm comes from diagnosisType, even when the original image
                            // was taken from the paired type above.
                            val isMaskApplied = applyMask(
                                diagnosisType.algorithmType,
                                originalImagePath,
                                maskFilePath,
                                analyzedImagePath
                            )
                            Timber.d("isMaskApplied=$isMaskApplied")
                            if (isMaskApplied) {
                                // The success status is sent before the row is inserted, so
                                // listeners may see success before the entry exists.
                                updateStatus(diagnosisType, false)
                                // SharedData.analysisBatch must already have an id when this runs.
                                // score1 and score2 both hold the single score that the response
                                // returns.
                                val id = AppDatabase.getInstance()?.analysisEntryDao()?.insert(
                                    AnalysisEntryTable(
                                        analysisBatchId = SharedData.analysisBatch.id!!,
                                        diagnosisTypeId = diagnosisType.id,
                                        score1 = score,
                                        score2 = score,
                                        originalImagePath = originalImagePath,
                                        analyzedImagePath = analyzedImagePath,
                                        maskFilePath = maskFilePath,
                                        algorithmType = diagnosisType.algorithmType.cloudId
                                    )
                                )
                                // This throws if the database instance or the DAO resolves to
                                // null. That happens after success has already been reported.
                                id!!

                                //then delete the local image file of mask file
                                if (SharedData.productionMode) {
                                    File(maskFilePath).delete()
                                }
                            } else {
                                updateStatus(DiagnosisType.NONE, true)
                            }
                        } else {
                            updateStatus(DiagnosisType.NONE, true)
                        }
                    } else {
                        updateStatus(DiagnosisType.NONE, true)
                    }
                }
            } else {
                // For example, status 500 with message "busy" gives "errorCode=500\nmsg=busy". The
                // "error" field is appended only when the JSON contains it.
                var message = "errorCode=${status}\nmsg=${msg}"
                if (json.has("error")) {
                    val error = json.getString("error")
                    message += "\nerror=$error"
                }
                Timber.e("message=$message")
                showToastMessage(message)
                updateStatus(DiagnosisType.NONE, true)
            }
        } catch (e: JSONException) {
            Timber.e(e)
            updateStatus(DiagnosisType.NONE, true)
        }
    }

    /**
     * A transport-level error is reported the same way as a failed response.
     */
    override fun onCloudAnalysisResponseError(errorCode: Int)
            = Timber.e("errorCode=$errorCode").run { updateStatus(DiagnosisType.NONE, true) }

    /**
     * The pre-request and cancel callbacks only log a message.
     */
    override fun onCloudAnalysisPreRequest() =Timber.d(" ").run {  }

    override fun onCloudAnalysisCancelRequest() =Timber.d(" ").run {  }

    //  endregion
//  region method for applying mask image
    fun applyMask(
        algorithmType: AlgorithmType,
        originalImagePath: String,
        maskFilePath: String,
        analyzedImagePath: String
    ) = true.also { Timber.d("diagnosisType=$diagnosisType") }.run {
        // The result is the value of this try expression. The leading true only serves as the
        // receiver of run and is never returned.
        try {
            val jni = JNIHHLImageProCW()
            Timber.d("originalImagePath=$originalImagePath")
            // File.length() returns 0 for a missing file, so these logs show whether each input
            // exists before the native call.
            Timber.d("originalImagePath.length=${File(originalImagePath).length()}")
            Timber.d("maskFilePath=$maskFilePath")
            Timber.d("maskFilePath.length=${File(maskFilePath).length()}")
            Timber.d("analyzedImagePath=$analyzedImagePath")
            Timber.d("analyzedImagePath.length=${File(analyzedImagePath).length()}")
            // Each supported algorithm passes the original and mask paths to its native routine,
            // which writes analyzedImagePath. Reaching true only means the call returned without
            // an exception; the output file is not checked.
            when (algorithmType) {
                AlgorithmType.CNDP_SCALP_SEBUM -> {
                    Timber.d("RMME 1")
                    jni.readMaskHHScalpSebumJni(
                        originalImagePath,
                        maskFilePath,
                        analyzedImagePath
                    )
                    Timber.d("RMME 1a analyzedImagePath.length=${File(analyzedImagePath).length()}")
                    true
                }
                AlgorithmType.CNDP_HAIR_DENSITY -> {
                    Timber.d("RMME 2")
                    jni.readMaskHHHairDensityJni(
                        originalImagePath,
                        maskFilePath,
                        analyzedImagePath
                    )
                    Timber.d("RMME 2a analyzedImagePath.length=${File(analyzedImagePath).length()}")
                    true
                }
                AlgorithmType.CNDP_SCALP_KERATIN -> {
                    Timber.d("RMME 3")
                    jni.readMaskHHScalpKeratinJni(
                        originalImagePath,
                        maskFilePath,
                        analyzedImagePath
                    )
                    Timber.d("RMME 3a analyzedImagePath.length=${File(analyzedImagePath).length()}")
                    true
                }

                // The impurity type calls the routine named for impurities.
                AlgorithmType.CNDP_SCALP_IMPURITY -> {
                    Timber.d("RMME 4")
                    jni.readMaskHHScalpImpuritiesJni(
                        originalImagePath,
                        maskFilePath,
                        analyzedImagePath
                    )
                    Timber.d("RMME 4a analyzedImagePath.length=${File(analyzedImagePath).length()}")
                    true
                }
                // The sensitivity type calls the routine named for redness.
                AlgorithmType.CNDP_SCALP_SENSITIVITY -> {
                    Timber.d("RMME 5")
                    jni.readMaskHHScalpRednessJni(
                        originalImagePath,
                        maskFilePath,
                        analyzedImagePath
                    )
                    Timber.d("RMME 5a analyzedImagePath.length=${File(analyzedImagePath).length()}")
                    true
                }
                else -> throw RuntimeException("Invalid value=$algorithmType")
            }
        } catch (e: Exception) {
            // Any exception lands here, including the RuntimeException thrown for an unsupported
            // algorithm, and the method returns false. The caller treats false as a failure and
            // sends updateStatus(DiagnosisType.NONE, true).
            Timber.e(e)
            false
        }
    }
    //  endregion
}
