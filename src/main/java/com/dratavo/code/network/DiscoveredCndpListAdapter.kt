/*
 * setDataSetList swaps in a new list and notifies the ListView, which then asks for rows again.
 * getView reuses a recycled row when it is given one and otherwise inflates
 * discovered_device_item.
 */
package com.dratavo.code.network

import android.content.Context
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dratavo.code.R

/**
 * One row per scanned camera, showing its SSID. Row positions are list indexes.
 */
class DiscoveredCndpListAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Empty until setDataSetList; the list passed in is kept as it is, without a copy.
     */
    private var dataSetList: List<ScanResult> = listOf()

    fun setDataSetList(list: List<ScanResult>) {
        dataSetList = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = dataSetList.size

    override fun getItem(position: Int): ScanResult = dataSetList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A reused row still shows its old SSID until the next line overwrites it.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.discovered_device_item, parent, false)
        (view as TextView).text = getItem(position).SSID
        // The cast before this line needs the root of discovered_device_item to be a TextView.
        return view
    }
}
