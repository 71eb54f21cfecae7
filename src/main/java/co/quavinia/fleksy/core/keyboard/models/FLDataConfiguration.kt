/*
 * Holds switches that pick which kinds of typing data are collected, plus a few integer settings,
 * and turns them into JSON through Gson. Every field has a default, so a bare instance turns most
 * kinds on and leaves accelerometer, touch distance, the limited variants and the histogram off.
 * Both config integers default to 0. The two nested constant objects have names that match those
 * two integer fields.
 */
package co.quavinia.fleksy.core.keyboard.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Each JSON key comes from its SerializedName, so renaming a property leaves the output keys
 * unchanged. The one key that differs from its property name is dataDistanceFromLastTouch, which
 * is written as "distanceFromLastTouch". The histogram settings default to an interval of 50 and a
 * count of 21.
 */
data class FLDataConfiguration(
    @SerializedName(value = "dataText")
    val dataText: Boolean = true,
    @SerializedName(value = "dataSwipe")
    val dataSwipe: Boolean = true,
    @SerializedName(value = "dataEmoji")
    val dataEmoji: Boolean = true,
    @SerializedName(value = "dataLayout")
    val dataLayout: Boolean = true,
    @SerializedName(value = "dataTextField")
    val dataTextField: Boolean = true,
    @SerializedName(value = "dataLanguage")
    val dataLanguage: Boolean = true,
    @SerializedName(value = "dataType")
    val dataType: Boolean = true,
    @SerializedName(value = "dataArea")
    val dataArea: Boolean = true,
    @SerializedName(value = "dataCode")
    val dataCode: Boolean = true,
    @SerializedName(value = "dataPosition")
    val dataPosition: Boolean = true,
    @SerializedName(value = "dataPress")
    val dataPress: Boolean = true,
    @SerializedName(value = "dataKeyPress")
    val dataKeyPress: Boolean = true,
    @SerializedName(value = "dataKeyCenter")
    val dataKeyCenter: Boolean = true,
    @SerializedName(value = "dataKeyBounds")
    val dataKeyBounds: Boolean = true,
    @SerializedName(value = "dataConfigCoordinate")
    val dataConfigCoordinate: Int = 0,
    @SerializedName(value = "dataWord")
    val dataWord: Boolean = true,
    @SerializedName(value = "dataDelete")
    val dataDelete: Boolean = true,
    @SerializedName(value = "dataKeyPlane")
    val dataKeyPlane: Boolean = true,
    @SerializedName(value = "dataKeyText")
    val dataKeyText: Boolean = true,
    @SerializedName(value = "dataPositionEnd")
    val dataPositionEnd: Boolean = true,
    @SerializedName(value = "dataKeyPressEnd")
    val dataKeyPressEnd: Boolean = true,
    @SerializedName(value = "dataPredictionsTouch")
    val dataPredictionsTouch: Boolean = true,
    @SerializedName(value = "dataPrediction")
    val dataPrediction: Boolean = true,
    @SerializedName(value = "dataAccelerometer")
    val dataAccelerometer: Boolean = false,
    @SerializedName(value = "dataConfigFormat")
    val dataConfigFormat: Int = 0,
    @SerializedName(value = "dataAutocorrection")
    val dataAutocorrection: Boolean = true,
    @SerializedName("distanceFromLastTouch")
    val dataDistanceFromLastTouch: Boolean = false,

    // Limited
    @SerializedName(value = "dataKeyPositionLimited")
    val dataKeyPositionLimited: Boolean = false,
    @SerializedName(value = "dataAutocorrectionLimited")
    val dataAutocorrectionLimited: Boolean = false,
    @SerializedName(value = "dataWordLimited")
    val dataWordLimited: Boolean = false,
    @SerializedName(value = "dataPredictionLimited")
    val dataPredictionLimited: Boolean = false,
    @SerializedName(value = "dataSwipeLimited")
    val dataSwipeLimited: Boolean = false,
    @SerializedName(value = "dataDeleteLimited")
    val dataDeleteLimited: Boolean = false,
    @SerializedName(value = "interKeyTimeHistogram")
    val interKeyTimeHistogram: Boolean = false,
    @SerializedName(value = "interKeyTimeHistogramInterval")
    val interKeyTimeHistogramInterval: Int = 50,
    @SerializedName(value = "interKeyTimeHistogramCount")
    val interKeyTimeHistogramCount: Int = 21
) : DimensionConfiguration() {
    // Serializes the whole instance with the Gson passed in, so that Gson's own settings, such as
    // pretty printing or null handling, shape the output. Being internal, it can be called only
    // from inside the same module.
    internal override fun toJson(gson: Gson): String {
        return gson.toJson(this)
    }

    // Named values whose name matches dataConfigCoordinate. That field's default of 0 equals
    // SCREEN_PIXEL. Nothing in this class checks that the field holds one of these four values.
    object DataConfigCoordinate {
        const val SCREEN_PIXEL = 0
        const val KEYBOARD_PIXEL = 1
        const val KEYBOARD = 2
        const val INTERNAL_KEYBOARD = 3
    }

    // Named values whose name matches dataConfigFormat. That field's default of 0 equals STANDARD.
    object DataConfigFormat {
        const val STANDARD = 0
        const val GROUP_BY_TAP = 1
    }
}
