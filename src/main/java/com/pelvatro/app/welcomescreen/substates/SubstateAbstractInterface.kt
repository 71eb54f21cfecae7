package com.pelvatro.app.welcomescreen.substates

import com.pelvatro.app.MyBitmap

/** Hears that a page's picture is loaded. */
interface SubstateAbstractInterface {
    fun imageReady(taskId: Int, image: MyBitmap)
}
