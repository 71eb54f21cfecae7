/*
 * Turns keyboard UI actions into named PelvatroEvent objects and hands each one to the injected
 * Analytics. Fixed events use the private name constants. The visibility event carries one Long
 * parameter. The trackCustom overloads take the event name from the caller and build their
 * parameter keys from that name. Nothing is stored between calls, so the methods can be called in
 * any order.
 */
package com.pelvatro.keyboard.presenter

import androidx.core.os.bundleOf
import com.pelvatro.analytics.Analytics
import com.pelvatro.analytics.PelvatroEvent
import javax.inject.Inject

/**
 * Turns UI actions into PelvatroEvent objects sent through Analytics. Each public method logs exactly
 * one event.
 */
class PelvatroEventsTracker @Inject constructor(
    private val analytics: Analytics
) {

    companion object {
        // Metrics events
        private const val KEYBOARD_DEACTIVATED_EVENT_NAME = "android_keyboard_deactivated"
        private const val KEYBOARD_VISIBLE_TIME_EVENT_NAME = "android_keyboard_visibility_changed"
        /**
         * This is the Bundle key under which trackKeyboardVisibleTime stores its Long value, and
         * it is separate from the event name above it.
         */
        private const val KEYBOARD_VISIBLE_TIME_EVENT_PARAM = "android_keyboard_visibility_changed_time"

        private const val DATING_MODE_CLICK_EVENT_NAME = "android_dating_mode_clicked"
        private const val MARKET_PLACE_CLICKED_EVENT_NAME = "android_market_place_clicked"

        private const val SUGGESTIONS_CLICK_EVENT_NAME = "android_suggestions_clicked"

        const val ANDROID_CLEAR_TAG_OR_BUNDLE   = "android_clear_tag_or_bundle"

        const val ANDROID_BUNDLE_SELECTED       = "android_bundle_selected"
        const val ANDROID_BUNDLE_TEXT_CLICKED   = "android_bundle_text_clicked"

        const val ANDROID_TAG_SELECTED          = "android_tag_selected"

        const val ANDROID_DATING_BUNDLE_SELECTED    = "android_dating_bundle_selected"
        const val ANDROID_DATING_TEXT_CLICKED       = "android_dating_text_clicked"

        const val ANDROID_TUTORIAL_SKIPPED          = "android_tutorial_skipped"
        const val ANDROID_TUTORIAL_NEXT_CLICKED     = "android_tutorial_next_clicked"
        const val ANDROID_TUTORIAL_FINISH_CLICKED   = "android_tutorial_finish_clicked"
        const val ANDROID_TUTORIAL_REOPEN           = "android_tutorial_reopen"
    }

    fun trackSuggestionsClick() {
        analytics.logEvent(PelvatroEvent(SUGGESTIONS_CLICK_EVENT_NAME))
    }

    fun trackKeyboardDeactivated() {
        analytics.logEvent(PelvatroEvent(KEYBOARD_DEACTIVATED_EVENT_NAME))
    }

    fun trackKeyboardVisibleTime(keyboardVisibleTime: Long) {
        analytics.logEvent(createPelvatroVisibilityEvent(keyboardVisibleTime))
    }

    /**
     * Wraps the caller's Long unchanged in a one-entry Bundle. For example, 1500 becomes a bundle
     * mapping android_keyboard_visibility_changed_time to 1500L.
     */
    private fun createPelvatroVisibilityEvent(keyboardVisibilityTime: Long): PelvatroEvent = PelvatroEvent(
        name = KEYBOARD_VISIBLE_TIME_EVENT_NAME,
        params = bundleOf(
            KEYBOARD_VISIBLE_TIME_EVENT_PARAM to keyboardVisibilityTime
        )
    )

    fun trackDatingModeClicked() {
        analytics.logEvent(PelvatroEvent(DATING_MODE_CLICK_EVENT_NAME))
    }

    fun trackMarketPlaceClicked() {
        analytics.logEvent(PelvatroEvent(MARKET_PLACE_CLICKED_EVENT_NAME))
    }

    /**
     * Logs an event named by the caller with no parameters, so the name can be any string,
     * including one of the public constants above.
     */
    fun trackCustom(mytag: String) {
        analytics.logEvent(PelvatroEvent(mytag))
    }

    fun trackCustom(mytag: String, param: String, value: String) {
        // Each parameter key is prefixed with the event name. For example, tag
        // android_tutorial_skipped with param step and value 2 gives the key
        // android_tutorial_skipped_step holding the string 2.
        analytics.logEvent(PelvatroEvent(mytag, bundleOf(mytag + "_" + param to value)))
    }

    /**
     * If param1 equals param2, both pairs map to the same key, and bundleOf keeps only value2
     * because later entries overwrite earlier ones.
     */
    fun trackCustom(mytag: String, param1: String, value1: String, param2: String, value2: String) {
        analytics.logEvent(
            PelvatroEvent(
                mytag,
                bundleOf(mytag + "_" + param1 to value1, mytag + "_" + param2 to value2)
            )
        )
    }
}
