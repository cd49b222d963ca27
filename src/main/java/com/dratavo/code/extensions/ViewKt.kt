/*
 * Wraps a click lambda in SafeClickListener before attaching it to the view.
 */
package com.dratavo.code.extensions

import android.view.View

import com.dratavo.code.customui.SafeClickListener

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    setOnClickListener(SafeClickListener {
        onSafeClick(it)
    })
}
