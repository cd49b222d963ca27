/*
 * A ViewPager whose swipe paging can be switched on and off at runtime. While swiping is disabled,
 * both touch handling and interception return false, so drags never move pages and the pager
 * claims no touch events.
 */
package com.dratavo.code.customui.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager: ViewPager {

    constructor(context: Context?): super(context!!)
    constructor(context: Context?, attrs: AttributeSet?): super(context!!, attrs)

    /**
     * Starts true, so the pager swipes normally until setSwipeDisabled is called.
     */
    private var onSwipe: Boolean = true

    fun setSwipeEnabled(){
        onSwipe = true
    }
    fun setSwipeDisabled(){
        onSwipe = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When disabled, onSwipe is false, so this returns false and the event goes unconsumed.
        return if (onSwipe) super.onTouchEvent(event) else onSwipe
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (onSwipe) super.onInterceptTouchEvent(event) else false
    }
}
