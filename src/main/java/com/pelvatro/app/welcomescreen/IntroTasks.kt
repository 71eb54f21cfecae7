package com.pelvatro.app.welcomescreen

import android.graphics.Canvas

/**
 * One drawn piece of a tutorial page (an image, a text, a shape). Each frame the page moves it on
 * (anim) and draws it; id is the page's frame counter, which pieces use to show up and go.
 */
abstract class IntroTasks {
    abstract fun draw(c: Canvas, id: Int, width: Int, height: Int, ratio: Float)

    abstract fun anim(id: Int)
}
