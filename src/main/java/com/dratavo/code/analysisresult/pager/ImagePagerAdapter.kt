/*
 * Builds one ViewPager page per analysis entry, showing the entry's analysis type, spot images and
 * a health label. Each page fetches every entry of the same type from the shared batch data and
 * fills spot images by index: two for hair density, scalp impurity and scalp sebum, four for other
 * types. The third and fourth spots go on a female or male scalp layout, chosen from the shared
 * customer's gender. Images go through one lazily built Picasso instance when
 * Constants.hasServerUrl accepts the path, otherwise through Glide. Tapping an expand icon opens a
 * full-screen dialog with that image.
 */
package com.dratavo.code.analysisresult.pager

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.Constants
import com.dratavo.code.models.GenderType
import com.dratavo.code.utils.SharedData
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient

import timber.log.Timber

class ImagePagerAdapter(val context: Context, private val analysisEntryList: List<AnalysisEntryTable>) : PagerAdapter() {

    /**
     * Read once when the adapter is built, so every page uses the batch object SharedData held at
     * that moment.
     */
    private val analysisBatchData = SharedData.analysisBatchData

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(context).inflate(R.layout.image_pager_item, null)
        val txtAnalysisType = view.findViewById<TextView>(R.id.txtAnalysisType)
        val txtCondition = view.findViewById<TextView>(R.id.txtCondition)
        val imgAnalyzedSpot1 = view.findViewById<ImageView>(R.id.imgAnalyzedSpot1)
        val imgAnalyzedSpot2 = view.findViewById<ImageView>(R.id.imgAnalyzedSpot2)
        val imgAnalyzedSpot3 = view.findViewById<ImageView>(R.id.imgAnalyzedSpot3)
        val imgAnalyzedSpot3Girl = view.findViewById<ImageView>(R.id.imgAnalyzedSpot3Girl)
        val imgAnalyzedSpot4 = view.findViewById<ImageView>(R.id.imgAnalyzedSpot4)
        val imgAnalyzedSpot4Girl = view.findViewById<ImageView>(R.id.imgAnalyzedSpot4Girl)
        val imgAExpandSpot1 = view.findViewById<ImageView>(R.id.imgAExpandSpot1)
        val imgAExpandSpot2 = view.findViewById<ImageView>(R.id.imgAExpandSpot2)
        val imgAExpandSpot3 = view.findViewById<ImageView>(R.id.imgAExpandSpot3)
        val imgAExpandSpot4 = view.findViewById<ImageView>(R.id.imgAExpandSpot4)
        val imgAExpandSpot3Girl = view.findViewById<ImageView>(R.id.imgAExpandSpot3Girl)
        val imgAExpandSpot4Girl = view.findViewById<ImageView>(R.id.imgAExpandSpot4Girl)
        val ivHairGender: ImageView = view.findViewById(R.id.iv_hair_gender)
        val layoutAnalyzedSpot3 = view.findViewById<FrameLayout>(R.id.layoutAnalyzedSpot3)
        val layoutAnalyzedSpot4 = view.findViewById<FrameLayout>(R.id.layoutAnalyzedSpot4)
        val layoutAnalyzedSpot3Girl = view.findViewById<FrameLayout>(R.id.layoutAnalyzedSpot3Girl)
        val layoutAnalyzedSpot4Girl = view.findViewById<FrameLayout>(R.id.layoutAnalyzedSpot4Girl)

        val analysisEntry = analysisEntryList[position]
        val analysisType = analysisEntry.analysisType
        // Spot images come from this whole type group, not from the entry at this position, and
        // are taken by index.
        val entriesOfType = analysisBatchData.getAnalysisEntryList(analysisType)

        txtAnalysisType.text = context.getString(analysisType.stringId)

        val genderType = SharedData.customer.genderType

        ivHairGender.setImageResource(if (genderType == GenderType.FEMALE) R.drawable.girl_hair else R.drawable.boy_hair)

