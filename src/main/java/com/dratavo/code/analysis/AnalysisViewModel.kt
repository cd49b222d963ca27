/*
 * Writes analysis results to the local database. createAnalysisBatch inserts a batch for the
 * logged-in customer and the current mode's analysis group and publishes it in
 * SharedData.analysisBatch. createAnalysisEntry then attaches each scored entry to that batch, so
 * a batch must be created first.
 */
package com.dratavo.code.analysis

import androidx.lifecycle.ViewModel
import com.dratavo.code.api.CloudService
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class AnalysisViewModel constructor(
    private val cloudService: CloudService,
) : ViewModel() {

    fun createAnalysisBatch() {
        Timber.d("loggedInCustomerId=${SharedPref.loggedInCustomerId}")
        val analysisBatchTable = AnalysisBatchTable(customerId = SharedPref.loggedInCustomerId, analysisGroup = SharedData.appMode.analysisGroup.id)
        // The value returned by the insert becomes the id; if getInstance() or the DAO is null,
        // the id stays null.
        analysisBatchTable.id = AppDatabase.getInstance()?.analysisBatchDao()?.insert(analysisBatchTable)
        SharedData.analysisBatch = analysisBatchTable

        Timber.d("""
                    batchId=${SharedData.analysisBatch.id}
                    date=${SharedData.analysisBatch.date}
                    customerId=${SharedData.analysisBatch.customerId}
                """.trimIndent())
    }

    fun updateAnalysisBatch(analysisBatchTable: AnalysisBatchTable) {
        // The trailing !! throws NullPointerException when the database instance or DAO is null.
        AppDatabase.getInstance()?.analysisBatchDao()?.update(analysisBatchTable)!!
    }

    /**
     * Creates [AnalysisEntryTable] instance and adds it on the database
     */
    fun createAnalysisEntry(diagnosisType: DiagnosisType, score: Int, adjustedScore: Int,
                            analyzedImagePath: String, cloudAnalysisId: Int) {
        AppDatabase.getInstance()?.analysisEntryDao()?.insert(
            AnalysisEntryTable(
            batchId = SharedData.analysisBatch.id!!,
            diagnosisTypeId = diagnosisType.id, score = score,
            adjustedScore = adjustedScore, analyzedImagePath = analyzedImagePath,
            cloudAnalysisId = cloudAnalysisId)
        )!!
    }
}
