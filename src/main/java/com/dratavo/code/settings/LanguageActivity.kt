/*
 * Offers a fixed set of language buttons, and a tap saves that language's code, applies it as the
 * locale and then calls startMainActivity. onInit labels and shows the title before wiring the
 * buttons.
 */
package com.dratavo.code.settings

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedPref

class LanguageActivity : BaseActivity() {
    override fun onGetContentViewResource(): Int {
        return R.layout.language_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.settings_languages)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btn_ko).setOnClickListener { setLanguage("ko") }
        findViewById<Button>(R.id.btn_en).setOnClickListener { setLanguage("en") }
        findViewById<Button>(R.id.btn_ru).setOnClickListener { setLanguage("ru") }
        // The Chinese variants pass region-qualified codes with a hyphen, "zh-CN" and "zh-TW",
        // unlike the bare two-letter codes of the other buttons.
        findViewById<Button>(R.id.btn_zh_CN).setOnClickListener { setLanguage("zh-CN") }
        findViewById<Button>(R.id.btn_zh_TW).setOnClickListener { setLanguage("zh-TW") }
        findViewById<Button>(R.id.btn_ja).setOnClickListener { setLanguage("ja") }
    }

    private fun setLanguage(language:String) {
        SharedPref.selectedLanguage = language
        // The locale is applied from the value read back through SharedPref.selectedLanguage, so
        // the assignment above must run first.
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)
        startMainActivity()
    }
}