        // These three types need at least two entries of the type and the other types need at
        // least four; fewer makes the indexing below throw IndexOutOfBoundsException.
        if (listOf(AnalysisType.HAIR_DENSITY, AnalysisType.SCALP_IMPURITY, AnalysisType.SCALP_SEBUM).contains(analysisType)) {
            val analyzedPath1 = entriesOfType[0].analyzedImagePath
            val analyzedPath2 = entriesOfType[1].analyzedImagePath
            displayImage(imgAnalyzedSpot1, analyzedPath1)
            displayImage(imgAnalyzedSpot2, analyzedPath2)

            // Hide spot 3 and 4
            layoutAnalyzedSpot3.visibility = View.INVISIBLE
            // INVISIBLE keeps the space of the hidden spots in the layout, unlike the GONE used in
            // the four-spot branch.
            layoutAnalyzedSpot4.visibility = View.INVISIBLE
            layoutAnalyzedSpot3Girl.visibility = View.INVISIBLE
            layoutAnalyzedSpot4Girl.visibility = View.INVISIBLE

            imgAExpandSpot1.setOnClickListener { viewImage(analyzedPath1) }
            imgAExpandSpot2.setOnClickListener { viewImage(analyzedPath2) }
        } else {
            val analyzedPath1 = entriesOfType[0].analyzedImagePath
            val analyzedPath2 = entriesOfType[1].analyzedImagePath
            val analyzedPath3 = entriesOfType[2].analyzedImagePath
            val analyzedPath4 = entriesOfType[3].analyzedImagePath
            displayImage(imgAnalyzedSpot1, analyzedPath1)
            displayImage(imgAnalyzedSpot2, analyzedPath2)

            if (genderType == GenderType.FEMALE) {
                // Hide boy image
                layoutAnalyzedSpot3.visibility = View.GONE
                layoutAnalyzedSpot4.visibility = View.GONE

                // Load spots 3 and 4 on girl scalp image
                displayImage(imgAnalyzedSpot3Girl, analyzedPath3)
                displayImage(imgAnalyzedSpot4Girl, analyzedPath4)
                layoutAnalyzedSpot3Girl.visibility = View.VISIBLE
                layoutAnalyzedSpot4Girl.visibility = View.VISIBLE
            } else {
                // Show boy image
                layoutAnalyzedSpot3.visibility = View.VISIBLE
                layoutAnalyzedSpot4.visibility = View.VISIBLE

                // Load spots 3 and 4 on boy scalp image
                displayImage(imgAnalyzedSpot3, analyzedPath3)
                displayImage(imgAnalyzedSpot4, analyzedPath4)

                // Hide girl image
                layoutAnalyzedSpot3Girl.visibility = View.GONE
                layoutAnalyzedSpot4Girl.visibility = View.GONE
            }

            // Listeners go on both the male and female expand icons whatever the gender; only
            // icons in the visible layouts can be tapped.
            imgAExpandSpot1.setOnClickListener { viewImage(analyzedPath1) }
            imgAExpandSpot2.setOnClickListener { viewImage(analyzedPath2) }
            imgAExpandSpot3.setOnClickListener { viewImage(analyzedPath3) }
            imgAExpandSpot4.setOnClickListener { viewImage(analyzedPath4) }
            imgAExpandSpot4Girl.setOnClickListener { viewImage(analyzedPath4) }
            imgAExpandSpot3Girl.setOnClickListener { viewImage(analyzedPath3) }
        }

        val skinHealth = analysisEntry.skinHealth
        // Each health value supplies a stroke drawable, a string and a colour, so a new value
        // needs all three resources.
        txtCondition.background = ContextCompat.getDrawable(context, skinHealth.circleStrokeId)
        txtCondition.text = context.resources.getString(skinHealth.stringId)
        txtCondition.setTextColor(ContextCompat.getColor(context, skinHealth.colorId))

        // The pager only shows views added to its container, and the returned view is also the
        // page key that isViewFromObject compares.
        container.addView(view)
        return view
    }

    companion object {
        /**
         * One client and one Picasso, with their threads, for every image of every pager; the
         * client checks the server certificates as the platform does.
         */
        val customPicasso: Picasso by lazy {
            val okClient = OkHttpClient.Builder().build()
            val picasso = Picasso.Builder(DratavoApplication.appContext()).downloader(OkHttp3Downloader(okClient)).build()
            // Logging is on for the shared instance, so every Picasso load in the app is logged.
            picasso.setLoggingEnabled(true)
            picasso
        }
    }

    private fun displayImage(imgView: ImageView, imagePath: String) {
        // The path decides the loader: Picasso gets the URL built by Constants.getImageUrl, and
        // Glide gets the raw path.
        if (Constants.hasServerUrl(imagePath)) {
            val imgUrl = Constants.getImageUrl(imagePath)
            // Only errors thrown while the request is set up land here and are logged; Picasso
            // downloads run asynchronously, so download failures never reach this catch.
            try {
                with(customPicasso.load(imgUrl)) {
                    this.into(imgView)
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else {
            // Glide ties the request to this adapter's context, and this branch has no try.
            with(Glide.with(context).load(imagePath)) {
                this.into(imgView)
            }
        }
    }

    private fun viewImage(imagePath: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_photo_viewer, null)

        // The overlay theme lets the dialog cover the screen, and the translucent background set
        // below keeps the page faintly visible behind it.
        val dialog = Dialog(context, android.R.style.ThemeOverlay)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.color.gray_opacity)
        dialog.setContentView(view)
        // Closing is possible by touching outside, by the back key or through the close button
        // wired below.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()

        //Loading Image
        Glide.with(context).load(Constants.getImageUrl(imagePath)).into(dialog.findViewById<ImageView>(R.id.imgPhoto))
        dialog.findViewById<View>(R.id.btnClose).setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The object is the view returned by instantiateItem, so removing it undoes the earlier
        // addView.
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        // One page per list entry; if two entries share a type, both pages show the same group of
        // spot images.
        return analysisEntryList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity check that works because instantiateItem returns the page view itself as the
        // key.
        return obj === view
    }
}
