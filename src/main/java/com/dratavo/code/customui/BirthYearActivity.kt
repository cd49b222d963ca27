/*
 * Lets the user pick a birth year on a NumberPicker and returns it to the caller as an activity
 * result. The incoming "birth_year" string extra seeds the picker. Pressing save writes the chosen
 * year back under the same key with RESULT_OK and closes the screen.
 */
package com.dratavo.code.customui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView

import com.dratavo.code.R

import java.util.Calendar

import timber.log.Timber

class BirthYearActivity : BaseActivity() {

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.privacy_policy)
        findViewById<TextView>(R.id.txtTitle).visibility = View.INVISIBLE

        val calendar = Calendar.getInstance()

        val birthYear = intent.getStringExtra("birth_year")
        findViewById<NumberPicker>(R.id.datePicker).minValue = MIN_YEAR
        // The upper bound is read from the device clock, so the newest year the user can select
        // always moves with the current date.
        findViewById<NumberPicker>(R.id.datePicker).maxValue = calendar.get(Calendar.YEAR)
        // A non-numeric "birth_year" extra makes toInt throw NumberFormatException. With no extra,
        // the picker opens on 1980.
        findViewById<NumberPicker>(R.id.datePicker).value = if (birthYear.isNullOrEmpty()) DEFAULT_YEAR else birthYear!!.toInt()

        Timber.d("birth_year = $birthYear")

        // This handler is the only place in this class that sets a result.
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            Timber.d("birth_year_picked = ${findViewById<NumberPicker>(R.id.datePicker).value}")

            val intent = Intent()
            // The year is sent back as a string, the same form this screen reads on entry, so the
            // caller can pass it straight back in next time.
            intent.putExtra("birth_year", findViewById<NumberPicker>(R.id.datePicker).value.toString())
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.birth_year_activity
    }

    companion object {
        private const val MIN_YEAR = 1970
        private const val DEFAULT_YEAR = 1980
    }
}
