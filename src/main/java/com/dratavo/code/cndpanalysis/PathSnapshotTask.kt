/*
 * Runs off the main thread to write a snapshot of the image at path and derive its ROI image, with
 * both file paths taken from the activity's current diagnosis type; onPostExecute only logs the
 * outcome.
 */
package com.dratavo.code.cndpanalysis

import android.os.AsyncTask
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.sdk.hair.image.CWImage
import java.io.File
import java.io.IOException
import timber.log.Timber

class PathSnapshotTask(
    private val path: String,
    private val activity: CameraActivity
) : AsyncTask<Any, Any, Any>() {

    override fun doInBackground(vararg params: Any?): Any {
        // Stays false unless makeSnapshot reports success; an IOException thrown later, e.g. from
        // getHHROIImage, leaves it true.
        var result = false
        val cWImage = CWImage()
        cWImage.OpenFile(path)
        try {
            val imagePath = FileNameGenerator(activity.currentDiagnosisType).imageFilePath
            val hairImageFilePath = FileNameGenerator(activity.currentDiagnosisType).roiImageFilePath
            result = cWImage.makeSnapshot(imagePath)
            // Runs after makeSnapshot whatever its result; the !! throws if the activity has no
            // cWImageAnalysis.
            activity.cWImageAnalysis!!.getHHROIImage(imagePath, hairImageFilePath)
            Timber.d("imagePath exists=${File(imagePath).exists()}")
            Timber.d("roiImageFilePath exists=${File(hairImageFilePath).exists()}")
        } catch (e: IOException) {
            Timber.e(e)
        }

        return result
    }


    override fun onPostExecute(isSnapshotTaken: Any) {
        // isSnapshotTaken is the Boolean returned from doInBackground.
        if (isSnapshotTaken as Boolean) {
            Timber.d("Wait for ROI image to be received at onAnalysisMaskingValue() since server analysis is requested immediately.")
        } else {
            Timber.e("Unable to display image!")
        }
    }
}
