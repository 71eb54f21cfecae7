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

/** Fades a value from start to end by step a frame, within the ids start..end. */
internal fun fade(id: Int, startId: Int, endId: Int, aStart: Int, aEnd: Int, aStep: Float): Int {
    if (id !in startId..endId) return aStart
    val a = aStart + aStep * (id - startId)
    return (if (aEnd > aStart) minOf(a, aEnd.toFloat()) else maxOf(a, aEnd.toFloat())).toInt().coerceIn(0, 255)
}
