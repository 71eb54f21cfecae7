/*
 * Base for the dating screens, reading conversations, the chosen conversation and the active
 * profile from the single PelvatroInputViewState instance that other states also change.
 * Subclasses call these helpers to fill the back bar and the profile label, and to switch into the
 * conversation editor.
 */
package com.pelvatro.app.states.appdating

import android.widget.TextView
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.states.StateAbstractPrefs
import com.pelvatro.app.states.StateEditConversation
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.data.model.PelvatroProfile

abstract class StateAppDatingAbstract(sc: StateContext) : StateAbstractPrefs(sc) {
    /**
     * A position outside the list, such as -1, leaves the conversation null, so the editor opens
     * with null instead of failing on the index.
     */
    fun openConversationEditor(position: Int) {
        var conversation: DatingConversation? = null
        if (position >= 0 && position < PelvatroInputViewState.Companion.get()!!.conversations.size) {
            conversation = PelvatroInputViewState.Companion.get()!!.conversations[position]
        }
        sc.state = StateEditConversation(sc, conversation, true)
    }

    fun showConversationNameOnBack() {
        if (PelvatroInputViewState.Companion.get()!!.chosenConversation != null) {
            showBack("" + PelvatroInputViewState.Companion.get()!!.chosenConversation!!.conversation_name,
                false)
        } else {
            showBack(getString(R.string.dating), false)
        }
    }

    /**
     * With no active profile the label is cleared, so it does not keep a name from an earlier
     * profile.
     */
    fun showProfileName() {
        val activeProfile: PelvatroProfile? = PelvatroInputViewState.Companion.get()!!.getActiveProfile(sc.p)
        if (activeProfile != null) {
            sc.p.findViewById<TextView>(R.id.textViewProfileName).setText(activeProfile.name)
        } else {
            sc.p.findViewById<TextView>(R.id.textViewProfileName).setText("")
        }
    }
}
