/*
 * Runs a drawing loop on its own thread. The state is initialised once. Each frame then advances
 * the animation, draws through the view onto a locked canvas, posts it and sleeps out the rest of
 * a 60 fps frame. Once running is false, the state is told the thread finished.
 */
package com.pelvatro.app.states

class GameLoopThread(val view: GameView, val sc: StateIntro) : Thread() {
    /**
     * Volatile so that a false written by another thread is seen at the loop's next check.
     */
    @Volatile
    @get:JvmName("isRunning")
    var running: Boolean = true
    private var mySurfaceViewHelper : MySurfaceViewHelper
    val FPS = 60L

    init {
        mySurfaceViewHelper = MySurfaceViewHelper(view)
    }

    override fun run() {
        var sleepTime: Long
        val frameAsMillis = 1000 / FPS

        // Initialize the State - ONLY ONCE
        this.sc.initFromThread(this.view)

        while (running) {
            val start = System.currentTimeMillis()
            this.sc.anim()

            // Locking the canvas
            try {
                this.mySurfaceViewHelper.myLockCanvas()
                synchronized(view.holder) {
                    if (mySurfaceViewHelper.c != null) {
                        view.onDraw(mySurfaceViewHelper.c!!)
                    }
                }
            } catch (localException: Exception) {
            } finally {
                if (mySurfaceViewHelper.c != null) {
                    try { this.view.holder.unlockCanvasAndPost(mySurfaceViewHelper.c) } catch (localException: Exception) {}
                }
            }

            //  Decalring it as null after processing
            mySurfaceViewHelper.c = null

            if (!this.running) break
            val frameTime = System.currentTimeMillis() - start
            // frameAsMillis is 1000 / 60 = 16 in integer division. A 10 ms frame sleeps 6 ms,
            // while a frame of 15 ms or longer does not sleep.
            sleepTime = frameAsMillis - frameTime
            if (sleepTime > 1L) {
                try { sleep(sleepTime) } catch (localException: Exception) {}
            }
        }

        // When running = false
        sc.threadFinished()

    }
}
