/*
 * Handles a refresh press from the bundles prompts view by logging it; nothing is reloaded.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.utils.MyUtils

class BundlesPromptsListener : PromptsView.PromptsViewInterface {

    override fun refreshButtonPressedInPromptsView(id: Int) {
        MyUtils.println("Refresh button pressed for bundles view")
    }
}
