/*
 * Logs prompts view refresh presses, tagged with the tab name given at construction; nothing else
 * happens.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.utils.MyUtils

class PromptsViewTabListener(private val tabName: String) : PromptsView.PromptsViewInterface {

    override fun refreshButtonPressedInPromptsView(id: Int) {
        MyUtils.println("Refresh button pressed for prompts view ($tabName)")
    }
}
