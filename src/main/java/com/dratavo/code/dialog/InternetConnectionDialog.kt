package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.dratavo.code.R

/**
 * Lets the user pick mobile data or router Wi-Fi for the internet. Each button closes the dialog
 * and then runs its listener.
 */
class InternetConnectionDialog(
    context: Context,
    private val allowMobileDataListener: () -> Unit,
    private val allowRouterWifiListener: () -> Unit,
    private val cancelListener: () -> Unit
) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.internet_connection_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setButton(R.id.btnMobileData, allowMobileDataListener)
        setButton(R.id.btnRouterWifi, allowRouterWifiListener)
        setButton(R.id.btnCancel, cancelListener)
    }

    private fun setButton(id: Int, listener: () -> Unit) {
        findViewById<Button>(id).setOnClickListener {
            dismiss()
            listener()
        }
    }
}
