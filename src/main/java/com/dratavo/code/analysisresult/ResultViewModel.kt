/*
 * Serves one analysis batch from the local database and wraps two cloud calls for the result
 * screen. Observers of getData receive values only after fetchData has attached a database query.
 * Each network method returns a new LiveData that runs on the IO dispatcher and emits loading,
 * then success or error.
 */
package com.dratavo.code.analysisresult

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dratavo.code.api.CloudService
import com.dratavo.code.api.QRCodeResponse
import com.dratavo.code.api.Resource
import com.dratavo.code.api.StatusResponse
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import kotlinx.coroutines.Dispatchers
import retrofit2.Response
import timber.log.Timber
import java.util.HashMap

class ResultViewModel internal constructor(private val cloudService: CloudService) : ViewModel() {
    private var analysisBatchData = MediatorLiveData<AnalysisBatchData>()

    /**
     * If there is no database instance, no source is attached and getData stays empty. Each call
     * adds another source to the same mediator.
     */
    fun fetchData(batchId: Long) {
        Timber.d("batchId=$batchId")
        val analysisBatchDao = AppDatabase.getInstance()?.analysisBatchDao()
        analysisBatchDao?.getLiveByBatchId(batchId)?.let {
            analysisBatchData.addSource(it) { abd ->
                analysisBatchData.value = abd
            }
        }
    }

    fun getData(): LiveData<AnalysisBatchData> {
        return analysisBatchData
    }

    /**
     * Runs as a one-off lookup on the caller's thread and returns null when the database or the
     * row is missing.
     */
    fun getAnalysisBatchData(batchId: Long): AnalysisBatchData? {
        Timber.d("batchId=$batchId")
        val analysisBatchDao = AppDatabase.getInstance()?.analysisBatchDao()
        return analysisBatchDao?.getByBatchId(batchId)
    }

    fun saveMoistureAnalysisData(token: String, map: HashMap<String, Any>): LiveData<Resource<Response<StatusResponse>>> {
        // The block starts when observed. A Retrofit Response with an HTTP error status is still
        // emitted as success; only thrown exceptions become errors.
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                emit(Resource.success(cloudService.saveMoistureData(token, map)))
            } catch (exception: Exception) {
                emit(Resource.error(null, exception.message ?: "Error Occurred!"))
            }
        }
    }

    fun generateQRCode(webResultLink: String): LiveData<Resource<Response<QRCodeResponse>>> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                emit(Resource.success(cloudService.generateQRCode(webResultLink)))
            } catch (exception: Exception) {
                // An exception without a message falls back to the fixed text.
                emit(Resource.error(null, exception.message ?: "Error Occurred!"))
            }
        }
    }
}
