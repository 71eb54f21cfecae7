/*
 * Loads bundles from the repository whenever a view is attached and pushes the new state to that
 * view. takeView starts a coroutine that fetches the list and folds it into viewState through
 * reduce.
 */
package com.pelvatro.marketplace.presenter

import com.pelvatro.keyboard.base.CoroutineContract
import com.pelvatro.keyboard.model.BundlesRepository
import com.pelvatro.marketplace.view.MarketPlaceViewState
import com.pelvatro.marketplace.view.MarketPlaceViewType

import javax.inject.Inject

import kotlinx.coroutines.launch

class MarketPlacePresenter @Inject constructor(
    private val bundlesRepository: BundlesRepository
) : CoroutineContract.Presenter<MarketPlaceViewType>() {
        var viewState: MarketPlaceViewState = MarketPlaceViewState(true, false)
    
        override fun takeView(view: MarketPlaceViewType) {
            super.takeView(view)
            fetchBundles()
        }
    
        /**
         * The new state is stored even when no view is attached; in that case it is simply not
         * rendered.
         */
        private suspend fun reduce(reducer: (MarketPlaceViewState) -> MarketPlaceViewState) {
            viewState = reducer(viewState)
            view?.let {
                it.renderState(viewState)
            }
        }
    
        private fun fetchBundles() {
            launch {
                val list = bundlesRepository.getBundles()
                reduce { it.copy(isLoading = false, bundles = list) }
            }
        }
    
}
