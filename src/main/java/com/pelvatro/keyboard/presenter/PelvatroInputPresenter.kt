/*
 * Drives the keyboard's suggestion panel. It gathers context text, either screen lines from
 * ScreenContentBus or clipboard and typed text broadcast by ClipboardMonitorService, then requests
 * paged suggestions and renders them, along with tags, bundles and dating bundles, through an
 * immutable view state. Every state change goes through reduce on the main thread. fetchHints runs
 * one request at a time: a call made while one is running is parked in the fetch_* fields, and
 * only the newest parked call is replayed afterwards. startService must run before clipboard mode
 * works, and unbindService undoes what it sets up.
 */
package com.pelvatro.keyboard.presenter

import com.pelvatro.app.ObjectNeededToDeepCopySuggestionList
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pelvatro.Constants
import com.pelvatro.keyboard.base.CoroutineContract
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.model.BundleModel
import com.pelvatro.keyboard.model.BundlesRepository
import com.pelvatro.keyboard.model.DatingBundleModel
import com.pelvatro.keyboard.model.DatingBundlesRepository
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.model.SuggestionsRepository
import com.pelvatro.keyboard.model.TagModel
import com.pelvatro.keyboard.model.TagsRepository
import com.pelvatro.keyboard.service.ClipboardMonitorService
import com.pelvatro.keyboard.util.AccessibilityUtil
import com.pelvatro.keyboard.util.NotificationsUtil
import com.pelvatro.keyboard.view.MyScrollManager
import com.pelvatro.keyboard.view.ScreenContentBus
import com.pelvatro.keyboard.view.PelvatroInputViewType
import com.pelvatro.remoteconfig.RemoteConfig
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PelvatroInputPresenter @Inject constructor(
    private val suggestionsRepository: SuggestionsRepository,
    private val tagsRepository: TagsRepository,
    private val accessibilityUtil: AccessibilityUtil,
    private val notificationsUtil: NotificationsUtil,
    private val bundlesRepository: BundlesRepository,
    private val datingBundlesRepository: DatingBundlesRepository,
    val eventsTracker: PelvatroEventsTracker,
    val userPreferences: UserPreferences,
    private val remoteConfig: RemoteConfig
) : CoroutineContract.Presenter<PelvatroInputViewType>() {

    /**
     * Id of the clipboard entry last consumed; it starts at -1 before any entry has been read, and
     * takeView compares it with the service's current id.
     */
    private var lastClipboardId: Int = -1
    /**
     * Sent with every suggestion request; it stays empty until onPackageNameChanged is called.
     */
    private var packageName: String = ""
    /**
     * Holds the page number and visible item count for infinite scroll: a fresh fetch resets it to
     * page 1, and an append moves to the next page.
     */
    var scrollManager: MyScrollManager = MyScrollManager()
    /**
     * Id of the last clicked dating bundle, reused by languageChanged to refetch dating hints.
     */
    private var lastChosenBundleModelId: String = ""

    /**
     * Most recent context lines, from screen content or the clipboard; every fetchHints caller
     * passes this list.
     */
    private var latestContent: List<String> = emptyList()

    /**
     * Replaced only inside reduce, except for in-place isSelected changes made by the click
     * handlers.
     */
    private var viewState: PelvatroInputViewState = PelvatroInputViewState()
    /**
     * Typed text; a broadcast marked from-keyboard sets it, and every other accepted broadcast
     * resets it to an empty string.
     */
    var latestEnteredText = ""

    /**
     * Context of the last non-append request, used to skip duplicates. Null lets the next request
     * through, and it is set to null when a fresh request returns nothing, so the same request can
     * be retried.
     */
    private var lastContent: ArrayList<String>? = null

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as ClipboardMonitorService.LocalBinder
            // mService is lateinit; it is read only after checking mBound, so an unbound presenter
            // never touches it.
            mService = binder.service
            mBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }
    private lateinit var mService: ClipboardMonitorService
    private var mBound: Boolean = false
    /**
     * True between takeView and releaseView; screen-content updates and broadcasts only trigger
     * fetches while it is set.
     */
    private var isResumed: Boolean = false

    // Clones the object graph through Java serialization
    fun <T : Serializable> deepCopy(obj: T?): T? {
        // A null input short-circuits, so serialization only ever sees a real object.
        if (obj == null)
            return null

        val byteOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteOutputStream)
        objectOutputStream.writeObject(obj)
        objectOutputStream.close()

        val byteInputStream = ByteArrayInputStream(byteOutputStream.toByteArray())
        val objectInputStream = ObjectInputStream(byteInputStream)
        // Unchecked cast: the stream returns whatever type was written, which is the type of obj.
        return objectInputStream.readObject() as T
    }

    /**
     * On construction, clears any persisted tag, bundle and dating bundle selection, so each
     * presenter starts with nothing selected.
     */
    init {
        launch {

            bundlesRepository.clearSelectedBundle()
            datingBundlesRepository.clearSelectedBundle()
            tagsRepository.clearSelectedTag()

            // useClipboardData is read once here; changing the preference later neither subscribes
            // to nor drops the screen-content stream.
            if (!userPreferences.useClipboardData()) {
                ScreenContentBus.newScreenContent.collectLatest {
                    if (isResumed) {
                        fetchHints(it, aEnteredText = latestEnteredText)
                    }
                    // Stored even while paused, so the next takeView fetches hints for the newest
                    // screen.
                    latestContent = it
                }
            }
        }
    }

    override fun takeView(view: PelvatroInputViewType) {
        var isTheSame = false

        val isClipboardActive = userPreferences.useClipboardData()

        // Runs before super.takeView and restores the previous state and spinner status (1, 0 or
        // -1) into a freshly attached view.
        view.forceRefresh(viewState, progressImageShouldBeShown)

        super.takeView(view)
        isResumed = true

        // In clipboard mode, equal ids mean the clipboard has not changed since the last time the
        // panel was shown, so every fetch below is skipped, tags and bundles included.
        if (isClipboardActive && mBound) {
            latestContent = mService.latestString()
            isTheSame = (mService.lastId() == lastClipboardId)
            lastClipboardId = mService.lastId()
        }

        if (!isTheSame) {

            if (isClipboardActive) {

                // In clipboard mode with the service not yet bound, no hint fetch runs, but tags
                // and bundles are still loaded.
                if (mBound) {
                    fetchHints(latestContent, aEnteredText = latestEnteredText)
                }

            } else fetchHints(latestContent, aEnteredText = latestEnteredText)

            fetchTags()
            fetchBundles()
            fetchDatingBundles()
        }

        checkAccessibilityService()

        eventsTracker.trackSuggestionsClick()
        // Start of the visible interval; releaseView subtracts it to get the time shown.
        keyboardStartTime = System.currentTimeMillis()

        remoteConfig.initialise()
    }

    // The fetches run at once on IO threads; their updates take turns on the main thread, so none
    // is lost to another's copy.
    private suspend fun reduce(block: PelvatroInputViewState.() -> PelvatroInputViewState) = withContext(Dispatchers.Main) {
        // The view state is updated even when no view is attached; only rendering is skipped.
        viewState = viewState.block()
        with(getView()) {
            this?.renderState(viewState)
        }
    }

    /**
     * The reified T lets TypeToken keep generic element types, for example List<SuggestionModel>.
     */
    internal inline fun <reified T> Gson.fromJson(json: String): T =
        fromJson(json, object : TypeToken<T>() {}.type)

    /**
     * Set just before a request launches and cleared after its result is reduced; while it is set,
     * new calls are only recorded.
     */
    var fetch_hintsInProgress = false
    /**
     * These five fields hold the newest call that arrived while a request was running; fetch_isNew
     * marks that one is waiting.
     */
    var fetch_content: List<String> = emptyList()
    var fetch_append: Boolean = false
    var fetch_updateProgress: Boolean = false
    var fetch_isNew: Boolean = false
    var fetch_enteredText: String = ""
    /**
     * Handler() binds to the Looper of the thread that builds the presenter; posting the replay
     * defers it until after the current coroutine step.
     */
    var handler: Handler = Handler()

    /**
     * Spinner status: 1 while loading, 0 once results are shown, -1 when a request returned
     * nothing.
     */
    private var progressImageShouldBeShown = 0

    private fun fetchHints(
        aContent: List<String> = emptyList(),
        append: Boolean = false,
        updateProgress: Boolean = true,
        aEnteredText: String
    ) {

        // A request is already running: remember the latest one and replay it when done
        if (fetch_hintsInProgress) {
            // Copied, because the caller may reuse its list before the replay runs.
            fetch_content = ArrayList(aContent)
            fetch_append = append
            fetch_updateProgress = updateProgress
            fetch_isNew = true
            fetch_enteredText = aEnteredText
            return
        }

        val content = ArrayList(aContent)

        // Duplicate check, for non-append calls only. It compares the JSON of the old and new
        // context, then a key built from translation, languages, selected tag, selected bundle and
        // typed text. For example, the same screen lines with a newly picked bundle change the
        // key, so the request still goes out.
        if (lastContent != null && !append) {
            val lastAdditionalDataString =
                userPreferences.translate.toString() + userPreferences.languageCode +
                        userPreferences.languageCodeTo.toString() + userPreferences.languageCodeFrom +
                        ";" + userPreferences.selectedTagId + ":BUNDLE:" + userPreferences.selectedBundleId + "TEXT:" + aEnteredText

            val gson = GsonBuilder().create()

            val jsonOld = gson.toJson(lastContent)
            val jsonNew = gson.toJson(content)

            if (jsonOld.compareTo(jsonNew) == 0) {

                if (lastAdditionalDataString.compareTo(lastAdditionalData) == 0) {
                    return
                }
            }
        }

        // Set before launching, so a call made during this request is queued rather than run in
        // parallel.
        fetch_hintsInProgress = true

        if (!append) {
            // Records the context and key that the next duplicate check compares against.
            lastContent = content

            lastAdditionalData =
                userPreferences.translate.toString() + userPreferences.languageCode +
                        userPreferences.languageCodeTo.toString() + userPreferences.languageCodeFrom +
                        ";" + userPreferences.selectedTagId + ":BUNDLE:" + userPreferences.selectedBundleId + "TEXT:" + aEnteredText

            // A fresh request restarts paging and scrolls the list back to the top.
            scrollManager.setPageNumber(1)
            scrollManager.reset()
            getView()?.scrollListToTheBeginning()

            if (updateProgress) {
                progressImageShouldBeShown = 1
                getView()?.showProgressImage()
            }
        } else {
            // Append path: the next page is requested while the current items plus 10 WAITING_LINE
            // placeholders are shown.
            scrollManager.incrementPageNumber()

            var waitingList = ArrayList<SuggestionModel>()
            for (i in 0 until viewState.suggestions.size) {
                waitingList.add(viewState.suggestions[i])
            }
            for (i in 1..10) {
                waitingList.add(SuggestionModel(Constants.WAITING_LINE))
            }
            viewState.copy(suggestions = waitingList)
            launch {
                reduce { viewState.copy(suggestions = waitingList) }
            }
        }

        // areBundlesOrTags turns off shortcut hiding below; bundles is stored on the first
        // suggestion as areBundles.
        var areBundlesOrTags = false
        var bundles = false

        var txt = ""
        // Builds the info header: selected bundle names first, then tag names, one per line.
        viewState.bundles.filter { it.isSelected }.forEach {
            txt += it.name
            areBundlesOrTags = true
            bundles = true
        }

        viewState.tags.filter { it.isSelected }.forEach {

            if (txt.isNotEmpty()) {
                txt += System.lineSeparator()
            }

            txt += it.name
            areBundlesOrTags = true
        }

        getView()?.updateTagsAndBundlesInfo(txt)

        var translatedTo: String? = null

        launch {

            if (userPreferences.translate) {
                // translatedTo stays null when translation is off; when it is on, one fixed
                // character sequence in the target code is replaced with "aa" before sending.
                translatedTo = userPreferences.languageCodeTo.toString().replace("\ud83e\udd16", "aa")
            }

            val result = suggestionsRepository.getSuggestions(
                scrollManager.pageNumber,
                packageName,
                content,
                translatedTo,
                enteredText = aEnteredText
            )

            // A fresh empty result falls back to a deep copy of the last non-empty list, if there
            // is one, so the panel is not blanked. A fresh non-empty result is used directly, and
            // a deep copy of it becomes the new fallback. The copies matter because the code below
            // sets hidden and additionalData on these items.
            var suggestions = if (result.isEmpty() && !append) {
                lastContent = null
                if (lastNonEmptySuggestions.isEmpty()) result
                else {
                    ObjectNeededToDeepCopySuggestionList().apply {
                        list = lastNonEmptySuggestions
                    }.let {
                        deepCopy(it)
                    }?.list ?: result
                }
            } else if (!append) {
                ObjectNeededToDeepCopySuggestionList().apply {
                    list = result
                }.let {
                    deepCopy(it)
                }?.list.also {
                    lastNonEmptySuggestions = it ?: result
                }
                result
            } else result

            // A fresh fetch always hides the spinner; an append hides it only when items arrived,
            // and then sets status 0, or -1 when the list is empty.
            if (updateProgress && (!append || suggestions.size > 0)) {

                if (suggestions.size > 0) {
                    progressImageShouldBeShown = 0
                } else {
                    progressImageShouldBeShown = -1
                }

                getView()?.hideProgressImage(suggestions.size <= 0)
            }

            // Counts items hidden as shortcuts; this count is subtracted from the item count given
            // to scrollManager.
            var numberOfHiddenHints = 0
            reduce {
                // The first item decides whether infinite scroll stays on. An empty append turns
                // it off, which stops listScrolledToDown; an empty fresh result keeps the old
                // value.
                if (suggestions.size > 0) {
                    isInfiniteScrollEnabled = suggestions[0].infiniteScrollEnable
                } else if (append) {
                    isInfiniteScrollEnabled = false
                }

                if (!append) {

                    // Shortcuts are made only with no tag or bundle selected and at least three
                    // items.
                    if (!areBundlesOrTags && suggestions.size >= 3) {

                        val copy = suggestions

                        val shortcuts = Array(3) { "" }
                        val shortcutsTR = Array(3) { "" }

                        for (i in 0..2) {
                            shortcuts[i] = ""
                            shortcutsTR[i] = ""
                        }

                        // Short suggestions go to the front, keeping their order
                        var tempCopy = ArrayList<SuggestionModel>()

                        // Stable partition: short items move to the front in their original order.
                        // For example, [A, s1, B, s2] becomes [s1, s2, A, B].
                        var index = 0
                        for (i in 0..copy.size - 1) {
                            if (copy[i].short) {
                                tempCopy.add(index, copy[i])
                                index++
                            } else {
                                tempCopy.add(copy[i])
                            }
                        }

                        suggestions = tempCopy

                        // Up to three leading short items become shortcuts: their sentence and
                        // translation fill the arrays, and they are hidden. It stops at the first
                        // non-short item. For [s1, s2, A, B] the shortcuts are ["s1", "s2", ""]
                        // and two items are hidden.
                        for (i in 0..2) {
                            if (suggestions[i].short) {
                                shortcuts[i] = suggestions[i].sentence
                                val tr = suggestions[i].translated
                                if (!tr.isNullOrEmpty()) {
                                    shortcutsTR[i] = tr
                                }
                                suggestions[i].hidden = true
                                numberOfHiddenHints++
                            } else {
                                break
                            }
                        }

                        // Only the first item carries the shortcut arrays; if its additionalData
                        // is null, nothing is stored.
                        suggestions[0].additionalData?.shortCuts = shortcuts
                        suggestions[0].additionalData?.shortCutsTr = shortcutsTR

                        if (suggestions[0].additionalData?.context == null) {
                            suggestions[0].additionalData?.context = content
                        }
                    }

                    if (suggestions.isNotEmpty())
                        suggestions[0].additionalData?.areBundles = bundles

                    // Visible count: for example, 12 items with 2 hidden gives 10.
                    scrollManager.setNumberOfItems(suggestions.size - numberOfHiddenHints)
                    viewState.copy(suggestions = suggestions)

                } else {

                    // Append merge: the placeholders are dropped, then new items not already
                    // present (by equals) are added after the existing ones.
                    var suggestionsToShow = ArrayList<SuggestionModel>()
                    for (i in 0 until viewState.suggestions.size) {
                        if (viewState.suggestions[i].sentence.compareTo(Constants.WAITING_LINE) != 0) {
                            suggestionsToShow.add(viewState.suggestions[i])
                        }
                    }

                    for (i in 0 until suggestions.size) {
                        if (!suggestionsToShow.contains(suggestions[i])) {
                            suggestionsToShow.add(suggestions[i])
                        }
                    }

                    // In the append path, the first three merged items are all hidden, each
                    // written into slot i of its own arrays. A null translation throws on !! and
                    // is caught, leaving that slot unchanged.
                    if (!areBundlesOrTags && suggestionsToShow.size >= 3) {
                        for (i in 0..2) {
                            suggestionsToShow[i].additionalData?.shortCuts?.set(
                                i,
                                suggestionsToShow[i].sentence
                            )

                            try {
                                suggestionsToShow[i].additionalData?.shortCutsTr?.set(
                                    i,
                                    suggestionsToShow[i].translated!!
                                )
                            } catch (_: Exception) {
                            }

                            suggestionsToShow[i].hidden = true
                            numberOfHiddenHints++
                        }
                    }

                    scrollManager.setNumberOfItems(suggestionsToShow.size - numberOfHiddenHints)
                    viewState.copy(suggestions = suggestionsToShow)
                }
            }

            // Cleared before posting, so the replayed call is not itself queued.
            fetch_hintsInProgress = false

            handler.post {
                // The replay reuses the stored content, append and progress flags, but takes the
                // current latestEnteredText.
                if (fetch_isNew) {
                    fetch_isNew = false
                    fetchHints(
                        fetch_content,
                        fetch_append,
                        fetch_updateProgress,
                        latestEnteredText
                    )
                }
            }
        }
    }

    /**
     * Unlike fetchHints, this has no in-progress guard and no duplicate check; overlapping calls
     * each render their own result.
     */
    private fun fetchDatingModeHints(
        content: List<String> = emptyList(),
        bundleTxt: String,
        updateProgress: Boolean = true
    ) {

        if (updateProgress) {
            progressImageShouldBeShown = 1
            getView()?.showProgressImage()
        }

        var translatedTo: String? = null

        launch {
            if (userPreferences.translate) {
                translatedTo = userPreferences.languageCodeTo.toString().replace("\ud83e\udd16", "aa")
            }

            val result: List<SuggestionModel> = suggestionsRepository.getDatingModeSuggestions(
                packageName,
                content,
                bundleTxt,
                translatedTo
            )

            reduce {
                // Spinner status is updated on the main thread inside reduce, using the same 0 or
                // -1 rule as fetchHints.
                if (updateProgress) {

                    if (result.size > 0) {
                        progressImageShouldBeShown = 0
                    } else {
                        progressImageShouldBeShown = -1
                    }

                    getView()?.hideProgressImage(result.size <= 0)
                }

                viewState.copy(datingSuggestions = result)
            }
        }
    }

    /**
     * These three loaders run independently, and each replaces only its own slice of the state.
     */
    private fun fetchTags() {
        launch {
            val result = tagsRepository.getTags()
            reduce { viewState.copy(tags = result) }
        }
    }

    private fun fetchBundles() {
        launch {
            val result = bundlesRepository.getBundles()
            reduce { viewState.copy(bundles = result) }
        }
    }

    private fun fetchDatingBundles() {
        launch {
            val result = datingBundlesRepository.getBundles()

            reduce {
                // Sorting by row comes first, because update inserts headers wherever the row
                // value changes.
                viewState.copy(datingBundles = update(result.sortedBy { it.row }))
            }
        }
    }

    // Inserts a header entry with a negative row before the first bundle of each row
    fun update(bundles: List<DatingBundleModel>): ArrayList<DatingBundleModel> {
        // Example: rows [0, 0, 1] become header(row -1), b, b, header(row -2), b; a header for row
        // r gets row -r-1, so headers never clash with real rows of 0 or more.
        val copy = ArrayList<DatingBundleModel>()
        var counter = -1
        for (i in 0 until bundles.size) {
            if (bundles[i].row != counter) {
                copy.add(DatingBundleModel(bundles[i].name, bundles[i].isSelected, bundles[i].row * -1 - 1, bundles[i].id, bundles[i].label))
                counter = bundles[i].row
            }

            copy.add(bundles[i])
        }
        return copy
    }

    /**
     * Changes isSelected in place without rendering; the caller's refetch or the next render shows
     * it.
     */
    fun cleanTags() {
        viewState.tags
            .forEach {
                it.isSelected = false
            }

        tagsRepository.saveSelectedTags(emptyList())
    }

    fun cleanBundles() {
        viewState.bundles
            .forEach {
                it.isSelected = false
            }

        bundle_name = ""
        bundlesRepository.saveSelectedBundle(null)
    }

    /**
     * The new state is taken before cleanTags and cleanBundles reset every flag, so a click
     * toggles: a selected bundle becomes deselected and vice versa. Selecting a bundle always
     * clears the tags.
     */
    fun bundleClicked(bundleModel: BundleModel, skipFetchingHints: Boolean = false) {

        val isSelected = bundleModel.isSelected.not()
        cleanTags()
        cleanBundles()

        bundleModel.isSelected = isSelected

        viewState.bundles.find { it.isSelected }.also {

            if (it != null) {
                eventsTracker.trackCustom("android_bundle_selected", "name", it.id)
                bundle_name = it.id
            } else {
                bundle_name = ""
            }

            // Saves null when the click deselected the bundle.
            bundlesRepository.saveSelectedBundle(it)
        }

        if (!skipFetchingHints) {
            fetchHints(latestContent, aEnteredText = latestEnteredText)
        }
    }

    var bundle_name: String = ""
    var datingbundle_name: String = ""

    /**
     * bundleModel must equal an entry in viewState.datingBundles; otherwise indexOf returns -1 and
     * set throws.
     */
    fun datingBundleClicked(bundleModel: DatingBundleModel) {

        launch {
            reduce {
                viewState.copy(datingBundles = bundleModel.updateWith())
            }

            // Reads the state produced by the reduce above, so it sees the toggled list.
            viewState.datingBundles.find { it.isSelected }.also { bundle ->

                datingBundlesRepository.saveSelectedBundle(bundle)

                bundle?.let {
                    eventsTracker.trackCustom("android_dating_bundle_selected", "bundle_id", "${it.id}")
                    datingbundle_name = it.id
                }
            }

            lastChosenBundleModelId = bundleModel.id

            // Fetches with the clicked id even when the click deselected the bundle.
            fetchDatingModeHints(
                latestContent,
                bundleModel.id
            )
        }
    }

    /**
     * Same toggle rule as bundleClicked; selecting a tag always clears the bundle.
     */
    fun tagClicked(tagModel: TagModel, skipFetchingHints: Boolean = false) {
        val isSelected = tagModel.isSelected.not()

        cleanTags()
        cleanBundles()

        tagModel.isSelected = isSelected

        viewState.tags
            .filter { it.isSelected }
            .forEach { selectedTag ->
                eventsTracker.trackCustom("android_tag_selected", "name", selectedTag.id)
            }

        tagsRepository.saveSelectedTags(
            viewState.tags.filter { it.isSelected }
        )

        if (!skipFetchingHints) {
            fetchHints(latestContent, aEnteredText = latestEnteredText)
        }
    }

    /**
     * Each updateWith builds a new list with every entry deselected and this entry's flag flipped;
     * it has the same precondition as the dating version.
     */
    private fun TagModel.updateWith(): List<TagModel> {
        val index = viewState.tags.indexOf(this)

        return viewState.tags
            .map { it.copy(isSelected = false) }
            .toMutableList()
            .apply {
                set(index, this@updateWith.copy(isSelected = !this@updateWith.isSelected))
            }
            .toList()
    }

    private fun BundleModel.updateWith(): List<BundleModel> {
        val index = viewState.bundles.indexOf(this)

        return viewState.bundles
            .map { it.copy(isSelected = false) }
            .toMutableList()
            .apply {
                set(index, this@updateWith.copy(isSelected = !this@updateWith.isSelected))
            }
            .toList()
    }

    private fun DatingBundleModel.updateWith(): List<DatingBundleModel> {
        val index = viewState.datingBundles.indexOf(this)

        return viewState.datingBundles
            .map { it.copy(isSelected = false) }
            .toMutableList()
            .apply {
                set(index, this@updateWith.copy(isSelected = !this@updateWith.isSelected))
            }
            .toList()
    }

    /**
     * The notification is sent only outside clipboard mode, when the accessibility service reports
     * disabled.
     */
    private fun checkAccessibilityService() {
        if (userPreferences.useClipboardData())
            return

        if (accessibilityUtil.isAccessibilityServiceEnabled().not()) {
            notificationsUtil.sendNotification()
        }
    }

    private var keyboardStartTime = 0L

    override fun releaseView() {
        isResumed = false
        // Measures from the last takeView; if no takeView has run, keyboardStartTime is 0.
        val totalTimeVisible = System.currentTimeMillis() - keyboardStartTime
        eventsTracker.trackKeyboardVisibleTime(totalTimeVisible)
        super.releaseView()
    }

    fun onPackageNameChanged(appPackageName: String) {
        packageName = appPackageName
    }

    fun onTabSelected(position: Int) {
        if (position == SUGGESTIONS_TAB_INDEX) {
            eventsTracker.trackSuggestionsClick()
        }
    }

    fun onKeyboardDetached() {
        eventsTracker.trackKeyboardDeactivated()
    }

    fun onDatingModeClicked() {
        eventsTracker.trackDatingModeClicked()
        getView()?.showDatingMode(remoteConfig.datingModeUrl)
    }

    fun onMarketPlaceClicked() {
        eventsTracker.trackMarketPlaceClicked()
        getView()?.showMarketPlace()
    }

    /**
     * Clearing the selections changes the duplicate-check key, so the refetch goes through.
     */
    fun pelvatroBundleTagInfoClicked(skipEventGenerator: Boolean) {
        if (skipEventGenerator.not()) {
            eventsTracker.trackCustom("android_clear_tag_or_bundle")
        }
        cleanBundles()
        cleanTags()
        fetchHints(latestContent, aEnteredText = latestEnteredText)
    }

    private var isInfiniteScrollEnabled = false

    private lateinit var messageReceiver: BroadcastReceiver

    /**
     * Binds the clipboard service and registers for "my-message" broadcasts; unbindService undoes
     * both.
     */
    fun startService(context: Context) {
        context.bindService(
            Intent(context, ClipboardMonitorService::class.java), connection,
            Context.BIND_AUTO_CREATE
        )

        messageReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent) {

                val message = intent.getStringExtra("my-data")

                // Broadcasts are ignored while paused or outside clipboard mode.
                if (isResumed && userPreferences.useClipboardData()) {
                    val arrayList = ArrayList<String>()
                    message?.let {
                        arrayList.add(it)
                        getView()?.hideTextCopyInfoMessage(true)
                    }

                    latestEnteredText = ""

                    // Typed text keeps the current context; clipboard text replaces it and clears
                    // the typed text. A null message leaves an empty context.
                    if (intent.getBooleanExtra("from-keyboard", false)) {
                        latestEnteredText = message ?: ""
                    } else {
                        latestContent = arrayList
                    }

                    // Records the id, so the next takeView treats this entry as already handled.
                    if (mBound) {
                        lastClipboardId = mService.lastId()
                    }

                    fetchHints(latestContent, aEnteredText = latestEnteredText)
                }
            }
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(
            messageReceiver,
            IntentFilter("my-message")
        );
    }

    /**
     * Only active while the last result enabled infinite scroll; it requests the next page as an
     * append.
     */
    fun listScrolledToDown() {
        if (isInfiniteScrollEnabled) {
            fetchHints(latestContent, true, aEnteredText = latestEnteredText)
        }
    }

    /**
     * Key of the last fresh request, compared in the duplicate check.
     */
    private var lastAdditionalData = ""
    /**
     * Fallback list shown when a fresh request comes back empty; it is always stored as a deep
     * copy.
     */
    private var lastNonEmptySuggestions: List<SuggestionModel> = emptyList<SuggestionModel>()

    /**
     * Refetches both lists: hints show the spinner only outside dating mode, and dating hints only
     * in dating mode. Exceptions from either call are swallowed, so one cannot block the other.
     */
    fun languageChanged() {

        try {
            fetchHints(latestContent, false, !datingMode, latestEnteredText)
        } catch (ex: Exception) {
        }

        try {
            fetchDatingModeHints(latestContent, lastChosenBundleModelId, datingMode)
        }catch (ex: Exception){
        }
    }

    private var datingMode = false

    fun setDatingMode(datingMode: Boolean) {
        this.datingMode = datingMode
    }

    /**
     * unbindService throws if nothing is bound, so the exception is swallowed; the receiver is
     * unregistered only if startService created it.
     */
    fun unbindService(context: Context?) {
        if(context != null) {
            try {
                context.unbindService(connection)
            } catch (exception: Exception) {

            }
            if (::messageReceiver.isInitialized) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver)
            }
        }
    }

    companion object {
        /**
         * onTabSelected compares against SUGGESTIONS_TAB_INDEX.
         */
        const val SUGGESTIONS_TAB_INDEX = 0
        const val TAGS_TAB_INDEX = 1
        const val BUNDLES_TAB_INDEX = 2
        const val DATINGMODE_TAB_INDEX = 3
    }
}
