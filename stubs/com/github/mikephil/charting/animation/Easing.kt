// Stand-in for MPAndroidChart's Easing (the library is not served here): the one curve the app uses.
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

object Easing {
    val EaseInOutQuad = TimeInterpolator { t ->
        if (t < 0.5f) 2 * t * t else 1 - (-2 * t + 2) * (-2 * t + 2) / 2
    }
}
