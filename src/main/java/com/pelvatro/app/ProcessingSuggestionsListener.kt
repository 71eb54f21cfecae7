/*
 * Answers processing-view suggestion events by logging only; neither a refresh nor a premium bar
 * click changes any state.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils

class ProcessingSuggestionsListener : SuggestionsView.SuggestionViewInterface {

    override fun refreshButtonPressed(id: Int) {
        MyUtils.println("Refresh button pressed for processing view")
    }

    override fun premiumBarClicked() {
        MyUtils.println("Premium bar clicked in processing view")
    }
}
