package com.pelvatro.keyboard.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Adds coroutine scopes to the base contract: views launch on the main dispatcher, and presenters
 * launch on IO under one job that releaseView cancels before the view is cleared.
 */
interface CoroutineContract {
    interface View : BaseContract.View, CoroutineScope {
        /**
         * The getter builds a new Job on each access, so coroutines launched from a view are not
         * tied to one cancellable parent.
         */
        override val coroutineContext: CoroutineContext
            get() = Job() + Dispatchers.Main
    }

    abstract class Presenter<T : View> : BaseContract.Presenter<T>(), CoroutineScope {
        private val job: CompletableJob = Job()
        override val coroutineContext: CoroutineContext = job + Dispatchers.IO

        override fun releaseView() {
            // A cancelled job cannot be restarted, so anything this presenter launches after
            // releaseView is cancelled at once.
            job.cancel()
            super.releaseView()
        }
    }
}
