/*
 * showSettings opens DebugActivity directly. showLaunchers lists every class in launchers by its
 * simple name in a dialog and starts the one tapped.
 */
package com.dratavo.code.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.dratavo.code.device.DeviceConnectionActivity
import com.dratavo.code.device.QrScannerActivity
import com.dratavo.code.settings.DebugActivity
import com.dratavo.code.settings.LanguageActivity

/**
 * Debug-only shortcuts to the screens no other screen starts.
 */
object DebugMenu {

    /**
     * The dialog's tapped index points into this list, so its order is the menu order.
     */
    private val launchers = listOf(
        DebugActivity::class.java,
        LanguageActivity::class.java,
        QrScannerActivity::class.java,
        DeviceConnectionActivity::class.java
    )

    fun showSettings(activity: Activity) {
        activity.startActivity(Intent(activity, DebugActivity::class.java))
    }

    fun showLaunchers(activity: Activity) {
        AlertDialog.Builder(activity)
            .setItems(launchers.map { it.simpleName }.toTypedArray()) { _, which ->
                activity.startActivity(Intent(activity, launchers[which]))
            }
            .show()
    }
}
