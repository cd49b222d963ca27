/*
 * setUpdatedData swaps the list and rebinds every row. Each bind sets a new click listener that
 * looks up the row's position at tap time, so taps stay correct after rows move. Without an
 * OnItemClickListener, taps do nothing.
 */
package com.dratavo.code.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.utils.DateTimeUtil
import com.dratavo.sdk.login.network.model.NotificationResponse

/**
 * One row per notification: its title and local date. A tap reports the row's position in
 * notificationList.
 */
class NotificationRecyclerAdapter(
    private val context: Context,
    var notificationList: List<NotificationResponse>
) : RecyclerView.Adapter<NotificationRecyclerAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Null until setOnItemClickListener; a tap then has no effect.
     */
    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtNotificationTitle)
        val txtDate: TextView = view.findViewById(R.id.txtNotificationDate)
    }

    fun setUpdatedData(list: List<NotificationResponse>) {
        notificationList = list
        // Redraws every row, because the change itself is not described.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = notificationList[position]
        holder.txtTitle.text = notification.title
        // Example: "2021-05-12T03:45:10.000Z" on a UTC+9 device shows "05-12-2021 12:45"; a value
        // that does not parse is shown as it is.
        holder.txtDate.text = DateTimeUtil.reformatTimeStampToLocal(notification.created_at, "MM-dd-yyyy HH:mm")
        // adapterPosition is read when the tap happens, and it can be -1 while the row is being
        // removed.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = notificationList.size
}
