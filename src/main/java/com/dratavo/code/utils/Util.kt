package com.dratavo.code.utils

import android.util.Patterns

object Util {
    fun isPhoneNumberValid(phone: String): Boolean = Patterns.PHONE.matcher(phone).matches()
}
