/*
 * Shows the result of one analysis batch. It loads the batch by the id passed in the launching
 * intent through ResultViewModel. Each time that LiveData emits, the batch is computed, the score,
 * date and condition texts are filled, the radar chart, result circles and care-needed slots are
 * rebuilt, and the image pager is rebound. The batch is kept both in SharedData.analysisBatchData
 * and in the analysisBatchData field, and the chart and pager read the field, so it must be set
 * before they run. A receiver registered in onInit and unregistered in onDestroy hides the loading
 * dialog when cloud analysis reports success or failure, and sharing loads each analyzed image off
 * the main thread before handing the URIs to a system chooser.
 */
package com.dratavo.code.analysisresult

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.dratavo.code.R
import com.dratavo.code.analysis.CloudAnalysisCallback
import com.dratavo.code.analysisresult.pager.ImagePagerAdapter
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.api.Status
import com.dratavo.code.api.ViewModelFactory
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.ArrayList

class ResultActivity : BaseActivity() {
    /**
     * True when the intent marks the screen as opened from history; such launches never open the
     * wait-for-analysis loading dialog in onInit.
     */
    private var isLaunchedFromHistory = false
    private lateinit var resultViewModel: ResultViewModel
    /**
     * Stays -1 when the intent has no EXTRA_BATCH_ID, and that value is still passed to fetchData
     * as it is.
     */
    private var batchId: Long = -1;
    /**
     * Starts as whatever SharedData holds when the activity is built, then is replaced by each
     * batch the view model emits; the chart, the pager and the care-needed list all read this
     * field.
     */
    private var analysisBatchData = SharedData.analysisBatchData

    /**
     * Rebuilt from scratch on every call to getXAxisLabelEntries, with one point per computed
     * entry in list order, which sets the order of the chart's spokes.
     */
    val radarEntries = mutableListOf<RadarEntry>()
    val xAxisLabels = mutableListOf<String>()
    /**
     * Holds at most two computed entries that need care, excluding sebum, taken in list order by
     * getXAxisLabelEntries.
     */
    val weakness = mutableListOf<AnalysisEntryTable>()

    /**
     * Supplies the layout id; every findViewById in this class expects its view to be in this
     * layout.
     */
    override fun onGetContentViewResource(): Int {
        return R.layout.result_activity
    }

