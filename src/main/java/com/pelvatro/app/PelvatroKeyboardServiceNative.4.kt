package com.pelvatro.app

import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.view.View
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionsRepository
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.keyboard.view.flipperviews.DatingModeView
import com.pelvatro.keyboard.view.flipperviews.PleaseLoginView
import com.pelvatro.keyboard.view.flipperviews.PleaseUpgradeToPremiumView
import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider
import kotlinx.coroutines.launch

/**
 * Hosts the keyboard's tabbed panels and routes hint and prompt list callbacks from
 * PelvatroInputViewState to the view currently showing that id.
 */
class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener,
    HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {

    // Registry of SuggestionsView per subtab id
    private val suggestionsViews = mutableMapOf<Int, SuggestionsView>()

    /**
     * Only the most recently created PromptsView receives downloaded lists. A view created earlier
     * stops being updated once another replaces it.
     */
    private var currentPromptsView: PromptsView? = null
    /**
     * Stays -1 until the first prompts view is created. Download callbacks compare against it, so
     * lists for any other type are dropped.
     */
    private var currentPromptsType: Int = -1
    /**
     * Ensures the state listener is registered once per service instance. It stays true for the
     * service's lifetime.
     */
    private var promptsListenerRegistered: Boolean = false

    /**
     * Hint callbacks for DATINGBUNDLES_ID go to this view instead of the suggestionsViews
     * registry.
     */
    private var datingModeView: DatingModeView? = null  // Store Dating Mode view reference

    /**
     * Must be assigned before any tab, login or upgrade view is built. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handler: Handler
    
    /**
     * Maps tab index 0 to 4 to a freshly built view. Any other index falls back to the Generate
     * suggestions view.
     */
    private fun createViewForTab(tab: Int): View {
        val vs = PelvatroInputViewState.get()
        val context = this

        return when (tab) {
            0 -> {
                MyUtils.println("Creating suggestions view for Generate")
                val view = createSuggestionsView(PelvatroInputViewState.HINTS_ID)
                
                vs.hintManagers.getOrNull(PelvatroInputViewState.HINTS_ID)?.let { hintsManager ->
                    MyUtils.println("Generate tab clicked: triggering API call with current text/clipboard data")
                    hintsManager.checkHintsIfToDownload(isTabClicked = true)
                }
                
                view
            }
            // A suggestions view is shown only when hints are shown and the cached list is
            // non-empty. Otherwise the prompts picker is shown. The API call is triggered only
            // when hints are already shown.
            1 -> {
                val hm = vs.hintManagers[PelvatroInputViewState.PROMPTS_REPLY_ID]
                val list = vs.promptsReply
                val hasHints = hm.hintsAreShown
                
                if (hasHints) {
                    MyUtils.println("Prompts Reply tab clicked: triggering API call with current text/clipboard data")
                    hm.checkHintsIfToDownload(isTabClicked = true)
                }
                
                if (!hasHints || list.isEmpty()) {
                    MyUtils.println("Creating prompts view for Prompts Reply (listSize=${list.size})")
                    createPromptsView(PelvatroInputViewState.PROMPTS_REPLY_ID, hideEditPrompt = false, hideInfoIcon = false)
                } else {
                    MyUtils.println("Creating suggestions view for Prompts Reply (hints shown)")
                    createSuggestionsView(PelvatroInputViewState.PROMPTS_REPLY_ID)
                }
            }
            2 -> {
                val hm = vs.hintManagers[PelvatroInputViewState.PROMPTS_PROCESSING_ID]
                val list = vs.promptsProcessing
                val hasHints = hm.hintsAreShown
                
                if (hasHints) {
                    MyUtils.println("Processing tab clicked: triggering API call with current text/clipboard data")
                    hm.checkHintsIfToDownload(isTabClicked = true)
                }
                
                if (!hasHints || list.isEmpty()) {
                    MyUtils.println("Creating prompts view for Processing (listSize=${list.size})")
                    createPromptsView(PelvatroInputViewState.PROMPTS_PROCESSING_ID, hideEditPrompt = true, hideInfoIcon = false)
                } else {
                    MyUtils.println("Creating suggestions view for Processing (hints shown)")
                    createSuggestionsView(PelvatroInputViewState.PROMPTS_PROCESSING_ID)
                }
            }
            3 -> {
                val hm = vs.hintManagers[PelvatroInputViewState.BUNDLES_ID]
                val list = vs.bundles
                val hasHints = hm.hintsAreShown
                
                if (hasHints) {
                    MyUtils.println("Bundles tab clicked: triggering API call with current text/clipboard data")
                    hm.checkHintsIfToDownload(isTabClicked = true)
                }
                
                if (!hasHints || list.isEmpty()) {
                    MyUtils.println("Creating prompts view for Bundles (listSize=${list.size})")
                    createPromptsView(PelvatroInputViewState.BUNDLES_ID, hideEditPrompt = true, hideInfoIcon = true)
                } else {
                    MyUtils.println("Creating suggestions view for Bundles (hints shown)")
                    createSuggestionsView(PelvatroInputViewState.BUNDLES_ID)
                }
            }
            // Builds its own PelvatroApp on every visit, initialized with this service and handler
            // before the view that uses it.
            4 -> {
                MyUtils.println("Creating DatingModeView for Dating Mode")
                val tksn = this@PelvatroKeyboardServiceNative
                val vsLocal = vs
                // Initialize PelvatroApp before creating DatingModeView
                val app = PelvatroApp()
                app.initialize(tksn, context, handler)
                
                val datingSuggestionInterface = datingSuggestionInterface(vs, tksn)
                
                val view = DatingModeView(
                    context,
                    app,
                    null,
                    datingSuggestionInterface,
                    PelvatroInputViewState.DATINGBUNDLES_ID,
                    false,
                    vs.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].suggestions,
                    vs.hintManagers[PelvatroInputViewState.DATINGBUNDLES_ID].lastPrompt?.id ?: "",
                    null
                ) { suggestion ->
                    MyUtils.println("Dating suggestion selected: ${suggestion.sentence}")
                    // Any failure while committing or sending the choice is swallowed, so a
                    // selection never crashes the keyboard.
                    try {
                        val ic = currentInputConnection
                        ic?.commitText(suggestion.sentence, 1)
                        // The choice is sent in the background only when a conversation is chosen.
                        // Otherwise the text is still committed.
                        vsLocal.chosenConversation?.let { chosen ->
                            vsLocal.scope.launch(vsLocal.coroutineContext) {
                                sendDatingChoice(tksn, chosen, suggestion)
                            }
                        }
                    } catch (ex: Exception) {
                        // ignore
                    }
                }
                // Store reference to Dating Mode view
                datingModeView = view
                hideBackLayoutInView(view)
                
                // Hook up scrolling and trigger an API call for the dating hints
                val hm = vs.hintManagers.getOrNull(PelvatroInputViewState.DATINGBUNDLES_ID)
                hm?.let { hintsManager ->
                    hintsManager.configureScrollObserverForHintsView(view, vs, handler)
                    MyUtils.println("Dating Mode tab clicked: triggering API call with current text/clipboard data")
                    hintsManager.checkHintsIfToDownload(isTabClicked = true)
                }
                
                view
            }
            else -> {
                // Default fallback to suggestions
                MyUtils.println("Unknown tab, creating default suggestions")
                val view = createSuggestionsView(PelvatroInputViewState.HINTS_ID)
                view
            }
        }
    }

    
    /**
     * Returns null instead of throwing if setup fails, so callers must handle a missing view.
     */
    private fun createPleaseLoginView(): View? {
        return try {
            val tksn = this@PelvatroKeyboardServiceNative
            // Initialize PelvatroApp before creating PleaseLoginView
            val app = PelvatroApp()
            app.initialize(tksn, tksn, handler)
            PleaseLoginView(tksn, app)
        } catch (e: Exception) {
            MyUtils.println("Error creating PleaseLoginView: ${e.message}")
            null
        }
    }
    
    
    /**
     * Returns null on failure, in the same way as the login view.
     */
    private fun createPleaseUpgradeView(): View? {
        return try {
            val tksn = this@PelvatroKeyboardServiceNative
            // Initialize PelvatroApp before creating PleaseUpgradeToPremiumView
            val app = PelvatroApp()
            app.initialize(tksn, tksn, handler)
            PleaseUpgradeToPremiumView(tksn, app)
        } catch (e: Exception) {
            MyUtils.println("Error creating PleaseUpgradeToPremiumView: ${e.message}")
            null
        }
    }
    
    // Create PromptsView for a given id
    private fun createPromptsView(id: Int, hideEditPrompt: Boolean, hideInfoIcon: Boolean): PromptsView {
        // Registering first ensures a download started below can reach this view.
        ensurePromptsListener()
        val context = this
        val tksn = this
        val view = PromptsView(context, promptsViewInterface(id), hideEditPrompt, id, hideInfoIcon) { prompt ->
            MyUtils.println("Prompt selected: ${prompt.name}")
            tksn.handlePromptSelected(prompt)
        }
        // These are set before any download is requested, so the callback matches this view's
        // type.
        currentPromptsView = view
        currentPromptsType = id
        hideBackLayoutInView(view)
        val vs = PelvatroInputViewState.get()
        when (id) {
            PelvatroInputViewState.PROMPTS_REPLY_ID -> {
                // A cached list is shown immediately. An empty one triggers a fetch, and the
                // listener fills the view when it arrives.
                if (vs.promptsReply.isEmpty()) vs.getPromptsReply(context, false) else view.setItems(vs.promptsReply, 200)
            }
            PelvatroInputViewState.PROMPTS_PROCESSING_ID -> {
                if (vs.promptsProcessing.isEmpty()) vs.getPromptProcessing(context, false) else view.setItems(vs.promptsProcessing, 200)
            }
            PelvatroInputViewState.BUNDLES_ID -> {
                if (vs.bundles.isEmpty()) vs.getBundles(context, false) else view.setItems(vs.bundles, 200)
            }
            PelvatroInputViewState.DATINGBUNDLES_ID -> {
                if (vs.datingBundles.isEmpty()) vs.getDatingBundles(context, false) else view.setItems(vs.datingBundles, 200)
            }
        }
        return view
    }

    

    private fun ensurePromptsListener() {
        if (promptsListenerRegistered) return
        val vs = PelvatroInputViewState.get()
        val tksn = this@PelvatroKeyboardServiceNative
        // A single listener serves all ids. Each callback checks the current type or looks up the
        // target view by id.
        vs.setListener(object : PelvatroInputViewState.Informations {
            override fun promptsReplyDownloaded(promptsReply: List<Prompt>) {
                if (currentPromptsType == PelvatroInputViewState.PROMPTS_REPLY_ID) {
                    currentPromptsView?.setItems(promptsReply, 200)
                }
            }
            override fun promptsReplyNotDownloaded() {}
            override fun promptsProcessingDownloaded(tagsProcessing: List<Prompt>) {
                if (currentPromptsType == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
                    currentPromptsView?.setItems(tagsProcessing, 200)
                }
            }
            override fun promptsProcessingNotDownloaded() {}
            override fun datingBundlesDownloaded(datingBundles: List<Prompt>) {
                if (currentPromptsType == PelvatroInputViewState.DATINGBUNDLES_ID) {
                    currentPromptsView?.setItems(datingBundles, 200)
                }
            }
            override fun datingBundlesNotDownloaded() {}
            override fun bundlesDownloaded(bundles: List<Prompt>) {
                if (currentPromptsType == PelvatroInputViewState.BUNDLES_ID) {
                    currentPromptsView?.setItems(bundles, 200)
                }
            }
            override fun bundlesNotDownloaded() {}
            override fun bundlesAndPromptsReady() {}
            override fun scrollListToTheBeginning() {}
            override fun hintsShouldBeRefreshed(id: Int) {
                MyUtils.println("NativeKB: hintsShouldBeRefreshed id=$id -> getHints()")
                // Errors starting a refresh are logged and not rethrown to the caller.
                try {
                    val hm = vs.hintManagers.getOrNull(id)
                    hm?.getHints(tksn, vs, handler)
                } catch (e: Exception) {
                    MyUtils.println("NativeKB: error starting getHints: ${e.message}")
                }
            }
            override fun updateListOfHintsNeeded(id: Int) {
                val hm = vs.hintManagers.getOrNull(id)
                val sv = suggestionsViews[id]
                // Nothing happens when no manager exists for the id or no suggestions view is
                // registered for it.
                if (hm != null) {
                    if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                        datingModeView?.setSuggestions(hm.suggestions, SuggestionsRepository.lastSuggestionCode, hm.lastPrompt?.id ?: "")
                    } else {
                        sv?.setSuggestions(hm.suggestions, SuggestionsRepository.lastSuggestionCode, hm.lastPrompt?.id ?: "")
                    }
                }
            }
            // Same routing as updateListOfHintsNeeded, but a missing non-dating view is logged.
            override fun hintsReady(id: Int, refreshed: Boolean) {
                val hm = vs.hintManagers.getOrNull(id)
                val sv = suggestionsViews[id]
                if (hm != null) {
                    if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                        datingModeView?.setSuggestions(hm.suggestions, SuggestionsRepository.lastSuggestionCode, hm.lastPrompt?.id ?: "")
                        MyUtils.println("NativeKB: Dating hintsReady count=${hm.suggestions.size}")
                    } else if (sv != null) {
                        sv.setSuggestions(hm.suggestions, SuggestionsRepository.lastSuggestionCode, hm.lastPrompt?.id ?: "")
                        MyUtils.println("NativeKB: hintsReady id=$id count=${hm.suggestions.size}")
                    } else {
                        MyUtils.println("NativeKB: hintsReady but missing view for id=$id")
                    }
                }
            }
            // An error for an id with no registered view is ignored.
            override fun hintsError(id: Int) {
                if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                    datingModeView?.showError()
                } else {
                    suggestionsViews[id]?.showError()
                }
            }
            override fun startGettingHints(id: Int) {
                if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                    datingModeView?.hideError()
                } else {
                    suggestionsViews[id]?.hideError()
                }
            }
            override fun startGettingDatingModeHints() {}
            // Only Dating Mode reacts to clipboard changes. Other ids are ignored.
            override fun clipboardUpdated(id: Int) {
                if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                    datingModeView?.clipboardUpdated()
                }
            }
            override fun staticTextsDownloaded(staticTexts: List<StaticText>) {}
            override fun updatePromptsAndBundles() {}
            override fun planInfoReceived(plan: String) {}
            override fun planInfoReceivedError() {}
            override fun currentPlan(id: Int, plan: String) {}
            override fun planChanged() {}
        }, tksn)
        promptsListenerRegistered = true
    }
}
