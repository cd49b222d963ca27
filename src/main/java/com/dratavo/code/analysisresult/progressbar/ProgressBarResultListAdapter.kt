/*
 * Binds a list of analysis entries to list rows, each showing a title, a score description and a
 * progress bar. setData replaces the list and tells the list view to redraw. getView either
 * inflates a new row, or reuses a recycled one through the ViewHolder kept in the row's tag. The
 * scale labels are written only when a row is inflated, so getItemViewType must sort rows into the
 * same three kinds that getView tests.
 */
package com.dratavo.code.analysisresult.progressbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dratavo.code.R
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.SkinHealthForSebum

import timber.log.Timber

class ProgressBarResultListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private var computedAnalysisEntryList: List<AnalysisEntryTable> = listOf()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Keeps the given list as it is. notifyDataSetChanged makes the list view ask again for the
     * count and the rows.
     */
    fun setData(computedAnalysisEntryList: List<AnalysisEntryTable>) {
        this.computedAnalysisEntryList = computedAnalysisEntryList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return computedAnalysisEntryList.size
    }

    override fun getItem(position: Int): Any {
        return computedAnalysisEntryList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it does not follow an entry across setData calls.
        return position.toLong()
    }

    // The scale labels are set when a row is inflated, so a row is reused only for the same kind:
    // sebum, hydration or any other type.
    override fun getViewTypeCount(): Int {
        return 3
    }

    /**
     * Must return a value from 0 to getViewTypeCount minus 1. For example, a sebum entry gives 0
     * and a hydration entry gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        val analysisType = computedAnalysisEntryList[position].analysisType
        return if (analysisType.isSebum()) 0 else if (analysisType.isHydration()) 1 else 2
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val computedAnalysisEntry = computedAnalysisEntryList[position]
        val analysisType: AnalysisType = computedAnalysisEntry.analysisType

        val view: View
        val holder: ViewHolder


        if (convertView == null) {

            view = layoutInflater.inflate(R.layout.progressbar_result_item, null)

            holder = ViewHolder()
            holder.layout = view.findViewById(R.id.layoutListItem)
            holder.txtScoreDesc= view.findViewById(R.id.txtScoreDesc)
            holder.txtTitle = view.findViewById(R.id.txtTitle)
            holder.txtVeryPoor = view.findViewById(R.id.txtVeryPoor)
            holder.txtPoor = view.findViewById(R.id.txtPoor)
            holder.txtModerate = view.findViewById(R.id.txtModerate)
            holder.txtGood = view.findViewById(R.id.txtGood)
            holder.txtExcellent = view.findViewById(R.id.txtExcellent)
            holder.progressBar = view.findViewById(R.id.progressBar)

            // Sebum fills only the poor, moderate and good labels, so the other two keep their
            // layout text. Types that are neither sebum nor hydration keep every layout label.
            if (analysisType.isSebum()) {
                holder.txtPoor?.text = getString(SkinHealthForSebum.DRY.stringId)
                holder.txtModerate?.text = getString(SkinHealthForSebum.MODERATE.stringId)
                holder.txtGood?.text = getString(SkinHealthForSebum.OILY.stringId)
            } else if (analysisType.isHydration()) {
                holder.txtVeryPoor?.text = getString(R.string.very_dehydrated)
                holder.txtPoor?.text = getString(R.string.dehydrated)
                holder.txtModerate?.text = getString(R.string.moderate)
                holder.txtGood?.text = getString(R.string.hydrated)
                holder.txtExcellent?.text = getString(R.string.very_hydrated)
            }

            // Storing the holder lets a recycled row skip the findViewById lookups.
            view.tag = holder
        } else {
            view = convertView
            // The cast holds because every recycled row passed back here was inflated above with
            // its tag set.
            holder = convertView.tag as ViewHolder
        }

        context.resources.getColor(computedAnalysisEntry.skinHealth.colorId)

        // Title, description and progress are set on every call, because a recycled row still
        // shows its previous entry's values.
        val progressBarValue = computedAnalysisEntry.progressBarValue
        holder.txtTitle?.text = getString(analysisType.stringId)
        holder.txtScoreDesc?.text = getString(computedAnalysisEntry.skinHealth.stringId)
        holder.progressBar?.progress = progressBarValue

        Timber.d("analysisType=$analysisType, adjustedScore=${computedAnalysisEntry.adjustedScore}, progressBarValue=$progressBarValue")

        return view
    }

    /**
     * Resolves a string resource id through the adapter's context.
     */
    private fun getString(stringId: Int): String {
        return context.resources.getString(stringId)
    }

    /**
     * The fields are nullable because findViewById can return null. The safe calls in getView then
     * skip any view the layout lacks.
     */
    class ViewHolder {
        var layout: ConstraintLayout? = null
        var txtTitle: TextView? = null
        var txtScoreDesc: TextView? = null
        var txtVeryPoor: TextView? = null
        var txtPoor: TextView? = null
        var txtModerate: TextView? = null
        var txtGood: TextView? = null
        var txtExcellent: TextView? = null
        var progressBar: ProgressBar? = null
    }
}