    // =============================================================================================
    // Init
    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.result)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgHome).visibility = View.VISIBLE

        val intentFilter = IntentFilter()
        intentFilter.addAction("CLOUD_ANALYSIS_SUCCESS")
        intentFilter.addAction("CLOUD_ANALYSIS_FAILED")
        // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app; older releases use the two-argument form. Registration happens
        // on every init, which is why onDestroy can unregister without a check.
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(broadcastReceiver, intentFilter)

        batchId = intent.getLongExtra(EXTRA_BATCH_ID, -1)
        isLaunchedFromHistory = intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_HISTORY, false)
        Timber.d("batchId == $batchId")


        findViewById<NestedScrollView>(R.id.layoutResultNew).visibility = View.VISIBLE

        //viewmodel injection
        resultViewModel = ViewModelProvider(this@ResultActivity,
                ViewModelFactory(RetrofitBuilder.cloudService)).get(ResultViewModel::class.java)

        // With no email on the shared customer the email line is removed from the layout (GONE)
        // rather than shown empty.
        if (SharedData.customer.email.isEmpty()) {
            findViewById<TextView>(R.id.tvEmailResult).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvEmailResult).text = SharedData.customer.email
        }

        resultViewModel = ViewModelProvider(this@ResultActivity).get(ResultViewModel::class.java)

        // fetchData starts the load for this batch. The observer runs on each value the view model
        // publishes while the activity is at least started, so a later emission redraws the whole
        // result.
        resultViewModel.fetchData(batchId)
        resultViewModel.getData().observe(this) {
            SharedData.analysisBatchData = it
            // compute must run before anything reads overallScore, scalpSebum or the computed
            // entry lists, because those lists feed the chart and the pager.
            it.compute()
            findViewById<TextView>(R.id.tvScalpHairScoreValue).text = it.overallScore.toString()
            // The parts are joined without zero padding, so month 3, day 7 at 9:05:03 shows as
            // 3/7/<year> - 9:5:3.
            val date = it.analysisBatch.date.monthValue.toString() + "/" +
                    it.analysisBatch.date.dayOfMonth + "/" +
                    it.analysisBatch.date.year + " - " +
                    it.analysisBatch.date.toLocalTime().hour + ":" +
                    it.analysisBatch.date.toLocalTime().minute + ":" +
                    it.analysisBatch.date.toLocalTime().second
            findViewById<TextView>(R.id.tvDateResult).text = date
            // Set before showAllItemRadar and initViewPagerResult because both read this field,
            // not the observed value.
            analysisBatchData = it
            showAllItemRadar()
            findViewById<TextView>(R.id.tvScalpConditionValue).text = getString(it.scalpSebum.skinHealth.stringId)
            initViewPagerResult()
        }

        // on Click Results
        findViewById<Button>(R.id.btnShareResults).setSafeOnClickListener {
            // The loading dialog goes up on Main. shareResults runs on IO because each Glide
            // submit().get() blocks until a bitmap is loaded. The dialog is then hidden and the
            // chooser opened back on Main. If no image could be loaded, the chooser still opens
            // with an empty list.
            CoroutineScope(Dispatchers.Main).launch {
                showLoadingDialog()
                val uriList = withContext(Dispatchers.IO) {
                    shareResults()
                }
                hideLoadingDialog()

                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
                shareIntent.type = "image/*"
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_results)))
            }
        }

        // This button only shows the coming-soon message.
        findViewById<Button>(R.id.btnHeathTips).setSafeOnClickListener {
            showMessageDialog(getString(R.string.coming_soon))
        }

        // Both conditions must hold: the launch is not from history, and the app is in
        // professional mode with cloud answers still pending.
        if (!isLaunchedFromHistory) {
            // The loading dialog stays up until something hides it. On this screen the
            // broadcast that all the analyses are done, with success or failure, does that.
            if (SharedData.appMode.isProfessional()
                && !CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError()) {
                // Pro must wait for all the analysis to be finished.
                showLoadingDialog()
            }
        }
    }

    // =============================================================================================
    // Get X Axis Labels for the radar chart
    // =============================================================================================
    private fun getXAxisLabelEntries() {
        // All three lists are cleared first so a repeated emission rebuilds them instead of
        // appending to the previous batch's points.
        radarEntries.clear()
        xAxisLabels.clear()
        weakness.clear()
        analysisBatchData.computedAnalysisEntryList.forEach {
            // Radar values are the progress bar value shifted by 48 on the 0..146 axis.
            val valueWithoutHydration = (48 + it.progressBarValue)
            // Worked numbers: a progressBarValue of 0 plots at 48, and 98 plots at the 146
            // ceiling; each point carries the type's string as its label.
            radarEntries.add(RadarEntry(valueWithoutHydration.toFloat(), getString(it.analysisType.stringId)))

            Timber.d("getXAxisLabelEntries - " + getString(it.analysisType.stringId) + " - " + valueWithoutHydration)
            // An entry qualifies when its health needs care and it is not sebum. The size check
            // stops after the first two that qualify, so a third is ignored even if it needs care.
            if (it.skinHealth.isCareNeeded && !it.analysisType.isSebum() && weakness.size < 2) {
                weakness.add(it)
            }

            // Each listed type styles its own result circle. The stroke drawable comes from the
            // health state, and the text is the state name, red when care is needed and black
            // otherwise. Types without a case here still get a radar point but no circle.
            when (it.analysisType) {
                AnalysisType.HAIR_DENSITY -> {
                    findViewById<TextView>(R.id.tvHairDensityResult).background = ContextCompat.getDrawable(this, it.skinHealth.circleStrokeId)
                    findViewById<TextView>(R.id.tvHairDensityResult).text = getString(it.skinHealth.stringId)
                    findViewById<TextView>(R.id.tvHairDensityResult).setTextColor(if (it.skinHealth.isCareNeeded) {
                        ContextCompat.getColor(this, R.color.red)
                    } else {
                        ContextCompat.getColor(this, R.color.BLACK)
                    })

                    // Spaces in the label become line breaks, so a two-word label stacks on two
                    // lines. Running this again changes nothing, because no spaces remain after
                    // the first pass.
                    findViewById<TextView>(R.id.tvHairDensityResultLabel).text = findViewById<TextView>(R.id.tvHairDensityResultLabel).text.toString().replace(" ", "\n")
                }
                AnalysisType.SCALP_SENSITIVITY -> {
                    findViewById<TextView>(R.id.tvScalpSensitivityResult).background = ContextCompat.getDrawable(this, it.skinHealth.circleStrokeId)
                    findViewById<TextView>(R.id.tvScalpSensitivityResult).text = getString(it.skinHealth.stringId)
                    findViewById<TextView>(R.id.tvScalpSensitivityResult).setTextColor(if (it.skinHealth.isCareNeeded) {
                        ContextCompat.getColor(this, R.color.red)
                    } else {
                        ContextCompat.getColor(this, R.color.BLACK)
                    })

                    findViewById<TextView>(R.id.tvScalpSensitivityResultLabel).text = findViewById<TextView>(R.id.tvScalpSensitivityResultLabel).text.toString().replace(" ", "\n")
                }
                AnalysisType.SCALP_IMPURITY -> {
                    findViewById<TextView>(R.id.tvScalpImpurityResult).background = ContextCompat.getDrawable(this, it.skinHealth.circleStrokeId)
                    findViewById<TextView>(R.id.tvScalpImpurityResult).text = getString(it.skinHealth.stringId)
                    findViewById<TextView>(R.id.tvScalpImpurityResult).setTextColor(if (it.skinHealth.isCareNeeded) {
                        ContextCompat.getColor(this, R.color.red)
                    } else {
                        ContextCompat.getColor(this, R.color.BLACK)
                    })

                    findViewById<TextView>(R.id.tvScalpImpurityResultLabel).text = findViewById<TextView>(R.id.tvScalpImpurityResultLabel).text.toString().replace(" ", "\n")
                }
                AnalysisType.SCALP_KERATIN -> {
                    findViewById<TextView>(R.id.tvScalpKeratinResult).background = ContextCompat.getDrawable(this, it.skinHealth.circleStrokeId)
                    findViewById<TextView>(R.id.tvScalpKeratinResult).text = getString(it.skinHealth.stringId)
                    findViewById<TextView>(R.id.tvScalpKeratinResult).setTextColor(if (it.skinHealth.isCareNeeded) {
                        ContextCompat.getColor(this, R.color.red)
                    } else {
                        ContextCompat.getColor(this, R.color.BLACK)
                    })

                    findViewById<TextView>(R.id.tvScalpKeratinResultLabel).text = findViewById<TextView>(R.id.tvScalpKeratinResultLabel).text.toString().replace(" ", "\n")
                }
                AnalysisType.SCALP_HYDRATION -> {
                    findViewById<TextView>(R.id.tvScalpHydrationResult).background = ContextCompat.getDrawable(this, it.skinHealth.circleStrokeId)
                    findViewById<TextView>(R.id.tvScalpHydrationResult).text = getString(it.skinHealth.stringId)
                    findViewById<TextView>(R.id.tvScalpHydrationResult).setTextColor(if (it.skinHealth.isCareNeeded) {
                        ContextCompat.getColor(this, R.color.red)
                    } else {
                        ContextCompat.getColor(this, R.color.BLACK)
                    })

                    findViewById<TextView>(R.id.tvScalpHydrationResultLabel).text = findViewById<TextView>(R.id.tvScalpHydrationResultLabel).text.toString().replace(" ", "\n")
                }
                AnalysisType.SCALP_SEBUM -> {
                    findViewById<TextView>(R.id.tvScalpSebumResult).background = ContextCompat.getDrawable(this, it.skinHealth.circleStrokeId)
                    findViewById<TextView>(R.id.tvScalpSebumResult).text = getString(it.skinHealth.stringId)
                    findViewById<TextView>(R.id.tvScalpSebumResult).setTextColor(if (it.skinHealth.isCareNeeded) {
                        ContextCompat.getColor(this, R.color.red)
                    } else {
                        ContextCompat.getColor(this, R.color.BLACK)
                    })

                    findViewById<TextView>(R.id.tvScalpSebumResultLabel).text = findViewById<TextView>(R.id.tvScalpSebumResultLabel).text.toString().replace(" ", "\n")
                }
                else -> {
                }
            }
        }

        Timber.d("weakness = ${weakness.size}")

        // Each case sets the visibility of all seven views so nothing from an earlier emission
        // survives. Zero shows the no-result text, one fills only the third pair, and two fill the
        // first and second pairs. The cap in the loop keeps the size at two or less when the list
        // is filled here.
        when (weakness.size) {
            0 -> {
                findViewById<TextView>(R.id.tvNoWeakness).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness2Value).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness1Value).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness3Value).visibility = View.INVISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tvScalpWeakness3).text = getString(weakness[0].analysisType.stringId)
                findViewById<TextView>(R.id.tvScalpWeakness3Value).text = getString(weakness[0].skinHealth.stringId)

                findViewById<TextView>(R.id.tvScalpWeakness3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness3Value).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness2Value).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness1Value).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvNoWeakness).visibility = View.INVISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.tvScalpWeakness1).text = getString(weakness[0].analysisType.stringId)
                findViewById<TextView>(R.id.tvScalpWeakness1Value).text = getString(weakness[0].skinHealth.stringId)


                findViewById<TextView>(R.id.tvScalpWeakness2).text = getString(weakness[1].analysisType.stringId)
                findViewById<TextView>(R.id.tvScalpWeakness2Value).text = getString(weakness[1].skinHealth.stringId)

                findViewById<TextView>(R.id.tvScalpWeakness2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness2Value).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness1Value).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvNoWeakness).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness3Value).visibility = View.INVISIBLE
            }
            else -> {
                // Any other size falls back to the same layout as zero.
                findViewById<TextView>(R.id.tvNoWeakness).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness2Value).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness1Value).visibility = View.INVISIBLE

                findViewById<TextView>(R.id.tvScalpWeakness3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvScalpWeakness3Value).visibility = View.INVISIBLE
            }
        }
    }

    // =============================================================================================
    // Show All Item Radar
    // =============================================================================================
    private fun showAllItemRadar() {
        // The entries and care-needed slots must be built first, because the data set below wraps
        // radarEntries directly.
        getXAxisLabelEntries()

        findViewById<RadarChart>(R.id.radarChart).isRotationEnabled = false
        findViewById<RadarChart>(R.id.radarChart).setBackgroundColor(Color.TRANSPARENT)
        findViewById<RadarChart>(R.id.radarChart).description.isEnabled = false

        findViewById<RadarChart>(R.id.radarChart).webLineWidth = 2f
        findViewById<RadarChart>(R.id.radarChart).webColor = Color.LTGRAY
        findViewById<RadarChart>(R.id.radarChart).webLineWidthInner = 2f
        findViewById<RadarChart>(R.id.radarChart).webColorInner = Color.LTGRAY
        findViewById<RadarChart>(R.id.radarChart).webAlpha = 100

        // A fixed 0 to 146 range keeps the scale the same for every batch instead of fitting it to
        // the data. With four forced labels, the web rings fall at about 0, 48.7, 97.3 and 146.
        findViewById<RadarChart>(R.id.radarChart).yAxis.axisMinimum = 0f

        findViewById<RadarChart>(R.id.radarChart).yAxis.axisMaximum = 146f

        findViewById<RadarChart>(R.id.radarChart).yAxis.setLabelCount(4, true)
        findViewById<RadarChart>(R.id.radarChart).yAxis.setDrawLabels(false)

        // The label is empty because the legend is disabled below.
        val radarDataSet = RadarDataSet(radarEntries, "")
        radarDataSet.color = ContextCompat.getColor(this, R.color.radarChartBG)
        radarDataSet.fillDrawable = ContextCompat.getDrawable(this, R.drawable.chart_gradiant)
        radarDataSet.setDrawFilled(true)
        radarDataSet.fillAlpha = 180
        radarDataSet.lineWidth = 1f
        radarDataSet.isDrawHighlightCircleEnabled = true
        radarDataSet.setDrawHighlightIndicators(false)

        val radarData = RadarData(radarDataSet)
        findViewById<RadarChart>(R.id.radarChart).data = radarData

        radarDataSet.valueTextColor = Color.BLACK
        // A zero text size keeps the per-point values from being drawn on the chart.
        radarDataSet.valueTextSize = 0f

        findViewById<RadarChart>(R.id.radarChart).xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
        findViewById<RadarChart>(R.id.radarChart).xAxis.textSize = 1f

        // Both axes animate over 1400 ms with ease-in-out, and the animation replays each time a
        // new batch is drawn.
        findViewById<RadarChart>(R.id.radarChart).animateXY(
                1400, 1400,
                Easing.EaseInOutQuad)

        findViewById<RadarChart>(R.id.radarChart).legend.isEnabled = false
        // invalidate forces a redraw with the new data and settings.
        findViewById<RadarChart>(R.id.radarChart).invalidate()
    }

    // =============================================================================================
    // Init the View Pager to show all the thumbnail images.
    // =============================================================================================
    private fun initViewPagerResult() {
        // The pager gets computedNoHydrationAnalysisEntryList, a different list from the one
        // behind the chart, and a new adapter is made on every emission.
        val viewPagerAdapter = ImagePagerAdapter(this, analysisBatchData.computedNoHydrationAnalysisEntryList)
        findViewById<ViewPager>(R.id.viewPager).adapter = viewPagerAdapter

        // Links the tabs to the pager so there is one tab per adapter page, and the selected tab
        // follows swipes.
        findViewById<TabLayout>(R.id.tabLayoutPager).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // ViewPager keeps the index within its pages, so tapping next on the last page or previous
        // on the first leaves the page as it is.
        findViewById<ImageView>(R.id.ivNextImage).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).currentItem = findViewById<ViewPager>(R.id.viewPager).currentItem + 1
        }

        findViewById<ImageView>(R.id.ivPrevImage).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).currentItem = findViewById<ViewPager>(R.id.viewPager).currentItem - 1
        }
    }


    companion object {
        /**
         * Intent extra keys for a Long batch id (missing gives -1) and a Boolean history flag
         * (missing gives false).
         */
        const val EXTRA_BATCH_ID = "EXTRA_BATCH_ID"
        const val EXTRA_LAUNCHED_FROM_HISTORY = "EXTRA_LAUNCHED_FROM_HISTORY"
    }

    // =============================================================================================
    // Broadcast Receiver
    // =============================================================================================
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The property is initialised when the activity is constructed, before onInit registers
        // it. A null intent yields an empty action, which matches neither case. Both cases only
        // hide the loading dialog and do nothing else with the result.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: ""
            Timber.d("action=$action")

            when (action) {
                "CLOUD_ANALYSIS_SUCCESS" -> {
                    Timber.d("CLOUD_ANALYSIS_SUCCESS  = CLOUD_ANALYSIS_SUCCESS")
                    hideLoadingDialog()
                }
                "CLOUD_ANALYSIS_FAILED" -> {
                    Timber.d("action=$action")
                    hideLoadingDialog()
                }
            }
        }
    }

    /**
     * Unregisters before super.onDestroy, pairing with the unconditional registration in onInit so
     * each instance registers and unregisters once.
     */
    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Must run off the main thread because Glide's get() blocks. It reads the view model's current
     * value, so it returns an empty list before the first emission. For each entry in
     * computedNoHydrationAnalysisEntryList, it loads every analysis entry of that type that has an
     * analyzed image path and turns each bitmap into a URI through Util.getImageUri.
     */
    fun shareResults(): ArrayList<Uri> {
        Timber.d(" ")
        val uriList = arrayListOf<Uri>()

        resultViewModel.getData().value?.let { val analysisBatchData = it
            analysisBatchData.computedNoHydrationAnalysisEntryList.let { computedAnalysisList ->
                computedAnalysisList.forEach {
                    Timber.d("analysisType=${it.analysisType}")
                    // Several entries may share a type, so all of them contribute images, not only
                    // the computed one.
                    val analysisEntryList = analysisBatchData.getAnalysisEntryList(it.analysisType)
                    analysisEntryList.filter { it.analyzedImagePath.isNotEmpty() }.forEach { analysisEntry ->
                        val imagePath = Constants.getImageUrl(analysisEntry.analyzedImagePath)
                        Timber.d("imagePath=$imagePath")

                        try {
                            // SIZE_ORIGINAL loads the image at its stored resolution instead of a
                            // resized copy. A load or save that throws is logged and skipped, so
                            // the other images are still shared.
                            val bitmap = Glide.with(this).asBitmap().load(imagePath).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                            val uri = Util.getImageUri(this, bitmap)
                            Timber.d("imageUri=$uri")
                            uriList.add(uri)
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
            }
        }

        return uriList
    }

    /**
     * Observes the LiveData returned by generateQRCode. LOADING shows the loading dialog, SUCCESS
     * hides it and opens the QR image when the response body has a URL, and ERROR shows the
     * message and hides the dialog.
     */
    private fun requestGenerateQrCode(webResultUrl: String) {
        Timber.d(" ")

        resultViewModel.generateQRCode(webResultUrl).observe(this, Observer { resource ->
            resource?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // A missing body or URL only skips the image dialog; the loading dialog is
                        // still hidden.
                        val qrCodeUrl = resource.data?.body()?.qrCodeUrl
                        qrCodeUrl?.let {
                            viewImage(it)
                        }
                        Timber.d("qrCodeUrl=$qrCodeUrl")
                        hideLoadingDialog()
                    }
                    Status.ERROR -> {
                        showErrorDialog(resource.message!!)
                        hideLoadingDialog()
                    }
                    Status.LOADING -> {
                        showLoadingDialog()
                    }
                }
            }
        })
    }

    /**
     * Builds a full-screen overlay dialog over a translucent gray background. It closes on a tap
     * outside, on back, or on the close button.
     */
    private fun viewImage(imagePath: String) {
        val dialogConstraintLayout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_qr_code, null) as ConstraintLayout
        val dialog = Dialog(this, android.R.style.ThemeOverlay)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.color.gray_opacity)
        dialog.setContentView(dialogConstraintLayout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        dialog.show()

        // Glide loads the URL into the dialog's image view, and the request is tied to this
        // activity's lifecycle.
        Glide.with(this).load(imagePath).into(dialog.findViewById<ImageView>(R.id.imgPhoto))

        dialog.findViewById<View>(R.id.btnClose).setSafeOnClickListener { dialog.dismiss() }
    }
}
