package com.dratavo.code.customui

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dratavo.code.R

class PrivacyPolicyActivity : BaseActivity() {
    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.privacy_policy)
        findViewById<TextView>(R.id.txtTitle).visibility = View.VISIBLE

        findViewById<Button>(R.id.btn_i_understand).setOnClickListener {
            // Only this button sets a result here, and the result carries no data.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.privacy_policy_activity
    }
}
