/*
 * Shows a dialog with an image, a title, an optional subtitle and one button, filling empty
 * strings from string resources before showing them. onCreate calls super first, then looks up
 * each view by id and fills it from the constructor values. Both the button and the close icon
 * dismiss the dialog, and only the button also runs the caller's listener.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.dratavo.code.R

class MessageImageDialog(
    context: Context,
    private var title: String = "",
    private val subTitle: String = "",
    private var firstButtonText: String = "",
    private var imgResource: Int = 0,
    private val firstButtonOnClickListener: View.OnClickListener? = null,
) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.message_img_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.imgDialog)!!.setImageResource(imgResource)
        // An empty title is replaced by the notice string; title is a var so the replacement is
        // what gets shown below.
        if (title.isEmpty()) {
            title = context.resources.getString(R.string.notice)
        }

        if (subTitle.isEmpty()) {
            // An empty subtitle hides its view with GONE, so it takes no layout space, though its
            // text is still set below.
            findViewById<TextView>(R.id.txtSubTitleDialog)!!.visibility = View.GONE
        }

        if (firstButtonText.isEmpty()) {
            firstButtonText = context.resources.getString(R.string.ok)
        }

        findViewById<TextView>(R.id.txtTitleDialog)!!.text = title
        findViewById<TextView>(R.id.txtSubTitleDialog)!!.text = subTitle
        findViewById<Button>(R.id.btnOkDialog)!!.text = firstButtonText

        // The dialog is dismissed before the caller's listener runs; with a null listener the
        // button only closes the dialog.
        findViewById<Button>(R.id.btnOkDialog)!!.setOnClickListener {
            dismiss()
            firstButtonOnClickListener?.onClick(it)
        }

        // The close icon never calls firstButtonOnClickListener.
        findViewById<ImageView>(R.id.imgCloseDialog)!!.setOnClickListener {
            dismiss()
        }
    }

}
