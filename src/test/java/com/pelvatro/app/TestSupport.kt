package com.pelvatro.app

import android.app.Activity
import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.auth.FirebaseAuth
import com.pelvatro.keyboard.data.model.PelvatroProfile
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

internal val services = mutableListOf<org.robolectric.android.controller.ServiceController<*>>()

/** Starts the service as the system does; stopServices ends it after the test. */
fun <T : android.app.Service> startService(type: Class<T>): T = Robolectric.buildService(type).create().also { services.add(it) }.get()

/** Ends the services that the test started: their receivers and listeners are the process's. */
fun stopServices() {
    services.forEach { it.destroy() }
    services.clear()
}

/** The process-wide view state as a new process starts it, for this test's application. */
fun freshViewState() = PelvatroInputViewState.get().run {
    hintManagers.forEach { it.context = RuntimeEnvironment.getApplication() }
    chosenConversation = null
    hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].contextAccepted = false
    promptsReply = emptyList()
    promptsProcessing = emptyList()
    bundles = emptyList()
    datingBundles = emptyList()
    pelvatroProfiles = emptyList()
}

/** Puts a complete dating profile on the backend and loads it, as the app's profile screen does. */
fun setUpDatingProfile() {
    val app = RuntimeEnvironment.getApplication()
    runBlocking { MyProvider.get(app).tagsRepository.putProfile(PelvatroProfile("", "Me", "", "", "", true, emptyList())) }
    PelvatroInputViewState.get().run {
        getProfiles(app, object : ProfileListener { override fun profilesReceived(profiles: List<PelvatroProfile>) {} })
        idleUntil { pelvatroProfiles.isNotEmpty() }
    }
}

/** A backend at pelvatro.api with one tag (POSITIVE), one bundle (Office) and two dating bundles. */
fun startFiltersBackend() = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
            "/v1/en/prompts" -> MockResponse.Builder().body("""{"prompts":[{"id":"t1","name":"POSITIVE"}]}""").build()
            "/v1/en/bundles" -> MockResponse.Builder().body("""{"bundles":[{"id":"b1","name":"Office","description":"","price":"free","imgUrl":""}]}""").build()
            "/v1/en/datingbundles" -> MockResponse.Builder().body(
                """{"bundles":[{"id":"d2","name":"Funny","row":1,"label":"Mood"},{"id":"d1","name":"First date","row":0,"label":"Start"}]}""").build()
            else -> MockResponse.Builder().code(404).build()
        }
    }
    start()
    System.setProperty("pelvatro.api", url("/v1/").toString())
}

/** The keyboard service's input view under the focused field, as the system shows it. */
fun keyboardUnder(field: EditText): View {
    val service = startService(PelvatroKeyboardServiceNative::class.java)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    InputMethodService::class.java.getDeclaredField("mStartedInputConnection").apply { isAccessible = true }
        .set(service, field.onCreateInputConnection(EditorInfo()))
    val inputView = service.onCreateInputView()
    activity.setContentView(LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(field.also { (it.parent as? ViewGroup)?.removeView(it); it.requestFocus() })
        addView(inputView)
    })
    service.onStartInputView(EditorInfo(), false)
    return inputView
}

/** The view and every view inside it, parents first. */
fun View.allViews(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

/** The first view of the type in the tree. */
fun <T : View> View.firstOf(type: Class<T>): T? = allViews().firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else null }

/** A Play purchase as the billing library hands it over; only tests make one. */
fun purchase(product: String, state: Int) = Purchase(
    """{"orderId":"o-$product","packageName":"com.pelvatro.app","productId":"$product","purchaseTime":1,
       "purchaseState":$state,"purchaseToken":"token-$product","acknowledged":true}""", "signature")

/** Signs the user in, registering the email first when it is new. */
fun signIn(email: String) = FirebaseAuth.getInstance().run {
    createUserWithEmailAndPassword(email, "pw")
    signInWithEmailAndPassword(email, "pw")
}

/** Signs the user in and hands billing a purchased lifetime premium. */
fun signInAndPay(email: String) {
    signIn(email)
    val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
    MyProvider.get(RuntimeEnvironment.getApplication()).billingManager.onPurchasesUpdated(ok, mutableListOf(purchase(BillingClientWrapper.LIFETIME, 0)))
}
