package com.dratavo.code.utils

import android.content.Context
import java.util.Locale

object LocalizationManager {

    /**
     * Applies a language code such as "en" or "zh-TW" (language, then region after a hyphen) to
     * the context's resources and as the default locale.
     */
    fun updateLocale(context: Context, code: String) {
        val parts = code.split("-")
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(code)
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
