package com.pelvatro.app.states

import android.graphics.Canvas

/** Locks the game view's surface for one frame's drawing. */
class MySurfaceViewHelper(private val view: GameView) {
    var c: Canvas? = null

    fun myLockCanvas() {
        c = view.holder.lockCanvas()
    }
}
