package co.quavinia.fleksy.core.keyboard.models

/**
 * Mutates the receiver in place and returns that same instance, typed as T so callers keep the
 * subclass. Only the five screen fields are copied.
 */
fun <T: DimensionConfiguration> T.withBase(base: DimensionConfiguration): T {
    screenWidthPixels = base.screenWidthPixels
    screenHeightPixels = base.screenHeightPixels
    screenWidthMillimeters = base.screenWidthMillimeters
    screenHeightMillimeters = base.screenHeightMillimeters
    screenHeightBottomOffsetPixels = base.screenHeightBottomOffsetPixels
    return this
}
