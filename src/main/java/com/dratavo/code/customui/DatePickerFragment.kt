/*
 * Shows the system date dialog for a birth date and reports the chosen date to an optional
 * Listener. The dialog is seeded from a hyphen-separated year-month-day string with a one-based
 * month. Without that string it opens on 1980 with today's month and day. The listener receives
 * the picked date with the month converted back to one-based.
 */
package com.dratavo.code.customui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import com.dratavo.code.R

import java.util.Calendar
import java.util.Date

import timber.log.Timber

class DatePickerFragment(private val birthDate: String = "", private val listener: Listener? = null): DialogFragment(), DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()

        var year = 1980
        // Calendar months are zero-based; month is kept one-based like the parsed birth date
        var month = calendar.get(Calendar.MONTH) + 1
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        if (birthDate.isNotEmpty()) {
            try {
                // If there are fewer than three parts, indexing throws; if a part is not a number,
                // toInt throws. Both are caught below, so fields assigned before the failing step
                // keep their parsed values. For example, "1985-xx" keeps year 1985 and today's
                // month and day.
                val splitBirthdate = birthDate.split("-")
                year = splitBirthdate[0].toInt()
                month = splitBirthdate[1].toInt()
                day = splitBirthdate[2].toInt()

                Timber.d("year=$year, month=$month, day=$day")
            } catch(ex: Exception) { Timber.e(ex) }
        } else {
            year = 1980
        }

        // DatePickerDialog expects a zero-based month, so the one-based month is shifted back.
        // For example, "1980-03-15" opens on month index 2.
        val dialog = DatePickerDialog(context!!, this, year, month-1, day)
        // Capping at the current time makes future dates unselectable.
        dialog.datePicker.maxDate = Date().time
        dialog.setMessage(resources.getString(R.string.birthdate))
        return dialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        Timber.d("year=$year, month=$month, day=$day")
        // The dialog reports a zero-based month, so one is added: picking March arrives as 2 and
        // reaches the listener as 3.
        listener?.onDateSet(year, month+1, day)
    }

    interface Listener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

}
