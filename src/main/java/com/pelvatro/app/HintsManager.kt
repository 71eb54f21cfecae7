/*
 * Fetches, merges and shows one panel's list of suggestions, chosen by `id`, and decides when that
 * list should be reloaded. `getHints` starts a coroutine on the main dispatcher. It picks a
 * repository call by `id` and mode, drops short items, then either replaces the list or appends a
 * page, updates `scrollManager`, and reports to `listener`. `checkHintsIfToDownload` weighs the
 * input data, the selected prompt and the load state, then asks the listener to refresh or reports
 * the list as ready. A successful load schedules it again 200 ms later. `requestGeneration` and
 * `waitingForResults` discard superseded responses. `configureScrollObserverForHintsView` must run
 * before `forceDownloadNextPage` or scroll paging, because both read its lateinit fields.
 */
package com.pelvatro.app

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.Constants
import com.pelvatro.keyboard.data.api.ConversationRequest
import com.pelvatro.keyboard.data.model.DatingConversation
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.model.SuggestionAdditionalInfo
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.view.MyScrollManager
import com.pelvatro.utils.MyUtils.Companion.println
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * `trackClipboard` and `trackEnteredText` decide which input sources count for the refresh
 * predicates and for `getLastTimestamp`. `isBundle` goes to the analiser and is stamped on the
 * first item of each fresh list.
 */
