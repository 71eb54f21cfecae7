/*
 * Shows the current suggestion from the dating hints manager and lets the user either accept it as
 * context or ask for intro data instead. prepareLayout fills in the text and marks the
 * conversation as started. Each button sets contextAccepted and getIntroDatingMode on that same
 * hints manager, then chooseStartingState picks the next state. Back, from the key or the layout,
 * returns to the conversation list.
 */
package com.pelvatro.app.states.appdating

import android.widget.TextView
import com.pelvatro.app.HintsManager
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState

class StateAppDatingAcceptSuggestion(sc: StateContext) : StateAppDatingAbstract(sc) {
    private var tv: TextView? = null

    /**
     * New clipboard data swaps in a fresh instance of this same state.
     */
    override fun newDataInClipboard() {
        sc.state = StateAppDatingAcceptSuggestion(sc)
    }

    override fun backPressed(): Boolean {
        sc.state = StateAppDatingConversationList(sc)
        return true
    }

    override fun prepareLayout() {
        MyProvider.get(sc.p)
        sc.p!!.setContentView(R.layout.dating_profile_accept_content)
        sc.p!!.registerOnClick(
            arrayOf(
                R.id.backLayout,
                R.id.buttonGenerate,
                R.id.buttonGetIntroData
            )
        )
        tv = sc.p!!.findViewById<TextView?>(R.id.textViewContent)
        var content =
            viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].getContent()
        // A suggestion the user just copied from the list is not offered again
        if (content.compareTo(PelvatroInputViewState.Companion.get()!!.lastCopiedSentenceToClipboardFromSuggestionList) == 0) {
            content = ""
        }
        if (tv != null) {
            tv!!.setText(content)
        }
        // The button follows the text shown, so blanking a just-copied suggestion also hides it.
        // Text made only of spaces keeps the button visible, but the click check below trims that
        // text and then does nothing.
        if (content.isEmpty()) {
            setGone(R.id.buttonGenerate)
        } else {
            setVisible(R.id.buttonGenerate)
        }
        PelvatroInputViewState.Companion.get()!!.conversationState =
            PelvatroInputViewState.CONVERSATION_STATE_STARTED
        showConversationNameOnBack()
    }

    override fun onClick(id: Int) {
        super.onClick(id)
        when (id) {
            R.id.backLayout -> sc.state = StateAppDatingConversationList(sc)
            // Generate checks the hints manager's current content, not the text on screen. It
            // accepts that content as plain context and turns intro mode off.
            R.id.buttonGenerate -> if ((viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID] as HintsManager?)
                    ?.getContent()!!.trim().length > 0
            ) {
                viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].contextAccepted = true
                viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].getIntroDatingMode = false
                chooseStartingState(false)
            }

            // Intro data is accepted without any content check, and intro mode is switched on.
            R.id.buttonGetIntroData -> {
                (viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID] as HintsManager?)!!.contextAccepted = true
                (viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID] as HintsManager?)!!.getIntroDatingMode = true
                chooseStartingState(false)
            }
        }
    }

    init {
        setActiveSettings()
        handleLoginOrPremium(true, true)
    }
}
