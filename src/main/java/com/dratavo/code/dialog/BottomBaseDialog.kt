/*
 * Bottom-sheet counterpart of BaseDialog: a subclass supplies the layout id, and onCreate shows it
 * untitled on a transparent window under the dialog theme. Outside taps and back presses are
 * ignored, so the sheet stays up until code calls dismiss.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.dratavo.code.R
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class BottomBaseDialog(context: Context) : BottomSheetDialog(context, R.style.AppTheme_Dialog_MyDialogTheme) {

    protected abstract fun getLayoutId(): Int

    // AppCompatDialog marks the result nullable; the layout holds every id asked for.
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
