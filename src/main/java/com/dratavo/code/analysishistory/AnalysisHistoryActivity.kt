/*
 * Shows the logged-in customer's analysis history as a list and lets the user open a past batch or
 * start a new analysis. onInit first asks the view model to purge cancelled and no-cloud batches,
 * then starts the history query and rebuilds the list adapter on each emission. Tapping a row
 * stores its batch id, and after the user confirms, that id is passed to ResultActivity as an
 * extra. Starting an analysis sets isAnalysisPending, so whichever connectivity callback fires
 * first opens CameraActivity, and only once.
 */
package com.dratavo.code.analysishistory

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.cndpanalysis.CameraActivity
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.settings.SettingsActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import timber.log.Timber

class AnalysisHistoryActivity : NetworkConnectionActivity() {

    private lateinit var viewModel: AnalysisHistoryViewModel
    lateinit var mContext: Context
    /**
     * Set when the user asks for an analysis. Whichever of startAnalysis, onInternetDetected or
     * onCndpWifiConnected opens the camera first clears it, so one request opens the camera at
     * most once.
     */
    private var isAnalysisPending = false
    /**
     * Id of the last tapped row. It is kept in a field because showResultActivity reads it later,
     * from the dialog's OK listener. It stays -1 until a row is tapped.
     */
    var batchId = -1L

    private var batchDataList: List<AnalysisBatchData>? = null

    lateinit var recyclerAdapter: HistoryRecyclerAdapter
    override fun onGetContentViewResource(): Int {
        return R.layout.analysis_history_activity
    }

    override fun onInit() {
        Timber.d(" ")
        super.onInit()

        mContext = this

        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.analysis_history)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgWifiConnectionState).visibility = View.GONE

        viewModel = ViewModelProvider(this).get(AnalysisHistoryViewModel::class.java)

        viewModel.deleteAllCancelledAndNoCloudBatchAnalyses()

        viewModel.fetchAnalysisHistory()

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView_history).layoutManager = linearLayoutManager

        // Every emission replaces the adapter with a new one holding the fresh list, so the item
        // click listener has to be attached again each time, as done just below.
        viewModel.getAnalysisHistoryData().observe(this) {
            Timber.d("getAnalysisHistoryData = ${Gson().toJson(it)}")

            recyclerAdapter = HistoryRecyclerAdapter(this, it)
            findViewById<RecyclerView>(R.id.recyclerView_history).adapter = recyclerAdapter
            recyclerAdapter.setOnItemClickListener {
                // The index refers to the adapter's current list, which is the list from the
                // emission that created this adapter.
                batchId = recyclerAdapter.analysisBatchDataList[it].analysisBatch.id!!
                val messageGoToResultsPage =  getString(R.string.go_to_results_page_confirmation)
                val textOk = getString(R.string.ok)
                val textNo = getString(R.string.cancel)
                val onClickListenerOk = View.OnClickListener { showResultActivity() }

                val dialog = MessageDialog(mContext, messageGoToResultsPage, "", "", textOk, textNo, "", onClickListenerOk)
                dialog.show()
            }
        }

        findViewById<AppCompatButton>(R.id.btnAnalysisHistoryAnalyze).setOnClickListener {
            startAnalysis()
        }

        findViewById<BottomNavigationView>(R.id.bottomNav).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    true
                }
                R.id.settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    true
                }
                else -> false
            }
        }
    }

    private fun startAnalysis() {
        Timber.d(" ")

        setMustUseCndpWifi()

        isAnalysisPending = true

        // When already connected, the pending flag is cleared at once. Otherwise connectToNetwork
        // is called, and one of the two callbacks below finishes the request.
        if (isConnected()) {
            isAnalysisPending = false
            showAnalysis()
        } else {
            connectToNetwork()
        }
    }

    private fun showAnalysis() {
        Timber.d(" ")

        val intent = Intent(this, CameraActivity::class.java)
        startActivity(intent)
    }

    fun showResultActivity() {
        val intent = Intent(this, ResultActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)

            // The batch id and a from-history flag are passed as extras under these keys.
            putExtra("EXTRA_BATCH_ID", batchId)

            putExtra("EXTRA_LAUNCHED_FROM_HISTORY", true)
        }
        startActivity(intent)
    }

    override fun onInternetDetected() {
        super.onInternetDetected()

        Timber.d(" ")

        // Acts only on a request made through startAnalysis. A connection that arrives without one
        // does nothing here beyond the superclass call.
        if (isAnalysisPending) {
            isAnalysisPending = false
            showAnalysis()
        }
    }

    override fun onCndpWifiConnected() {
        Timber.d(" ")

        // Same hand-off as in onInternetDetected, but this override does not call the superclass
        // method.
        if (isAnalysisPending) {
            isAnalysisPending = false
            showAnalysis()
        }
    }

    fun onBack() {
        onBackPressed()
    }
}
