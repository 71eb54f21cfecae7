/*
 * Lists the user's dating conversations and handles choosing, reordering, editing and deleting
 * them. The init block wires the add button, starts an asynchronous load from the tags repository
 * into the shared viewState.conversations, and attaches a ConversationsAdapter that calls back
 * into this class through MyListener. Each callback changes that shared list and then tells the
 * adapter to redraw. Choosing a conversation hands it to the dating hints manager before
 * chooseStartingState moves on. Opening this screen resets conversationState to not started.
 */
package com.pelvatro.app.states.appdating

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.pelvatro.app.CustomToast
import com.pelvatro.app.HintsManager
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.adapters.ConversationsAdapter
import com.pelvatro.app.states.StateEditConversation
import com.pelvatro.app.states.StateSettingsPrefs
import com.pelvatro.app.states.StateUserProfilePrefs
import com.pelvatro.keyboard.data.model.DatingConversation
import kotlinx.coroutines.launch

class StateAppDatingConversationList(sc: StateContext) : StateAppDatingAbstract(sc),
    ConversationsAdapter.MyListener {
    lateinit var adapter: ConversationsAdapter

    /**
     * The system back key closes the activity. The on-screen back layout instead moves to the
     * settings state.
     */
    override fun backPressed(): Boolean {
        sc.p!!.finish()
        return true
    }

    fun RecyclerView.setScrollingEnabled(enabled: Boolean) {
        // Disable/enable scrolling of the RecyclerView by consuming its touch events
        this.layoutManager?.let {
            (it as? LinearLayoutManager)?.isSmoothScrollbarEnabled = enabled
        }
        // Returning true from the touch listener consumes the event, so passing true for enabled
        // returns false and lets scrolling work normally.
        this.setOnTouchListener { v, event -> !enabled }
    }


    override fun prepareLayout() {
        MyProvider.get(sc.p)
        sc.p!!.setContentView(R.layout.layout_in_app_dating_conv_list)
        sc.p!!.registerOnClick(arrayOf(R.id.backLayout, R.id.layoutProfileName))
        showBack(getString(R.string.dating), false)
        showProfileName()
    }

    override fun onClick(id: Int) {
       super.onClick(id)
        when (id) {
            R.id.backLayout -> {
                sc.state = StateSettingsPrefs(sc)
            }
            R.id.layoutProfileName -> {
                sc.state = StateUserProfilePrefs(sc)
            }
        }
    }

    /**
     * Loads never overlap: a call made while one is running returns at once. The flag is cleared
     * in finally, so a failed load does not block later ones.
     */
    private fun getConversationsList() {
        if (viewState.isLoadingConversations) {
            return
        }
        viewState.isLoadingConversations = true
        viewState.scope.launch(viewState.coroutineContext) {
            try {
                viewState.conversations.clear()
                viewState.conversations.addAll(MyProvider.get(p).tagsRepository.getConversations())
                viewState.sortConversations(p)
                adapter!!.setItems(viewState.conversations)
                // The copy help text appears only when exactly one conversation is loaded. Zero or
                // several conversations hide it.
                if (viewState.conversations.size == 1) {
                    p.setVisible(R.id.copyMessageHelp)
                } else {
                    p.setGone(R.id.copyMessageHelp)
                }
                adapter!!.notifyDataSetChanged()
            } finally {
                viewState.isLoadingConversations = false
            }
        }
    }

    init {
        setActiveSettings()
        handleLoginOrPremium(true, true)
        p.setVisible(R.id.conversationsList)
        p.setGone(R.id.copyMessageHelp)
        p.findViewById<View?>(R.id.layoutAddConversation).setOnClickListener(View.OnClickListener { createNewConversation() })
        getConversationsList()
        recyclerView = p.findViewById<RecyclerView>(R.id.recyclerViewConversations)
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(p, RecyclerView.VERTICAL, false))
        }
        adapter = ConversationsAdapter(MyProvider.get(p).userPreferences, p)
        adapter!!.setListener(this)
        if (recyclerView != null) {
            recyclerView!!.setAdapter(adapter)
        }
        PelvatroInputViewState.Companion.get()!!.conversationState =
            PelvatroInputViewState.CONVERSATION_STATE_NOT_STARTED
    }

    /**
     * Position -1 is out of range in settingsClicked, so the editor opens with a null
     * conversation.
     */
    private fun createNewConversation() {
        settingsClicked(-1)
    }

    /**
     * adapterPosition indexes viewState.conversations directly, so it must match the order the
     * adapter was last given.
     */
    override fun itemClicked(adapterPosition: Int) {
        viewState.chosenConversation = viewState.conversations[adapterPosition]
        (viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID]  as HintsManager?)!!.setChosenConversation(
            viewState.chosenConversation
        )
        // A chosen conversation starts with no accepted message, as in the keyboard's list.
        viewState.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].contextAccepted = false
        adapter!!.notifyDataSetChanged()
        chooseStartingState(false)
    }

    /**
     * Uses the same lookup as openConversationEditor: any position outside 0 until size gives
     * null.
     */
    override fun settingsClicked(position: Int) {
        var conversation: DatingConversation? = null
        if (position >= 0 && position < PelvatroInputViewState.Companion.get()!!.conversations.size) {
            conversation = PelvatroInputViewState.Companion.get()!!.conversations[position]
        }
        sc.state = StateEditConversation(sc, conversation, true)
    }

    /**
     * Swaps the item with the one above it. For example, position 2 moves to 1 and the old item at
     * 1 moves to 2. Position 0 or an out-of-range position changes nothing, but the order is still
     * stored and the list redrawn.
     */
    override fun bringUpClicked(adapterPosition: Int) {
        if (adapterPosition > 0 && adapterPosition < viewState.conversations.size) {
            val conversation = viewState.conversations[adapterPosition - 1]
            viewState.conversations[adapterPosition - 1] = viewState.conversations[adapterPosition]
            viewState.conversations[adapterPosition] = conversation
        }
        PelvatroInputViewState.Companion.get()!!.storeOrderOfConversations(p, viewState.conversations)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Shows the confirm panel and rebinds both buttons on each call, so only the most recently
     * tapped position is acted on. The delete listener reads the list at that position when it is
     * pressed.
     */
    override fun trashClicked(position: Int) {
        p.setVisible(R.id.datingQuestion)
        p.findViewById<View?>(R.id.buttonCancel)
            .setOnClickListener(View.OnClickListener { p.setGone(R.id.datingQuestion) })
        p.findViewById<View?>(R.id.buttonDelete)
            .setOnClickListener(View.OnClickListener {
                p.setGone(R.id.datingQuestion)
                val datToDelete: DatingConversation? = viewState.conversations[position]
                deleteConversation(datToDelete!!)

                // This check must run before removeAt, while position still points at the deleted
                // item.
                if (viewState.conversations[position] == viewState.chosenConversation) {
                    viewState.chosenConversation = null
                }
                // The item leaves the local list at once, whatever the server call later returns.
                viewState.conversations.removeAt(position)
                adapter!!.notifyDataSetChanged()
            })
        p.findViewById<TextView?>(R.id.textViewQuestion).setText(
            p.getString(R.string.delete_conversation_question)
                    + ": " + viewState.conversations[position]?.name + "?"
        )
    }

    /**
     * Needs a signed-in Firebase user: with none, the call chain stops at null and nothing is
     * deleted or shown. getIdToken(false) may return a cached token. The repository delete runs in
     * a coroutine only after the token call succeeds. A token failure or an unsuccessful result
     * shows the error toast.
     */
    private fun deleteConversation(pelvatroConversation: DatingConversation) {
        val task = Firebase.auth.currentUser?.getIdToken(false)
            ?.addOnSuccessListener { result ->
                val idToken: String? = result.token
                viewState.scope.launch(viewState.coroutineContext) {
                    val result =
                        MyProvider.get(p).tagsRepository
                            .deleteDatingConversation(
                                pelvatroConversation.conversation_id,
                            )
                    if (!result.isSuccess) {
                        CustomToast(p).showToast(p.getString(R.string.error))
                    }
                }
            }?.addOnFailureListener({
                CustomToast(p).showToast(p.getString(R.string.error))
            })
    }
}
