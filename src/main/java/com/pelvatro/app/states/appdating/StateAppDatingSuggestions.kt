/*
 * Shows reply suggestions for the chosen dating conversation, copies a tapped suggestion to the
 * clipboard and saves it as that conversation's answer. The constructor sets up the list and
 * adapter, takes the dating-bundles HintsManager and asks it to check for hints. The manager then
 * drives the screen through callbacks: startGettingHints, hintsShouldBeRefreshed,
 * updateListOfHintsNeeded or hintsReady, and hintsError. receivedSuggestions is the list shared by
 * those callbacks, the adapter and onItemClick. A coroutine loads the conversation options, and
 * the success and fail layouts can move on to the summary state only after that load sets
 * conversation.
 */
package com.pelvatro.app.states.appdating

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvatro.app.CustomToast
import com.pelvatro.app.HintsManager
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.data.api.ConversationAnswerBody
import com.pelvatro.keyboard.data.model.ConversationResponse
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.service.ClipboardMonitorService
import com.pelvatro.keyboard.view.SuggestionsAdapter

import kotlinx.coroutines.launch

class StateAppDatingSuggestions(sc: StateContext) : StateAppDatingAbstract(sc),
    SuggestionsAdapter.ItemClickListener, PelvatroInputViewState.Informations,
    HintsManager.AdditionalScrollManager {


    private lateinit var myHintsManager: HintsManager
    private lateinit var adapter: SuggestionsAdapter
    private lateinit var progress: View
    private var tv: TextView? = null
    /**
     * Stays null until the coroutine in init loads it, so nextState does nothing if success or
     * fail is tapped before the load finishes.
     */
    private var conversation: ConversationResponse? = null

    /**
     * Refilled in place with clear and addAll and then handed to the adapter, so the position that
     * onItemClick receives indexes this same list.
     */
    private val receivedSuggestions: ArrayList<SuggestionModel> = ArrayList()
    private var pelvatroList: RecyclerView? = null


    init {
        setActiveSettings()
        handleLoginOrPremium(true, true)

        pelvatroList = sc.p.findViewById(R.id.pelvatroList)
        // The list and the progress bar start hidden, and the hint callbacks below show them.
        pelvatroList?.visibility = View.GONE

        progress = sc.p.findViewById(R.id.progressBar)
        progress.visibility = View.GONE
        setGone(R.id.layout_conversation_bar)

        pelvatroList?.setLayoutManager(LinearLayoutManager(sc.p, RecyclerView.VERTICAL, false))
        pelvatroList?.setItemAnimator(DefaultItemAnimator())
        adapter = SuggestionsAdapter(sc.p, false, true)
        adapter.setClickListener(this)
        pelvatroList?.adapter = adapter

        myHintsManager =
            viewState.hintManagers.get(PelvatroInputViewState.DATINGBUNDLES_ID)

        myHintsManager.setListener(sc.p, this)
        // The manager attaches its scroll listener to pelvatroList through addScrollListener on this
        // state.
        myHintsManager.configureScrollObserverForHintsView(
            this,
            PelvatroInputViewState.get(),
            sc.p.handler!!
        )
        // Starts the hint flow, and its results arrive later through the callbacks. The refresh
        // button in onClick repeats this same call.
        myHintsManager.checkHintsIfToDownload(false)

        p.findViewById<View>(R.id.layoutSuccess).setOnClickListener { nextState(true) }
        p.findViewById<View>(R.id.layoutFail).setOnClickListener { nextState(false) }

        val view = p.findViewById<TextView>(R.id.textViewGoal)
        view.text = ""

        // The goal text stays empty unless a conversation has been chosen.
        if (viewState.chosenConversation != null) {
            viewState.scope.launch(viewState.coroutineContext) {
                val repo = MyProvider.get(p)
                val tagsRepository = repo.getTagsRepository()
                conversation = tagsRepository
                    .getConversationOptionsForId(viewState.chosenConversation!!.conversation_id)

                // Only the first option's first selected value is translated into the current
                // language. If options or selectedValues is empty, index 0 throws, the empty catch
                // swallows it and the goal text stays empty.
                try {
                    val s =
                        conversation!!.options[0].getTranslationForValueOrDefault(
                            conversation!!.options[0].selectedValues[0],
                            viewState.getCurrentLanguage(p),
                            conversation!!.translations
                        )
                    view.text = s
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun newDataInClipboard() {
        // New clipboard content sends the flow back to choosing the starting state.
        chooseStartingState(false)
    }

    override fun backPressed(): Boolean {
        // Back always returns to the conversation list and reports the press as handled.
        sc.setState(StateAppDatingConversationList(sc))
        return true
    }

    override fun prepareLayout() {
        MyProvider.get(sc.p)
        sc.p.setContentView(R.layout.layout_in_app_pelvatro_suggestions)
        // Registers these ids so that clicks on them reach onClick below.
        sc.p.registerOnClick(R.id.backLayout, R.id.buttonRefreshError)
        showConversationNameOnBack()
    }

    private fun nextState(success: Boolean) {
        if (conversation != null) {
            sc.setState(StateAppDatingSummary(sc, conversation!!, success))
        }
    }


    override fun onClick(id: Int) {
        // The superclass handles the click first, and then the ids registered in prepareLayout are
        // handled here.
        super.onClick(id)
        when (id) {
            R.id.buttonRefreshError -> {
                myHintsManager.checkHintsIfToDownload(false)
            }
            R.id.backLayout -> {
                sc.setState(StateAppDatingConversationList(sc))
            }
        }
    }

    override fun onItemClick(view: View?, position: Int, translated: Boolean) {
        // Ignores positions past the end of the list and locked suggestions. For example, with 3
        // items, position 3 does nothing. hintsReady unlocks the suggestions only for premium or
        // trial accounts.
        if (position < receivedSuggestions.size && !receivedSuggestions[position].locked) {
            // Stores the current time just before this state writes to the clipboard itself.
            ClipboardMonitorService.ignoreTimestamp = System.currentTimeMillis()
            val clipboard =
                sc.p.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                sc.p.getString(R.string.pelvatro_suggestion),
                receivedSuggestions[position].sentence
            )
            PelvatroInputViewState.get().lastCopiedSentenceToClipboardFromSuggestionList = receivedSuggestions[position].sentence
            clipboard.setPrimaryClip(clip)
            val customToast = CustomToast(sc.p)
            customToast.showToast(R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT)

            // Saves the copied sentence as the conversation's answer in the background. The
            // coroutine returns without saving if no conversation is chosen.
            viewState.scope.launch(viewState.coroutineContext) {
                val chosen = viewState.chosenConversation ?: return@launch
                val repo = MyProvider.get(sc.p)
                val tagsRepository = repo.getTagsRepository()
                tagsRepository.setConversationAnswer(
                    chosen.conversation_id,
                    ConversationAnswerBody(receivedSuggestions[position].sentence)
                )
            }

            // Runs right after the save is launched, without waiting for it.
            reportCopiedText(receivedSuggestions[position].sentence)
        }

    }


    // Interface HintsManager.AdditionalScrollManager
    override fun addScrollListener(onScrollListener: RecyclerView.OnScrollListener) {
        // Does nothing if pelvatroList was not found in the layout.
        pelvatroList?.addOnScrollListener(onScrollListener)
    }

    override fun scrollListToTheBeginning() {

    }


    /**
     * Shows the progress bar and hides the list before asking the manager again, and the new
     * results come back through hintsReady or hintsError.
     */
    override fun hintsShouldBeRefreshed(id: Int) {
        progress.visibility = View.VISIBLE
        pelvatroList?.visibility = View.GONE
        myHintsManager.getHints(sc.p, PelvatroInputViewState.get(), sc.p.handler!!)

    }

    override fun startGettingHints(id: Int) {
        setVisible(R.id.progressBar)
        setGone(R.id.layoutErrorMessage)
    }

    /**
     * Refills the list from the manager without changing any locked flags. Unlike hintsReady, it
     * hides layoutExtraInfo and leaves the progress bar as it is.
     */
    override fun updateListOfHintsNeeded(id: Int) {
        receivedSuggestions.clear()
        receivedSuggestions.addAll(myHintsManager.suggestions)
        pelvatroList?.visibility = View.VISIBLE
        adapter.setItems(receivedSuggestions)
        sc.p.setVisibility(R.id.layoutExtraInfo, View.GONE)
        adapter.notifyDataSetChanged()
    }

    /**
     * Hides the progress bar and shows the conversation bar and test button.
     */
    override fun hintsReady(id: Int, refreshed: Boolean) {
        progress.visibility = View.GONE
        setVisible(R.id.layout_conversation_bar)
        sc.p.setVisibility(R.id.buttonTest, View.VISIBLE)
        val repo = MyProvider.get(sc.p)
        // Unlocking happens before the suggestions are copied into receivedSuggestions, so premium
        // and trial users can copy every item in onItemClick.
        if (repo.isPremiumOrTrial()){
            for (suggestion in myHintsManager.suggestions){
                suggestion.locked = false
            }
        }
        receivedSuggestions.clear()
        receivedSuggestions.addAll(myHintsManager.suggestions)
        pelvatroList?.visibility = View.VISIBLE
        adapter.setItems(receivedSuggestions)
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces the progress bar with the error layout, and the refresh button retries through
     * checkHintsIfToDownload.
     */
    override fun hintsError(id: Int) {
        setGone(R.id.progressBar)
        setVisible(R.id.layoutErrorMessage)
    }

    /**
     * This and the remaining Informations callbacks are empty, so this state reacts only to the
     * hint callbacks above.
     */
    override fun startGettingDatingModeHints() {

    }

    override fun bundlesAndPromptsReady() {

    }

    override fun clipboardUpdated(id: Int) {

    }

    override fun currentPlan(id: Int, plan: String?) {

    }

    override fun planChanged() {

    }

    override fun planInfoReceived(plan: String) {

    }

    override fun planInfoReceivedError() {

    }

    override fun datingBundlesDownloaded(datingBundles: List<Prompt>) {

    }

    override fun datingBundlesNotDownloaded() {

    }

    override fun bundlesDownloaded(bundles: List<Prompt>) {

    }

    override fun bundlesNotDownloaded() {

    }

    override fun promptsReplyDownloaded(promptsReply: List<Prompt>) {

    }

    override fun promptsReplyNotDownloaded() {

    }

    override fun promptsProcessingDownloaded(tagsProcessing: List<Prompt>) {

    }

    override fun promptsProcessingNotDownloaded() {

    }

    override fun staticTextsDownloaded(staticTexts: List<StaticText>) {

    }

    override fun updatePromptsAndBundles() {

    }

    override fun shortCutClicked(s: String) {

    }
}
