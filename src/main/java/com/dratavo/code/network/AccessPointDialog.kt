/*
 * Shows a dialog for entering an access point SSID and password, prefilled from SharedPref. On
 * save, both fields must be non-empty; the trimmed values are written to SharedPref and the dialog
 * is dismissed before the caller's listener runs, so that listener can read the stored values.
 * Closing through the icon dismisses without saving.
 */
package com.dratavo.code.network

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.dratavo.code.R
import com.dratavo.code.dialog.BaseDialog
import com.dratavo.code.utils.SharedPref
import kotlinx.android.synthetic.main.access_point_dialog.*
import timber.log.Timber

/**
 * On listen button save: save SSID and Password of AP to SharedPref
 */
class AccessPointDialog(
    context: Context,
    private val saveButtonOnClickListener: View.OnClickListener
) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.access_point_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("")
        super.onCreate(savedInstanceState)
        setupLayout()
    }

    private fun setupLayout() {
        setSsidAndPassword()
        btnSave.setOnClickListener { v ->
            if (txtSsid.text.isNotEmpty() && txtPassword.text.isNotEmpty()) {
                SharedPref.routerWifiSsid = txtSsid.text.toString().trim()
                SharedPref.routerWifiPassword = txtPassword.text.toString().trim()
                dismiss()

                saveButtonOnClickListener.onClick(v)
            } else {
                Toast.makeText(context, R.string.fields_cant_be_empty_msg, Toast.LENGTH_LONG).show()
            }
        }

        ivCloseAccessPoint.setOnClickListener {
            dismiss()
        }
    }

    private fun setSsidAndPassword() {
        var ssid = ""
        var password = ""
        // Both fields stay blank unless a last SSID was recorded; for example, last "HomeNet" with
        // saved SSID "HomeNet" fills in the saved password, while any other saved SSID leaves the
        // password blank.
        if (SharedPref.lastRouterWifiSsid.isNotEmpty()) {
            ssid = SharedPref.lastRouterWifiSsid
            password =
                if (SharedPref.lastRouterWifiSsid == SharedPref.routerWifiSsid) SharedPref.routerWifiPassword else ""
        }

        txtSsid.setText(ssid)
        txtPassword.setText(password)
    }
}
