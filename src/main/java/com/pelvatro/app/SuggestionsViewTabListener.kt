/*
 * Logs refresh and premium bar events from a suggestions view, tagged with the tab name passed in;
 * the refresh id is not used.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils

class SuggestionsViewTabListener(private val tabName: String) : SuggestionsView.SuggestionViewInterface {

    override fun refreshButtonPressed(id: Int) {
        MyUtils.println("Refresh button pressed for suggestions view ($tabName)")
    }

    override fun premiumBarClicked() {
        MyUtils.println("Premium bar clicked in $tabName")
    }
}