class HintsManager(
    val id: Int,
    val trackClipboard: Boolean,
    val trackEnteredText: Boolean,
    val isBundle: Boolean
) {
    /**
     * Set to true by every `getHints` call and cleared by `cancelCurrentDownload`. A response that
     * arrives while it is false is discarded.
     */
    private var waitingForResults = true
    /**
     * Each `getHints` call increments this and its coroutine keeps the value, so only the newest
     * request applies its response. Example: call 1 is still waiting when call 2 starts; call 1's
     * response sees 1 != 2 and is dropped.
     */
    private var requestGeneration = 0
    /**
     * Stays false until a response is applied. While false, `checkHintsIfToDownload` lets a load
     * through without any refresh signal.
     */
    private var hintsAtLeastOneTimeDownloaded = false
    /**
     * Assigned only in `configureScrollObserverForHintsView`. It is read by
     * `forceDownloadNextPage` and the scroll listener; `getHints` uses its own parameter of the
     * same name instead.
     */
    private lateinit var handler: Handler

    var listener: PelvatroInputViewState.Informations? = null

    /**
     * Copied from the first item of each non-empty result and set to false when an appended page
     * yields nothing. It gates both scroll paging and the automatic second page.
     */
    var isInfiniteScrollEnabled = false

    interface AdditionalScrollManager {
        fun addScrollListener(onScrollListener: RecyclerView.OnScrollListener)
    }

    private lateinit var viewState: PelvatroInputViewState
    /**
     * Set through `setListener`. While it is null, `checkHintsIfToDownload` returns early and
     * paging requests do nothing.
     */
    var context: Context? = null
    /**
     * Must be set for `DATINGBUNDLES_ID` outside intro mode. `getHints` dereferences it with `!!`,
     * so a null value ends in the catch block and `hintsError`.
     */
    private var chosenConversation: DatingConversation? = null
    var contextAccepted = false
    /**
     * Its id goes with every suggestions request. A non-null prompt counts as a selected tag in
     * `checkHintsIfToDownload`.
     */
    var lastPrompt: Prompt? = null
    var getIntroDatingMode = false
    /**
     * True from the start of a fresh `getHints` until its result is applied, returns null, throws,
     * or is cancelled. While true, new loads are refused unless it has been set for longer than
     * `PROMPTS_TIMEOUT_MS`.
     */
    var promptsSequencesInProgress = false
    private var promptsSequencesStartTime: Long = 0
    private val PROMPTS_TIMEOUT_MS = 30000L

    /**
     * The list the view shows. During an append it also holds five placeholder rows at the end.
     */
    var suggestions = emptyList<SuggestionModel>()
    var scrollManager = MyScrollManager()

    /**
     * Deep copy of the last non-empty fresh result, shown again when a later fresh load comes back
     * empty.
     */
    private var lastNonEmptySuggestions = emptyList<SuggestionModel>()

    /**
     * Passed to `launch`. The body already catches `Exception`, so only other throwables, such as
     * `Error`s, reach this handler, and it only logs them.
     */
    val coroutineContext: CoroutineExceptionHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            kotlin.io.println("CoroutineExceptionHandler got $exception")
            println(exception.printStackTrace())
        }
    }

    /**
     * The main dispatcher runs every coroutine body on the main thread, so all state changes in
     * `getHints` happen there.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    var myHintsAnaliser = MyHintsAnaliser(isBundle)
    var hintsAreShown = false

    /**
     * The `HINTS_ID` panel starts out as shown, so its refresh predicates return true before its
     * first load.
     */
    init {
        if (id == PelvatroInputViewState.HINTS_ID) {
            hintsAreShown = true
        }
    }

    /**
     * Fresh mode (`append` false) restarts at page 1 and replaces the list; append mode requests
     * the next page and merges it. Inside this method, `viewState` and `handler` refer to the
     * parameters, not the fields.
     */
    fun getHints(context: Context, viewState: PelvatroInputViewState, handler: Handler, append: Boolean = false) {
        println("=== getHints START for id=$id ===")
        Log.d("HintsManager", "getHints() called for id=$id, append=$append, lastPrompt=${lastPrompt?.id}")
        println("getHints() CALLED: id=$id, hintsAtLeastOneTimeDownloaded=$hintsAtLeastOneTimeDownloaded, append=$append")

        waitingForResults = true
        val myGeneration = ++requestGeneration
        // Only fresh loads mark a sequence in progress and notify the listener; appends leave both
        // untouched.
        if (!append) {
            promptsSequencesInProgress = true
            promptsSequencesStartTime = System.currentTimeMillis()
            listener?.startGettingHints(id)
        }

        var translateLanguage: String? = null
        val prefs = MyProvider.get(context).userPreferences
        if (prefs.isTranslateMode) {
            println("TranslateMOde")
            translateLanguage = prefs.translateLanguage.replace("🤖", "aa")
        }

        scope.launch(coroutineContext) {
            try {
            // Captured at launch time, so a prompt chosen while the request runs does not change
            // how this response is post-processed.
            val tag = this@HintsManager.lastPrompt  //used for hints / prompt/ tag
            val clipboardDataCopy = myHintsAnaliser.clipboardData
            var enteredData = myHintsAnaliser.enteredDataIfNewer

            val contextData = ArrayList<String>()
            // A one-element list holding the clipboard text as it was at launch. It is sent as
            // context and attached to items.
            contextData.add(clipboardDataCopy)

            println("=== HintsManager.getHints API PAYLOAD for id=$id ===")
            println("API PAYLOAD: typed_text='${enteredData.take(80)}...' (len=${enteredData.length})")
            println("API PAYLOAD: context/clipboard='${clipboardDataCopy.take(80)}...' (len=${clipboardDataCopy.length})")
            println("API PAYLOAD: lastPromptId=${lastPrompt?.id}")
            println("API PAYLOAD: textFromKeyboardTimestamp=${myHintsAnaliser.textFromKeyboardTimestamp}")
            println("API PAYLOAD: textFromClipboardTimestamp=${myHintsAnaliser.textFromClipboardTimestamp}")
            Log.i("HintsManager", "API PAYLOAD: typed_text(len=${enteredData.length}) context(len=${clipboardDataCopy.length})")

            if (append.not()) {
                // `lastPrompt?.id.toString()` yields the text "null" when there is no prompt.
                myHintsAnaliser.copyLastData(context, lastPrompt?.id.toString(), getIntroDatingMode)
                scrollManager.pageNumber = 1
                scrollManager.reset()
                listener?.scrollListToTheBeginning()
            } else {
                scrollManager.incrementPageNumber()
                // Copies the current rows and adds five placeholder rows so the view shows loading
                // rows. Example: 20 shown items become 25 rows.
                val waitingList = ArrayList<SuggestionModel>()
                repeat(suggestions.size) {
                    waitingList.add(suggestions[it])
                }
                repeat(5) {
                    waitingList.add(SuggestionModel(Constants.WAITING_LINE))
                }

                suggestions = waitingList
                listener?.updateListOfHintsNeeded(id)
            }



            var result: List<SuggestionModel>?

            if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                if(getIntroDatingMode) {
                    val list = ArrayList<SuggestionModel>()
                    val repository = MyProvider.get(context).suggestionsRepository
                    val response = repository.getDatingIntroSuggestions()
                    println("XXX")
                    response?.let {
                        for (item in it) {
                            list.add(SuggestionModel(item.sentence))
                        }
                    }
                    result = list
                } else {
                    val list = ArrayList<SuggestionModel>()
                    val repository = MyProvider.get(context).tagsRepository

                    // Asks for 5 replies to the chosen conversation, based on the current
                    // clipboard text. Each reply carries the launch-time context list.
                    val response = repository.getConversationReplies(chosenConversation!!.conversation_id, ConversationRequest(myHintsAnaliser.clipboardData, 5))
                    response?.let {
                        for (item in it.replies) {
                            list.add(SuggestionModel(item, additionalData = SuggestionAdditionalInfo(contextData)))
                        }
                    }
                    result = list
                }
            } else {
                // Get the actual data that will be sent to the API
                val enteredDataToSend = myHintsAnaliser.enteredDataIfNewer
                println("HintsManager.getHints: enteredData='${enteredDataToSend.take(100)}...' (len=${enteredDataToSend.length})")

                val repository = MyProvider.get(context).suggestionsRepository
                // Sends the page number, the host package name, the context list, the optional
                // translate language, the typed text, the prompt id and both input timestamps.
                result = repository.getSuggestions(
                    scrollManager.pageNumber, viewState.packageName, contextData,
                    translateLanguage, enteredDataToSend, lastPrompt?.id,
                    myHintsAnaliser.textFromKeyboardTimestamp, myHintsAnaliser.textFromClipboardTimestamp
                )
            }

            // Check if we're still waiting for results (might have been cancelled)
            if (!waitingForResults || myGeneration != requestGeneration) {
                // cancelCurrentDownload clears this flag, and a newer getHints call moves
                // requestGeneration on, so a superseded response is dropped here.
                if (append && myGeneration == requestGeneration) {
                    // Remove the placeholder rows this cancelled page request added.
                    suggestions = suggestions.filter { it.sentence.compareTo(Constants.WAITING_LINE) != 0 }
                    listener?.updateListOfHintsNeeded(id)
                }
                return@launch
            }

            // Handle null result
            if (result == null) {
                // A null result clears the in-progress flag but leaves
                // `hintsAtLeastOneTimeDownloaded` unchanged.
                println("HintsManager: getSuggestions returned null for id=$id")
                promptsSequencesInProgress = false
                listener?.hintsError(id)
                return@launch
            }

            println("HintsManager: received ${result.size} suggestions for id=$id")

            // The first result's plan is reported even when that item is short; short items are
            // then left out.
            val els = ArrayList<SuggestionModel>()
            repeat(result.size) {
                if (it == 0) {
                    listener?.currentPlan(id, result[it].additionalData?.plan)
                }
                if (result[it].short) {
                } else {
                    els.add(result[it])
                }
            }

            var newSuggestions: List<SuggestionModel> = els

            // An empty fresh result reuses a deep copy of the last non-empty list instead of
            // blanking the view. Only fresh, non-append results are stored as that fallback.
            if (newSuggestions.isEmpty() && append.not()) {
                if (lastNonEmptySuggestions.isEmpty().not()) {
                    val item = ObjectNeededToDeepCopySuggestionList()
                    item.setList(lastNonEmptySuggestions)
                    deepCopy(item)?.let { newSuggestions = it.list }
                }
            } else {
                if (append.not()) {
                    val data = ObjectNeededToDeepCopySuggestionList()
                    data.setList(els)
                    deepCopy(data)?.let { lastNonEmptySuggestions = it.list }
                }
            }

            if (newSuggestions.isNotEmpty()) {
                isInfiniteScrollEnabled = newSuggestions[0].infiniteScrollEnable
            } else if (append) {
                isInfiniteScrollEnabled = false
            }

            if (append.not()) {
                // With no prompt and at least three items, short items are filtered again. The
                // context list is attached to the first item when its `additionalData` exists and
                // has no context.
                if (tag == null && newSuggestions.size >= 3) {

                    val withoutShort = ArrayList<SuggestionModel>()
                    repeat(newSuggestions.size) {
                        if (newSuggestions[it].short) {
                        } else {
                            withoutShort.add(newSuggestions[it])
                        }

                    }
                    newSuggestions = withoutShort
                    if (newSuggestions.isNotEmpty()) {
                        if (newSuggestions[0].additionalData?.context == null) {
                            newSuggestions[0].additionalData?.context = contextData
                        }
                    }
                }

                // Add areBundles flag to first item's additionalData
                if (newSuggestions.isNotEmpty()) {
                    newSuggestions[0].additionalData?.areBundles = isBundle
                }

                // The scroll listener uses this count to detect the end of the list.
                scrollManager.numberOfItems = newSuggestions.size
                println("http C")

                println("SU: $newSuggestions")
                suggestions = newSuggestions
            } else {
                // The merge drops the placeholder rows, then adds new items that are not already
                // present by `equals`. Example: 20 items plus 5 placeholders, with a page of 10
                // where 2 are duplicates, gives 28 rows.
                val suggestionsToShow = ArrayList<SuggestionModel>()
                repeat(suggestions.size) {
                    if (suggestions[it].sentence.compareTo(Constants.WAITING_LINE) != 0) {
                        suggestionsToShow.add(suggestions[it])
                    }

                }

                repeat(newSuggestions.size) {
                    // Skip items already in the list to avoid duplicates
                    if (!suggestionsToShow.contains(newSuggestions[it])) {
                        suggestionsToShow.add(newSuggestions[it])
                    }
                }
                scrollManager.numberOfItems = suggestionsToShow.size
                println("http B")
                suggestions = suggestionsToShow
            }

            promptsSequencesInProgress = false
            hintsAtLeastOneTimeDownloaded = true
            hintsAreShown = true

            listener?.hintsReady(id, true)

            // In infinite scroll mode, immediately load the next page
            if (isInfiniteScrollEnabled && scrollManager.pageNumber == 1) {
                forceDownloadNextPage()
            }

            // Uses the `handler` parameter to re-run the refresh decision 200 ms after a
            // successful load.
            handler.postDelayed({ checkHintsIfToDownload() }, 200)

            } catch (e: Exception) {
                println("HintsManager: Exception in getHints coroutine for id=$id: ${e.message}")
                Log.e("HintsManager", "Exception in getHints", e)
                promptsSequencesInProgress = false
                listener?.hintsError(id)
            }
        }
    }

    /**
     * Early exits make no listener call. Otherwise the listener gets either
     * `hintsShouldBeRefreshed`, which asks for a load, or `hintsReady`.
     */
    fun checkHintsIfToDownload(becauseLanguageChanged: Boolean = false, forceRefresh: Boolean = false) {
        println("=== checkHintsIfToDownload START: id=$id, forceRefresh=$forceRefresh ===")

        // The dating panel does nothing until a conversation is chosen and its context accepted.
        if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
            if (chosenConversation == null) {
                println("checkHintsIfToDownload: returning because chosenConversation is null")
                return
            }
            if (contextAccepted.not()) {
                println("checkHintsIfToDownload: returning because contextAccepted=false")
                return
            }
        }

        if (context == null) {
            println("checkHintsIfToDownload: context is null, returning")
            return
        }

        // Don't trigger API call when QWERTY keyboard is visible (unless forceRefresh)
        if (MyProvider.get(context!!).isQwertyKeyboardVisible && !forceRefresh) {
            println("checkHintsIfToDownload: QWERTY is visible and not forceRefresh, NOT triggering API (id=$id)")
            return
        }

        val tag2 = lastPrompt?.id
        var tagIdNew = tag2.toString()
        // Empty when no prompt is selected, so its length marks whether a tag exists.
        tagIdNew = tagIdNew.replace("null", "")

        println("checkHintsIfToDownload: lastTagId=$tag2, lastTagIdNew=$tagIdNew")
        println("checkHintsIfToDownload: currentTextFromKeyboard='${myHintsAnaliser.currentTextFromKeyboard.take(30)}...' (len=${myHintsAnaliser.currentTextFromKeyboard.length})")
        println("checkHintsIfToDownload: clipboard='${myHintsAnaliser.clipboardData.take(30)}...' (len=${myHintsAnaliser.clipboardData.length})")

        // Check if we should refresh based on context changes
        // HINTS_ID skips this check and refreshes only when forceRefresh is true
        val shouldCheckRefresh = if (id == PelvatroInputViewState.HINTS_ID && forceRefresh) {
            // Always allow refresh for HINTS_ID when forceRefresh is true
            true
        } else if (id == PelvatroInputViewState.HINTS_ID) {
            // For HINTS_ID without forceRefresh, don't do context-based refresh checks
            false
        } else {
            // Only panels other than `HINTS_ID` ask the analiser whether their input changed.
            myHintsAnaliser.shouldRefreshHints(context!!, tag2.toString(), getIntroDatingMode)
        }

        println("checkHintsIfToDownload: forceRefresh=$forceRefresh, hintsAtLeastOneTimeDownloaded=$hintsAtLeastOneTimeDownloaded, shouldCheckRefresh=$shouldCheckRefresh, promptsSequencesInProgress=$promptsSequencesInProgress")

        // The block is entered unless all three hold: not forced, already loaded once, and no
        // refresh needed. Example: the first call ever has `hintsAtLeastOneTimeDownloaded` false,
        // so it enters.
        if ((forceRefresh.not() && hintsAtLeastOneTimeDownloaded && shouldCheckRefresh.not()).not()) {
            println("checkHintsIfToDownload: entering hints load block")
            if (promptsSequencesInProgress) {
                // Check for timeout - if promptsSequencesInProgress has been stuck for too long, reset it
                val elapsedTime = System.currentTimeMillis() - promptsSequencesStartTime
                // Example: a sequence started 31 s ago is reset and loading continues; one started
                // 5 s ago makes this call return.
                if (elapsedTime > PROMPTS_TIMEOUT_MS) {
                    println("checkHintsIfToDownload: TIMEOUT - promptsSequencesInProgress was stuck for ${elapsedTime}ms, resetting")
                    Log.w("HintsManager", "Timeout: promptsSequencesInProgress stuck for ${elapsedTime}ms, resetting for id=$id")
                    promptsSequencesInProgress = false
                    // Fall through to load hints
                } else {
                    println("checkHintsIfToDownload: returning because promptsSequencesInProgress=true (elapsed=${elapsedTime}ms)")
                    return
                }
            }

            if (becauseLanguageChanged) {
                // A language change with an empty list returns without notifying the listener.
                if (suggestions.isEmpty()) {
                    println("checkHintsIfToDownload: returning - language changed but no existing suggestions")
                    return
                }
            }

            var hasDataToSend = myHintsAnaliser.areEmptyData().not()

            val hasTagSelected = tagIdNew.length > 0

            // Check if we should load hints
            val shouldLoad = if (id == PelvatroInputViewState.HINTS_ID) {
                // For HINTS_ID: load if forceRefresh, or first load, or have data
                ((forceRefresh.not() && hintsAtLeastOneTimeDownloaded) || (hasDataToSend.not() && hasTagSelected.not())).not()
            } else {
                (hasDataToSend.not() && (getIntroDatingMode.not() || myHintsAnaliser.areEmptyData() .not()) && hasTagSelected.not()).not()
            }

            println("checkHintsIfToDownload: hasDataToSend=$hasDataToSend, hasTagSelected=$hasTagSelected, shouldLoad=$shouldLoad, listener=${listener != null}")

            if (shouldLoad.not()) {
                println("checkHintsIfToDownload: shouldLoad=false (no data to send), NOT calling hintsShouldBeRefreshed")
                // Nothing to load: the panel is marked shown and reported ready with `false`.
                hintsAreShown = true
                listener?.hintsReady(id, false)
            } else {
                println("checkHintsIfToDownload: CALLING hintsShouldBeRefreshed for id=$id")
                listener?.hintsShouldBeRefreshed(id)
            }
        } else {
            println("checkHintsIfToDownload: condition not met (no force/first time/refresh needed)")
            hintsAreShown = true
            // Reports `true` for every panel except `HINTS_ID` and `DATINGBUNDLES_ID`.
            listener?.hintsReady(id, id != PelvatroInputViewState.HINTS_ID && id != PelvatroInputViewState.DATINGBUNDLES_ID)
        }
        println("=== checkHintsIfToDownload END: id=$id ===")
    }


    /**
     * Copies by writing the object to bytes and reading it back, so every object reachable from it
     * must be serializable; otherwise the write throws an `IOException`. Exceptions propagate to
     * the caller, which inside `getHints` is its catch block.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun <T : Serializable> deepCopy(obj: T?): T? {
        // don't serialize a null object, simply return the null reference
        if (obj == null) return null

        // write the object to bytes
        val bos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bos)
        oos.writeObject(obj)
        oos.close()

        // read and return the new object
        val bis = ByteArrayInputStream(bos.toByteArray())
        val ois = ObjectInputStream(bis)
        return ois.readObject() as T
    }

    fun setListener(context: Context?, listener: PelvatroInputViewState.Informations?) {
        this.context = context
        this.listener = listener
    }

    /**
     * Stores the view state and handler that paging needs, then registers a listener that requests
     * the next page once the user scrolls past the trigger position or reaches the last item.
     */
    fun configureScrollObserverForHintsView(
        hintsView: AdditionalScrollManager?,
        viewState: PelvatroInputViewState,
        handler: Handler
    ) {
        this.viewState = viewState
        this.handler = handler
        hintsView?.addScrollListener(object:  RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                recyclerView.canScrollVertically(1)
            }

            override
            fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                println("onScrolled")

                (recyclerView.layoutManager as LinearLayoutManager).also {
                    val firstVisibleItemPosition = it.findFirstVisibleItemPosition()
                    val lastCompletelyVisibleItemPosition = it.findLastCompletelyVisibleItemPosition()
                    val numberOfItems = scrollManager.numberOfItems
                    println("onScrolled: $firstVisibleItemPosition")

                    // `scrolled` allows one paging request per scroll session. This listener never
                    // clears it and sets it even when infinite scroll is off.
                    if (scrollManager.scrolled.not()) {
                        if (firstVisibleItemPosition > scrollManager.triggerPosition) {
                            scrollManager.scrolled = true
                            // Use getHints to trigger internet API - only in infinite scroll mode
                            if (isInfiniteScrollEnabled) {
                                context?.let { getHints(it, viewState, handler, true) }
                            }
                        } else if (lastCompletelyVisibleItemPosition >= (numberOfItems - 1)) {
                            println("endOfScrollingDetected")
                            scrollManager.scrolled = true
                            // Use getHints to trigger internet API - only in infinite scroll mode
                            if (isInfiniteScrollEnabled) {
                                context?.let { getHints(it, viewState, handler, true) }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Force download the next page
     */
    fun forceDownloadNextPage() {
        // Reads the lateinit `viewState` and `handler`, so `configureScrollObserverForHintsView`
        // must have run first. It does nothing when `context` is null.
        context?.let { getHints(it, viewState, handler, true) }
    }


    fun shouldBeRefreshedWhenTextWasEntered(): Boolean {
        return hintsAreShown && trackEnteredText
    }

    fun shouldBeRefreshedWhenTextWasInClipboard(): Boolean {
        return hintsAreShown && trackClipboard
    }

    fun clearCopiedText(fromError: Boolean) {
        // After an error, the analiser's data is kept; in every case the list is emptied and
        // reported ready.
        if (fromError.not()) {
            myHintsAnaliser.clearCopiedData()
        }
        suggestions = emptyList()
        listener?.hintsReady(id, true)
    }

    fun hasTextToSend(): Boolean {
        return myHintsAnaliser.hasAnyTextToSend()
    }

    fun clearLastSendData() {
        myHintsAnaliser.clearLastSendData()
    }

    fun cancelCurrentDownload() {
        // The running coroutine still finishes, but its response is dropped by the stale check in
        // `getHints`.
        waitingForResults = false
        promptsSequencesInProgress = false
    }

    fun setChosenConversation(chosenConversation: DatingConversation?) {
        this.chosenConversation = chosenConversation
    }

    fun getLastTimestamp(): Long {
        // Only tracked sources count, and untracked ones contribute 0. Example: with clipboard
        // untracked and a keyboard timestamp of 1000, the result is 1000. The clipboard part uses
        // the copied-at timestamp, not the one sent to the API.
        return maxOf(
            if (trackClipboard) myHintsAnaliser.textFromClipboardCopiedTimestamp else 0L,
            if (trackEnteredText) myHintsAnaliser.textFromKeyboardTimestamp else 0L
        )
    }

    /**
     * Hands the text to the analiser, then tells the listener that this panel's clipboard changed.
     */
    fun updateClipboard(textFromClipboard: String, isNew: Boolean) {
        println("HintsManager.updateClipboard: id=$id, text='${textFromClipboard.take(30)}...' (len=${textFromClipboard.length}), isNew=$isNew")
        myHintsAnaliser.updateClipboard(textFromClipboard, isNew)
        // Notify listener about clipboard update
        listener?.clipboardUpdated(id)
    }

    fun getContent(): String {
        return myHintsAnaliser.clipboardData
    }

}
