package com.pelvatro.app

/** Hears that data asked for is ready. */
interface ReadyInteface {
    fun ready()
}
