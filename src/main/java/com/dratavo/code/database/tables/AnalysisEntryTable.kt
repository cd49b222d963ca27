package com.dratavo.code.database.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.AlgorithmType
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.SkinHealth

/**
 * One analysed capture. type is a DiagnosisType id; status 4 means cancelled.
 * The callers name the batch id, type and the two scores in two ways: batchId, type, score,
 * adjustedScore or analysisBatchId, diagnosisTypeId, score1, score2. Either set may be passed.
 */
@Entity(tableName = "analysis_entry")
class AnalysisEntryTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    batchId: Long = 0L,
    type: Int = DiagnosisType.NONE.id,
    score: Int = 0,
    adjustedScore: Int = 0,
    var status: Int = 0,
    @ColumnInfo(name = "cloud_capture_id") var cloudCaptureId: String? = null,
    var analyzedImagePath: String = "",
    var cloudAnalysisId: Int? = null,
    var profBatchId: Int = -1,
    analysisBatchId: Long = batchId,
    diagnosisTypeId: Int = type,
    score1: Int = score,
    score2: Int = adjustedScore,
    var originalImagePath: String = "",
    @ColumnInfo(name = "mask_file_path") var maskFilePath: String = "",
    var algorithmType: Int = AlgorithmType.NONE.cloudId,
) {
    @ColumnInfo(name = "batch_id") var batchId: Long = analysisBatchId
    var type: Int = diagnosisTypeId
    var score: Int = score1
    var adjustedScore: Int = score2

    val diagnosisType: DiagnosisType
        get() = DiagnosisType.fromId(type)

    val analysisType: AnalysisType
        get() = diagnosisType.analysisType

    /**
     * The score on a scale where higher is better: density and scalp hydration as they are (as in
     * the overall score), sebum as it is (dry to oily), every other type inverted.
     */
    val progressBarValue: Int
        get() = if (analysisType.isSebum() || analysisType in listOf(AnalysisType.HAIR_DENSITY, AnalysisType.SCALP_HYDRATION)) {
            adjustedScore
        } else {
            100 - adjustedScore
        }

    val skinHealth: SkinHealth
        get() = SkinHealth.fromValue(analysisType, progressBarValue)

    fun copy() = AnalysisEntryTable(id, batchId, type, score, adjustedScore, status, cloudCaptureId, analyzedImagePath,
        cloudAnalysisId, profBatchId, originalImagePath = originalImagePath, maskFilePath = maskFilePath, algorithmType = algorithmType)
}
