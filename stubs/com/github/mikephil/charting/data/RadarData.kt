// Stand-in for MPAndroidChart's radar data classes (the library is not served here): the one data
// set a RadarChart draws, its points and the style settings ResultActivity makes.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable

class RadarEntry(val value: Float, data: Any? = null)

class RadarDataSet(val entries: List<RadarEntry>, label: String) {
    var color = Color.BLUE
    var fillDrawable: Drawable? = null
    var fillAlpha = 85
    var lineWidth = 2.5f
    var valueTextColor = Color.BLACK
    var valueTextSize = 0f
    var isDrawHighlightCircleEnabled = false
    internal var drawFilled = false

    fun setDrawFilled(filled: Boolean) {
        drawFilled = filled
    }

    /** Highlighting is not drawn by this stand-in. */
    fun setDrawHighlightIndicators(enabled: Boolean) {}
}

class RadarData(val dataSet: RadarDataSet)
