package com.dratavo.code.customui

import android.os.SystemClock
import android.view.View

/**
 * Ignores a click that comes less than interval ms after the last one it passed on.
 */
class SafeClickListener(
    private val interval: Int = 1000,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < interval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
