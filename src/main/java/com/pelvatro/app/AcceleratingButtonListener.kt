/*
 * Schedules repeated clicks on the main looper while a touch lasts. Each repeat shortens the next
 * delay, and lifting or cancelling the touch removes the pending repeat.
 */
package com.pelvatro.app

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

/**
 * Repeats a held button's click, faster the longer it is held (the backspace key). A short tap is
 * left to the button's own click.
 */
class AcceleratingButtonListener(private val button: ImageView) : View.OnTouchListener {
    private val handler = Handler(Looper.getMainLooper())
    private var interval = FIRST_DELAY_MS

    private val repeat = object : Runnable {
        override fun run() {
            button.performClick()
            // The delay shrinks by a fifth per click, down to a floor: 400 becomes 320, then 256,
            // 204 and so on until it stays at 40 ms.
            interval = maxOf(MIN_DELAY_MS, (interval * SPEED_UP).toLong())
            handler.postDelayed(this, interval)
        }
    }

    init {
        button.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // This reset is needed so that each new hold starts slow again rather than at the
                // last hold's speed.
                interval = FIRST_DELAY_MS
                handler.postDelayed(repeat, FIRST_DELAY_MS)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handler.removeCallbacks(repeat)
        }
        // Returning false leaves the event to the button itself, so a short tap still gives its
        // ordinary click.
        return false
    }

    private companion object {
        const val FIRST_DELAY_MS = 400L
        const val MIN_DELAY_MS = 40L
        const val SPEED_UP = 0.8
    }
}
