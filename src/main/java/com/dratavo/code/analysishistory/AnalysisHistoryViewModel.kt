/*
 * Supplies the history screen's data from the app database. A mediator LiveData forwards each list
 * that the DAO query returns for SharedPref.loggedInCustomerId. The other methods purge or insert
 * batches directly through the DAO.
 */
package com.dratavo.code.analysishistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class AnalysisHistoryViewModel : ViewModel() {
    private val analysisBatchDataList = MediatorLiveData<List<AnalysisBatchData>>()

    fun getAnalysisHistoryData(): LiveData<List<AnalysisBatchData>> {
        return analysisBatchDataList
    }

    fun fetchAnalysisHistory() {
        val source: LiveData<List<AnalysisBatchData>>? = AppDatabase.getInstance()?.analysisBatchDao()?.getByCustomerId(SharedPref.loggedInCustomerId)
        if (source != null) {
            // If the database instance or the DAO is null, no source is added and the returned
            // LiveData never gets a value.
            analysisBatchDataList.addSource(source) {
                analysisBatchDataList.value = it
            }
        }
    }

    fun deleteAllCancelledAndNoCloudBatchAnalyses() {
        AppDatabase.getInstance()?.analysisBatchDao()?.deleteAllCancelledAndNoCloudBatchAnalyses()
    }

    fun createAnalysisBatch() {
        Timber.d("loggedInCustomerId=${SharedPref.loggedInCustomerId}")
        val analysisBatchTable = AnalysisBatchTable(customerId = SharedPref.loggedInCustomerId, analysisGroup = SharedData.appMode.analysisGroup.id)
        // The id returned by insert is written back onto the row, so SharedData.analysisBatch
        // carries the database id. If the database instance is null, the id becomes null.
        analysisBatchTable.id = AppDatabase.getInstance()?.analysisBatchDao()?.insert(analysisBatchTable)
        SharedData.analysisBatch = analysisBatchTable
        Timber.d("""
                    batchId=${SharedData.analysisBatch.id}
                    date=${SharedData.analysisBatch.date}
                    customerId=${SharedData.analysisBatch.customerId}
                """.trimIndent())
    }
}
