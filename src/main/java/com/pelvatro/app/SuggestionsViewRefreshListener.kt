/*
 * Refresh presses reset and recheck the hint manager at the pressed id in the shared input view
 * state; premium clicks only log.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils

class SuggestionsViewRefreshListener(private val inputViewState: PelvatroInputViewState) : SuggestionsView.SuggestionViewInterface {

    override fun refreshButtonPressed(id: Int) {
        MyUtils.println("Refresh suggestions for id: $id")
        // An out-of-range id yields null from getOrNull, so nothing runs.
        inputViewState.hintManagers.getOrNull(id)?.let { hintManager ->
            hintManager.clearLastSendData()
            hintManager.checkHintsIfToDownload()
        }
    }

    override fun premiumBarClicked() {
        MyUtils.println("Premium bar clicked")
    }
}
