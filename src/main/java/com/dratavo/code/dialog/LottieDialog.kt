/*
 * Full-screen result dialog that plays a success or failure Lottie animation above a title, an
 * optional subtitle, a message and up to three buttons. onCreate runs on first show and picks the
 * animation from isSuccess. It fills an empty title and first-button text from resources, and
 * hides the subtitle and the second and third buttons when their text is empty. Each button and
 * the close icon dismisses the dialog. BaseDialog turns off back presses and outside taps, so
 * these views are the only ways to close it.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R

class LottieDialog (
    context: Context,
    private val message: String,
    private val isSuccess: Boolean,
    private var title: String = "",
    private val subTitle: String = "",
    private var firstButtonText: String = "",
    private val secondButtonText: String = "",
    private val thirdButtonText: String = "",
    private val firstButtonOnClickListener: View.OnClickListener? = null,
    private val secondButtonOnClickListener: View.OnClickListener? = null,
    private val thirdButtonOnClickListener: View.OnClickListener? = null)
    : BaseDialog(context) {

    override fun getLayoutId() = R.layout.lottie_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setAnimation loads the named file from the app's assets, and playAnimation starts it at
        // once; true shows the checkmark file and false the wrongmark file.
        if(isSuccess) {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).setAnimation("checkmark.json")
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
        }
        else {
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).setAnimation("wrongmark.json")
            findViewById<LottieAnimationView>(R.id.lottieAnimationView).playAnimation()
        }

        if (title.isEmpty()) {
            title = context.resources.getString(R.string.notice)
        }

        // GONE also frees the subtitle's space; its text is still set below, to the empty string.
        if (subTitle.isEmpty()) {
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        }

        if (firstButtonText.isEmpty()) {
            firstButtonText = context.resources.getString(R.string.ok)
        }

        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<TextView>(R.id.txtSubTitle).text = subTitle
        findViewById<TextView>(R.id.txtMessage).text = message
        findViewById<Button>(R.id.btnFirst).text = firstButtonText
        findViewById<Button>(R.id.btnSecond).text = secondButtonText
        findViewById<Button>(R.id.btnThird).text = thirdButtonText

        if(secondButtonText.isEmpty()){
            findViewById<Button>(R.id.btnSecond).visibility = View.GONE
        }
        if(thirdButtonText.isEmpty()){
            findViewById<Button>(R.id.btnThird).visibility = View.GONE
        }

        // Each button dismisses first and then passes the clicked view to its listener, if one was
        // given.
        findViewById<Button>(R.id.btnFirst).setOnClickListener { view ->
            dismiss()
            firstButtonOnClickListener?.onClick(view)
        }

        // The close icon only dismisses, so none of the three listeners fires when the user leaves
        // this way.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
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
