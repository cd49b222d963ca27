// Stand-in for MPAndroidChart's IndexAxisValueFormatter (the library is not served here): axis
// position i shows the i-th label.
package com.github.mikephil.charting.formatter

class IndexAxisValueFormatter(private val values: Collection<String>) {

    fun getFormattedValue(value: Float): String {
        return values.elementAtOrNull(value.toInt()) ?: ""
    }
}
