/*
 * Exercises the history screen over two batches: one analysed through HairSession with its date
 * fixed, and a second created afterwards with no entries. The screen is built from the intent the
 * main screen starts when its History tab is selected. No window lays out the RecyclerView, so
 * each poll lays it out by hand before counting rows. A row click plus the confirmation dialog
 * opens ResultActivity for that batch, and Delete plus the same dialog removes the other batch.
 */
package com.dratavo.code.analysishistory

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dratavo.code.AppStart
import com.dratavo.code.R
import com.dratavo.code.analysis.AnalysisViewModel
import com.dratavo.code.analysis.HairSession
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDateTime

/** From the main screen's History tab: the batches with their scores; a row opens its result; Delete removes a batch. */
@RunWith(RobolectricTestRunner::class)
class AnalysisHistoryActivityTest {

    @Test
    fun listsBatchesOpensAResultAndDeletesABatch() {
        val analysed = HairSession.begin()
        HairSession.send(RuntimeEnvironment.getApplication())
        // Waits for all 15 entries, so the first row shows the batch's complete score.
        HairSession.await { AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(analysed).analysisEntryList.size == 15 }
        val dao = AppDatabase.getInstance()!!.analysisBatchDao()
        // A fixed date lets the result screen's date text be checked and told apart from the
        // second batch's.
        dao.update(dao.getByBatchId(analysed).analysisBatch.apply { date = LocalDateTime.of(2026, 3, 4, 5, 6, 7) })
        // This batch's local id is analysed + 1, as the row assertion below expects.
        AnalysisViewModel(RetrofitBuilder.cloudService).createAnalysisBatch() // a second batch, left without results

        val main = AppStart.startLauncherActivity(grantAllPermissions = true)
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.history
        val activity = Robolectric.buildActivity(AnalysisHistoryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView_history)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        HairSession.await { list.layout(0, 0, 1080, 1920); list.childCount == 2 }
        // 46 is the analysed batch's score, the same value ResultActivityTest checks; the batch
        // without entries shows 0.
        assertEquals(listOf(analysed.toString() to "46", (analysed + 1).toString() to "0"), rows().map {
            it.findViewById<TextView>(R.id.txt_analysis_history_id).text.toString() to it.findViewById<TextView>(R.id.txt_analysis_history_skin_health).text.toString()
        })

        rows()[0].performClick()
        // The row click first asks for confirmation; its first button goes on to the result.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(analysed, result.getLongExtra(ResultActivity.EXTRA_BATCH_ID, -1))
        // The flag marks the result as opened from history, not from a fresh session.
        assertTrue(result.getBooleanExtra(ResultActivity.EXTRA_LAUNCHED_FROM_HISTORY, false))
        val shown = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        HairSession.await { shown.findViewById<TextView>(R.id.tvScalpHairScoreValue).text.isNotEmpty() }
        assertEquals("3/4/2026 - 5:6:7", shown.findViewById<TextView>(R.id.tvDateResult).text.toString()) // not the latest batch's

        // Deletes the empty batch, the second row, and confirms through the same dialog.
        rows()[1].findViewById<Button>(R.id.btnAnalysisHistoryDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        // Re-lays the list on each poll until the deleted row has gone.
        HairSession.await { list.layout(0, 0, 1080, 1920); list.childCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(analysed.toString(), rows()[0].findViewById<TextView>(R.id.txt_analysis_history_id).text.toString())
    }
}
