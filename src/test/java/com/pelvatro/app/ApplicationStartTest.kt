/*
 * Checks that Robolectric starts the app's Application class. It also checks that PromptsApi,
 * built with Retrofit and Gson against a MockWebServer, requests the reply prompts at the expected
 * path and decodes the queued answer into PromptsResponse.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.data.api.PromptsApi
import com.pelvatro.keyboard.data.model.PromptsResponse
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun applicationStartsAndApiModelsDecodeTheServersJson() = runBlocking {
        assertTrue(RuntimeEnvironment.getApplication() is PelvatroApplication)

        val server = MockWebServer()
        server.start()
        server.enqueue(MockResponse.Builder().body(
            """{"prompts":[{"id":"p1","name":"Shorter","icon":"i","categoryId":"c1","description":"d",
               "example":{"copiedText":"a","enabled":"b","disabled":"c"},"locked":false}],
               "promptCategories":[{"id":"c1","name":"Style","color":"#FF0000"}],"plan":"free"}"""
        ).build())
        // The base URL ends in "/v1/", so the endpoint's relative path resolves under it.
        val api = Retrofit.Builder().baseUrl(server.url("/v1/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(PromptsApi::class.java)

        // runBlocking lets the suspending call be awaited here; body()!! fails the test when the
        // answer has no body.
        val body: PromptsResponse = api.getPromptsReply("en").body()!!

        // The language argument "en" becomes the path segment before "prompts/reply".
        assertEquals("/v1/en/prompts/reply", server.takeRequest().target)
        assertEquals("Shorter", body.prompts[0].name)
        assertEquals("c", body.prompts[0].example.disabled)
        assertEquals(false, body.prompts[0].locked)
        // getColorInt turns "#FF0000" into opaque red, 0xFFFF0000 as a signed Int.
        assertEquals(0xFFFF0000.toInt(), body.promptCategories[0].getColorInt())
        assertEquals("free", body.plan)
        server.close()
    }
}
