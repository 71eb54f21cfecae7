package com.pelvatro.app

import android.content.Context
import android.content.Intent
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.data.model.PelvatroProfile
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.PromptCategory
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.PromptsRepository
import com.pelvatro.keyboard.model.TutorialMovie
import com.pelvatro.keyboard.service.ClipboardMonitorService
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * What the keyboard panel and the app share while they run: the five suggestion streams (one
 * HintsManager per tab), the prompt lists and static texts fetched from the backend, the dating
 * conversations, and the listener that hears of each download.
 */
class PelvatroInputViewState private constructor() {

    /** What the panel and the screens hear from the downloads. */
    interface Informations {
        fun bundlesAndPromptsReady()
        fun bundlesDownloaded(bundles: List<Prompt>)
        fun bundlesNotDownloaded()
        fun clipboardUpdated(hintManagerId: Int)
        fun currentPlan(usage_id: Int, plan: String?)
        fun datingBundlesDownloaded(datingBundles: List<Prompt>)
        fun datingBundlesNotDownloaded()
        fun hintsError(hintManagerId: Int)
        fun hintsReady(hintManagerId: Int, dataFresh: Boolean)
        fun hintsShouldBeRefreshed(hintManagerId: Int)
        fun planChanged()
        fun planInfoReceived(plan: String)
        fun planInfoReceivedError()
        fun promptsProcessingDownloaded(tagsProcessing: List<Prompt>)
        fun promptsProcessingNotDownloaded()
        fun promptsReplyDownloaded(tagsReply: List<Prompt>)
        fun promptsReplyNotDownloaded()
        fun scrollListToTheBeginning()
        fun startGettingDatingModeHints()
        fun startGettingHints(hintManagerId: Int)
        fun staticTextsDownloaded(staticText: List<StaticText>)
        fun updateListOfHintsNeeded(hintManagerId: Int)
        fun updatePromptsAndBundles()
    }

    companion object {
        private const val PROFILES_ORDER_KEY = "profiles_order"
        private const val CONVERSATIONS_ORDER_KEY = "conversations_order"
        const val HINTS_ID = 0
        const val PROMPTS_REPLY_ID = 1
        const val PROMPTS_PROCESSING_ID = 2
        const val BUNDLES_ID = 3
        const val DATINGBUNDLES_ID = 4

        const val CONVERSATION_STATE_NOT_STARTED = 0
        const val CONVERSATION_STATE_STARTED = 1
        const val CONVERSATION_STATE_END_CONVERSATION_SUCCESS = 2
        const val CONVERSATION_STATE_END_CONVERSATION_FAILED = 3

        /** True while the keyboard service runs. */
        var pelvatroKeyboardActive = false

        @JvmName("changePelvatroKeyboardActive")
        fun setPelvatroKeyboardActive(active: Boolean) {
            pelvatroKeyboardActive = active
        }

        private val instance by lazy { PelvatroInputViewState() }

        fun get(): PelvatroInputViewState = instance
    }

    /** One stream per tab: HintsManager(id, trackClipboard, trackEnteredText, isBundle). */
    val hintManagers: List<HintsManager> = listOf(
        HintsManager(HINTS_ID, true, true, false),
        HintsManager(PROMPTS_REPLY_ID, true, false, false),
        HintsManager(PROMPTS_PROCESSING_ID, false, true, false),
        HintsManager(BUNDLES_ID, true, true, true),
        HintsManager(DATINGBUNDLES_ID, true, false, false),
    )

    @JvmName("hintManagersList")
    fun getHintManagers(): List<HintsManager> = hintManagers

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmName("scopeOf")
    fun getScope(): CoroutineScope = scope

