package com.dratavo.code.analysisresult

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysis.CloudAnalysisCallback
import com.dratavo.code.analysis.HairSession
import com.dratavo.code.database.AppDatabase
import com.github.mikephil.charting.charts.RadarChart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The result of an analysed session, as the questionnaire opens it, and its Share button. */
@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    @Test
    fun showsScoreChartConditionsWeaknessesAndImagesAndSharesTheImages() {
        val app = RuntimeEnvironment.getApplication()
        val batchId = HairSession.begin()
        HairSession.send(app)
        HairSession.await { AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId).analysisEntryList.size == 15 }
        assertEquals(true, CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError())

        val intent = Intent(app, ResultActivity::class.java).putExtra("EXTRA_BATCH_ID", batchId)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        HairSession.await { activity.findViewById<TextView>(R.id.tvScalpHairScoreValue).text.isNotEmpty() }
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        // density 60, hydration 30, impurity 60, keratin 20, sensitivity 80: (60+30+40+80+20)/5
        assertEquals("46", text(R.id.tvScalpHairScoreValue))
        // lowest score first: keratin, hydration, sebum, density, impurity, sensitivity; 48 + the better-is-higher value
        assertEquals(listOf(128f, 78f, 88f, 108f, 88f, 68f),
            activity.findViewById<RadarChart>(R.id.radarChart).data!!.dataSet.entries.map { it.value })
        assertEquals(listOf("Good", "Poor", "Moderate", "Excellent", "Dehydrated", "Moderate"),
            listOf(R.id.tvHairDensityResult, R.id.tvScalpSensitivityResult, R.id.tvScalpImpurityResult, R.id.tvScalpKeratinResult,
                R.id.tvScalpHydrationResult, R.id.tvScalpSebumResult).map { text(it) })
        assertEquals(ContextCompat.getColor(app, R.color.red), activity.findViewById<TextView>(R.id.tvScalpSensitivityResult).currentTextColor)
        assertEquals(listOf("Scalp hydration", "Dehydrated", "Scalp sensitivity", "Poor"),
            listOf(R.id.tvScalpWeakness1, R.id.tvScalpWeakness1Value, R.id.tvScalpWeakness2, R.id.tvScalpWeakness2Value).map { text(it) })
        assertEquals("Moderate", text(R.id.tvScalpConditionValue))

        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count) // every category but hydration
        val page = pager.getChildAt(0)
        assertEquals("Scalp keratin", page.findViewById<TextView>(R.id.txtAnalysisType).text.toString())
        assertEquals("Excellent", page.findViewById<TextView>(R.id.txtCondition).text.toString())
        assertEquals(ContextCompat.getColor(app, R.color.level_excellent), page.findViewById<TextView>(R.id.txtCondition).currentTextColor)

        activity.findViewById<Button>(R.id.btnShareResults).performClick()
        var chooser: Intent? = null
        HairSession.await { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("image/*", share.type)
        // one analysed image per capture: sebum 2, density 2, keratin 4, impurity 2, sensitivity 4
        assertEquals(14, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }
}
