/*
 * Checks that an EventDataConfiguration given a base DimensionConfiguration writes the base's
 * screen fields, plus its event flags under subscribeToEvents, into one JSON object.
 */
package co.quavinia.fleksy.core.keyboard.models

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigurationJsonTest {
    @Test
    fun anEventConfigurationTakesTheBaseScreenAndWritesItWithItsSubscriptions() {
        val base = object : DimensionConfiguration() {
            override fun toJson(gson: Gson) = ""
        }.apply { screenWidthPixels = 1080; screenHeightBottomOffsetPixels = 48f }

        // The output is parsed back so the checks read fields by name, whatever their order.
        val json = JsonParser.parseString(EventDataConfiguration(keyPlane = true, stressUpdate = false).withBase(base).toJson(Gson())).asJsonObject

        assertEquals(1080, json["screenWidthPixels"].asInt)
        assertEquals(48f, json["screenHeightBottomOffsetPixels"].asFloat)
        val events = json["subscribeToEvents"].asJsonObject
        assertEquals(true, events["keyPlane"].asBoolean)
        // The stressUpdate argument is written under the key stressMonitor.
        assertEquals(false, events["stressMonitor"].asBoolean)
    }
}
