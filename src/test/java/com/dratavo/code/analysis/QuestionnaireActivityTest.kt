package com.dratavo.code.analysis

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The questionnaire after the captures: nine pages of answers scored (both questions of a page),
 * then a wait for the cloud analyses, then the results.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireActivityTest {

    @Test
    fun answersAreScoredAndResultsOpenOnceTheCloudIsDone() {
        val batchId = HairSession.begin()
        val activity = Robolectric.buildActivity(QuestionnaireActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.pagerQuestionnaire)
        val firstQuestions = listOf(R.string.scalp_hydration_q1, R.string.scalp_hydration_q3, R.string.scalp_hydration_q5,
            R.string.scalp_hydration_q7, R.string.hair_damage_q1, R.string.hair_damage_q3, R.string.hair_damage_q5,
            R.string.hair_damage_q7, R.string.hair_damage_q9)
        for ((position, question) in firstQuestions.withIndex()) {
            assertEquals(position, pager.currentItem)
            val page = (0 until pager.childCount).map { pager.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.txtQuestion1).text == activity.getString(question) }
            val next = if (position == 3 || position == 8) activity.findViewById<Button>(R.id.btnQuestionnaireAnalyze)
                else activity.findViewById<ImageView>(R.id.ivNextQuestion)
            if (position == 8) assertFalse(next.isEnabled) // the last page waits for its answers too
            // second answer of the first question, third of the second: 12 + 8 on scalp hydration pages, 5 + 8 on hair damage ones
            page.findViewById<RadioButton>(R.id.btnAnswer2).performClick()
            val second = page.findViewById<RadioButton>(R.id.btnAnswer23)
            if (second.visibility == View.VISIBLE) second.performClick()
            assertTrue(next.isEnabled)
            if (position == 5) { // back to the page answered before, then on again without answering it anew
                activity.findViewById<ImageView>(R.id.ivPrevQuestion).performClick()
                assertTrue(next.isEnabled)
                next.performClick()
                assertTrue(next.isEnabled)
            }
            next.performClick()
            shadowOf(activity.mainLooper).idle()
        }

        // the cloud has not answered yet: the questionnaire waits
        assertEquals((12 + 8) * 3 + 12 + (5 + 8) * 5, AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId).analysisBatch.questionnaireScore)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        HairSession.send(activity)
        var started: android.content.Intent? = null
        HairSession.await { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(ResultActivity::class.java.name, started!!.component!!.className)
        assertEquals(batchId, started!!.getLongExtra(ResultActivity.EXTRA_BATCH_ID, -1))
        assertTrue(activity.isFinishing)
        HairSession.await { AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId).analysisEntryList.size == 15 }
    }
}
