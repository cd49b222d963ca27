/*
 * Base for full-screen untitled dialogs: a subclass supplies a layout id, and onCreate inflates it
 * over a tinted window that neither outside taps nor the back key can dismiss.
 */
package com.dratavo.code.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import com.dratavo.code.R

abstract class BaseDialog(context: Context) : Dialog(context) {

    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView adds content, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.white_opacity)))
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
