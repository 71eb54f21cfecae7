/*
 * Base for UI states driven by a shared StateContext: subclasses implement onClick and backPressed
 * and may override the lifecycle hooks. Shared helpers pick the next state, toggle view
 * visibility, open web pages and report copied text. chooseStartingState and reportCopiedText read
 * viewState, which is lateinit, so a subclass must assign it before calling them. In this file
 * every transition goes through sc.setState with a new state built on the same sc.
 */
package com.pelvatro.app.states

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.pelvatro.app.MyProvider
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.states.appdating.StateAppDatingAcceptSuggestion
import com.pelvatro.app.states.appdating.StateAppDatingConversationList
import com.pelvatro.app.states.appdating.StateAppDatingSetProfileDetails
import com.pelvatro.app.states.appdating.StateAppDatingSuggestions
import com.pelvatro.keyboard.data.api.SuggestionClick
import kotlinx.coroutines.launch

abstract class MyState(var sc: StateContext)
{
    /**
     * Not assigned in this class; reading it before a subclass sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewState: PelvatroInputViewState

    open fun keyboardShown(){}

    open fun keyboardHidden(){}

    open fun premiumState(isPremium: Boolean){}

    abstract fun onClick(id: Int)

    abstract fun backPressed() : Boolean

    open fun resumed(ignoreResumedAction: Boolean){}

    open fun newDataInClipboard(){}

    /**
     * Runs checks in order and installs the first matching state: a missing or incomplete profile
     * leads to profile details, and no chosen conversation leads to the conversation list.
     * Accepted context on the hint manager leads to suggestions. A conversation that has not ended
     * leads to accept-suggestion, and anything else falls back to the list.
     */
    fun chooseStartingState(backPressed: Boolean)
    {
        val user = viewState.getActiveProfile(sc.p)
        if (user == null)
        {
            sc.setState(StateAppDatingSetProfileDetails(sc))
            return
        }
        if (user.isIncomplete)
        {
            sc.setState(StateAppDatingSetProfileDetails(sc))
            return
        }
        if (viewState.chosenConversation == null)
        {
            sc.setState(StateAppDatingConversationList(sc))
            return
        }
        val hm = viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID]
        // The lookup throws if the DATINGBUNDLES_ID entry is absent.
        if (hm.contextAccepted)
        {
            sc.setState(StateAppDatingSuggestions(sc))
            return
        }
        // Reads conversationState from the singleton PelvatroInputViewState.get() rather than from
        // viewState. A conversation that ended in either success or failure falls through to the
        // conversation list.
        if (PelvatroInputViewState.get().conversationState != PelvatroInputViewState.CONVERSATION_STATE_END_CONVERSATION_SUCCESS
                && PelvatroInputViewState.get().conversationState != PelvatroInputViewState.CONVERSATION_STATE_END_CONVERSATION_FAILED)
        {
            sc.setState(StateAppDatingAcceptSuggestion(sc))
            return
        }
        sc.setState(StateAppDatingConversationList(sc))
    }

    /**
     * Login takes priority: when login is tracked and the user is logged out, premium is never
     * checked. Each switch is posted with a 40 ms delay on sc.p.handler. If that handler is null,
     * the safe call skips the post and the state does not change.
     */
    fun handleLoginOrPremium(trackLogin: Boolean, trackPremium: Boolean)
    {
        if (MyProvider.get(sc.p).isUserLogged == false && trackLogin == true)
        {
            sc.p.handler?.postDelayed({sc.setState(StateUserProfileNotLogged(sc))}, 40)

            //dont check premium
            return
        }
        if (MyProvider.get(sc.p).isPremiumOrTrial == false && trackPremium == true)
        {
            sc.p.handler?.postDelayed({sc.setState(StateUpgradeToPremium(sc))}, 40)
        }
    }

    /**
     * The three visibility helpers look the view up on sc.p and do nothing when the id isn't
     * found, because the null-safe assignment is skipped.
     */
    fun setGone(id: Int)
    {
        val vg = sc.p.findViewById<View>(id)
        vg ?.visibility = View.GONE
    }

    fun setVisible(id: Int)
    {
        val vg = sc.p.findViewById<View>(id)
        vg ?.visibility = View.VISIBLE
    }

    fun setInvisible(id: Int)
    {
        val vg = sc.p.findViewById<View>(id)
        vg ?.visibility = View.INVISIBLE
    }

    fun getString(id: Int) : String
    {
        return sc.p.getString(id)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context. If no app handles
     * the URI, startActivity throws, the exception is swallowed and the call silently does
     * nothing.
     */
    fun openWebPageInNewTask(context: Context, url: String)
    {
        val webPage = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, webPage)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try
        {
            context.startActivity(intent)
        }
        catch (ignored: Exception)
        {
            //no activity that can open webpages
        }

    }

    /**
     * Sends the text as a SuggestionClick on viewState.scope with viewState.coroutineContext. The
     * method returns before the send finishes, and any exception from the send is discarded.
     */
    open fun reportCopiedText(s: String)
    {
        viewState.scope.launch(viewState.coroutineContext) {
            try
            {
                MyProvider.get(sc.p).tagsRepository.sendSuggestionClick(SuggestionClick(s))
            }
            catch (e: Exception)
            { }
        }
    }
}
