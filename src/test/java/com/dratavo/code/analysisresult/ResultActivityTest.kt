/*
 * Checks ResultActivity against batches built by HairSession. For a full session it checks the
 * scores, chart values, labels, weaknesses and image pages. It also checks that the loading dialog
 * stays up until the cloud answers, and that images load from an HTTP server through a single
 * Picasso instance. Two further tests work on single views without an activity: the progress list
 * adapter under row reuse, and the radar view's animation and drawn points. Most tests poll with
 * HairSession.await, since results reach the screen on later main-looper tasks.
 */
package com.dratavo.code.analysisresult

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysis.CloudAnalysisCallback
import com.dratavo.code.analysis.HairSession
import com.dratavo.code.analysisresult.progressbar.ProgressBarResultListAdapter
import com.dratavo.code.analysisresult.radarchart.CndpRadarChartView
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.github.mikephil.charting.charts.RadarChart
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The result of an analysed session, as the questionnaire opens it, and its Share button; its views and rows. */
@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    @Test
    fun showsScoreChartConditionsWeaknessesAndImagesAndSharesTheImages() {
        val app = RuntimeEnvironment.getApplication()
        val batchId = HairSession.begin()
        HairSession.send(app)
        HairSession.await { AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId).analysisEntryList.size == 15 }
        // Checked before the screen opens, so this test sees a finished run rather than the
        // waiting path tested below.
        assertEquals(true, CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError())

        val intent = Intent(app, ResultActivity::class.java).putExtra("EXTRA_BATCH_ID", batchId)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        // The score text is filled on a later task, so the checks below wait for it.
        HairSession.await { activity.findViewById<TextView>(R.id.tvScalpHairScoreValue).text.isNotEmpty() }
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        // density 60, hydration 30, impurity 60, keratin 20, sensitivity 80: (60+30+40+80+20)/5
        assertEquals("46", text(R.id.tvScalpHairScoreValue))
        // lowest score first: keratin, hydration, sebum, density, impurity, sensitivity; 48 + the better-is-higher value
        assertEquals(listOf(128f, 78f, 88f, 108f, 88f, 68f),
            activity.findViewById<RadarChart>(R.id.radarChart).data!!.dataSet.entries.map { it.value })
        // Labels follow the better-is-higher values from the chart: keratin 20 becomes 80 and
        // Excellent, sensitivity 80 becomes 20 and Poor, and density stays 60 and Good.
        assertEquals(listOf("Good", "Poor", "Moderate", "Excellent", "Dehydrated", "Moderate"),
            listOf(R.id.tvHairDensityResult, R.id.tvScalpSensitivityResult, R.id.tvScalpImpurityResult, R.id.tvScalpKeratinResult,
                R.id.tvScalpHydrationResult, R.id.tvScalpSebumResult).map { text(it) })
        // The Poor label of sensitivity is drawn in red.
        assertEquals(ContextCompat.getColor(app, R.color.red), activity.findViewById<TextView>(R.id.tvScalpSensitivityResult).currentTextColor)
        // The two weaknesses are hydration (30) and sensitivity (20), the two lowest
        // better-is-higher values.
        assertEquals(listOf("Scalp hydration", "Dehydrated", "Scalp sensitivity", "Poor"),
            listOf(R.id.tvScalpWeakness1, R.id.tvScalpWeakness1Value, R.id.tvScalpWeakness2, R.id.tvScalpWeakness2Value).map { text(it) })
        assertEquals("Moderate", text(R.id.tvScalpConditionValue))

        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count) // every category but hydration
        // The first page is keratin, the same category that comes first in the chart's order.
        val page = pager.getChildAt(0)
        assertEquals("Scalp keratin", page.findViewById<TextView>(R.id.txtAnalysisType).text.toString())
        assertEquals("Excellent", page.findViewById<TextView>(R.id.txtCondition).text.toString())
        // Excellent uses its level colour, not the red used for Poor.
        assertEquals(ContextCompat.getColor(app, R.color.level_excellent), page.findViewById<TextView>(R.id.txtCondition).currentTextColor)

        activity.findViewById<Button>(R.id.btnShareResults).performClick()
        var chooser: Intent? = null
        HairSession.await { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("image/*", share.type)
        // one analysed image per capture: sebum 2, density 2, keratin 4, impurity 2, sensitivity 4
        assertEquals(14, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun professionalModeWaitsBehindTheLoadingDialogUntilTheAnalysesSucceed() {
        // No upload has answered when this screen opens, so setup leaves the loading dialog
        // showing.
        val app = RuntimeEnvironment.getApplication()
        val batchId = HairSession.begin()
        val intent = Intent(app, ResultActivity::class.java).putExtra("EXTRA_BATCH_ID", batchId)
        Robolectric.buildActivity(ResultActivity::class.java, intent).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        HairSession.send(app)
        // Waits for both the stored entries and the dialog's dismissal, which comes on a later
        // main-looper task.
        HairSession.await { AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId).analysisEntryList.size == 15
            && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(true, CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun imagesStoredOnTheServerShowThroughOneLoaderAndEnlarged() {
        val app = RuntimeEnvironment.getApplication()
        // The same 8x8 PNG is served for every path.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val agents = CopyOnWriteArrayList<String>()
        // Port 0 lets the system pick a free port, which is read back from server.address for the
        // entry paths.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            agents += exchange.requestHeaders.getFirst("User-Agent").orEmpty()
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        val batchId = HairSession.begin()
        val dao = AppDatabase.getInstance()!!.analysisEntryDao()
        for (type in HairSession.uploads) { // every capture's analysed image kept on the image server
            dao.insert(AnalysisEntryTable(analysisBatchId = batchId, diagnosisTypeId = type.id, score1 = 50, score2 = 50,
                analyzedImagePath = "${Constants.CLOUD_SERVER}:${server.address.port}/scalp.png"))
        }

        // Opened as from history, with every entry stored beforehand and nothing sent to the
        // cloud.
        val intent = Intent(app, ResultActivity::class.java).putExtra("EXTRA_BATCH_ID", batchId).putExtra("EXTRA_LAUNCHED_FROM_HISTORY", true)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Waits for both pages and at least one request made through OkHttp.
        HairSession.await { pager.childCount == 2 && agents.any { it.startsWith("okhttp") } }
        assertTrue(agents.any { it.startsWith("okhttp") }) // the pages' images come from the server
        // two pages of two to four images: one loader and its dispatcher thread for all of them
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.name == "Picasso-Dispatcher" })

        // Tapping the first image of the first page opens the enlarged image in a dialog.
        pager.getChildAt(0).findViewById<ImageView>(R.id.imgAExpandSpot1).performClick()
        val photo = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imgPhoto)
        val end = System.currentTimeMillis() + 15000
        // Each pass advances the clock by 50 ms, so delayed loader tasks run on the main looper;
        // after 15 s the loop gives up and the assertion reports it.
        while (photo.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertNotNull(photo.drawable) // the full image, fetched from the server
        server.stop(0)
    }

    @Test
    fun progressRowsKeepTheScaleLabelsOfTheirOwnType() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = ProgressBarResultListAdapter(app)
        // Three rows of different types, all at 50, so only their titles and scale labels tell
        // them apart.
        adapter.setData(listOf(DiagnosisType.CNDP_SCALP_SEBUM_AREA1, DiagnosisType.CNDP_HAIR_DENSITY_AREA1, DiagnosisType.CNDP_SCALP_HYDRATION_AREA1)
            .map { AnalysisEntryTable(type = it.id, adjustedScore = 50) })
        val list = ListView(app)
        list.adapter = adapter
        for (position in 0..2) { // a list one row high, scrolled row by row: the rows that left are reused
            list.setSelection(position)
            // Measure and layout run by hand because the list has no window; each pass binds the
            // selected entry into the single recycled row.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 1)
        }
        val row = list.getChildAt(0)
        assertEquals(app.getString(R.string.scalp_hydration), row.findViewById<TextView>(R.id.txtTitle).text.toString())
        // These must be hydration's own five labels, not the levels of sebum or density left over
        // from reuse.
        assertEquals(listOf(R.string.very_dehydrated, R.string.dehydrated, R.string.moderate, R.string.hydrated, R.string.very_hydrated).map { app.getString(it) },
            listOf(R.id.txtVeryPoor, R.id.txtPoor, R.id.txtModerate, R.id.txtGood, R.id.txtExcellent).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun radarViewAnimatesToItsLevelsAndThenStops() {
        val view = CndpRadarChartView(RuntimeEnvironment.getApplication())
        view.setLevel(250, 245, 50, 50, 50, 50, 50, -1) // the acne point hidden
        val looper = shadowOf(Looper.getMainLooper())
        // Five seconds of virtual time lets the animation reach its levels.
        looper.idleFor(Duration.ofSeconds(5))
        // nothing of the view's is left to run: no 10 ms tick is pending
        assertTrue(looper.nextScheduledTaskTime.let { it == Duration.ZERO || it.toMillis() > SystemClock.uptimeMillis() + 10 })

        val circles = mutableListOf<Pair<Float, Float>>()
        // A Canvas subclass records the centre of each circle drawn, which are the radar's points.
        view.onDraw(object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { circles += cx to cy }
        })
        // Five circles are drawn for the levels given.
        assertEquals(5, circles.size)
        // the sensitivity point at 50 on its axis, the top one (tip (253, -5) around the centre (250, 250))
        val point = view.GetPoint(Point(253, -5), Point(250, 250), 50.0, 100.0)
        // The first circle drawn is the sensitivity point and equals GetPoint's result.
        assertEquals(point.x.toFloat() to point.y.toFloat(), circles[0])
    }
}
