/*
 * Logs prompts view refresh presses with the type fixed at construction; the pressed id goes
 * unused.
 */
package com.pelvatro.app

import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.utils.MyUtils

class PromptsViewRefreshListener(private val type: Int) : PromptsView.PromptsViewInterface {

    override fun refreshButtonPressedInPromptsView(id: Int) {
        MyUtils.println("Refresh prompts for type: $type")
    }
}
