// Stand-in for MPAndroidChart's RadarChart (the library is not served here): draws the web, the
// data set's polygon and the x-axis labels on a Canvas, with the members ResultActivity calls.
// Legend, description, rotation and highlighting are settings this stand-in keeps but never draws.
package com.github.mikephil.charting.charts

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class RadarChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class Component {
        var isEnabled = true
    }

    class XAxis {
        var valueFormatter: IndexAxisValueFormatter? = null
        var textSize = 10f
    }

    class YAxis {
        var axisMinimum = 0f
        var axisMaximum = 100f
        internal var labelCount = 5

        /**
         * The force flag is ignored here; in MPAndroidChart, true makes the axis show exactly
         * count labels.
         */
        fun setLabelCount(count: Int, force: Boolean) {
            labelCount = count
        }

        /** Y-axis labels are never drawn by this stand-in. */
        fun setDrawLabels(enabled: Boolean) {}
    }

    var isRotationEnabled = true
    val description = Component()
    val legend = Component()
    val xAxis = XAxis()
    val yAxis = YAxis()
    var webLineWidth = 1f
    var webColor = Color.LTGRAY
    var webLineWidthInner = 1f
    var webColorInner = Color.LTGRAY
    var webAlpha = 150
    var data: RadarData? = null

    private var phase = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    /**
     * Unlike MPAndroidChart, which animates the x and y phases separately with their own
     * durations, this runs a single animator for the longer of the two durations, and that one
     * phase only scales each point's distance from the centre.
     */
    fun animateXY(durationMillisX: Int, durationMillisY: Int, easing: TimeInterpolator) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = maxOf(durationMillisX, durationMillisY).toLong()
            interpolator = easing
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dataSet = data?.dataSet ?: return
        val count = dataSet.entries.size
        if (count == 0) return
        val cx = width / 2f
        val cy = height / 2f
        val textSize = xAxis.textSize * density
        val radius = min(cx, cy) - textSize * 2
        val range = yAxis.axisMaximum - yAxis.axisMinimum
        fun point(index: Int, r: Float): Pair<Float, Float> {
            val angle = Math.toRadians(index * 360.0 / count - 90)
            return Pair(cx + r * cos(angle).toFloat(), cy + r * sin(angle).toFloat())
        }

        // Web: spokes, then one ring per y-axis label step.
        paint.style = Paint.Style.STROKE
        paint.color = webColor
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidth * density
        for (i in 0 until count) {
            val (x, y) = point(i, radius)
            canvas.drawLine(cx, cy, x, y, paint)
        }
        paint.color = webColorInner
        paint.alpha = webAlpha
        paint.strokeWidth = webLineWidthInner * density
        for (ring in 1 until yAxis.labelCount) {
            canvas.drawPath(polygon(count) { point(it, radius * ring / (yAxis.labelCount - 1)) }, paint)
        }

        // The data set, scaled from the y-axis range and the animation phase.
        val path = polygon(count) {
            point(it, radius * phase * ((dataSet.entries[it].value - yAxis.axisMinimum) / range).coerceIn(0f, 1f))
        }
        if (dataSet.drawFilled) {
            val fill = dataSet.fillDrawable
            if (fill != null) {
                canvas.save()
                canvas.clipPath(path)
                fill.setBounds(0, 0, width, height)
                fill.alpha = dataSet.fillAlpha
                fill.draw(canvas)
                canvas.restore()
            } else {
                paint.style = Paint.Style.FILL
                paint.color = dataSet.color
                paint.alpha = dataSet.fillAlpha
                canvas.drawPath(path, paint)
            }
        }
        paint.style = Paint.Style.STROKE
        paint.color = dataSet.color
        paint.strokeWidth = dataSet.lineWidth * density
        // Entry values are never written next to the points here, whereas MPAndroidChart draws
        // them by default unless value drawing is turned off.
        canvas.drawPath(path, paint)

        // X-axis labels just outside the web.
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        for (i in 0 until count) {
            val (x, y) = point(i, radius + textSize)
            canvas.drawText(xAxis.valueFormatter?.getFormattedValue(i.toFloat()) ?: "", x, y + textSize / 3, paint)
        }
    }

    private fun polygon(count: Int, point: (Int) -> Pair<Float, Float>): Path {
        val path = Path()
        for (i in 0 until count) {
            val (x, y) = point(i)
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }
}
