package com.dratavo.code.utils

import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import java.io.File

/**
 * File names of one capture of the current analysis batch. With a score, imageFilePath and
 * maskFilePath name the analysed image and its mask instead of the captured image.
 */
class FileNameGenerator(diagnosisType: DiagnosisType, score: Int? = null) {

    // The stream player refuses a snapshot directory that does not exist.
    val directoryPath: String = File(Constants.IMAGE_PATH, "analysis").apply { mkdirs() }.absolutePath
    val fileName = "${SharedData.analysisBatch.id}_${diagnosisType.name}"
    private val basePath = directoryPath + File.separator + fileName
    val cpgFilePath = "$basePath.cpg"
    val imageFilePath = if (score == null) "$basePath.jpg" else "${basePath}_analyzed_$score.jpg"
    val roiImageFilePath = "${basePath}_roi.jpg"
    val maskFilePath = "${basePath}_mask_$score.png"
}
