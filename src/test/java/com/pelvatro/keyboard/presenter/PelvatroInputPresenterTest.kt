/*
 * Checks that the input presenter, taken from the application's Hilt graph through
 * PresenterProviderEntryPoint, fills the view state with tags, bundles and dating bundles from a
 * local backend. The recording view keeps only the last state the presenter renders. The test
 * waits until all three lists in that state are non-empty, then compares names and, for dating
 * bundles, rows.
 */
package com.pelvatro.keyboard.presenter

import com.pelvatro.app.idleUntil
import com.pelvatro.app.startFiltersBackend
import com.pelvatro.keyboard.di.PresenterProviderEntryPoint
import com.pelvatro.keyboard.view.PelvatroInputViewType
import dagger.hilt.android.EntryPointAccessors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The input view's presenter, as the application's Hilt graph makes it, loading its filters. */
@RunWith(RobolectricTestRunner::class)
class PelvatroInputPresenterTest {

    /**
     * Every method but renderState has an empty body, so the only thing observed is the latest
     * state passed in, and each render replaces the one before it.
     */
    private class RecordingView : PelvatroInputViewType {
        var state: PelvatroInputViewState? = null
        override suspend fun renderState(viewState: PelvatroInputViewState) { state = viewState }
        override fun clearSuggestions() {}
        override fun showDatingMode(datingModeLink: String) {}
        override fun showMarketPlace() {}
        override fun updateTagsAndBundlesInfo(s: String) {}
        override fun showProgressImage() {}
        override fun hideProgressImage(showNoData: Boolean) {}
        override fun hideTextCopyInfoMessage(hideThisMessage: Boolean) {}
        override fun scrollListToTheBeginning() {}
        override fun forceRefresh(viewState: PelvatroInputViewState, progressImageShouldBeShown: Int) {}
    }

    @Test
    fun tagsBundlesAndDatingBundlesComeFromTheBackendWithRowHeaders() {
        val server = startFiltersBackend()
        try {
            val presenter = EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), PresenterProviderEntryPoint::class.java).presenter
            val view = RecordingView()
            presenter.takeView(view)
            // The condition checks all three lists together, so a render that has filled only some
            // of them does not end the wait.
            idleUntil { view.state?.let { it.tags.isNotEmpty() && it.bundles.isNotEmpty() && it.datingBundles.isNotEmpty() } == true }

            val state = view.state!!
            assertEquals(listOf("POSITIVE"), state.tags.map { it.name })
            assertEquals(listOf("Office"), state.bundles.map { it.name })
            // The whole list is compared in order: each name sits on a negative row just before a
            // non-negative one, which are the row headers the test's name refers to.
            assertEquals(listOf(-1 to "First date", 0 to "First date", -2 to "Funny", 1 to "Funny"), state.datingBundles.map { it.row to it.name })
        } finally {
            // A system property is shared by the whole JVM, so it is cleared even when an
            // assertion fails, before the server is closed.
            System.clearProperty("pelvatro.api")
            server.close()
        }
    }
}
