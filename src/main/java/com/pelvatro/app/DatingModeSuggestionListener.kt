/*
 * Reacts to dating-mode suggestion view events. A refresh resets and rechecks the hint manager
 * picked by id. A premium bar click opens MainActivity from the keyboard service.
 */
package com.pelvatro.app

import android.content.Intent
import com.pelvatro.keyboard.view.flipperviews.DatingModeView
import com.pelvatro.utils.MyUtils

class DatingModeSuggestionListener(
    private val vs: PelvatroInputViewState,
    private val tksn: PelvatroKeyboardServiceNative
) : DatingModeView.SuggestionViewInterface {

    override fun refreshButtonPressed(id: Int) {
        MyUtils.println("DatingModeView: refresh pressed for id=$id")
        // getOrNull turns an id outside hintManagers into a silent no-op instead of an index
        // exception.
        vs.hintManagers.getOrNull(id)?.let { hintManager ->
            hintManager.clearLastSendData()
            hintManager.checkHintsIfToDownload()
        }
    }

    override fun premiumBarClicked() {
        MyUtils.println("DatingModeView: premium bar clicked")
        try {
            val intent = Intent(tksn, MainActivity::class.java).apply {
                putExtra("key", 104)
                // NEW_TASK is required because the activity is launched from a service context,
                // not from an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            tksn.startActivity(intent)
        } catch (_: Exception) { }
    }
}
