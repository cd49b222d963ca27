/*
 * Binds each AnalysisBatchData to a history row showing its id, date, time and overall score, with
 * rows striped by position. Row taps go to the OnItemClickListener that the activity sets. The
 * delete button highlights the row and shows a confirmation dialog. Proceed deletes the batch by
 * id through the DAO, while cancel restores the row's stripe colour.
 */
package com.dratavo.code.analysishistory

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.dialog.MessageDialog

class HistoryRecyclerAdapter(private val context: Context, analysisBatchData: List<AnalysisBatchData>) :
    RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder>() {
    private lateinit var onItemClickListener: OnItemClickListener
    var analysisBatchDataList: List<AnalysisBatchData> = analysisBatchData

    class ViewHolder(context: Context, v: View) : RecyclerView.ViewHolder(v) {
        val parentItem: ConstraintLayout = v.findViewById(R.id.constraint_analysis_history)
        val batchId: TextView = v.findViewById(R.id.txt_analysis_history_id)
        val batchDate: TextView = v.findViewById(R.id.txt_analysis_history_date)
        val batchTime: TextView = v.findViewById(R.id.txt_analysis_history_time)
        val batchScore: TextView = v.findViewById(R.id.txt_analysis_history_skin_health)
        val deleteButton: AppCompatButton = v.findViewById(R.id.btnAnalysisHistoryDelete)

        init {
            v.setOnClickListener { }
        }
    }

    override fun getItemCount(): Int {
        return analysisBatchDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.analysis_history_item1, parent, false)
        return ViewHolder(context, v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.batchId.text = analysisBatchDataList[position].analysisBatch.id.toString()
        holder.batchDate.text = analysisBatchDataList[position].analysisBatch.date.toLocalDate().toString()
        // withNano(0) drops fractions of a second, so 14:05:09.123 shows as 14:05:09.
        // LocalTime.toString also omits zero seconds, so 14:05:00.5 shows as 14:05.
        holder.batchTime.text = analysisBatchDataList[position].analysisBatch.date.toLocalTime()?.withNano(0).toString()

        // compute() is called on every bind, before overallScore is read, so the score shown is
        // the value after that call.
        analysisBatchDataList[position].compute()
        holder.batchScore.text = analysisBatchDataList[position].overallScore.toString()

        // Even positions (0, 2, …) get one background and odd positions another. The cancel
        // listener below repeats this test to restore the colour.
        if(position % 2 ==0){
            holder.parentItem.setBackgroundColor(Color.parseColor("#f7f7f7"))
        } else {
            holder.parentItem.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        holder.itemView.setOnClickListener {
            // position is the value captured when the row was bound, not looked up at the time of
            // the tap.
            onItemClickListener.onItemClick(position)
        }

        holder.deleteButton.setOnClickListener {
            holder.parentItem.setBackgroundColor(Color.parseColor("#afdecb"))
            val messageDelete = context.getString(R.string.delete)
            val textProceed = context.getString(R.string.proceed)
            val onClickListenerProceed = View.OnClickListener {
                // Only the database row is deleted here; the adapter's list is left unchanged, and
                // notifyItemChanged rebinds that position from the same list.
                analysisBatchDataList[position].analysisBatch.id?.let { it ->
                    AppDatabase.getInstance()?.analysisBatchDao()?.delete(it)
                }
                notifyItemChanged(position)
            }
            val textCancel = context.getString(R.string.cancel)
            val onClickListenerCancel = View.OnClickListener {
                if(position % 2 ==0){
                    holder.parentItem.setBackgroundColor(Color.parseColor("#f7f7f7"))
                } else {
                    holder.parentItem.setBackgroundColor(Color.parseColor("#ffffff"))
                }
            }

            val dialog = MessageDialog(context, messageDelete, "", "", textProceed, textCancel,
                "", onClickListenerProceed, onClickListenerCancel)
            dialog.show()
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Returning the position makes every row its own view type, so a holder created for one
     * position is never reused for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
