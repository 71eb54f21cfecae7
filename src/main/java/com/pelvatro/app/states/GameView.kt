/*
 * Shows the intro state on a drawing surface. Surface callbacks start the loop thread, which calls
 * onDraw each frame, and stop it again. A gesture detector turns taps, long presses and horizontal
 * flings into calls on the same state. The thread starts on a surface change and is stopped and
 * joined when the surface is destroyed.
 */
package com.pelvatro.app.states

import android.content.Context
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.pelvatro.app.StateContext

import kotlin.math.abs

class GameView(val stateIntro: StateIntro, val sc: StateContext, pixelFormat: Int) : SurfaceView(sc.p as Context), SurfaceHolder.Callback, GestureDetector.OnGestureListener {
    private var gameLoopThread: GameLoopThread? = null
    private var myHolder : SurfaceHolder
    private var scale = 1.0f
    private var gestureDetector: GestureDetector

    private val SWIPE_THRESHOLD = 100
    private val SWIPE_VELOCITY_THRESHOLD = 100

    /**
     * Starts a new thread when there is none or the last one has stopped. Otherwise it only
     * recalculates the state's maximum values from this view.
     */
    private fun createAndStartThread() {
        val localGameLoopThread = gameLoopThread
        if ((localGameLoopThread == null) || ((localGameLoopThread != null) && (!gameLoopThread!!.running))) {
            gameLoopThread = GameLoopThread(this, stateIntro)
            gameLoopThread!!.running = true
            gameLoopThread!!.start()
            return

        } else {
            stateIntro.findMaxValues(this)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        createAndStartThread()
        stateIntro.findMaxValues(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        endThread()
    }

    init {
        myHolder = holder
        scale = 1.0f
        // The format is requested only for RGBA_8888. A failure is ignored, so the surface keeps
        // its default format.
        if (pixelFormat == PixelFormat.RGBA_8888) {
            try { myHolder.setFormat(PixelFormat.RGBA_8888) } catch (localException: Exception) {
            }
        }
        myHolder.addCallback(this)
        gestureDetector = GestureDetector(this.sc.p as Context, this)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        stateIntro.draw(canvas, width, height)
        scale += 0.01f
    }

    /**
     * Returns true for every event, so the view keeps getting the rest of each gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            gestureDetector.onTouchEvent(event)
        }
        return true
    }

    /**
     * Clearing running ends the loop at its next check, and interrupt wakes it from a frame sleep.
     * Join is retried until it returns without interruption, so the loop has exited when this
     * returns.
     */
    fun endThread() {
        if (gameLoopThread != null) {
            gameLoopThread!!.running = false
        }
        if (gameLoopThread != null) {
            gameLoopThread!!.interrupt()
        }
        var retry = true
        while (retry) {
            try {
                if (gameLoopThread != null) {
                    gameLoopThread!!.join()
                }
                retry = false
            } catch (localInterruptedException: InterruptedException) {
            }
        }
        System.gc()
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        stateIntro.onDown(event.x, event.y)
        // Both coordinates are divided by the width. A tap at (540, 960) on a view 1080 pixels
        // wide gives (0.5, 0.889).
        stateIntro.onDownRelated(event.x / width, event.y / width)
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(event: MotionEvent) {
        stateIntro.onDown(event.x, event.y)
        stateIntro.onDownRelated(event.x / width, event.y / width)
    }

    /**
     * A swipe needs mostly horizontal movement over 100 pixels at over 100 pixels per second. A
     * move of -150 x and 40 y at velocity -800 calls swipeLeft and consumes the fling.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null) return false

        val diffX = e2.x - e1.x
        val diffY = e2.y - e1.y
        if (abs(diffX) > abs(diffY)) {
            if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0) {
                    stateIntro.swipeRight()
                } else {
                    stateIntro.swipeLeft()
                }
                return true
            }
        }

        return false
    }
}
