/*
 * Detects left flings and forwards them to an optional MySwipeDetector. onFling compares the start
 * and end touch points and reports a left swipe only for mostly horizontal moves that pass both
 * the distance and speed thresholds.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

class GestureListener(
    private val context: Context,
    val swipeDetector: MySwipeDetector?
) : GestureDetector.SimpleOnGestureListener() {

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    override fun onFling(
        e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
        // Without the down event no distance can be measured, so the fling is not consumed.
        if (e1 == null) return false

        val diffX = e2.x - e1.x
        val diffY = e2.y - e1.y

        // Example: dx = -150, dy = 40, velocityX = -300 calls onSwipeLeft and returns true.
        // Rightward flings that pass both thresholds also return true, but no callback runs.
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX < 0) onSwipeLeft()
                return true
            }
        }
        // Reached for vertical-dominant, short or slow flings.
        return false
    }

    private fun onSwipeLeft() {
        swipeDetector?.onSwipeLeft()
    }

    // Interface for swipe events
    interface MySwipeDetector {
        fun onSwipeLeft()
    }
}
