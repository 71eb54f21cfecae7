/*
 * Displays the marketplace screen and serves as the presenter's view. onCreateView builds the
 * binding and attaches both adapters, onStart attaches to the presenter, which triggers a fetch,
 * and onStop detaches it. renderState then switches between the loading indicator and the bundle
 * list.
 */
package com.pelvatro.marketplace.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

import com.pelvatro.keyboard.databinding.MarketPlaceFragmentBinding
import com.pelvatro.marketplace.presenter.MarketPlacePresenter

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.WithFragmentBindings

import javax.inject.Inject

import kotlinx.coroutines.withContext

@WithFragmentBindings
@AndroidEntryPoint(Fragment::class)
class MarketPlaceFragment : Hilt_MarketPlaceFragment() , MarketPlaceViewType {

    companion object {
        fun newInstance() = MarketPlaceFragment()
    }

    @Inject
    lateinit var marketPlacePresenter: MarketPlacePresenter

    /**
     * Kept as a field so renderState can feed it new bundles; the type adapter needs no later
     * access.
     */
    private val marketBundleAdapter = MarketBundleAdapter()
    lateinit var binding: MarketPlaceFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MarketPlaceFragmentBinding.inflate(layoutInflater)
        binding.bundleTypeRecyclerView.adapter = BundleTypeAdapter()
        binding.bundlesRecyclerView.adapter = marketBundleAdapter
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Every start re-attaches and therefore reloads bundles; binding is already set because
        // onCreateView runs before onStart.
        marketPlacePresenter.takeView(this)
    }

    override fun onStop() {
        super.onStop()
        marketPlacePresenter.releaseView()
    }

    override suspend fun renderState(viewState: MarketPlaceViewState) = withContext(coroutineContext) {
        if (viewState.isLoading) {
            binding.statusBar.visibility = View.VISIBLE
            binding.marketPlace.visibility = View.GONE
        } else {
            binding.statusBar.visibility = View.GONE
            binding.marketPlace.visibility = View.VISIBLE
            // Items are pushed only in the loaded state, so a loading state leaves the previous
            // list in the adapter.
            marketBundleAdapter.setItems(viewState.bundles)
        }
    }

}
