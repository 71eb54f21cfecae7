/*
 * Holds the screen size fields shared by every configuration subclass, plus an extension that
 * copies those five values from another configuration so a subclass instance can take them over.
 */
package co.quavinia.fleksy.core.keyboard.models

import com.google.gson.Gson

/**
 * The screen's size that a keyboard configuration carries; each configuration writes itself as JSON.
 */
abstract class DimensionConfiguration {
    var screenWidthPixels: Int = 0
    var screenHeightPixels: Int = 0
    var screenWidthMillimeters: Float = 0f
    var screenHeightMillimeters: Float = 0f
    var screenHeightBottomOffsetPixels: Float = 0f

    internal abstract fun toJson(gson: Gson): String
}

/**
 * Returns the receiver itself, typed as its own subclass, so it can be chained after a constructor
 * call; a field never set on base is copied as its default zero.
 */
fun <T: DimensionConfiguration> T.withBase(base: DimensionConfiguration): T {
    screenWidthPixels = base.screenWidthPixels
    screenHeightPixels = base.screenHeightPixels
    screenWidthMillimeters = base.screenWidthMillimeters
    screenHeightMillimeters = base.screenHeightMillimeters
    screenHeightBottomOffsetPixels = base.screenHeightBottomOffsetPixels
    return this
}
