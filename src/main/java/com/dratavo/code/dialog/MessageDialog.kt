/*
 * Full-screen message dialog with a title, an optional subtitle, up to three buttons and a message
 * rendered as HTML. onCreate runs on first show: it fills an empty title and first-button text
 * from resources, hides an empty subtitle and any extra buttons without text, and makes each
 * button dismiss the dialog and then call its optional listener.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dratavo.code.R

class MessageDialog (
    context: Context,
    private val message: String,
    private var title: String = "",
    private var subTitle: String = "",
    private var firstButtonText: String = "",
    private val secondButtonText: String = "",
    private val thirdButtonText: String = "",
    private val firstButtonOnClickListener: View.OnClickListener? = null,
    private val secondButtonOnClickListener: View.OnClickListener? = null,
    private val thirdButtonOnClickListener: View.OnClickListener? = null)
    : BaseDialog(context) {

    override fun getLayoutId() = R.layout.message_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults need the context's resources, so they are applied here; subTitle is only hidden
        // when empty, never given a default.
        if (title.isEmpty()) {
            title = context.resources.getString(R.string.notice)
        }

        if (subTitle.isEmpty()) {
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        }

        if (firstButtonText.isEmpty()) {
            firstButtonText = context.resources.getString(R.string.ok)
        }

        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<TextView>(R.id.txtSubTitle).text = subTitle

        // HTML rendering folds plain newlines into spaces, so each "\n" becomes <br/> first;
        // "a\nb" then shows on two lines. Tags already in the message are rendered as markup.
        val html = message.replace("\n", "<br/>")
        // In legacy mode, block elements such as paragraphs are separated by blank lines.
        val spanned: Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.txtMessage).text = spanned

        findViewById<Button>(R.id.btnFirst).text = firstButtonText
        findViewById<Button>(R.id.btnSecond).text = secondButtonText
        findViewById<Button>(R.id.btnThird).text = thirdButtonText

        if(secondButtonText.isEmpty()){
            findViewById<Button>(R.id.btnSecond).visibility = View.GONE
        }
        if(thirdButtonText.isEmpty()){
            findViewById<Button>(R.id.btnThird).visibility = View.GONE
        }

        // The dialog closes before the listener runs, and the listener gets the clicked button; a
        // null listener leaves only the dismissal.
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
