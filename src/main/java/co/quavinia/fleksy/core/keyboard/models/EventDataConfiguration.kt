/*
 * Describes which keyboard events to subscribe to and serializes them, with the inherited screen
 * dimensions, into one JSON object through Gson. toJson copies the base fields and the flags into
 * a Wrapper holding a nested EventsWrapper, then hands that to the caller's Gson instance. The
 * screen fields should be set before serializing, for example with withBase, or they are written
 * as zero.
 */
package co.quavinia.fleksy.core.keyboard.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Being a data class, its equality, hashCode and copy cover only these seven flags, not the
 * inherited screen fields.
 */
data class EventDataConfiguration(
    val keyStroke: Boolean = true,
    val delete: Boolean = true,
    val keyPlane: Boolean = false,
    val word: Boolean = true,
    val swipe: Boolean = true,
    val sessionUpdate: Boolean = true,
    val stressUpdate: Boolean = true
) : DimensionConfiguration() {
    /**
     * The stressUpdate flag is written under the key stressMonitor, and dataConfigCoordinate is
     * always written as 0.
     */
    override fun toJson(gson: Gson): String {
        return gson.toJson(Wrapper(
            screenWidthPixels = screenWidthPixels,
            screenHeightPixels = screenHeightPixels,
            screenWidthMillimeters = screenWidthMillimeters,
            screenHeightMillimeters = screenHeightMillimeters,
            screenHeightBottomOffsetPixels = screenHeightBottomOffsetPixels,
            dataConfigCoordinate = 0,
            subscribeToEvents = EventsWrapper(
                keyStroke = keyStroke,
                delete = delete,
                keyPlane = keyPlane,
                word = word,
                swipe = swipe,
                sessionUpdate = sessionUpdate,
                stressMonitor = stressUpdate
            )
        ))
    }

    // Serialized form of the screen dimensions together with the event subscriptions.
    class Wrapper(
        @SerializedName("screenWidthPixels") internal var screenWidthPixels: Int = 0,
        @SerializedName("screenHeightPixels") internal var screenHeightPixels: Int = 0,
        @SerializedName("screenWidthMillimeters") internal var screenWidthMillimeters: Float = 0f,
        @SerializedName("screenHeightMillimeters") internal var screenHeightMillimeters: Float = 0f,
        @SerializedName("screenHeightBottomOffsetPixels") internal var screenHeightBottomOffsetPixels: Float = 0f,
        @SerializedName("dataConfigCoordinate") internal val dataConfigCoordinate: Int = 0,
        @SerializedName("subscribeToEvents") internal var subscribeToEvents: EventsWrapper = EventsWrapper()
    )

    /**
     * The JSON keys come from the annotations; stressMonitor defaults to false here while
     * stressUpdate defaults to true, but toJson passes every value explicitly.
     */
    class EventsWrapper(
        @SerializedName("keyStroke") val keyStroke: Boolean = true,
        @SerializedName("delete") val delete: Boolean = true,
        @SerializedName("keyPlane") val keyPlane: Boolean = false,
        @SerializedName("word") val word: Boolean = true,
        @SerializedName("swipe") val swipe: Boolean = true,
        @SerializedName("sessionUpdate") val sessionUpdate: Boolean = true,
        @SerializedName("stressMonitor") val stressMonitor: Boolean = false
    )
}