    val coroutineContext: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                com.pelvatro.utils.MyUtils.println("PelvatroInputViewState: $exception")
            }
        }

    @JvmName("coroutineContextOf")
    fun getCoroutineContext(): CoroutineContext = coroutineContext

    var chosenConversation: DatingConversation? = null
        set(value) {
            field = value
            hintManagers.forEach { it.setChosenConversation(value) }
        }

    @JvmName("chosenConversationOf")
    fun getChosenConversation(): DatingConversation? = chosenConversation

    @JvmName("chooseConversation")
    fun setChosenConversation(conversation: DatingConversation?) {
        chosenConversation = conversation
    }

    val conversations = ArrayList<DatingConversation>()
    var isLoadingConversations = false
    var conversationState = CONVERSATION_STATE_NOT_STARTED

    /** The package of the app whose field the keyboard types in. */
    var packageName = ""
    var backspacePressedLastTimestamp = 0L
    var currentSuggestionViewAttended = false
    var lastPlan: String? = null

    var promptsReply: List<Prompt> = emptyList()
    var promptsProcessing: List<Prompt> = emptyList()
    var bundles: List<Prompt> = emptyList()
    var datingBundles: List<Prompt> = emptyList()
    var staticTexts: List<StaticText> = emptyList()

    /** The user's profiles, as the backend last gave them. */
    var pelvatroProfiles: List<PelvatroProfile> = emptyList()

    private var listener: Informations? = null

    /** The profile chosen in the preferences, else the first one; null with no profiles. */
    fun getActiveProfile(context: Context): PelvatroProfile? {
        val id = MyProvider.get(context).userPreferences.currentProfileId
        return pelvatroProfiles.firstOrNull { it.profileId == id } ?: pelvatroProfiles.firstOrNull()
    }

    /** Suggestions are made for the active profile: another profile loads them again. */
    fun profileChanged() {
        hintManagers.forEach {
            it.clearLastSendData()
            it.checkHintsIfToDownload(forceRefresh = true)
        }
    }

    /** Starts watching the clipboard (ClipboardMonitorService), which hands copied text here. */
    fun startClipboardMonitorService(context: Context) {
        context.startService(Intent(context, ClipboardMonitorService::class.java))
    }

    private var promptManagerListener: ListenerForPromptManager? = null

    /** The prompt manager hears the reply and processing lists as well. */
    fun setListenerForPromptManager(listener: ListenerForPromptManager?, context: Context) {
        promptManagerListener = listener
    }

    /** The text last copied from a suggestion list; the clipboard hands it back unchanged. */
    var lastCopiedSentenceToClipboardFromSuggestionList = ""

    private var tutorialMovies: List<TutorialMovie> = emptyList()

    fun getTutorialMovies(): List<TutorialMovie> = tutorialMovies

    /** Fetches the tutorial movies once; the listener hears when they arrive. */
    fun getTutorialMovies(context: Context, listener: ReadyInteface) {
        if (tutorialMovies.isNotEmpty()) return
        val provider = MyProvider.get(context)
        scope.launch(coroutineContext) {
            tutorialMovies = provider.tagsRepository.getTutorials()
            if (tutorialMovies.isNotEmpty()) listener.ready()
        }
    }

    /** The suggestion language. */
    fun getCurrentLanguage(context: Context): String = MyProvider.get(context).languageCodeProvider.getLanguageCode()

    /** Fetches the profiles and hands them on in the order that the user gave them. */
    fun getProfiles(context: Context, listener: ProfileListener) {
        val provider = MyProvider.get(context)
        scope.launch(coroutineContext) {
            val order = provider.userPreferences.getStringList(PROFILES_ORDER_KEY)
            pelvatroProfiles = provider.tagsRepository.getProfiles().sortedBy { order.indexOf(it.profileId) }
            listener.profilesReceived(pelvatroProfiles)
        }
    }

    fun storeOrderOfProfiles(context: Context, profiles: List<PelvatroProfile>) {
        pelvatroProfiles = profiles.toList()
        MyProvider.get(context).userPreferences.setStringList(PROFILES_ORDER_KEY, profiles.map { it.profileId })
    }

    /** Puts the conversations in the order that the user gave them. */
    fun sortConversations(context: Context) {
        val order = MyProvider.get(context).userPreferences.getStringList(CONVERSATIONS_ORDER_KEY)
        conversations.sortBy { order.indexOf(it.conversation_id) }
    }

    fun storeOrderOfConversations(context: Context, list: List<DatingConversation>) {
        MyProvider.get(context).userPreferences.setStringList(CONVERSATIONS_ORDER_KEY, list.map { it.conversation_id })
    }

    fun setListener(listener: Informations?, context: Context? = null) {
        this.listener = listener
        hintManagers.forEach { it.setListener(context ?: it.context, listener) }
    }

    fun getPromptsReply(context: Context, forceLoad: Boolean) =
        fetch(context, forceLoad, promptsReply, { it.getPromptsReply() }, { promptsReply = it },
            { list -> listener?.promptsReplyDownloaded(list); promptManagerListener?.promptsReplyDownloaded(list.toMutableList()) },
            { it.promptsReplyNotDownloaded() })

    fun getPromptProcessing(context: Context, forceLoad: Boolean) =
        fetch(context, forceLoad, promptsProcessing, { it.getPromptsProcessing() }, { promptsProcessing = it },
            { list -> listener?.promptsProcessingDownloaded(list); promptManagerListener?.promptsProcessingDownloaded(list.toMutableList()) },
            { it.promptsProcessingNotDownloaded() })

    fun getBundles(context: Context, forceLoad: Boolean) =
        fetch(context, forceLoad, bundles, { it.getBundles() }, { bundles = it },
            { list -> listener?.bundlesDownloaded(list) }, { it.bundlesNotDownloaded() })

    fun getDatingBundles(context: Context, forceLoad: Boolean) =
        fetch(context, forceLoad, datingBundles, { it.getDatingBundles() }, { datingBundles = it },
            { list -> listener?.datingBundlesDownloaded(list) }, { it.datingBundlesNotDownloaded() })

    /**
     * A list already fetched is handed on again unless forced; a fetch marks each prompt with its
     * category's name and colour and the user's favourite and visible choices.
     */
    private fun fetch(
        context: Context,
        forceLoad: Boolean,
        cached: List<Prompt>,
        load: suspend (PromptsRepository) -> Pair<List<Prompt>, List<PromptCategory>>,
        store: (List<Prompt>) -> Unit,
        downloaded: (List<Prompt>) -> Unit,
        notDownloaded: (Informations) -> Unit
    ) {
        if (!forceLoad && cached.isNotEmpty()) {
            downloaded(cached)
            return
        }
        val provider = MyProvider.get(context)
        scope.launch(coroutineContext) {
            val (prompts, categories) = load(provider.tagsRepository)
            if (prompts.isEmpty()) {
                listener?.let(notDownloaded)
                return@launch
            }
            val prefs = provider.userPreferences
            for (prompt in prompts) {
                categories.find { it.id == prompt.categoryId }?.let {
                    prompt.categoryTxt = it.name
                    prompt.colorLight = it.getColorInt()
                }
                prompt.updateFav(prefs)
                prompt.updateVisible(prefs)
            }
            store(prompts)
            downloaded(prompts)
            listener?.bundlesAndPromptsReady()
        }
    }

    /** The static texts of the suggestion language, by rank; kept when the server fails. */
    fun getStaticTexts(context: Context, forceLoad: Boolean) {
        staticTexts.takeIf { !forceLoad && it.isNotEmpty() }?.let {
            listener?.staticTextsDownloaded(it)
            return
        }
        val provider = MyProvider.get(context)
        scope.launch(coroutineContext) {
            val texts = runCatching {
                provider.staticTextsApi.getStaticTexts(provider.languageCodeProvider.getLanguageCode()).body()?.suggestions
            }.getOrNull() ?: return@launch
            staticTexts = texts.sortedBy { it.rank }.also { listener?.staticTextsDownloaded(it) }
        }
    }

    fun updateTagsAndBundleInfoIfNeeded() {
        listener?.updatePromptsAndBundles()
    }

    fun getPlanInfo(context: Context) {
        val provider = MyProvider.get(context)
        scope.launch(coroutineContext) {
            val plan = provider.tagsRepository.getPlanInfo()
            if (plan == "error") listener?.planInfoReceivedError() else {
                currentPlan(plan)
                listener?.planInfoReceived(plan)
            }
        }
    }

    /** A plan other than the one known before reloads the lists (their locks change). */
    fun currentPlan(plan: String?) {
        if (plan == null) return
        val changed = lastPlan != null && lastPlan != plan
        lastPlan = plan
        if (changed) listener?.planChanged()
    }

    /** Drops the fetched lists and the suggestions, as after a language change. */
    fun forceReset() {
        promptsReply = emptyList()
        promptsProcessing = emptyList()
        bundles = emptyList()
        datingBundles = emptyList()
        staticTexts = emptyList()
        hintManagers.forEach {
            it.clearLastSendData()
            it.suggestions = emptyList()
        }
    }

    fun languageChanged() {
        forceReset()
        hintManagers.forEach { it.checkHintsIfToDownload(becauseLanguageChanged = true) }
    }

    /**
     * The clipboard's text goes to each stream that follows the clipboard; a stream that shows its
     * list checks whether to load again.
     */
    fun setTextFromClipboard(text: String, isNew: Boolean, fromKeyboard: Boolean = false) {
        hintManagers.filter { it.trackClipboard }.forEach {
            it.updateClipboard(text, isNew)
            if (it.shouldBeRefreshedWhenTextWasInClipboard()) it.checkHintsIfToDownload()
        }
    }

    /** The field's text goes to each stream that follows typing; it loads unless told not to now. */
    fun setTextEnteredFromKeyboard(text: String, isNew: Boolean, dontRefreshNow: Boolean? = null) {
        hintManagers.filter { it.trackEnteredText }.forEach {
            it.myHintsAnaliser.updateTextFromKeyboard(text)
            if (dontRefreshNow != true && it.shouldBeRefreshedWhenTextWasEntered()) it.checkHintsIfToDownload()
        }
    }

    /** A sentence from a list was put in the field. */
    fun sentenceSent(sentence: String) {
        hintManagers.filter { it.trackEnteredText }.forEach { it.myHintsAnaliser.sentenceSent(sentence) }
    }
}
