/*
 * Hosts the marketplace screen by inflating a container layout and placing a MarketPlaceFragment
 * into it.
 */
package com.pelvatro.marketplace.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.pelvatro.keyboard.R

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class MarketPlaceActivity : Hilt_MarketPlaceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.market_place_activity)
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment and adding another would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, MarketPlaceFragment.newInstance())
                .commitNow()
        }
    }
}
