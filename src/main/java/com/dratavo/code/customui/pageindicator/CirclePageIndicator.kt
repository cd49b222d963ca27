/*
 * setViewPager links the pager and redraws on each page change, and onDraw reads the adapter's
 * page count and the current item on every draw. Until a pager is set nothing is drawn.
 */
package com.dratavo.code.customui.pageindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R

/**
 * A row of dots, one per page of the pager; the current page's dot is filled.
 */
class CirclePageIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var viewPager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        // Outline width of one density-independent pixel, used for the unselected, stroked dots.
        strokeWidth = resources.displayMetrics.density
    }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        // Each call adds another listener to the pager it is given.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        // A pager with no adapter counts as zero pages, so the loop draws nothing.
        val count = pager.adapter?.count ?: 0
        val radius = height / 4f
        val gap = radius * 3
        // Centres the row: with a width of 200, a height of 40 and 3 pages, the radius is 10 and
        // the gap 30, so the dots sit at x = 70, 100 and 130.
        var x = (width - gap * (count - 1)) / 2f
        for (i in 0 until count) {
            paint.style = if (i == pager.currentItem) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += gap
        }
    }
}
