/*
 * Bottom-sheet message box with a title, a message and up to three buttons. onCreate runs on first
 * show: it fills an empty title and first-button text from string resources, hides the second and
 * third buttons when their text is empty, and makes each button dismiss the sheet and then call
 * its optional listener.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R

class BottomMessageDialog (
    context: Context,
    private val message: String,
    private var title: String = "",
    private var firstButtonText: String = "",
    private val secondButtonText: String = "",
    private val thirdButtonText: String = "",
    private val firstButtonOnClickListener: View.OnClickListener? = null,
    private val secondButtonOnClickListener: View.OnClickListener? = null,
    private val thirdButtonOnClickListener: View.OnClickListener? = null)
    : BottomBaseDialog(context) {

    override fun getLayoutId() = R.layout.bottom_message_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults are applied here rather than in the constructor because they need the context's
        // resources; a title of "" shows the notice string.
        if (title.isEmpty()) {
            title = context.resources.getString(R.string.notice)
        }

        if (firstButtonText.isEmpty()) {
            firstButtonText = context.resources.getString(R.string.ok)
        }

        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<TextView>(R.id.txtMessage).text = message
        findViewById<Button>(R.id.btnFirst).text = firstButtonText
        findViewById<Button>(R.id.btnSecond).text = secondButtonText
        findViewById<Button>(R.id.btnThird).text = thirdButtonText

        // GONE removes the button and its space, so a dialog built with only a message shows a
        // single OK button.
        if(secondButtonText.isEmpty()){
            findViewById<Button>(R.id.btnSecond).visibility = View.GONE
        }
        if(thirdButtonText.isEmpty()){
            findViewById<Button>(R.id.btnThird).visibility = View.GONE
        }

        // The sheet closes before the listener runs, and the listener receives the clicked button;
        // with a null listener the button only closes the sheet.
        findViewById<Button>(R.id.btnFirst).setOnClickListener { view ->
            dismiss()
            firstButtonOnClickListener?.onClick(view)
        }
        findViewById<Button>(R.id.btnSecond).setOnClickListener { view ->
            dismiss()
            secondButtonOnClickListener?.onClick(view)
        }
        findViewById<Button>(R.id.btnThird).setOnClickListener { view ->
            dismiss()
            thirdButtonOnClickListener?.onClick(view)
        }
    }
}
