/*
 * Runs an input method service whose container shows either a FlorisKeyboardView for typing or a
 * tab view (suggestions, prompt lists, dating mode, login or upgrade screens) chosen through
 * MyTabManager. Local broadcasts on "messageFromPelvatroApp" and "messageFromDifferentPlaces"
 * drive tab changes, preference reloads and the template and parameter panels, and the service
 * reports back on "messageFromKeyboardService". Key output flows through handleKeyInput, which
 * commits text, keeps a word buffer for predictions and learning, and pushes the field's full text
 * into PelvatroInputViewState. onCreate must run before onCreateInputView, which builds the layout
 * that later callbacks reach through currentKeyboardView.
 */
package com.pelvatro.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.Constants
import com.pelvatro.app.prefshelpers.HelperKeyboardHeight
import com.pelvatro.keyboard.learning.UserLearningService
import com.pelvatro.keyboard.prediction.FrequencyDictionaries
import com.pelvatro.keyboard.prediction.PredictionService
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.keyboard.view.flipperviews.DatingModeView
import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider
import android.content.IntentFilter
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Locale
import android.widget.Button
import android.widget.Toast
import com.pelvatro.keyboard.view.FlorisKeyboardView
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionsRepository
import com.pelvatro.keyboard.view.flipperviews.PleaseLoginView
import com.pelvatro.keyboard.view.flipperviews.PleaseUpgradeToPremiumView
import kotlinx.coroutines.launch
import android.view.Gravity
import com.pelvatro.keyboard.model.SuggestionModel
import android.text.Html
import android.view.inputmethod.ExtractedTextRequest
import com.pelvatro.keyboard.data.model.Prediction
import android.content.ClipboardManager

/**
 * Native Android Keyboard implementation using InputMethodService.
 * Enhanced with Floris keyboard integration for QWERTY layouts and word prediction.
 */
class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener, HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {

    /**
     * Companion state is shared by every instance of the service. lightTheme is written by
     * createKeyboardView and updateConfiguration and read each time a QWERTY view or a color is
     * chosen, so a change only shows on views that are built or repainted afterwards.
     */
    companion object {
        var conversationEditorOpenedSoWeShouldReturnToDatingMode = false
        var lightTheme = true
        /**
         * Fractions of the usable screen height (screen height minus the navigation bar dimen),
         * used only when the keyboardSize preference maps to no option. For example, a 2000 px
         * portrait screen with a 100 px bar gives (2000 - 100) * 0.45 = 855 px before clamping.
         */
        private const val KEYBOARD_HEIGHT_RATIO_PORTRAIT = 0.45f
        private const val KEYBOARD_HEIGHT_RATIO_LANDSCAPE = 0.65f
        /**
         * Bounds in dp, turned into px with the display density in computeDesiredKeyboardHeight.
         * At density 2.75 they become 715 px and 1045 px, so the 855 px example above passes
         * unchanged.
         */
        private const val KEYBOARD_MIN_HEIGHT_DP = 260  // ~260dp minimum
        private const val KEYBOARD_MAX_HEIGHT_DP = 380  // ~380dp maximum
        /**
         * Set true by inflateQwertyKeyboard and false by switchKeyboardViewForTab, so it records
         * which kind of content the container received last. It lives in the companion and so
         * outlives a single service instance.
         */
        private var wasShowingQwerty = true

        /**
         * Exact, case-sensitive BCP-47 tags accepted as currentLanguage. initializeLanguage falls
         * back to "en-US" for any other value, while updateConfiguration keeps the previous
         * language instead; "en-us", "en" or "en-GB" are all rejected.
         */
        private val supportedLanguages = setOf(
            "en-US", "pl-PL", "es-MX", "fr-FR", "de-DE", "la-LA", "mn-MN",
            "pt-PT", "en-IN", "it-IT", "ru-RU", "ja-JP", "ko-KR", "zh-CN",
            "ar-SA", "hi-IN", "tr-TR", "nl-NL", "sv-SE", "da-DK", "no-NO",
            "fi-FI", "cs-CZ", "hu-HU", "ro-RO", "sk-SK", "bg-BG", "hr-HR",
            "et-EE", "lv-LV", "lt-LT", "sl-SI", "el-GR", "he-IL", "th-TH",
            "vi-VN", "uk-UA", "ca-ES"
        )
    }

    /**
     * Takes the "id" extra as the selected tab and forwards it to the app; a missing extra reads
     * as 0, the first tab. It only notifies and sets the app flag, without rebuilding the
     * container.
     */
    private val messageReceiverFromDifferentPlaces: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val selectedTab = intent.getIntExtra("id", 0)
            notifyPelvatroAppWhichTabIsSelected(selectedTab)
        }
    }

    /**
     * Dispatches by the "data" extra; a missing or unknown value matches no branch and does
     * nothing. LocalBroadcastManager delivers on the main thread, so the branches can touch views
     * directly.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("data")) {
                "showMeAfterWhile" -> {
                    // Restore the previously selected tab when the keyboard shows again
                    val previouslySelectedTab = MyProvider.get(this@PelvatroKeyboardServiceNative).selectedTabInPelvatroApp

                    // Notify Pelvatro app about the previously selected tab
                    notifyPelvatroAppWhichTabIsSelected(previouslySelectedTab)

                    // Trigger language changed to update colors
                    PelvatroInputViewState.get().languageChanged()
                }
                "prefs" -> {
                    // Re-reads vibration, language and theme, then repaints the existing views in
                    // place rather than rebuilding the layout.
                    updateConfiguration()
                }
                "prefsLangChanged" -> {
                    // Same work as "prefs", followed by a second broadcast that announces the
                    // language change.
                    updateLanguageConfiguration()
                }
                "promptparams" -> {
                    // The body runs 200 ms later on handler and reads the captured intent's extras
                    // only then. The "id" extra is required: the !! throws inside the posted
                    // runnable when it is absent.
                    handler.postDelayed({
                        val id = intent.getStringExtra("id")!!
                        paramPromptGenerator = ParamPromptGenerator(id, MyProvider.get(this@PelvatroKeyboardServiceNative).userPreferences)
                        // Defaults to -1 when the sender gives no position; onClick later sends
                        // this value back as the tab to select and reselects it in myTabManager.
                        paramPromptGenerator!!.position = intent.getIntExtra("position", -1)
                        setParamPromptTemplate()

                        // Set up history RecyclerView
                        val historyAdapter = HistoryAdapter(paramPromptGenerator!!.history, this@PelvatroKeyboardServiceNative, this@PelvatroKeyboardServiceNative)
                        // A fresh adapter is bound for each message, over the new generator's
                        // history list; a click on an entry comes back through onHistoryClick,
                        // which replaces the field's text with it.
                        recyclerViewHistory.adapter = historyAdapter
                        recyclerViewHistory.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                        // History appears only when the generator has entries and the feature
                        // constant is on, and then the help bar is hidden. In the other case both
                        // history views are hidden while the help bar keeps whatever visibility it
                        // had.
                        if (paramPromptGenerator!!.history.size > 0 && Constants.ENABLE_HISTORY_PROMPT_GENERATOR) {
                            textViewHistory.isVisible = true
                            recyclerViewHistory.isVisible = true
                            promptParamHelpBar?.isVisible = false
                        } else {
                            textViewHistory.isVisible = false
                            recyclerViewHistory.isVisible = false
                        }
                    }, 200)
                }
                "template" -> {
                    // After 200 ms a new TemplateTextGenerator replaces any previous one.
                    // removeField defaults to false, in which case saving adds the final sentence
                    // at the cursor instead of replacing the field.
                    handler.postDelayed({
                        val text = intent.getStringExtra("text")!!
                        templateTextGenerator = TemplateTextGenerator(text)
                        templateTextGenerator!!.removeField = intent.getBooleanExtra("removeField", false)
                        setTextTemplate()
                    }, 200)
                }
                "delete" -> {
                    // Deletes one character before the cursor of the host field; with no
                    // connection nothing happens, and any exception from the connection is
                    // swallowed.
                    try {
                        currentInputConnection?.let {
                            it.deleteSurroundingText(1, 0)
                        }
                    } catch (ignored: Exception){}
                }
                "tabSelected" -> {
                    // When Pelvatro app closes, switch back to QWERTY
                    if (intent.getIntExtra("my-integer", -1) == Messages.pelvatroAppClosed) {
                        // Only the pelvatroAppClosed code acts; any other "my-integer" value is
                        // ignored. Clearing the flag makes later onEvaluateInputViewShown calls
                        // keep the current view rather than restore a tab.
                        MyProvider.get(context).pelvatroAppIsActive = false
                        val keyboardContainer = currentKeyboardView?.findViewById<LinearLayout>(R.id.native_keyboard_container)
                        if (keyboardContainer != null) {
                            inflateQwertyKeyboard(keyboardContainer)
                        }
                    }
                }
            }
        }
    }

    /**
     * Pass-throughs to InputMethodService. Since onCreate registers this service with
     * FlorisStandalone.setInputConnectionProvider, code outside the class reaches the live
     * connection and editor info through these two.
     */
    override fun getCurrentInputConnection(): InputConnection? {
        return super.getCurrentInputConnection()
    }

    override fun getCurrentInputEditorInfo(): EditorInfo? {
        return super.getCurrentInputEditorInfo()
    }

    /**
     * Each flag is set right after its receiver is registered and checked in onDestroy, so
     * unregistering is tried only for a receiver that was registered.
     */
    var messageReceiverRegistered = false
    var messageReceiverFromDifferentPlacesRegistered = false

    // Prompt-related properties
    private var currentPromptsView: PromptsView? = null
    /**
     * Tab id of currentPromptsView. The prompts listener sets a downloaded list only when its id
     * matches, so a list for another tab does not replace the visible one; -1 until the first
     * PromptsView is built.
     */
    private var currentPromptsType: Int = -1  // Track current prompts type

    // Last known clipboard text
    private var lastClipboardText: String = ""

    // System clipboard monitoring
    private var systemClipboardListener: ClipboardManager.OnPrimaryClipChangedListener? = null
    /**
     * Guards ensurePromptsListener, which is called from onCreate and again from each
     * createPromptsView, so PelvatroInputViewState receives a single listener per service
     * instance.
     */
    private var promptsListenerRegistered = false

    // SuggestionsView instances, one per keyboard type
    private val suggestionsViews = mutableMapOf<Int, SuggestionsView>()  // Map<keyboardType, view>
    /**
     * Root of the latest inflated layout, assigned in createKeyboardView. Most lookups go through
     * it with safe calls and so do nothing while it is null, before onCreateInputView.
     */
    private var currentKeyboardView: View? = null
    /**
     * Cached container reference, used by updateKeyboardTheme; the other methods look the
     * container up again through currentKeyboardView.
     */
    private var keyboardContainer: LinearLayout? = null

    // Class-level variables for current state
    private var isShiftActive = false
    /**
     * While caps lock is on, isShiftActive stays true after each letter; handleShiftKey shows how
     * the two flags change together.
     */
    private var isCapsLockActive = false
    /**
     * Set when notifyPelvatroAppWhichTabIsSelected clears the field; updateTextFromKeyboard
     * consumes it on the next empty reading and then passes clearData=true to
     * setTextEnteredFromKeyboard.
     */
    private var ignoreClearText = false
    /**
     * Written by updateConfiguration together with lightTheme, as its inverse.
     */
    private var isDarkTheme = false

    /**
     * lateinit, assigned in onCreate and again in onCreateInputView; every delayed step in this
     * class posts to it, so nothing may post before onCreate.
     */
    private lateinit var handler: Handler
    /**
     * Created once, by setupOrReuseTabManager or setupKeyboardViews. Several callers check
     * isInitialized first, while handlePromptSelected and onClick use it directly and so depend on
     * a layout having been built.
     */
    private lateinit var myTabManager: MyTabManager
    /**
     * The last DatingModeView built for tab 4; hint callbacks for DATINGBUNDLES_ID are sent to it
     * rather than to suggestionsViews.
     */
    private var datingModeView: DatingModeView? = null
    /**
     * Row that is hidden while the template or parameter panel is shown and made visible again
     * when the panel closes.
     */
    private var firstLineH: View? = null

    // Template and prompt parameter views
    private lateinit var templateLayout: View
    /**
     * Shown by setParamPromptTemplate and hidden by onClick when either the close or the save
     * button of the parameter panel is pressed.
     */
    private lateinit var promptParamLayout: View
    /**
     * Nullable, unlike the other panel views, and read with a safe call in the promptparams
     * handler.
     */
    private var promptParamHelpBar: View? = null
    private lateinit var textViewTemplateText: TextView
    private lateinit var textViewTemplateProgress: TextView
    private lateinit var editTextTemplate: EditText
    /**
     * Connection to editTextTemplate made by createEditorTemplate; while templateLayout is
     * visible, handleKeyInput sends keys here instead of to the host field.
     */
    private var templateEditor: InputConnection? = null
    private lateinit var imageViewTemplateClose: View
    private lateinit var imageViewParamClose: ImageView
    private lateinit var buttonLeftTemplate: ImageButton
    private lateinit var buttonRightTemplate: ImageButton
    private lateinit var buttonSaveTemplate: ImageButton
    private lateinit var buttonSaveParam: ImageButton
    private lateinit var textViewHistory: TextView
    private lateinit var recyclerViewHistory: RecyclerView
    /**
     * Holds the parameter prompt's id, its tab position and the history list. Created by the
     * promptparams broadcast and read with !! in onClick, so the parameter buttons assume that
     * broadcast came first.
     */
    private var paramPromptGenerator: ParamPromptGenerator? = null
    /**
     * Template panel state: current placeholder index, saved field values and the final sentence.
     * Created by the "template" broadcast or by handleSuggestionSelected, each time replacing the
     * previous one.
     */
    private var templateTextGenerator: TemplateTextGenerator? = null
    /** The prompt whose parameter the parameter panel asks for; it runs once the panel closes. */
    private var promptForParam: Prompt? = null

    // Typed text tracking
    private var lastKnowTextFromKeyboard: String = ""
    /**
     * Characters typed since the last space or enter through handleKeyInput. Predictions and
     * UserLearningService read it, and handlePredictionSelected deletes its length from the field
     * when replacing a word.
     */
    private val currentWordBuffer = StringBuilder()
    /**
     * Up to five recently committed words, oldest first; the last one is the previous-word context
     * for learning and predictions, and enter empties the list.
     */
    private var previousWords: MutableList<String> = mutableListOf()

    // Prediction service for word suggestions
    private var predictionService: PredictionService? = null

    // Current language in BCP-47 format (e.g., "en-US", "pl-PL")
    private var currentLanguage: String = "en-US"

    // Vibration
    var enableVibration = true

    /**
     * Built while the service object is constructed, with the service as context, before onCreate
     * has run.
     */
    val customToast = CustomToast(this)

    /**
     * The handler is assigned before the receivers are registered, because the promptparams and
     * template branches post to it. The language is resolved before FrequencyDictionaries and
     * PredictionService are set up.
     */
    override fun onCreate() {
        Log.d("PelvatroKeyboard", "onCreate() - SERVICE STARTING")

        super.onCreate()
        Log.d("PelvatroKeyboard", "onCreate() - super.onCreate() completed")

        // Static flag raised as soon as the service exists; onDestroy lowers it again through
        // setPelvatroKeyboardActive(false).
        PelvatroInputViewState.pelvatroKeyboardActive = true

        // The no-argument Handler binds to the calling thread's looper, the main thread for
        // service callbacks, so every runnable posted below runs on the UI thread.
        handler = Handler()

        // Initialize the user learning service for recent words tracking
        UserLearningService.initialize(this)
        Log.d("PelvatroKeyboard", "UserLearningService initialized")

        // Register as Floris's InputConnectionProvider
        dev.garroren.florisboard.FlorisStandalone.setInputConnectionProvider(this)
        Log.d("PelvatroKeyboard", "Registered as FlorisStandalone InputConnectionProvider")

        // Sync language settings to FlorisBoard
        com.pelvatro.keyboard.floris.FlorisLanguageBridge.syncLanguagesToFloris(this)
        Log.d("PelvatroKeyboard", "Synced languages to FlorisBoard")

        // Prime clipboard monitoring
        PelvatroInputViewState.get().startClipboardMonitorService(this)

        // Both receivers are registered on each onCreate and removed in onDestroy, tracked by the
        // two Registered flags.
        configureBroadcastReceiverFromApp()
        configureBroadcastReceiverToOpenAppFromDifferentPlaces()
        startClipboardService(this)  // Start clipboard monitoring service
        ensureSystemClipboardListener()  // Register system clipboard listener
        // First call registers the listener; the later calls from createPromptsView return at the
        // guard.
        ensurePromptsListener()

        // Initialize language from settings
        initializeLanguage()

        // Initialize frequency dictionaries for fast prediction
        FrequencyDictionaries.initialize(this)

        // Initialize prediction service
        initializePredictionService()
    }

    /**
     * Initializes the prediction service for word suggestions.
     */
    private fun initializePredictionService() {
        // Created after FrequencyDictionaries.initialize. updatePredictions skips its work while
        // predictionService is still null.
        predictionService = PredictionService(this).apply {
            // Predictions are currently not forwarded anywhere
            onPredictionsReady = { _ -> }
        }
        MyUtils.println("PredictionService initialized (local predictions only, cloud API disabled)")
        MyUtils.println("PredictionService initialized")
    }

    /**
     * Initializes the language from user preferences, falling back to "en-US"
     * when the keyboard code is not supported.
     */
    private fun initializeLanguage() {
        // The preference value is kept only when it is one of supportedLanguages; for example
        // "pl-PL" is kept, while "pl" or "en-GB" gives "en-US".
        val androidLocale = MyProvider.get(this).userPreferences.keyboardCode
        currentLanguage = if (supportedLanguages.contains(androidLocale)) {
            androidLocale
        } else {
            "en-US"  // Default fallback
        }
    }

    override fun onInitializeInterface() {
        super.onInitializeInterface()
        Log.d("PelvatroKeyboard", "onInitializeInterface()")
        MyUtils.println("onInitializeInterface")
    }

    /**
     * Returns true whatever the base class says, so the input view is shown even where the base
     * would hide it, such as with a hardware keyboard; superResult is only logged.
     */
    override fun onEvaluateInputViewShown(): Boolean {
        val superResult = super.onEvaluateInputViewShown()
        Log.d("PelvatroKeyboard", "onEvaluateInputViewShown() - super returns: $superResult")
        MyUtils.println("onEvaluateInputViewShown")

        // Show the Pelvatro view while the Pelvatro app is active
        if (::myTabManager.isInitialized && MyProvider.get(this).pelvatroAppIsActive) {
            showPelvatroFrameView(true)
        } else {
            MyUtils.println("onEvaluateInputViewShown: keeping current view (pelvatroAppIsActive=${MyProvider.get(this).pelvatroAppIsActive})")
        }
        return true
    }


    override fun onConfigureWindow(win: Window, isFullscreen: Boolean, isCandidatesOnly: Boolean) {
        super.onConfigureWindow(win, isFullscreen, isCandidatesOnly)
    }

    /**
     * Limits the touchable region of the keyboard to its content area.
     */
    override fun onComputeInsets(outInsets: InputMethodService.Insets) {
        super.onComputeInsets(outInsets)

        // With TOUCHABLE_INSETS_CONTENT only the content area takes touches; taps outside it pass
        // through to the app underneath.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_CONTENT
    }

    /**
     * Resolves the height in px. The keyboardSize seek index picks the heightDp of an OPTIONS
     * entry; without one, a share of the usable screen height is used. Both are clamped to
     * 260..380 dp: density 3 and heightDp 300 give 900 px, inside 780..1140. Any exception returns
     * a fixed 640 px, which is not clamped.
     */
    private fun computeDesiredKeyboardHeight(): Int {
        return try {
            val dm = resources.displayMetrics
            val density = dm.density
            // Primary: use the user SeekBar preference (dp index) to compute height
            val userSeek = MyProvider.get(this).userPreferences
            val seekIdx = userSeek.getPrefsSeekForKey("keyboardSize")
            // getOrNull turns an out-of-range index into null and runCatching catches any other
            // failure; either way the ratio branch below is taken.
            val prefDpFromSeek: Int? = runCatching {
                HelperKeyboardHeight.OPTIONS.getOrNull(seekIdx)?.heightDp
            }.getOrNull()

            Log.d("PELVATRO_KB", "computeDesired: idx=$seekIdx, OPTIONS.size=${HelperKeyboardHeight.OPTIONS.size}, prefDp=$prefDpFromSeek")

            val minPx = (KEYBOARD_MIN_HEIGHT_DP * density).toInt()
            val maxPx = (KEYBOARD_MAX_HEIGHT_DP * density).toInt()

            val basePx = if (prefDpFromSeek != null) {
                // Use the exact dp from user preference
                (prefDpFromSeek * density).toInt()
            } else {
                // Fallback to ratio-based calculation if preference not found
                val orientation = resources.configuration.orientation
                val ratio = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    KEYBOARD_HEIGHT_RATIO_LANDSCAPE else KEYBOARD_HEIGHT_RATIO_PORTRAIT
                val navHeightPx = getNavigationBarHeight()
                val availablePx = dm.heightPixels - navHeightPx
                // Worked example: landscape, 1080 px screen, no bar gives 1080 * 0.65 = 702 px,
                // which at density 2.75 is then raised to the 715 px minimum.
                val calculatedPx = (availablePx * ratio).toInt()
                MyUtils.println("Keyboard height calculation (ratio): ratio=$ratio, rawPx=$calculatedPx, screen=${dm.heightPixels}px, navBar=${navHeightPx}px, available=${availablePx}px")
                calculatedPx
            }

            // coerceIn needs minPx <= maxPx, which holds for any positive density because 260 <
            // 380.
            val clampedPx = basePx.coerceIn(minPx, maxPx)
            Log.d("PELVATRO_KB", "resolved: basePx=$basePx, clamped=$clampedPx, fromPref=${prefDpFromSeek != null}")
            clampedPx
        } catch (e: Exception) {
            Log.e("PELVATRO_KB", "Error in computeDesiredKeyboardHeight", e)
            640
        }
    }

    /**
     * Reads the platform's navigation_bar_height dimension by name; the result is 0 when the
     * resource id is not found or the lookup throws.
     */
    private fun getNavigationBarHeight(): Int {
        return try {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Sizes the root to the desired height plus the navigation bar height, so the keys keep the
     * desired height and the spacer sits below them. The desired height is computed only when the
     * cache holds a value <= 0. For example 900 px plus a 126 px bar sets both height and
     * minimumHeight to 1026 px.
     */
    private fun applyKeyboardHeight() {
        try {
            if (desiredKeyboardHeightPx <= 0) {
                desiredKeyboardHeightPx = computeDesiredKeyboardHeight()
            }

            // Account for navigation bar height
            val navHeightPx = getNavigationBarHeight()
            val totalKeyboardHeight = desiredKeyboardHeightPx + navHeightPx

            MyUtils.println("Desired keyboard height: ${desiredKeyboardHeightPx}px, navBar: ${navHeightPx}px, total: ${totalKeyboardHeight}px")

            currentKeyboardView?.let { kv ->
                try {
                    // Existing params are changed and assigned back, which keeps their
                    // parent-specific type and triggers a new layout; plain params are made only
                    // when the view has none yet.
                    val lp = kv.layoutParams
                    if (lp != null) {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                        lp.height = totalKeyboardHeight
                        kv.layoutParams = lp
                    } else {
                        kv.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            totalKeyboardHeight
                        )
                    }
                    // Matching minimumHeight keeps the window from measuring the root smaller than
                    // the requested height.
                    kv.minimumHeight = totalKeyboardHeight

                    // Force layout pass to apply changes
                    kv.requestLayout()

                } catch (e: Exception) {
                    MyUtils.println("Error applying keyboard height: ${e.message}")
                }
            }
        } catch (_: Exception) {}
    }


    /**
     * Cached height in px without the navigation bar; -1, or any value <= 0, makes the next
     * applyKeyboardHeight compute it again.
     */
    private var desiredKeyboardHeightPx: Int = -1


    /**
     * Undoes onCreate: both receivers, then the clipboard listener, then the active flag, and the
     * base class last.
     */
    override fun onDestroy() {
        if (messageReceiverRegistered) {
            val bm = LocalBroadcastManager.getInstance(this)
            bm.unregisterReceiver(messageReceiver)
            messageReceiverRegistered = false
        }
        if (messageReceiverFromDifferentPlacesRegistered) {
            val bm = LocalBroadcastManager.getInstance(this)
            bm.unregisterReceiver(messageReceiverFromDifferentPlaces)
            messageReceiverFromDifferentPlacesRegistered = false
        }
        // The listener is removed from the same system service it was added to; nulling the field
        // lets ensureSystemClipboardListener register a new one if it is called again.
        systemClipboardListener?.let {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).removePrimaryClipChangedListener(it)
        }
        systemClipboardListener = null
        unbindService(this)
        // Signal to the app that the keyboard service is inactive
        com.pelvatro.app.PelvatroInputViewState.setPelvatroKeyboardActive(false)
        super.onDestroy()
    }

    /**
     * Receive messages from app -> simple method to get keyboard to update selected tab
     */
    private fun configureBroadcastReceiverFromApp() {
        val bm = LocalBroadcastManager.getInstance(this)
        // Receives "messageFromPelvatroApp" broadcasts sent through the local broadcast manager only.
        bm.registerReceiver(messageReceiver, IntentFilter("messageFromPelvatroApp"))
        messageReceiverRegistered = true
    }

    /**
     * Registers the receiver for messages sent from different places in the app
     */
    private fun configureBroadcastReceiverToOpenAppFromDifferentPlaces() {
        val bm = LocalBroadcastManager.getInstance(this)
        bm.registerReceiver(messageReceiverFromDifferentPlaces, IntentFilter("messageFromDifferentPlaces"))
        messageReceiverFromDifferentPlacesRegistered = true
    }

    /**
     * Called by the system whenever it needs a new input view; a new layout is built each time and
     * replaces currentKeyboardView. A saved tab (tabId >= 0) is restored 200 ms later only while
     * pelvatroAppIsActive is true, and the height is applied in a post, after the view has been
     * returned.
     */
    override fun onCreateInputView(): View {
        android.util.Log.d("PelvatroKeyboard", "onCreateInputView - STARTING KEYBOARD CREATION")
        val pelvatroAppIsActive: Boolean = MyProvider.get(this).getPelvatroAppIsActive()
        val tabId: Int = MyProvider.get(this).getSelectedTabInPelvatroApp()
        MyUtils.println("onCreateInputView - pelvatroAppIsActive=" + pelvatroAppIsActive + ", tabId=" + tabId)
        // Log the available sample UI data
        initializeSampleDataIfNeeded()
        
        // The handler is replaced by a new one on the same main looper; runnables already posted
        // to the old one still run.
        handler = Handler()
        val viewKeyboard = createKeyboardView()
        
        // Postpone initial tab selection slightly to ensure layout is ready
        if (pelvatroAppIsActive && tabId >= 0) {
            handler.postDelayed(Runnable {
                MyUtils.println("Restoring Pelvatro tab: " + tabId + " (pelvatroAppIsActive=true)")
                notifyPelvatroAppWhichTabIsSelected(tabId)
                switchKeyboardViewForTab(tabId)
            }, 200)
        }

        // Trigger resize when the view is created
        handler.post(Runnable { applyKeyboardHeight() })

        return viewKeyboard
    }

    /**
     * Handles the start of input and forwards it to FlorisBoard
     */
    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        android.util.Log.d("PelvatroKeyboard", "onStartInput() - attribute: " + (attribute?.inputType) + ", restarting: " + restarting)
        super.onStartInput(attribute, restarting)
        // Pelvatro is notified before FlorisBoard, and it is notified even when FlorisBoard is not
        // initialized or attribute is null.
        notifyTextChangedForPelvatro()
        // Forward to FlorisBoard's official input lifecycle
        if (dev.garroren.florisboard.FlorisStandalone.isInitialized && attribute != null) {
            try {
                val editor = dev.garroren.florisboard.FlorisStandalone.editorInstance.value
                // FlorisEditorInfo.wrap adapts the platform EditorInfo to the type that the Floris
                // editor's handleStartInput accepts.
                val info = dev.garroren.florisboard.ime.editor.FlorisEditorInfo.wrap(attribute)
                editor.handleStartInput(info)
            } catch (e: Exception) {
                android.util.Log.w("PelvatroKeyboard", "Error forwarding startInput to FlorisBoard: " + e.message)
            }
        }
    }
    
    /**
     * Handle start of input view - ensure keyboard is visible
     */
    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        // Runs each time the input view is shown for a field. It forces QWERTY mode in MyProvider,
        // adds a FlorisKeyboardView when the container holds none, resets the cached height and
        // pushes the field's current text.
        android.util.Log.d("PelvatroKeyboard", "onStartInputView() - KEYBOARD SHOULD SHOW NOW")
        super.onStartInputView(info, restarting)
        
        // Restore view state if needed
        val pelvatroAppIsActive: Boolean = MyProvider.get(this).getPelvatroAppIsActive()
        // Both values are read before pelvatroAppIsActive is reset below. The QWERTY restore check
        // therefore uses the state from before this call.
        val tabId: Int = MyProvider.get(this).getSelectedTabInPelvatroApp()
        MyUtils.println("onStartInputView - pelvatroAppIsActive=" + pelvatroAppIsActive + ", tabId=" + tabId)
        
        // Always default to QWERTY on startup
        MyProvider.get(this).setPelvatroAppIsActive(false)
        MyUtils.println("onStartInputView - setting pelvatroAppIsActive=false to show QWERTY on startup")
        
        // Check if QWERTY keyboard is present, if not, restore it
        val view = currentKeyboardView
        val container = view?.findViewById<LinearLayout>(R.id.native_keyboard_container)
        // The restore runs only when Pelvatro was not active before this call. A container that shows
        // a Pelvatro tab is left as it is, even though the flag is now false.
        if (container != null && !pelvatroAppIsActive) {
            var qwertyPresent = false
            // Looks for the keyboard by its simple class name among all children, not only the
            // first one.
            for (i in 0..<container.childCount) {
                if (container.getChildAt(i).javaClass.simpleName == "FlorisKeyboardView") {
                    qwertyPresent = true
                    break
                }
            }
            if (!qwertyPresent) {
                MyUtils.println("onStartInputView - QWERTY not shown, restoring it")
                inflateQwertyKeyboard(container)
            }
        }
        
        // Ensure the size is applied when the keyboard starts
        desiredKeyboardHeightPx = -1
        handler.post(Runnable { applyKeyboardHeight() })
        notifyTextChangedForPelvatro()
    }

    /**
     * Called on every cursor or selection change, including those caused by this keyboard's own
     * commits. The field text is pushed only when it differs from lastKnowTextFromKeyboard, and
     * afterwards the three ranges go to the Floris editor when it is initialized.
     */
    override fun onUpdateSelection(
        oldSelStart: Int,
        oldSelEnd: Int,
        newSelStart: Int,
        newSelEnd: Int,
        candidatesStart: Int,
        candidatesEnd: Int
    ) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        notifyTextChangedForPelvatro()
        // Forward selection to FlorisBoard
        if (dev.garroren.florisboard.FlorisStandalone.isInitialized) {
            try {
                val editor = dev.garroren.florisboard.FlorisStandalone.editorInstance.value
                editor.handleSelectionUpdate(
                    dev.garroren.florisboard.ime.editor.EditorRange.normalized(oldSelStart, oldSelEnd),
                    dev.garroren.florisboard.ime.editor.EditorRange.normalized(newSelStart, newSelEnd),
                    dev.garroren.florisboard.ime.editor.EditorRange.normalized(candidatesStart, candidatesEnd)
                )
            } catch (e: Exception) {
                android.util.Log.w("PelvatroKeyboard", "Error forwarding selection to FlorisBoard: " + e.message)
            }
        }
    }
    
    /**
     * Logs the availability of prompts, hints and static texts
     */
    private fun initializeSampleDataIfNeeded() {
        // Only logs what PelvatroInputViewState already holds; it changes none of the lists.
        val state = com.pelvatro.app.PelvatroInputViewState.get()
        val prompts = state.promptsReply
        if (prompts.isEmpty()) {
            MyUtils.println("Initializing sample prompts data...")
        }
        
        val hintsManagers = state.hintManagers
        MyUtils.println("HintsManagers available: " + hintsManagers.size)
        if (hintsManagers.isNotEmpty()) {
            MyUtils.println("HintsManager[0] suggestions available")
        }
        
        val staticTexts = state.staticTexts
        if (staticTexts.isEmpty()) {
            MyUtils.println("Initializing sample static texts data...")
        }
    }

    /**
     * Builds a new root on every call and stores it in currentKeyboardView before the helpers run,
     * since setBottomBarVisibility and inflateQwertyKeyboard find their views through that field.
     * The theme decided here goes into the companion lightTheme, and every color choice below
     * reads it.
     */
    private fun createKeyboardView(): View {
        MyUtils.println("createKeyboardView - inflating layout")
        
        // Determine the theme to use
        val themeIndex = MyProvider.get(this).getUserPreferences().getPrefsSeekForKey("theme")
        // The safe calls give null when resources or its configuration is null, and null never
        // equals UI_MODE_NIGHT_YES, so that case counts as light.
        val currentNightMode = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        var isDarkMode = (currentNightMode == Configuration.UI_MODE_NIGHT_YES)
        
        // Explicitly set theme based on preference
        if (themeIndex == 1) { // Light theme
            isDarkMode = false
        } else if (themeIndex == 2) { // Dark theme
            isDarkMode = true
        }
        // Any other themeIndex uses the system setting
        
        lightTheme = !isDarkMode
        MyUtils.println("createKeyboardView - themeIndex=" + themeIndex + ", useDarkMode=" + isDarkMode + ", lightTheme=" + lightTheme)
        
        // Inflate our custom keyboard layout
        val view = LayoutInflater.from(this).inflate(R.layout.native_keyboard_layout, null, false) as LinearLayout
        currentKeyboardView = view
        // Runs first so the lateinit panel fields are bound before any broadcast can open the
        // template or parameter panel on this layout.
        setupTemplateViews(view)

        // Bottom bar - make visible and set theme-appropriate color
        val bottomBar = view.findViewById<View>(R.id.pelvatro_input_layout_bottom_line)
        MyUtils.println("Bottom bar found: " + (bottomBar != null))
        if (bottomBar != null) {
            val params = bottomBar.layoutParams
            val heightBefore = params?.height
            MyUtils.println("Bottom bar height: " + heightBefore)
            MyUtils.println("Bottom bar visibility: " + bottomBar.getVisibility())
            // Ensure bottom bar is visible
            bottomBar.setVisibility(View.VISIBLE)
            // Set theme-appropriate color: light theme = #ECEFF1, dark theme = #263238
            if (lightTheme) {
                bottomBar.setBackgroundColor(Color.parseColor("#ECEFF1"))
            } else {
                bottomBar.setBackgroundColor(Color.parseColor("#263238"))
            }
            MyUtils.println("Bottom bar visibility set to VISIBLE")
        }

        // Navigation bar spacer - fills the area below the bottom row for navigation gestures
        val navigationBarSpacer = view.findViewById<View>(R.id.navigation_bar_spacer)
        if (navigationBarSpacer != null) {
            // The spacer takes the navigation bar dimen, 0 when none is defined, so the bottom row
            // sits above the system bar.
            val navBarHeight = this.getNavigationBarHeight()
            val params = navigationBarSpacer.layoutParams
            params.height = navBarHeight
            navigationBarSpacer.setLayoutParams(params)
            // Apply theme-appropriate color
            if (lightTheme) {
                navigationBarSpacer.setBackgroundColor(Color.parseColor("#ECEFF1"))
            } else {
                navigationBarSpacer.setBackgroundColor(Color.parseColor("#263238"))
            }
            MyUtils.println("Navigation bar spacer set to: " + navBarHeight + " px")
        }

        // Ensure the whole keyboard container respects the dynamic height
        // This prevents the IME from collapsing the view to zero height
        val desiredHeight: Int = computeDesiredKeyboardHeight()
        view.setMinimumHeight(desiredHeight)
        view.setMinimumHeight(desiredHeight)
        MyUtils.println("Set root view height to: " + desiredHeight + " px")

        // Set background color of root layout based on theme
        try {
            if (lightTheme) {
                view.setBackgroundColor(Color.parseColor("#ECEFF1"))  // light
            } else {
                view.setBackgroundColor(Color.parseColor("#263238"))  // dark
            }
        } catch (e: Exception) {
            view.setBackgroundColor(Color.parseColor("#ECEFF1"))
        }
        
        // Replace the main content area with the dark variant
        if (!lightTheme) {
            val placeholderLayout = view.findViewById<LinearLayout>(R.id.pelvatro_main_layout)
            if (placeholderLayout != null) {
                view.removeView(placeholderLayout)
            }
            val inflater = LayoutInflater.from(this)
            view.addView(inflater.inflate(R.layout.pelvatro_keyboard_menu_new_dark, view, false), 0)
        }

        // Initialize tab manager - tabs are shown only when a Pelvatro tab is active
        val pelvatroAppIsActive = MyProvider.get(this).getPelvatroAppIsActive()
        val tabId = MyProvider.get(this).getSelectedTabInPelvatroApp()
        // Tabs show only when a tab was saved and the app flag is on; for example tabId 2 with the
        // flag off still starts on QWERTY.
        val shouldShowTabs = (tabId >= 0) && (pelvatroAppIsActive)
        setupOrReuseTabManager(view, shouldShowTabs)

        try {
            // Wire keyboard toggle button
            val toggleBtn = view.findViewById<ImageView?>(R.id.pelvatro_input_switch_to_text_input_button)
            MyUtils.println("ABC button found: " + (toggleBtn != null))
            if (toggleBtn != null) {
                // Returns to typing: the container is emptied first so the keyboard replaces any
                // tab view, both MyProvider flags are switched to QWERTY mode, and index -1
                // deselects every tab.
                toggleBtn.setOnClickListener(View.OnClickListener {
                    MyUtils.println("ABC button clicked! Switching to QWERTY")
                    // Remove any currently shown input view and render FlorisBoard input UI in our container
                    val container = view.findViewById<LinearLayout?>(R.id.native_keyboard_container)
                    if (container != null) {
                        container.removeAllViews()
                        inflateQwertyKeyboard(container)
                        MyProvider.get(this).setQwertyKeyboardVisible(true)
                        MyProvider.get(this).setPelvatroAppIsActive(false)
                        
                        // Deselect all Pelvatro tabs when QWERTY keyboard is shown
                        if (::myTabManager.isInitialized) {
                            myTabManager.selectTab(-1, false)
                            MyUtils.println("Deselected all Pelvatro tabs - Florisboard is now active")
                        }
                    }
                })
            }
            // Set theme-appropriate icon for keyboard button
            if (lightTheme) {
                toggleBtn?.setImageResource(R.drawable.button_light_keyboard)
            } else {
                toggleBtn?.setImageResource(R.drawable.button_dark_keyboard)
            }

            // Wire backspace button to delete text
            val backspaceBtn = view.findViewById<ImageView?>(R.id.pelvatro_input_backspace_button)
            MyUtils.println("Backspace button found: " + (backspaceBtn != null))
            if (backspaceBtn != null) {
                backspaceBtn.setOnClickListener(View.OnClickListener {
                    MyUtils.println("Backspace button clicked!")
                    deleteText()
                })
            }
            // Set theme-appropriate icon for backspace button
            if (lightTheme) {
                backspaceBtn?.setImageResource(R.drawable.button_light_backspace)
            } else {
                backspaceBtn?.setImageResource(R.drawable.button_dark_backspace)
            }

            // Wire enter button to send an Enter key
            val enterBtn = view.findViewById<ImageView?>(R.id.pelvatro_input_enter_button)
            MyUtils.println("Enter button found: " + (enterBtn != null))
            if (enterBtn != null) {
                enterBtn.setOnClickListener(View.OnClickListener {
                    MyUtils.println("Enter button clicked!")
                    // Send ENTER key event
                    currentInputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                    currentInputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
                })
            }
            // Set theme-appropriate icon for enter button
            if (lightTheme) {
                enterBtn?.setImageResource(R.drawable.button_light_enter)
            } else {
                enterBtn?.setImageResource(R.drawable.button_dark_enter)
            }

            // Wire prompts center back button (same behavior as clear button)
            val btnPromptsBack = view.findViewById<ImageView?>(R.id.pelvatro_prompts_back)
            MyUtils.println("Prompts back button found: " + (btnPromptsBack != null))
            if (btnPromptsBack != null) {
                btnPromptsBack.setOnClickListener(View.OnClickListener {
                    MyUtils.println("Prompts back button clicked!")
                    // The back and clear controls act on the tab stored in MyProvider, not on the
                    // tab manager's selection.
                    handleBackOrClearButton()
                })
            }
            // Set theme-appropriate icon for back to prompts button
            if (lightTheme) {
                btnPromptsBack?.setImageResource(R.drawable.button_light_backtoprompts)
            } else {
                btnPromptsBack?.setImageResource(R.drawable.button_dark_backtoprompts)
            }

            // Wire clear button (in main view, next to tag)
            val btnClear = view.findViewById<ImageView?>(R.id.pelvatro_bundle_tag_info_img)
            MyUtils.println("Clear button found: " + (btnClear != null))
            if (btnClear != null) {
                btnClear.setOnClickListener(View.OnClickListener {
                    MyUtils.println("Clear button clicked!")
                    handleBackOrClearButton()
                })
            }
            // Set theme-appropriate icon for delete button
            val clearIconResource = if (lightTheme) {
                R.drawable.button_light_delete_vect
            } else {
                R.drawable.button_dark_delete_vect
            }
            btnClear?.setImageResource(clearIconResource)

            // Also wire clear text view as a secondary action
            val clearText = view.findViewById<TextView?>(R.id.pelvatro_bundle_tag_info)
            if (clearText != null) {
                clearText.setOnClickListener(View.OnClickListener {
                    MyUtils.println("Clear text view clicked!")
                    handleBackOrClearButton()
                })
            }

            // Wire language button and set initial text
            val btnLanguage = view.findViewById<TextView?>(R.id.pelvatro_language_button)
            MyUtils.println("Language button found: " + (btnLanguage != null))
            if (btnLanguage != null) {
                // The label is set before the listeners so the button is correct on first display;
                // updateLanguageButtonText builds it from the language code provider.
                updateLanguageButtonText(btnLanguage)
                MyUtils.println("Language button text set to: " + btnLanguage.getText())
                
                // Set color based on theme
                if (lightTheme) {
                    btnLanguage.setTextColor(Color.parseColor("#666666"))
                } else {
                    btnLanguage.setTextColor(Color.WHITE)
                }
                btnLanguage.setOnClickListener(View.OnClickListener {
                    MyUtils.println("Language button CLICKED!")
                    switchToNextLanguage(btnLanguage)
                })
                // Returning true consumes the long press, so no click, and no language switch,
                // follows it.
                btnLanguage.setOnLongClickListener(View.OnLongClickListener {
                    openLanguageSettings()
                    true
                })
            }
        } catch (e: Exception) {
            MyUtils.println("Bottom bar wiring error: " + e.message)
        }

        // Initialize container reference
        keyboardContainer = view.findViewById<LinearLayout?>(R.id.native_keyboard_container)

        // If Pelvatro is currently active for a given tab, show the Pelvatro view;
        // otherwise show the QWERTY keyboard
        if (keyboardContainer != null) {
            (keyboardContainer as LinearLayout).removeAllViews()
            // With tabs shown the container is left empty here; the delayed restore in
            // onCreateInputView, posted under the same condition, fills it 200 ms later.
            if (shouldShowTabs) {
                setBottomBarVisibility(true)
                MyUtils.println("Pelvatro view shown (pelvatroAppIsActive=" + pelvatroAppIsActive + ", tab=" + tabId + ")")
            } else {
                inflateQwertyKeyboard(keyboardContainer!!)
                MyUtils.println("QWERTY keyboard inflated on launch (pelvatroAppIsActive=" + pelvatroAppIsActive + ", tab=" + tabId + ")")
            }
        }

        return view
    }


    /**
     * Shows the primary language code upper-cased, plus "/" and the first subtag of the translate
     * target in translate mode; for example "pl" with target "de-DE" gives "PL/DE". Any failure
     * shows "EN".
     */
    private fun updateLanguageButtonText(btn: TextView) {
        try {
            val provider: MyProvider = MyProvider.get(this)
            val primaryLang: String = provider.getLanguageCodeProvider().getLanguageCode().uppercase(Locale.ROOT)
            if (provider.getUserPreferences().isTranslateMode()) {
                val targetBcp47: String = provider.getUserPreferences().getTranslateLanguage()
                val targetShort: String = targetBcp47.split('-')[0].uppercase(Locale.ROOT)
                btn.setText(primaryLang + "/" + targetShort)
            } else {
                btn.setText(primaryLang)
            }
        } catch (e: Exception) {
            btn.setText("EN")
        }
    }


    /**
     * Advances the carousel and acts only when it reports a change: the shared view state is
     * reset, prefsLangChanged is broadcast, the button is relabelled, the FlorisKeyboardView gets
     * the new code and currentLanguage follows.
     */
    private fun switchToNextLanguage(btn: TextView) {
        try {
            MyUtils.println("switchToNextLanguage called")

            val myProvider = MyProvider.get(this)
            val languageCarousel = myProvider.languageCarousel

            MyUtils.println("Language carousel: ${languageCarousel}")

            // Call switchToNextLanguage
            val changed = languageCarousel.switchToNextLanguage()

            MyUtils.println("Language changed: $changed")

            if (changed) {
                // Reset PelvatroInputViewState before broadcasting the change
                PelvatroInputViewState.get().forceReset()

                // Broadcast language change
                val intent = Intent("messageFromPelvatroApp")
                intent.putExtra("data", "prefsLangChanged")
                // This service's own receiver answers this broadcast with
                // updateLanguageConfiguration; LocalBroadcastManager delivers it after the current
                // main-thread work, so the rest of this method runs first.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                // Update button text
                updateLanguageButtonText(btn)
                MyUtils.println("Language button updated to: ${btn.text}")

                // Get current keyboard language and update FlorisKeyboardView
                val newKeyboardCode = myProvider.userPreferences.keyboardCode
                MyUtils.println("New keyboard language code: $newKeyboardCode")

                val keyboardContainer = currentKeyboardView?.findViewById<LinearLayout>(R.id.native_keyboard_container)
                if (keyboardContainer != null && keyboardContainer.childCount > 0) {
                    // Only the first child is checked; when it is not a FlorisKeyboardView the
                    // cast gives null and only currentLanguage is updated.
                    val florisView = keyboardContainer.getChildAt(0) as? FlorisKeyboardView
                    florisView?.setLanguage(newKeyboardCode)
                    MyUtils.println("FlorisKeyboardView language updated to: $newKeyboardCode")
                } else {
                    MyUtils.println("Container is null or empty, can't update keyboard")
                }

                currentLanguage = newKeyboardCode
            } else {
                MyUtils.println("Language NOT changed (only 1 language available?)")
            }
        } catch (e: Exception) {
            MyUtils.println("Error switching language: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * NEW_TASK is required to start an activity from a service context, and CLEAR_TASK also clears
     * any existing task of that activity first. Key 101 is the value that openSettings sends for
     * the language screen.
     */
    private fun openLanguageSettings() {
        try {
            // Open MainActivity which has language settings
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("key", 101)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } catch (e: Exception) {
            MyUtils.println("Error opening language settings: ${e.message}")
        }
    }

    /**
     * Tab 0 clears and cancels the Generate hints, records an event and rebuilds. Tabs 1 to 4 go
     * back to their list only while hints are shown, by resetting hintsAreShown and lastPrompt
     * before rebuilding, so createViewForTab picks the list. With no hints shown, tabs 1 to 4 do
     * nothing.
     */
    private fun handleBackOrClearButton() {
        try {
            val provider = MyProvider.get(this)
            val currentTab = provider.selectedTabInPelvatroApp
            val inputViewState = PelvatroInputViewState.get()

            MyUtils.println("handleBackOrClearButton: selectedTab=$currentTab")

            when (currentTab) {
                0 -> {
                    // Generate tab: clear suggestions
                    val hintsManager = inputViewState.hintManagers.getOrNull(PelvatroInputViewState.HINTS_ID)

                    // Clear any pending suggestions
                    hintsManager?.clearLastSendData()
                    hintsManager?.clearCopiedText(false)

                    // Stop any processing
                    hintsManager?.cancelCurrentDownload()

                    provider.eventsTracker.trackCustom("an_generate_clear_clicked")

                    MyUtils.println("Generate tab: cleared suggestions")

                    switchKeyboardViewForTab(currentTab) // Re-init with default view
                }

                1 -> {
                    // Reply tab: back to prompts list
                    val hintsManager = inputViewState.hintManagers.getOrNull(PelvatroInputViewState.PROMPTS_REPLY_ID)

                    if (hintsManager != null && hintsManager.hintsAreShown) {
                        hintsManager.hintsAreShown = false
                        hintsManager.lastPrompt = null

                        MyUtils.println("Reply tab: going back to prompts list")

                        switchKeyboardViewForTab(currentTab) // Re-init to show prompts list
                    }
                }

                2 -> {
                    // Processing tab: back to prompts list
                    val hintsManager = inputViewState.hintManagers.getOrNull(PelvatroInputViewState.PROMPTS_PROCESSING_ID)

                    if (hintsManager != null && hintsManager.hintsAreShown) {
                        hintsManager.hintsAreShown = false
                        hintsManager.lastPrompt = null

                        MyUtils.println("Processing tab: going back to prompts list")

                        switchKeyboardViewForTab(currentTab) // Re-init to show prompts list
                    }
                }

                3 -> {
                    // Bundles tab: back to bundles list
                    val hintsManager = inputViewState.hintManagers.getOrNull(PelvatroInputViewState.BUNDLES_ID)

                    if (hintsManager != null && hintsManager.hintsAreShown) {
                        hintsManager.hintsAreShown = false
                        hintsManager.lastPrompt = null

                        MyUtils.println("Bundles tab: going back to bundles list")

                        switchKeyboardViewForTab(currentTab) // Re-init to show bundles list
                    }
                }

                4 -> {
                    // Dating tab: back to conversation list
                    val hintsManager = inputViewState.hintManagers.getOrNull(PelvatroInputViewState.DATINGBUNDLES_ID)

                    if (hintsManager != null && hintsManager.hintsAreShown) {
                        hintsManager.hintsAreShown = false
                        hintsManager.lastPrompt = null

                        // Also clear chosen conversation
                        inputViewState.chosenConversation = null

                        MyUtils.println("Dating tab: going back to conversation list")

                        switchKeyboardViewForTab(currentTab) // Re-init to show conversation list
                    }
                }

                else -> {
                    MyUtils.println("Unknown tab: $currentTab, no action taken")
                }
            }

        } catch (e: Exception) {
            MyUtils.println("handleBackOrClearButton error: ${e.message}")
            e.printStackTrace()
        }
    }
    private fun showAskKeyboard(container: LinearLayout) {
        MyUtils.println("showAskKeyboard - deprecated, using native keyboard instead")
        // Deprecated: delegates to the native QWERTY keyboard
        inflateQwertyKeyboard(container)
    }

    /**
     * Resolves each letter's Button id by name at run time (key_q, key_w, and so on); a letter
     * whose id or button is missing is logged and skipped without stopping the others. Special
     * keys are wired after the letter loop.
     */
    private fun setupNativeKeyboardInput(keyboardView: LinearLayout) {
        Log.d("PelvatroKeyboard", "setupNativeKeyboardInput called")
        MyUtils.println("setupNativeKeyboardInput called")

        try {
            // Letter keys
            val keys = arrayOf(
                "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
                "a", "s", "d", "f", "g", "h", "j", "k", "l",
                "z", "x", "c", "v", "b", "n", "m"
            )

            keys.forEach { key ->
                try {
                    // Get the resource ID dynamically
                    val keyId = resources.getIdentifier("key_$key", "id", packageName)
                    if (keyId != 0) {
                        val keyBtn = keyboardView.findViewById<Button>(keyId)
                        if (keyBtn != null) {
                            Log.d("PelvatroKeyboard", "Setting up click listener for key_$key")
                            MyUtils.println("Setting up click listener for key_$key")
                            keyBtn.isClickable = true
                            keyBtn.isFocusable = true
                            keyBtn.isFocusableInTouchMode = true

                            // Add touch listener for debugging
                            keyBtn.setOnTouchListener { _, event ->
                                Log.d("PelvatroKeyboard", "Key $key touched: ${event.action}")
                                MyUtils.println("Key $key touched: ${event.action}")
                                false // Allow click to continue
                            }

                            keyBtn.setOnClickListener {
                                Log.d("PelvatroKeyboard", "Key $key clicked")
                                MyUtils.println("Key $key clicked")
                                Toast.makeText(this, "Key $key clicked", Toast.LENGTH_SHORT).show()
                                // Shift applies to a single letter: after it the flag is cleared
                                // unless caps lock holds it, and the shift key is redrawn.
                                val textToInsert = if (isShiftActive) key.uppercase() else key.lowercase()
                                insertText(textToInsert)

                                // Reset shift after one letter (unless caps lock)
                                if (isShiftActive && !isCapsLockActive) {
                                    isShiftActive = false
                                    updateShiftKeyAppearance(keyboardView)
                                }
                            }
                        } else {
                            Log.w("PelvatroKeyboard", "WARNING: Button for key_$key not found in layout")
                            MyUtils.println("WARNING: Button for key_$key not found in layout")
                        }
                    } else {
                        Log.w("PelvatroKeyboard", "WARNING: Resource ID for key_$key not found")
                        MyUtils.println("WARNING: Resource ID for key_$key not found")
                    }
                } catch (e: Exception) {
                    MyUtils.println("ERROR setting up key_$key: ${e.message}")
                }
            }
        } catch (e: Exception) {
            MyUtils.println("ERROR in setupNativeKeyboardInput: ${e.message}")
            e.printStackTrace()
        }

        // Space key
        val spaceBtn = keyboardView.findViewById<Button>(R.id.key_space)
        if (spaceBtn != null) {
            Log.d("PelvatroKeyboard", "Setting up space button click listener")
            spaceBtn.setOnClickListener {
                Log.d("PelvatroKeyboard", "Space key clicked")
                MyUtils.println("Space key clicked")
                Toast.makeText(this, "Space clicked", Toast.LENGTH_SHORT).show()
                insertText(" ")
            }
        } else {
            Log.w("PelvatroKeyboard", "Space button not found")
        }

        // Enter key
        val enterBtn = keyboardView.findViewById<Button>(R.id.key_enter)
        if (enterBtn != null) {
            Log.d("PelvatroKeyboard", "Setting up enter button click listener")
            enterBtn.setOnClickListener {
                Log.d("PelvatroKeyboard", "Enter key clicked")
                MyUtils.println("Enter key clicked")
                currentInputConnection?.sendKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
                currentInputConnection?.sendKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER))
            }
        } else {
            Log.w("PelvatroKeyboard", "Enter button not found")
        }

        // Backspace key
        val backspaceBtn = keyboardView.findViewById<Button>(R.id.key_backspace)
        if (backspaceBtn != null) {
            Log.d("PelvatroKeyboard", "Setting up backspace button click listener")
            backspaceBtn.setOnClickListener {
                Log.d("PelvatroKeyboard", "Backspace key clicked")
                MyUtils.println("Backspace key clicked")
                deleteText()
            }
        } else {
            Log.w("PelvatroKeyboard", "Backspace button not found")
        }

        // Comma and period keys
        keyboardView.findViewById<Button>(R.id.key_comma)?.setOnClickListener {
            MyUtils.println("Comma key clicked")
            insertText(",")
        }
        keyboardView.findViewById<Button>(R.id.key_period)?.setOnClickListener {
            MyUtils.println("Period key clicked")
            insertText(".")
        }

        // Shift key
        keyboardView.findViewById<Button>(R.id.key_shift)?.setOnClickListener {
            handleShiftKey(keyboardView)
        }

        // Numbers/symbols key (TODO)
        keyboardView.findViewById<Button>(R.id.key_numbers)?.setOnClickListener {
            customToast.showToast("Numbers mode - TODO", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Switch keyboard view based on selected tab
     */
    private fun switchKeyboardViewForTab(fromTab: Int) {
        // Clears the container, then shows the login view when no user is logged in, the upgrade
        // view when the user has neither premium nor trial, and otherwise createViewForTab. An
        // exception is logged and leaves the container as far as it got, possibly empty.
        MyUtils.println("=== TAB SELECTION: $fromTab ===")
        // Before onCreateInputView currentKeyboardView is null, so the call returns without
        // touching any state.
        val container = currentKeyboardView?.findViewById<LinearLayout>(R.id.native_keyboard_container) ?: run {
            MyUtils.println("Container null; aborting tab switch")
            return
        }

        // Reset QWERTY flag on tab change
        wasShowingQwerty = false

        // Show bottom bar for normal views
        setBottomBarVisibility(true)

        try {
            container.removeAllViews()
            val provider = MyProvider.get(this)

            // Check login state first
            if (!provider.loginManager.isUserLogged()) {
                MyUtils.println("User not logged in - showing login view")
                createPleaseLoginView()?.let { root ->
                    root.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    container.addView(root)
                }
                return
            }

            // Check premium/trial
            if (!provider.isPremiumOrTrial()) {
                MyUtils.println("User not premium - showing upgrade view")
                createPleaseUpgradeView()?.let { upgradeView ->
                    upgradeView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    container.addView(upgradeView)
                }
                return
            }

            // Create view for the selected tab
            createViewForTab(fromTab)?.let { tabView ->
                tabView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                container.addView(tabView)
                MyUtils.println("View added for tab: $fromTab")
            } ?: MyUtils.println("No view produced for tab: $fromTab")
        } catch (e: Exception) {
            MyUtils.println("Tab switch error: ${e.message}")
        }
    }


    
    /**
     * Picks the view for a tab and for most tabs starts a forced hint refresh. Tabs 1 to 3 share
     * one rule: the prompt list while no hints are shown or the list is empty, otherwise the
     * suggestions view. For example tab 2 with hintsAreShown=true and two prompts gives the
     * Processing suggestions and a refresh.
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
                    hintsManager.checkHintsIfToDownload(forceRefresh = true)
                }
                
                view
            }
            1 -> {
                // Indexing with [] throws when no manager exists for the id, unlike getOrNull for
                // tab 0; the exception ends in the catch of switchKeyboardViewForTab.
                val hm = vs.hintManagers[PelvatroInputViewState.PROMPTS_REPLY_ID]
                val list = vs.promptsReply
                val hasHints = hm.hintsAreShown
                
                if (hasHints) {
                    MyUtils.println("Prompts Reply tab clicked: triggering API call with current text/clipboard data")
                    hm.checkHintsIfToDownload(forceRefresh = true)
                }
                
                // Hints shown over an empty prompt list still give the list view, even though the
                // refresh above has already started.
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
                    hm.checkHintsIfToDownload(forceRefresh = true)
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
                    hm.checkHintsIfToDownload(forceRefresh = true)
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
                
                val datingSuggestionInterface = DatingModeSuggestionListener(vs, tksn)
                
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
                    try {
                        val ic = currentInputConnection
                        // The sentence is committed at the cursor, unlike
                        // handleSuggestionSelected, which replaces the field; with a chosen
                        // conversation, the answer is sent in a coroutine on the view state's
                        // scope. Exceptions thrown while committing or launching are swallowed.
                        ic?.commitText(suggestion.sentence, 1)
                        vsLocal.chosenConversation?.let { chosen ->
                            vsLocal.scope.launch(vsLocal.coroutineContext) {
                                sendDatingAnswer(tksn, chosen, suggestion)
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
                    hintsManager.checkHintsIfToDownload(forceRefresh = true)
                }
                
                view
            }
            else -> {
                // Default fallback to suggestions
                MyUtils.println("Unknown tab, creating default suggestions")
                // Any tab outside 0 to 4, such as -1, shows the Generate suggestions, without the
                // forced refresh tab 0 gets.
                val view = createSuggestionsView(PelvatroInputViewState.HINTS_ID)
                view
            }
        }
    }

    
    /**
     * A failure to build is logged and returns null; switchKeyboardViewForTab then adds nothing
     * and returns, leaving the container empty.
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
     * Same as createPleaseLoginView, with the upgrade view and its own PelvatroApp.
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
        // Called first so download callbacks can reach the new view; after the first registration
        // the guard returns at once.
        ensurePromptsListener()
        val context = this
        val tksn = this
        val view = PromptsView(context, PromptsViewRefreshListener(id), hideEditPrompt, id, hideInfoIcon) { prompt ->
            MyUtils.println("Prompt selected: ${prompt.name}")
            tksn.handlePromptSelected(prompt)
        }
        // These two fields route later download callbacks to this view; a PromptsView built
        // earlier no longer receives lists.
        currentPromptsView = view
        currentPromptsType = id
        hideBackLayoutInView(view)
        val vs = PelvatroInputViewState.get()
        when (id) {
            PelvatroInputViewState.PROMPTS_REPLY_ID -> {
                // A cached list is set at once; an empty one starts a non-forced fetch whose
                // result arrives through the listener's Downloaded callbacks. An id outside the
                // four cases leaves the view empty.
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

    

    /**
     * Installs one listener that routes shared-state events to whichever views are current: prompt
     * lists to currentPromptsView by matching currentPromptsType, and hint events to
     * suggestionsViews by id, or to datingModeView for DATINGBUNDLES_ID. Callbacks with an empty
     * body are events this service ignores.
     */
    private fun ensurePromptsListener() {
        if (promptsListenerRegistered) return
        val vs = PelvatroInputViewState.get()
        val tksn = this@PelvatroKeyboardServiceNative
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
                try {
                    val hm = vs.hintManagers.getOrNull(id)
                    // getHints receives this service as context, the shared state and the
                    // main-thread handler; any exception is logged.
                    hm?.getHints(tksn, vs, handler)
                } catch (e: Exception) {
                    MyUtils.println("NativeKB: error starting getHints: ${e.message}")
                }
            }
            override fun updateListOfHintsNeeded(id: Int) {
                val hm = vs.hintManagers.getOrNull(id)
                val sv = suggestionsViews[id]
                // Suggestions are pushed only when the manager exists; a missing suggestions view
                // is skipped without a log here, unlike hintsReady.
                if (hm != null) {
                    if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                        datingModeView?.setSuggestions(hm.suggestions, SuggestionsRepository.lastSuggestionCode, hm.lastPrompt?.id ?: "")
                    } else {
                        sv?.setSuggestions(hm.suggestions, SuggestionsRepository.lastSuggestionCode, hm.lastPrompt?.id ?: "")
                    }
                }
            }
            // refreshed plays no part in routing; both values take the same path to the view for
            // the id.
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
            // Errors and starts only toggle an error state on the view for that id; a view that
            // has not been built yet misses the event.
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
            override fun clipboardUpdated(id: Int) {
                if (id == PelvatroInputViewState.DATINGBUNDLES_ID) {
                    datingModeView?.clipboardUpdated()
                }
            }
            override fun staticTextsDownloaded(staticTexts: List<StaticText>) {}
            override fun updatePromptsAndBundles() {}
            override fun planInfoReceived(plan: String) {}
            override fun planInfoReceivedError() {}
            override fun currentPlan(id: Int, plan: String?) {}
            override fun planChanged() {}
        }, tksn)
        promptsListenerRegistered = true
    }


    

    // Method to hide backLayout when creating views
    private fun hideBackLayoutInView(view: View) {
        // Hides a child with id backLayout when the given view contains one; a view without it is
        // left as it is, and lookup errors are ignored.
        try {
            view.findViewById<View>(R.id.backLayout)?.let { backLayout ->
                backLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Ignored: the view may not contain a back layout
        }
    }

    // Create SuggestionsView instance
    private fun createSuggestionsView(idView: Int): SuggestionsView {
        // Each call builds a new SuggestionsView and replaces the map entry for idView, so later
        // hintsReady and hintsError callbacks reach only the newest view for that id.
        val viewState = PelvatroInputViewState.get()
        val suggestionsView = SuggestionsView(
            this,
            null,
            SuggestionsViewRefreshListener(viewState),
            idView,
            false,
            null,
            "",
            viewState.staticTexts,
            itemClickListener = { suggestion ->
                MyUtils.println("Suggestion selected: ${suggestion.sentence}")
                handleSuggestionSelected(suggestion)
            }
        )

        suggestionsViews[idView] = suggestionsView

        // The scroll observer is attached to each new view, using the same handler that hint
        // requests are posted with.
        viewState.hintManagers.getOrNull(idView)?.configureScrollObserverForHintsView(suggestionsView, viewState, handler)

        hideBackLayoutInView(suggestionsView)

        return suggestionsView
    }

    // Method to hide/show bottom bar in keyboard
    private fun setBottomBarVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so the bar takes no space while QWERTY is shown and the
        // keyboard can use that height.
        currentKeyboardView?.findViewById<View>(R.id.pelvatro_input_layout_bottom_line)?.let { bottomBar ->
            bottomBar.visibility = if (visible) View.VISIBLE else View.GONE
            MyUtils.println("Bottom bar visibility set to: ${if (visible) "VISIBLE" else "GONE"}")
        }
    }

    /** Inflate QWERTY keyboard view using FlorisKeyboardView and setup listeners */
    private fun inflateQwertyKeyboard(container: LinearLayout) {
        // Adds a new FlorisKeyboardView to the container without clearing it; when replacing
        // content the caller empties the container first, as the ABC button does. Theme, font and
        // language are read at this moment, and every key output goes to handleKeyInput.
        MyUtils.println("inflateQwertyKeyboard called - using FlorisKeyboardView")
        
        // Mark that we're showing QWERTY and hide bottom bar
        wasShowingQwerty = true
        setBottomBarVisibility(false)
        
        try {
            // Set container background based on theme
            if (lightTheme) {
                container.setBackgroundColor(Color.parseColor("#E8E8E8")) // Light gray for container
            } else {
                container.setBackgroundColor(Color.parseColor("#1E1E1E")) // Very dark for container
            }
            
            // Create FlorisKeyboardView with theme
            val florisKeyboardView = FlorisKeyboardView(this)
            MyUtils.println("FlorisKeyboardView created")
            
            // Set theme and settings
            val isDarkMode = !lightTheme // darkMode should be true when lightTheme is false
            florisKeyboardView.setDarkMode(isDarkMode)
            
            val providerInstance = MyProvider.get(this)
            val userPreferences = providerInstance.getUserPreferences()
            
            val fontIndex = userPreferences.getPrefsSeekForKey("userFont")
            florisKeyboardView.setFont(fontIndex)
            
            val language = userPreferences.getKeyboardCode()
            florisKeyboardView.setLanguage(language)
            
            MyUtils.println("FlorisKeyboardView theme: darkMode=${isDarkMode}, fontIndex=${fontIndex}, language=${language}")
            
            // Set layout params 
            florisKeyboardView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            
            // Set up key click listener 
            florisKeyboardView.setOnKeyClickListener { keyOutput ->
                MyUtils.println("FlorisKeyboardView key pressed: '$keyOutput'")
                
                // Pass directly to existing handleKeyInput for text insertion
                handleKeyInput(keyOutput)
            }
            
            // Add to container
            container.addView(florisKeyboardView)
            MyUtils.println("FlorisKeyboardView added to container")
            
        } catch (e: Exception) {
            // On failure a visible error text takes the keyboard's place so the container is not
            // left blank.
            MyUtils.println("ERROR in inflateQwertyKeyboard with FlorisKeyboardView: ${e.message}")
            e.printStackTrace()

            val errorTextView = TextView(this)
            errorTextView.text = "KEYBOARD ERROR - ${e.message}"
            errorTextView.textSize = 18f
            errorTextView.gravity = Gravity.CENTER
            errorTextView.setBackgroundColor(Color.YELLOW)
            errorTextView.setTextColor(Color.RED)
            errorTextView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            container.addView(errorTextView)
        }
    }
    
    /** Setup click listeners for all QWERTY keys */
    private fun setupQwertyKeyListeners(qwertyView: LinearLayout) {
        // Same wiring as setupNativeKeyboardInput for letters and special keys, without toasts,
        // and a letter whose id does not resolve is skipped silently.
        MyUtils.println("setupQwertyKeyListeners called")
        
        try {
            // Letter keys - A through Z
            val letterKeys = arrayOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m")
            
            letterKeys.forEach { letter ->
                try {
                    val keyId = resources.getIdentifier("key_$letter", "id", packageName)
                    if (keyId != 0) {
                        val keyButton = qwertyView.findViewById<Button>(keyId)
                        if (keyButton != null) {
                            MyUtils.println("Setting up click listener for key_$letter")
                            keyButton.setOnClickListener {
                                MyUtils.println("Key $letter clicked")
                                // Handle both lowercase and uppercase according to shift state
                                val outputText = if (isShiftActive) letter.uppercase() else letter.lowercase()
                                insertText(outputText)
                                
                                // If shift was used for one letter, turn it off (unless caps lock is on)
                                if (isShiftActive && !isCapsLockActive) {
                                    isShiftActive = false
                                    updateShiftKeyAppearance(qwertyView)
                                }
                            }
                        } else {
                            MyUtils.println("WARNING: Button for key_$letter not found")
                        }
                    }
                } catch (e: Exception) {
                    MyUtils.println("ERROR setting up key_$letter: ${e.message}")
                }
            }
            
            // Special keys
            qwertyView.findViewById<Button>(R.id.key_space)?.setOnClickListener {
                MyUtils.println("Space key clicked")
                insertText(" ")
            }
            
            qwertyView.findViewById<Button>(R.id.key_enter)?.setOnClickListener {
                MyUtils.println("Enter key clicked")
                // Send Enter key event
                currentInputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                currentInputConnection?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
            }
            
            qwertyView.findViewById<Button>(R.id.key_backspace)?.setOnClickListener {
                MyUtils.println("Backspace key clicked")
                deleteText()
            }
            
            // Handle comma key
            qwertyView.findViewById<Button>(R.id.key_comma)?.setOnClickListener {
                MyUtils.println("Comma key clicked")
                insertText(",")
            }
            
            // Handle period key
            qwertyView.findViewById<Button>(R.id.key_period)?.setOnClickListener {
                MyUtils.println("Period key clicked")
                insertText(".")
            }
            
            qwertyView.findViewById<Button>(R.id.key_shift)?.setOnClickListener {
                handleShiftKey(qwertyView)
            }
            
            qwertyView.findViewById<Button>(R.id.key_numbers)?.setOnClickListener {
                customToast.showToast("Numbers mode - TODO", 0)
            }
            
            MyUtils.println("QWERTY key listeners setup completed")
        } catch (e: Exception) {
            MyUtils.println("ERROR in setupQwertyKeyListeners: ${e.message}")
            e.printStackTrace()
        }
    }

    /** Inflate PromptsView */
    private fun inflatePromptsView(container: LinearLayout, promptsType: Int, tabName: String) {
        // Builds a PromptsView for promptsType; types without a case, such as DATINGBUNDLES_ID,
        // show the reply prompts. Cached data is set at once, and with none the view stays empty,
        // since no fetch is started here.
        try {
            MyUtils.println("=== STARTING PROMPTS VIEW INFLATION FOR $tabName (type: $promptsType) ===")
            
            val promptsView = PromptsView(
                this,
                PromptsViewTabListener(tabName),
                false,
                promptsType,
                false
            ) { prompt ->
                MyUtils.println("Prompt selected in $tabName: ${prompt.name}")
                handlePromptSelected(prompt)
            }

            promptsView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // minimumHeight 0 lets the MATCH_PARENT view shrink to the container's height instead
            // of imposing its own.
            promptsView.minimumHeight = 0
            promptsView.isClickable = true
            promptsView.isFocusable = true
            promptsView.isFocusableInTouchMode = true

            val viewState = PelvatroInputViewState.get()

            val promptsData = when (promptsType) {
                PelvatroInputViewState.PROMPTS_REPLY_ID -> viewState.promptsReply
                PelvatroInputViewState.PROMPTS_PROCESSING_ID -> viewState.promptsProcessing
                PelvatroInputViewState.BUNDLES_ID -> viewState.bundles
                else -> viewState.promptsReply
            }
            
            if (!promptsData.isNullOrEmpty()) {
                MyUtils.println("Loading ${promptsData.size} prompts into PromptsView for $tabName")
                promptsView.setItems(promptsData, 200)
            } else {
                MyUtils.println("No prompts data available for $tabName, will show empty view")
            }
            
            promptsView.visibility = View.VISIBLE

            MyUtils.println("Adding PromptsView to container")
            container.addView(promptsView)
            MyUtils.println("PromptsView inflation completed successfully")
            
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error inflating prompts view: ${e.message}")

            val errorTextView = TextView(this)
            errorTextView.text = "PROMPTS VIEW - Error loading"
            errorTextView.textSize = 16f
            errorTextView.gravity = Gravity.CENTER
            errorTextView.setPadding(20, 20, 20, 20)
            errorTextView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            errorTextView.visibility = View.VISIBLE
            errorTextView.setBackgroundColor(Color.YELLOW)
            errorTextView.setTextColor(Color.BLACK)
            container.addView(errorTextView)
        }
    }
    
    /** Inflate SuggestionsView */
    private fun inflateSuggestionsView(container: LinearLayout, suggestionsType: Int, tabName: String) {
        // Unlike createSuggestionsView, the view is not put into suggestionsViews and gets no
        // scroll observer, so the prompts listener's hint callbacks do not reach it.
        try {
            MyUtils.println("=== STARTING SUGGESTIONS VIEW INFLATION FOR $tabName (type: $suggestionsType) ===")
            
            val viewState = PelvatroInputViewState.get()

            val suggestionsView = SuggestionsView(
                this,
                null,
                SuggestionsViewTabListener(tabName),
                suggestionsType,
                false,
                null,
                "",
                viewState.staticTexts,
                itemClickListener = { suggestion ->
                    MyUtils.println("Suggestion selected in $tabName: ${suggestion.sentence}")
                    handleSuggestionSelected(suggestion)
                }
            )

            suggestionsView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            suggestionsView.minimumHeight = 0
            suggestionsView.isClickable = true
            suggestionsView.isFocusable = true
            suggestionsView.isFocusableInTouchMode = true

            MyUtils.println("SuggestionsView created for $tabName - it will load suggestions internally")

            suggestionsView.visibility = View.VISIBLE

            MyUtils.println("Adding SuggestionsView to container")
            container.addView(suggestionsView)
            MyUtils.println("SuggestionsView inflation completed successfully for $tabName")
            
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error inflating suggestions view for $tabName: ${e.message}")
            e.printStackTrace()

            val errorTextView = TextView(this)
            errorTextView.text = "SUGGESTIONS VIEW ($tabName) - Error loading"
            errorTextView.textSize = 16f
            errorTextView.gravity = Gravity.CENTER
            errorTextView.setPadding(20, 20, 20, 20)
            errorTextView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            errorTextView.visibility = View.VISIBLE
            errorTextView.setBackgroundColor(Color.CYAN)
            errorTextView.setTextColor(Color.BLACK)
            container.addView(errorTextView)
        }
    }

    /** Inflate processing view as SuggestionsView with PROMPTS_PROCESSING_ID */
    private fun inflateProcessingView(container: LinearLayout) {
        // On any failure the QWERTY keyboard is added instead of an error text, unlike the other
        // inflate methods.
        try {
            val viewState = PelvatroInputViewState.get()
            
            // Use SuggestionsView to display processing prompts
            val processingView = SuggestionsView(
                this,
                null,
                ProcessingSuggestionsListener(),
                PelvatroInputViewState.PROMPTS_PROCESSING_ID,
                false,
                null,
                "",
                viewState.staticTexts,
                itemClickListener = { suggestion ->
                    handleSuggestionSelected(suggestion)
                }
            )

            processingView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            
            // Set minimum height to 0 to prevent it from forcing a specific height
            // This allows it to be constrained by the container
            processingView.minimumHeight = 0

            // Enable touch events
            processingView.isClickable = true
            processingView.isFocusable = true
            processingView.isFocusableInTouchMode = true

            // Make view visible
            processingView.visibility = View.VISIBLE

            MyUtils.println("SuggestionsView touch handling enabled")
            container.addView(processingView)
            MyUtils.println("SuggestionsView inflation completed successfully")
            
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error inflating processing view: ${e.message}")
            // Fallback to QWERTY keyboard
            inflateQwertyKeyboard(container)
        }
    }

    /** Inflate bundles view as PromptsView with BUNDLES_ID */
    private fun inflateBundlesView(container: LinearLayout) {
        // Cached bundles are shown at once; otherwise a fetch starts and one check runs 500 ms
        // later, so a download that takes longer leaves this view empty.
        try {
            // Create bundles view using PromptsView
            val bundlesView = PromptsView(
                this,
                BundlesPromptsListener(),
                false,
                PelvatroInputViewState.BUNDLES_ID,
                false
            ) { prompt ->
                handlePromptSelected(prompt)
            }

            // Set view dimensions
            bundlesView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            bundlesView.minimumHeight = 0

            // Enable touch events
            bundlesView.isClickable = true
            bundlesView.isFocusable = true
            bundlesView.isFocusableInTouchMode = true

            // Load data from ViewState
            val viewState = PelvatroInputViewState.get()
            if (!viewState.bundles.isNullOrEmpty()) {
                MyUtils.println("Loading ${viewState.bundles.size} bundles into BundlesView")
                bundlesView.setItems(viewState.bundles, 200)
            } else {
                MyUtils.println("No bundles data available, loading from server...")
                viewState.getBundles(this, forceLoad = false)
                
                handler.postDelayed({
                    if (!viewState.bundles.isNullOrEmpty()) {
                        MyUtils.println("Delayed loading of bundles: ${viewState.bundles.size} items")
                        bundlesView.setItems(viewState.bundles, 200)
                    }
                }, 500) // Single delayed attempt without retry loop
            }
            
            // Make view visible
            bundlesView.visibility = View.VISIBLE

            MyUtils.println("BundlesView touch handling enabled")
            container.addView(bundlesView)
            MyUtils.println("BundlesView inflation completed successfully")
            
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error inflating bundles view: ${e.message}")
            
            // Fallback to simple TextView
            val errorTextView = TextView(this)
            errorTextView.text = "BUNDLES VIEW - Error loading"
            errorTextView.textSize = 16f
            errorTextView.gravity = Gravity.CENTER
            errorTextView.setPadding(20, 20, 20, 20)
            errorTextView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            errorTextView.visibility = View.VISIBLE
            errorTextView.setBackgroundColor(Color.CYAN)
            errorTextView.setTextColor(Color.BLACK)
            container.addView(errorTextView)
        }
    }

    /**
     * Dodaje tymczasowy widok zastępczy dla trybu dating
     */
    private fun inflateDatingModeView(container: LinearLayout) {
        // Adds a placeholder sized to 35% of the screen height in px; for example a 2400 px screen
        // gives 840 px. The error fallback fills the whole container instead.
        try {
            // Use a temporary TextView placeholder for now
            val tempDatingView = TextView(this).apply {
                text = "DATING MODE - Full integration in progress..."
                textSize = 16f
                gravity = android.view.Gravity.CENTER
                setPadding(20, 20, 20, 20)
            }
            val screenHeight = resources.displayMetrics.heightPixels
            val targetHeight = (screenHeight * 0.35f).toInt() // 35% wysokości ekranu
            MyUtils.println("Setting DatingModeView height to: $targetHeight pixels")
            tempDatingView.setLayoutParams(LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                targetHeight
            ))
            tempDatingView.minimumHeight = targetHeight
            tempDatingView.visibility = View.VISIBLE
            // Add a distinct background color to see it better
            tempDatingView.setBackgroundColor(0xFFFF00FF.toInt()) // Magenta
            
            container.addView(tempDatingView)
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error inflating dating mode view: ${e.message}")
            // Fallback - stwórz prosty tekst
            val fallbackText = TextView(this).apply {
                text = "DATING MODE - Error loading"
                textSize = 16f
                gravity = android.view.Gravity.CENTER
                setPadding(20, 20, 20, 20)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                visibility = View.VISIBLE
                // Add orange background for error state
                setBackgroundColor(0xFFFF8000.toInt()) // Orange
                setTextColor(0xFF000000.toInt()) // Black text
            }
            container.addView(fallbackText)
        }
    }

    /**
     * Obsługa wyboru prompta - uruchamia HintsManager
     */
    private fun handlePromptSelected(prompt: Prompt) {
        // A prompt with param is parked in promptForParam and the parameter panel is requested by
        // broadcast, which this service's own receiver handles 200 ms later. Any other prompt is
        // given to the hints manager of the selected tab, hintsAreShown is set so the rebuild
        // shows suggestions, and hints are fetched.
        try {
            Log.d("PelvatroKeyboard", "Prompt selected: ${prompt.name}")
            // A prompt's parameter is typed first, in the parameter panel that "promptparams" opens.
            if (prompt.param) {
                promptForParam = prompt
                // The position extra carries the current tab, so onClick can reselect it and run
                // the parked prompt once the panel closes.
                val intent = Intent("messageFromPelvatroApp").putExtra("data", "promptparams")
                    .putExtra("id", prompt.id).putExtra("position", myTabManager.getTabSelected())
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                return
            }
            val inputViewState = PelvatroInputViewState.get()
            val tabSelected = myTabManager.getTabSelected()
            // Tab 0 and any unknown tab value map to HINTS_ID.
            val id = when (tabSelected) {
                1 -> PelvatroInputViewState.PROMPTS_REPLY_ID
                2 -> PelvatroInputViewState.PROMPTS_PROCESSING_ID
                3 -> PelvatroInputViewState.BUNDLES_ID
                4 -> PelvatroInputViewState.DATINGBUNDLES_ID
                else -> PelvatroInputViewState.HINTS_ID
            }
            val hintsManager = inputViewState.hintManagers.getOrNull(id)
            if (hintsManager != null) {
                // Set before switchKeyboardViewForTab, because createViewForTab reads
                // hintsAreShown for tabs 1 to 3 to choose the suggestions view.
                hintsManager.lastPrompt = prompt
                hintsManager.hintsAreShown = true
                switchKeyboardViewForTab(myTabManager.getTabSelected())
                // context is set after the rebuild, and getHints receives a new Handler on the
                // main looper rather than the shared handler.
                hintsManager.context = this
                hintsManager.getHints(this, inputViewState, Handler())
            } else {
                Log.w("PelvatroKeyboard", "HintsManager for id=$id not found")
            }
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error handling prompt selection: ${e.message}")
        }
    }

    /**
     * Obsługa wyboru sugestii - zastępuje tekst
     */
    private fun handleSuggestionSelected(suggestion: SuggestionModel) {
        // Replaces the whole field: text before and after the cursor, up to 100000 characters
        // each, is deleted and the sentence committed. A sentence with placeholders goes to the
        // template panel instead, with removeField set so saving there replaces the field too.
        try {
            Log.d("PelvatroKeyboard", "Suggestion selected (len=${suggestion.sentence.length})")
            // A sentence with {placeholders} is filled in the template panel, which then replaces
            // the field's text.
            if (TemplateTextGenerator.hasPlaceholders(suggestion.sentence)) {
                templateTextGenerator = TemplateTextGenerator(suggestion.sentence)
                templateTextGenerator!!.removeField = true
                setTextTemplate()
                return
            }
            val inputConnection = getCurrentInputConnection()
            if (inputConnection != null) {
                // Kasuj wszystko co jest przed i po kursorze
                val textBeforeCursor = inputConnection.getTextBeforeCursor(100000, 0)
                val textAfterCursor = inputConnection.getTextAfterCursor(100000, 0)
                // Usuń tekst przed kursorem
                if (textBeforeCursor != null && textBeforeCursor.isNotEmpty()) {
                    // Deleting before and then after keeps both counts valid, since removing text
                    // before the cursor leaves the text after it unchanged.
                    inputConnection.deleteSurroundingText(textBeforeCursor.length, 0)
                }
                // Usuń tekst po kursorze
                if (textAfterCursor != null && textAfterCursor.isNotEmpty()) {
                    inputConnection.deleteSurroundingText(0, textAfterCursor.length)
                }
                // Wstaw nowy tekst
                inputConnection.commitText(suggestion.sentence, 1)
                // Natychmiast zaktualizuj lastKnowTextFromKeyboard
                lastKnowTextFromKeyboard = suggestion.sentence
                // Natychmiast ustaw sugestie na pusto, aby nie zostawiać poprzednich propozycji
                PelvatroInputViewState.get().setTextEnteredFromKeyboard("", false, true)
                            // The cache now equals the field, so the next
                            // notifyTextChangedForPelvatro sees no change. The sentence is
                            // reported through myHintsAnaliser of the HINTS_ID manager, whichever
                            // tab offered it.
                            val hintsManager = PelvatroInputViewState.get().hintManagers.getOrNull(PelvatroInputViewState.HINTS_ID)
                hintsManager?.myHintsAnaliser?.sentenceSent(suggestion.sentence)
            }
        } catch (e: Exception) {
            Log.e("PelvatroKeyboard", "Error handling suggestion selection: ${e.message}")
        }
    }

    /**
     * Obsługa przycisku Shift
     */
    private fun handleShiftKey(layout: LinearLayout) {
        // Tap cycle: off gives shift for one letter; shift gives caps lock; caps lock turns both
        // off. For example three taps from off end with both flags false.
        when {
            isShiftActive -> {
                // Double tap - caps lock
                isCapsLockActive = !isCapsLockActive
                isShiftActive = isCapsLockActive
            }
            else -> {
                // Single tap - shift for one character
                isShiftActive = true
            }
        }
        updateShiftKeyAppearance(layout)
    }

    /**
     * Aktualizuje wygląd przycisku Shift
     */
    private fun updateShiftKeyAppearance(layout: LinearLayout) {
        // Shift and caps lock share the special background and differ only in the doubled arrow
        // label; with neither, the plain key background returns.
        try {
            val shiftKey = layout.findViewById<Button>(R.id.key_shift)
            when {
                isCapsLockActive -> {
                    shiftKey?.text = "⇧⇧"
                    try {
                        shiftKey?.setBackgroundResource(R.drawable.keyboard_key_special_background)
                    } catch (e: Exception) {
                        MyUtils.println("ERROR: keyboard_key_special_background not found: ${e.message}")
                    }
                }
                isShiftActive -> {
                    shiftKey?.text = "⇧"
                    try {
                        shiftKey?.setBackgroundResource(R.drawable.keyboard_key_special_background)
                    } catch (e: Exception) {
                        MyUtils.println("ERROR: keyboard_key_special_background not found: ${e.message}")
                    }
                }
                else -> {
                    shiftKey?.text = "⇧"
                    try {
                        shiftKey?.setBackgroundResource(R.drawable.keyboard_key_background)
                    } catch (e: Exception) {
                        MyUtils.println("ERROR: keyboard_key_background not found: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            MyUtils.println("ERROR in updateShiftKeyAppearance: ${e.message}")
            e.printStackTrace()
        }
    }

    private fun setupTemplateViews(layout: LinearLayout) {
        // The first group is inside a try, so a missing id there is logged and the fields after it
        // stay unbound. The second group has no try, so a missing view there throws out of
        // createKeyboardView.
        try {
            // Templates
            editTextTemplate = layout.findViewById(R.id.editTextTemplate)
            textViewTemplateText = layout.findViewById(R.id.textViewTemplateText)
            buttonSaveTemplate = layout.findViewById(R.id.buttonSaveTemplate)
            buttonRightTemplate = layout.findViewById(R.id.imageButtonTemplateRight)
            buttonRightTemplate.setOnClickListener(this)
            buttonLeftTemplate = layout.findViewById(R.id.imageButtonTemplateLeft)
            textViewTemplateProgress = layout.findViewById(R.id.textViewTemplateProgress)
            buttonLeftTemplate.setOnClickListener(this)

            buttonSaveTemplate.setOnClickListener(this)

            // Param
            imageViewParamClose = layout.findViewById(R.id.imageViewParamClose)
            imageViewParamClose.setOnClickListener(this)
            buttonSaveParam = layout.findViewById(R.id.buttonSaveParam)
            buttonSaveParam.setOnClickListener(this)
        } catch (e: Exception) {
            Log.w("PelvatroKeyboard", "Some Pelvatro UI elements not found: ${e.message}")
        }
        templateLayout = layout.findViewById(R.id.templateLayout)
        // Both panels start hidden; setTextTemplate and setParamPromptTemplate each show one panel
        // and hide the other.
        templateLayout.visibility = View.GONE
        promptParamLayout = layout.findViewById(R.id.promptParamLayout)
        promptParamLayout.visibility = View.GONE
        recyclerViewHistory = layout.findViewById(R.id.recyclerViewHistory)
        recyclerViewHistory.visibility = View.GONE  
        textViewHistory = layout.findViewById(R.id.textViewHistory)
        imageViewTemplateClose = layout.findViewById(R.id.imageViewTemplateClose)
        imageViewTemplateClose.setOnClickListener(this)
        promptParamHelpBar = layout.findViewById(R.id.promptParamHelpBar)
        firstLineH = layout.findViewById(R.id.firstLineH)

        configureEditTextTemplate()
    }

    /**
     * Another setup path that always creates its own MyTabManager, replacing any existing one,
     * selects tab 0 and forces the Generate view 100 ms later. Its listener notifies the app
     * before building the tab view.
     */
    private fun setupKeyboardViews(layout: LinearLayout) {
        // Inicjalizacja widoków
        setupTemplateViews(layout)

        // Ensure the keyboard layout is visible
        layout.visibility = View.VISIBLE
        
        // Setup MyTabManager with error handling
        try {
            MyUtils.println("Setting up MyTabManager...")
            myTabManager = MyTabManager(this)
            myTabManager.setView(layout)
            
            // Set up tab selection listener
            myTabManager.addOnTabSelectedListener(object : MyTabManager.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    MyUtils.println("Tab selected by MyTabManager: $position")
                    notifyPelvatroAppWhichTabIsSelected(position)
                    switchKeyboardViewForTab(position)
                }
                
                override fun openSettings(languageScreen: Boolean) {
                    // Otwórz ustawienia aplikacji Pelvatro
                    val intent = Intent(this@PelvatroKeyboardServiceNative, MainActivity::class.java)
                    // Key 101 requests the language screen and 100 the general settings;
                    // openUserProfile below uses 102.
                    if (languageScreen) {
                        intent.putExtra("key", 101)
                    } else {
                        intent.putExtra("key", 100)
                    }
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                
                override fun openUserProfile() {
                    // Otwórz profil użytkownika w aplikacji Pelvatro
                    val intent = Intent(this@PelvatroKeyboardServiceNative, MainActivity::class.java)
                    intent.putExtra("key", 102)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                
                // Shows a toast, then re-reads preferences 200 ms later through
                // updateConfiguration, which repaints the views and notifies listeners.
                override fun refreshKeyboard() {
                    // Reload the keyboard configuration
                    CustomToast(this@PelvatroKeyboardServiceNative).showToast("Keyboard reloaded", Toast.LENGTH_LONG)
                        handler.postDelayed({
                        updateConfiguration()
                    }, 200)
                }
            })
            
            // Select initial tab (Generate)
            MyUtils.println("Selecting initial tab (0 - Generate)")
            myTabManager.selectTab(0)
            // FORCE initial tab view setup
            handler.postDelayed({
                MyUtils.println("Force switching to initial tab view")
                switchKeyboardViewForTab(0)
            }, 100)
            
        } catch (e: Exception) {
            MyUtils.println("MyTabManager setup failed: ${e.message}")
            e.printStackTrace()
            
            // Fallback: ensure initial tab content is visible
            handler.postDelayed({
                MyUtils.println("MyTabManager failed, manually switching to QWERTY")
                switchKeyboardViewForTab(0)
            }, 200)
        }
    }

    /**
     * Handles FlorisKeyboardView output: the strings "BACKSPACE" and "ENTER" are commands, " "
     * ends a word, and anything else is text. Each branch edits the field, keeps currentWordBuffer
     * and previousWords in step, refreshes predictions, then pushes the field's text to the shared
     * state.
     */
    private fun handleKeyInput(keyOutput: String) {
        MyUtils.println("handleKeyInput called (len=${keyOutput.length})")
        // While the template panel shows, the keys type into its box; the host field gets them
        // again once the panel closes.
        if (::templateLayout.isInitialized && templateLayout.isVisible) {
            // In the template box BACKSPACE deletes one character and ENTER is ignored, so no
            // newline enters a field value; the word buffer and predictions stay untouched.
            when (keyOutput) {
                "BACKSPACE" -> templateEditor?.deleteSurroundingText(1, 0)
                "ENTER" -> {}
                else -> templateEditor?.commitText(keyOutput, 1)
            }
            return
        }
        
        when (keyOutput) {
            "BACKSPACE" -> {
                MyUtils.println("Processing backspace")
                deleteText()
                // Usuń ostatni znak z bieżącego słowa
                if (currentWordBuffer.isNotEmpty()) {
                    currentWordBuffer.deleteCharAt(currentWordBuffer.length - 1)
                }
                updatePredictions()
                notifyTextChangedForPelvatro()
            }
            " " -> {
                MyUtils.println("Processing space")
                // The space goes in first, then the buffered word is committed to learning and
                // previousWords.
                insertText(" ")
                commitCurrentWord()
                updatePredictions()
                notifyTextChangedForPelvatro()
            }
            "ENTER" -> {
                MyUtils.println("Processing enter")
                getCurrentInputConnection()?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                getCurrentInputConnection()?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
                commitCurrentWord()
                // Enter ends the sentence context: after the word is committed, previousWords is
                // emptied, so the next word is learned with no previous word.
                previousWords.clear()
                updatePredictions()
                notifyTextChangedForPelvatro()
            }
            else -> {
                MyUtils.println("Processing text input (len=${keyOutput.length})")
                // Wstaw tekst
                insertText(keyOutput)
                // Dodaj do bieżącego słowa
                currentWordBuffer.append(keyOutput)
                updatePredictions()
                notifyTextChangedForPelvatro()
            }
        }
    }

    /**
     * Powiadamia aplikację Pelvatro o zmianie tekstu
     */
    private fun notifyTextChangedForPelvatro() {
        // Reads the whole field and forwards it only when it differs from
        // lastKnowTextFromKeyboard, updating the cache either way. The app flag goes in as the
        // third argument, which the log below names dontRefreshNow.
        try {
            val currentText = getCurrentText()
            val pelvatroAppIsActive = MyProvider.get(this).pelvatroAppIsActive
            val qwertyKeyboardVisible = MyProvider.get(this).isQwertyKeyboardVisible
            
            Log.d("PelvatroKeyboard", "notifyTextChangedForPelvatro: (len=${currentText.length}) pelvatroActive=$pelvatroAppIsActive isQwertyVisible=$qwertyKeyboardVisible (lastLen=${lastKnowTextFromKeyboard.length})")
            
            // Aktualizacja tylko gdy tekst się zmienił
            val textChanged = currentText != lastKnowTextFromKeyboard
            
            // Zawsze aktualizuj lastKnowTextFromKeyboard na aktualny tekst
            lastKnowTextFromKeyboard = currentText
            
            if (textChanged) {
                Log.d("PelvatroKeyboard", "notifyTextChangedForPelvatro: TEXT CHANGED, calling setTextEnteredFromKeyboard with dontRefreshNow=$pelvatroAppIsActive")
                PelvatroInputViewState.get().setTextEnteredFromKeyboard(
                    currentText,
                    false,
                    pelvatroAppIsActive
                )
            } else {
                Log.d("PelvatroKeyboard", "notifyTextChangedForPelvatro: text unchanged, skipping update")
            }
        } catch (e: Exception) {
            MyUtils.println("notifyTextChangedForPelvatro error: ${e.message}")
            Log.e("PelvatroKeyboard", "notifyTextChangedForPelvatro error", e)
        }
    }


    

    
    
    /**
     * Sends the buffered word to UserLearningService with the previous word as context, appends it
     * to previousWords and trims the list to five by dropping the oldest: [a, b, c, d, e] plus "f"
     * gives [b, c, d, e, f]. An empty buffer does nothing.
     */
    private fun commitCurrentWord() {
        if (currentWordBuffer.isNotEmpty()) {
            val word = currentWordBuffer.toString()
            val previousWord = previousWords.lastOrNull()
            
            UserLearningService.onWordCommitted(word, currentLanguage, previousWord)
            Log.d("PelvatroKeyboard", "Learned word: '$word' (after: '$previousWord', lang: $currentLanguage)")
            
            previousWords.add(word)
            while (previousWords.size > 5) {
                previousWords.removeAt(0)
            }
            
            currentWordBuffer.clear()
        }
    }
    
    private fun updatePredictions() {
        // Passes the partial word, up to five previous words and currentLanguage to the service;
        // the results go to onPredictionsReady.
        predictionService?.let { service ->
            val currentWord = currentWordBuffer.toString()
            service.getPredictions(currentWord, previousWords, currentLanguage)
        }
    }
    
    /**
     * Commits the chosen word plus a space. For a replacement the partial word is deleted first by
     * its buffered length: buffer "helo" and prediction "hello" delete 4 characters and commit
     * "hello ". Otherwise the word is appended and the buffer kept.
     */
    private fun handlePredictionSelected(prediction: Prediction) {
        MyUtils.println("Prediction selected: ${prediction.word}, type: ${prediction.type}, isReplacement: ${prediction.isReplacement}")
        val ic = getCurrentInputConnection() ?: return
        
        val previousWord = previousWords.lastOrNull()
        val isAutocorrect = prediction.type == "autocorrect"
        // Learning is recorded before the field changes, with autocorrect meaning a prediction
        // whose type is "autocorrect".
        UserLearningService.onPredictionSelected(prediction.word, isAutocorrect, currentLanguage, previousWord)
        Log.d("PelvatroKeyboard", "Learned prediction: '${prediction.word}' (autocorrect=$isAutocorrect, lang=$currentLanguage)")
        
        if (prediction.isReplacement) {
            val currentWordLength = currentWordBuffer.length
            if (currentWordLength > 0) {
                ic.deleteSurroundingText(currentWordLength, 0)
            }
            ic.commitText("${prediction.word} ", 1)
            previousWords.add(prediction.word)
            while (previousWords.size > 5) {
                previousWords.removeAt(0)
            }
            currentWordBuffer.clear()
        } else {
            ic.commitText("${prediction.word} ", 1)
            previousWords.add(prediction.word)
            while (previousWords.size > 5) {
                previousWords.removeAt(0)
            }
        }
        
        updatePredictions()
    }
    
    private fun insertText(text: String) {
        // newCursorPosition 1 puts the cursor just after the inserted text; without a connection
        // nothing happens.
        val ic = getCurrentInputConnection() ?: return
        ic.commitText(text, 1)
    }

    private fun deleteText() {
        // Removes one character before the cursor; with a selection, the character before its
        // start goes and the selected text stays.
        val ic = getCurrentInputConnection() ?: return
        ic.deleteSurroundingText(1, 0)
    }
    
    /**
     * Clear all text in the current input field.
     */
    fun clearText() {
        // Each side is read up to 100000 characters; the text after the cursor is read only after
        // the first delete, on the updated field.
        val ic = getCurrentInputConnection() ?: return
        
        // Delete the text before the cursor, then the text after it
        val beforeText = ic.getTextBeforeCursor(100000, 0)
        if (beforeText != null && beforeText.isNotEmpty()) {
            ic.deleteSurroundingText(beforeText.length, 0)
        }
        val afterText = ic.getTextAfterCursor(100000, 0)
        if (afterText != null && afterText.isNotEmpty()) {
            ic.deleteSurroundingText(0, afterText.length)
        }
    }

    fun getCurrentText(): String {
        // Returns the full field text. getExtractedText is tried first with a 100000-character
        // hint; a null, empty or failing result falls back to joining the text before the cursor,
        // the selection and the text after. An empty field therefore also comes back as "" from
        // the fallback.
        val ic = getCurrentInputConnection() ?: return ""
        
        // Try ExtractedTextRequest first (via InputConnection.getExtractedText)
        try {
            val request = ExtractedTextRequest().apply {
                token = 0
                flags = 0
                hintMaxChars = 100000
                hintMaxLines = 10000
            }
            val extractedText = ic.getExtractedText(request, 0)
            if (extractedText != null && extractedText.text != null) {
                val text = extractedText.text.toString()
                Log.d("PelvatroKeyboard", "getCurrentText via ExtractedTextRequest: '${text.take(50)}...' (len=${text.length})")
                MyUtils.println("getCurrentText via ExtractedTextRequest: text='${text.take(100)}...' len=${text.length}")
                if (text.isNotEmpty()) {
                    return text
                }
            }
        } catch (e: Exception) {
            Log.w("PelvatroKeyboard", "getExtractedText failed: ${e.message}")
            MyUtils.println("getExtractedText error: ${e.message}")
        }
        
        // Fallback: Build from surrounding text and selected text
        try {
            val selectedText = ic.getSelectedText(0)
            val beforeText = ic.getTextBeforeCursor(100000, 0)
            val afterText = ic.getTextAfterCursor(100000, 0)
            MyUtils.println(
                "getCurrentText FALLBACK: beforeText len=${beforeText?.length}, selected len=${selectedText?.length}, afterText len=${afterText?.length}"
            )
            
            // The selection goes between the two sides because the before and after calls exclude
            // selected text; "ab[cd]ef" gives "ab" + "cd" + "ef".
            val combined = (beforeText?.toString() ?: "") + (selectedText?.toString() ?: "") + (afterText?.toString() ?: "")
            Log.d("PelvatroKeyboard", "getCurrentText via fallback: '${combined.take(50)}...' (len=${combined.length})")
            MyUtils.println("getCurrentText via fallback: text='${combined.take(100)}...' len=${combined.length}")
            return combined
        } catch (e: Exception) {
            Log.w("PelvatroKeyboard", "getCurrentText fallback failed: ${e.message}")
            MyUtils.println("getCurrentText fallback error: ${e.message}")
        }
        
        return ""
    }


    private fun setTextTemplate() {
        // Shows the panel for the current placeholder: the sentence as HTML, dark variant when
        // lightTheme is false, the box prefilled with the saved value and the placeholder as hint,
        // and a 1-based counter; currentId 1 of 3 shows "2/3". A new editor connection for the box
        // is then made.
        templateLayout.visibility = View.VISIBLE
        promptParamLayout.visibility = View.GONE
        firstLineH?.visibility = View.GONE

        try {
            val generator = templateTextGenerator
            val html = if (generator != null) {
                generator.generateText(generator.currentId, !lightTheme) ?: ""
            } else {
                ""
            }
            textViewTemplateText.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } catch (e: Exception) {
            println(e)
        }

        // Clearing and then appending leaves the cursor after the saved value, ready for more
        // typing.
        editTextTemplate.setText("")
        editTextTemplate.hint = templateTextGenerator?.currentPlaceholder
        editTextTemplate.append(templateTextGenerator?.currentField)

        val id = (templateTextGenerator?.currentId ?: 0) + 1
        textViewTemplateProgress.text = "$id/${templateTextGenerator?.numberOfPlaceholders ?: 0}"

        createEditorTemplate()
    }

    private fun setParamPromptTemplate() {
        // Only switches visibility; the panel content, such as history, is filled by the
        // promptparams handler.
        promptParamLayout.visibility = View.VISIBLE
        templateLayout.visibility = View.GONE
        firstLineH?.visibility = View.GONE
    }


    private fun updateConfiguration() {
        // Reloads vibration, language and theme from preferences, repaints the current views, then
        // notifies with "confChanged". An unsupported keyboard code leaves currentLanguage
        // unchanged.
        val prefMgr = MyProvider.get(this).getUserPreferences()
        enableVibration = prefMgr.getPrefsSwitchForKey("fleksyVibrations")

        val code = prefMgr.getKeyboardCode()
        if (supportedLanguages.contains(code)) {
            currentLanguage = code
        }

        val theme = prefMgr.getPrefsSeekForKey("theme")
        val systemIsDark = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        // Index 3 and unknown values both follow the system; for example theme 0 with the system
        // dark gives nightMode=true.
        val nightMode = when (theme) {
            1 -> false
            2 -> true
            3 -> systemIsDark
            else -> systemIsDark
        }
        lightTheme = !nightMode
        isDarkTheme = nightMode

        // Apply theme colours to the keyboard views immediately so the user sees the change
        // without having to reopen the keyboard/dialog.
        updateKeyboardTheme()

        val intent = Intent("messageFromKeyboardService")
        intent.putExtra("data", "confChanged")
        intent.putExtra("chosenPosition", 0)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Applies the current light/dark theme state to the keyboard views.
     */
    private fun updateKeyboardTheme() {
        val isDark = !lightTheme
        // These surface values equal the root and bottom-bar colors createKeyboardView uses for
        // the same theme, so a repaint matches a fresh build.
        val surfaceColor = if (isDark) 0xFF263238.toInt() else 0xFFECEFF1.toInt()
        val panelGrey = if (isDark) 0xFF1C313A.toInt() else 0xFFE7E7E7.toInt()
        val backDark = 0xFF37474F.toInt()

        val floatView = currentKeyboardView as? LinearLayout
        floatView?.setBackgroundColor(surfaceColor)
        // The main layout is repainted by id, so the same id in the dark menu layout is found as
        // well.
        currentKeyboardView?.findViewById<View>(R.id.pelvatro_main_layout)?.setBackgroundColor(panelGrey)

        currentKeyboardView?.findViewById<ImageButton>(R.id.buttonBack)?.setBackgroundResource(
            if (lightTheme) R.drawable.pelvatro_panel_back else R.drawable.pelvatro_panel_back_dark,
        )
        currentKeyboardView?.findViewById<ImageButton>(R.id.imageButtonBundles)?.apply {
            setBackgroundResource(if (lightTheme) R.drawable.pelvatro_bar_white_background else R.drawable.pelvatro_bar_white_background_dark)
            setImageResource(if (lightTheme) R.drawable.pelvatro_panel_bundles else R.drawable.pelvatro_panel_bundles_dark)
        }
        currentKeyboardView?.findViewById<Button>(R.id.buttonBundles)?.setBackgroundResource(
            if (lightTheme) R.drawable.pelvatro_panel_background_active else R.drawable.pelvatro_panel_background_active_dark,
        )
        currentKeyboardView?.findViewById<ImageButton>(R.id.imageButtonLanguage)?.apply {
            setBackgroundResource(if (lightTheme) R.drawable.pelvatro_bar_white_background else R.drawable.pelvatro_bar_white_background_dark)
            setImageResource(if (lightTheme) R.drawable.pelvatro_panel_language else R.drawable.pelvatro_panel_language_dark)
        }
        currentKeyboardView?.findViewById<ImageButton>(R.id.imageButtonUser)?.apply {
            setBackgroundResource(if (lightTheme) R.drawable.pelvatro_bar_white_background else R.drawable.pelvatro_bar_white_background_dark)
            setImageResource(if (lightTheme) R.drawable.pelvatro_panel_user else R.drawable.pelvatro_panel_user_dark)
        }
        currentKeyboardView?.findViewById<ImageButton>(R.id.imageButtonTheme)?.apply {
            setBackgroundResource(if (lightTheme) R.drawable.pelvatro_bar_white_background else R.drawable.pelvatro_bar_white_background_dark)
            setImageResource(if (lightTheme) R.drawable.pelvatro_panel_settings else R.drawable.pelvatro_panel_settings_dark)
        }

        currentKeyboardView?.findViewById<View>(R.id.pelvatro_input_layout_bottom_line)?.setBackgroundColor(surfaceColor)
        currentKeyboardView?.findViewById<ImageView>(R.id.pelvatro_input_switch_to_text_input_button)?.setImageResource(
            if (lightTheme) R.drawable.button_light_keyboard else R.drawable.button_dark_keyboard,
        )
        currentKeyboardView?.findViewById<ImageView>(R.id.pelvatro_input_backspace_button)?.setImageResource(
            if (lightTheme) R.drawable.button_light_backspace else R.drawable.button_dark_backspace,
        )
        currentKeyboardView?.findViewById<ImageView>(R.id.pelvatro_input_enter_button)?.setImageResource(
            if (lightTheme) R.drawable.button_light_enter else R.drawable.button_dark_enter,
        )
        currentKeyboardView?.findViewById<ImageView>(R.id.pelvatro_prompts_back)?.setImageResource(
            if (lightTheme) R.drawable.button_light_backtoprompts else R.drawable.button_dark_backtoprompts,
        )
        currentKeyboardView?.findViewById<ImageView>(R.id.pelvatro_bundle_tag_info_img)?.setImageResource(
            if (lightTheme) R.drawable.button_light_delete_vect else R.drawable.button_dark_delete_vect,
        )
        currentKeyboardView?.findViewById<TextView>(R.id.pelvatro_language_button)?.setTextColor(
            if (isDark) 0xFFFFFFFF.toInt() else backDark,
        )
        // Navigation-bar spacer picks up the bottom colour of the strip.
        currentKeyboardView?.findViewById<View>(R.id.navigation_bar_spacer)?.setBackgroundColor(
            if (isDark) 0xFF263238.toInt() else 0xFFECEFF1.toInt(),
        )

        // Uses the cached container from the latest createKeyboardView; before that, the method
        // returns here after the lookups above.
        val container = keyboardContainer ?: return
        container.setBackgroundColor(if (lightTheme) 0xFFECEFF1.toInt() else 0xFF263238.toInt())
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? FlorisKeyboardView)?.setDarkMode(isDark)
        }
    }

    /**
     * The language broadcast follows the "confChanged" one sent by updateConfiguration, so
     * listeners get both, in that order.
     */
    private fun updateLanguageConfiguration() {
        // Update the configuration first
        updateConfiguration()
        
        // Then notify that the language changed
        val intent = Intent("messageFromKeyboardService")
        intent.putExtra("data", "confChangedLangChanged")
        intent.putExtra("chosenPosition", 0)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun showPelvatroFrameView(showPelvatroForm: Boolean) {
        // Does nothing for false or before the tab manager exists. The clipboard listener is
        // ensured first, retrying a registration that failed earlier.
        if (!showPelvatroForm) return
        if (!this::myTabManager.isInitialized) {
            MyUtils.println("showPelvatroFrameView called but myTabManager not initialized yet; ignoring.")
            return
        }
        ensureSystemClipboardListener()
        // tabSelected -1, as after the ABC button, becomes tab 0, Generate.
        val pos = myTabManager.tabSelected.coerceAtLeast(0)
        switchKeyboardViewForTab(pos)
    }


    /**
     * Never fullscreen, so the host app's own field stays visible above the keyboard.
     */
    override fun onEvaluateFullscreenMode(): Boolean {
        return false
    }


    private fun configureEditTextTemplate() {
        // The template box is typed on this keyboard's own keys (handleKeyInput), not the system's.
        editTextTemplate.showSoftInputOnFocus = false
    }

    private fun useSimpleKeyboard() = true

    /**
     * Creates MyTabManager once per service instance and binds it to the first root it sees; later
     * calls only log. Its listener switches to Pelvatro mode on any tab tap, builds the view, then
     * saves the tab in MyProvider.
     */
    private fun setupOrReuseTabManager(root: View, shouldShowTab: Boolean) {
        // Initialize tab manager once per service instance; reuse afterwards
        if (!::myTabManager.isInitialized) {
            MyUtils.println("Initializing MyTabManager in setupOrReuseTabManager")

                myTabManager = MyTabManager(this)
                myTabManager.setView(root)

            myTabManager.addOnTabSelectedListener(object : MyTabManager.OnTabSelectedListener {
                override fun onTabSelected(position: Int) {
                    MyUtils.println("MyTabManager listener -> onTabSelected: $position")
                    MyProvider.get(this@PelvatroKeyboardServiceNative).setQwertyKeyboardVisible(false)
                    // Mark that Pelvatro style is active when user taps any tab on pelvatro page
                        MyProvider.get(this@PelvatroKeyboardServiceNative).setPelvatroAppIsActive(true)
                    switchKeyboardViewForTab(position)
                    MyProvider.get(this@PelvatroKeyboardServiceNative).setSelectedTabInPelvatroApp(position)
                }

                override fun openSettings(languageScreen: Boolean) {
                    val mi = Intent(this@PelvatroKeyboardServiceNative, MainActivity::class.java)
                    mi.putExtra("key", if (languageScreen) 101 else 100)
                    mi.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this@PelvatroKeyboardServiceNative.startActivity(mi)
                }

                override fun openUserProfile() {
                    val mi = Intent(this@PelvatroKeyboardServiceNative, MainActivity::class.java)
                    mi.putExtra("key", 102)
                    mi.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this@PelvatroKeyboardServiceNative.startActivity(mi)
                }

                // Rebuilds the current tab's view; tabSelected -1 reaches the else branch of
                // createViewForTab and shows the Generate suggestions.
                override fun refreshKeyboard() {
                    switchKeyboardViewForTab(myTabManager.tabSelected)
                }
            })

            // Robust default selection: normalize stored position
            var storedPosSafe = MyTabManager.sanitizeTabId(MyProvider.get(this).getSelectedTabInPelvatroApp())
            // Fall back to the first tab for out-of-range values
            if (storedPosSafe < 0 || storedPosSafe > 4) {
                storedPosSafe = 0
            }
            val shouldPreselect = MyProvider.get(this).getPelvatroAppIsActive()
            // Only programmatically select a tab if pelvatro page was active
            val tabToSelect = if (shouldPreselect) storedPosSafe else -1
            MyUtils.println("setupOrReuseTabManager: pelvatroAppIsActive=${MyProvider.get(this).getPelvatroAppIsActive()}, tabToSelect=$tabToSelect")
            myTabManager.selectTab(tabToSelect, false)
            // Show view content for the stored tab UI on first creation only when requested
            if (shouldShowTab) {
                switchKeyboardViewForTab(storedPosSafe)
            }

            // Register real-time clipboard listener
            ensureSystemClipboardListener()
        } else {
            MyUtils.println("MyTabManager already initialized; reusing")
        }
    }

    private fun ensureSystemClipboardListener() {
        // The listener is kept only after registration succeeds, so a failed attempt is retried on
        // the next call, while a successful one is never added twice.
        if (systemClipboardListener != null) return
        try {
            val mgr = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Ignores empty text and repeats of lastClipboardText, so copying the same text twice
            // notifies only once; any error while reading the clip is logged.
            val listener = ClipboardManager.OnPrimaryClipChangedListener {
                try {
                    val clip = mgr.primaryClip
                    // coerceToText also turns non-text items, such as URIs, into text.
                    val text = clip?.getItemAt(0)?.coerceToText(this)?.toString() ?: ""
                    if (text.isNotEmpty() && text != lastClipboardText) {
                        lastClipboardText = text
                        MyUtils.println("SystemClipboardListener new text (length=${text.length})")
                        // Update clipboard text and request UI to show clipboard view
                        PelvatroInputViewState.get().setTextFromClipboard(text, true, true)
                    }
                } catch (e: Exception) {
                    Log.w("PelvatroKeyboard", "Clipboard listener error: ${e.message}")
                }
            }
            mgr.addPrimaryClipChangedListener(listener)
            systemClipboardListener = listener
            MyUtils.println("System clipboard listener registered")
        } catch (e: Exception) {
            Log.w("PelvatroKeyboard", "Failed to register clipboard listener: ${e.message}")
        }
    }

    private fun createEditorTemplate() {
        // A new editor for the placeholder's box, its cursor after the text it already holds.
        editTextTemplate.setSelection(editTextTemplate.length())
        // Made with a blank EditorInfo; the connection edits editTextTemplate directly and is
        // replaced on each setTextTemplate.
        templateEditor = editTextTemplate.onCreateInputConnection(EditorInfo())
    }

    private fun startClipboardService(context: Context) {
    }

    private fun unbindService(context: Context) {
    }


    private fun notifyPelvatroAppWhichTabIsSelected(position: Int, promptParam : Boolean = false, clearInputText : Boolean = false) {
        // Refreshes the cached text before the app flag is raised, so the forwarding check in
        // updateTextFromKeyboard sees the mode as it was. The text is stored, the field optionally
        // cleared, and "tabSelected" broadcast with the position and promptParam flag.
        updateTextFromKeyboard()
        // Mark Pelvatro style as active when the user selects a tab
        MyProvider.get(this).setPelvatroAppIsActive(true)
        // Update shared state with the current keyboard text
        PelvatroInputViewState.get().setTextEnteredFromKeyboard(lastKnowTextFromKeyboard, true)
        // ignoreClearText is set first, so the next updateTextFromKeyboard that reads an empty
        // field passes clearData=true.
        if (clearInputText) {
            ignoreClearText = true
            clearText()
        }
        val intent = Intent("messageFromKeyboardService").apply {
            putExtra("data", "tabSelected")
            putExtra("chosenPosition", position)
            putExtra("promptParam", promptParam)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun updateTextFromKeyboard() {
        // A read failure keeps the previous cached text. The text is forwarded only when Pelvatro
        // mode is off or the text is empty, and an empty read after a clear made by this class
        // marks the data to be cleared.
        var clearData = false
        try {
            lastKnowTextFromKeyboard = getCurrentText()
        }catch (e: Exception){

        }
        if(lastKnowTextFromKeyboard.isEmpty() && ignoreClearText){
            ignoreClearText = false
            clearData = true
        }

        // Only forward the text when the app is not active or the text is empty
        if(!MyProvider.get(this).getPelvatroAppIsActive() || lastKnowTextFromKeyboard.isEmpty()) {
            PelvatroInputViewState.get()
                .setTextEnteredFromKeyboard(lastKnowTextFromKeyboard, false, clearData)
        }
    }

    override fun onClick(v: View?) {
        // Clicks are matched by view identity. The parameter buttons rely on paramPromptGenerator
        // and the template arrows on templateTextGenerator being set, as their !! shows.
        if(v == imageViewParamClose || v == buttonSaveParam){
            // The host field's current text is stored in the history as the parameter value,
            // before the field may be cleared below.
            paramPromptGenerator!!.addStringToList(getCurrentText())


            val position = paramPromptGenerator!!.position
            // Save clears the field after storing the value (clearInputText true); close keeps it.
            // Both report the tab with promptParam true.
            notifyPelvatroAppWhichTabIsSelected(position,true, v == buttonSaveParam)
            promptParamLayout.visibility = View.GONE
            // The parked prompt runs once: param is set false so handlePromptSelected takes its
            // hint path instead of reopening the panel, and its tab is reselected first.
            promptForParam?.let {
                promptForParam = null
                it.param = false
                myTabManager.selectTab(position)
                handlePromptSelected(it)
            }

        }

        if (v == buttonRightTemplate) {
            // Save the current field value before moving on
            var id = templateTextGenerator!!.currentId
            // trimEnd drops only trailing spaces: "abc  " is saved as "abc", while leading spaces
            // stay.
            templateTextGenerator!!.setField(id, editTextTemplate.text.toString().trimEnd())

            // setNext and setPrev change currentId; setTextTemplate then redraws for the new
            // index.
            templateTextGenerator!!.setNext()
            setTextTemplate()

        }
        if (v == buttonLeftTemplate) {
            var id = templateTextGenerator!!.currentId
            templateTextGenerator!!.setField(id, editTextTemplate.text.toString().trimEnd())

            templateTextGenerator!!.setPrev()
            setTextTemplate()
        }

        // Close hides the panel without saving the box; values saved by earlier arrow presses stay
        // in the generator.
        if (v == imageViewTemplateClose) {
            templateLayout.visibility=View.GONE
            firstLineH?.visibility =View.VISIBLE
        }
        if (v == buttonSaveTemplate) {
            // Save the current field value and send the final sentence
            if(templateTextGenerator != null) {
                // The open field is saved before finalSentence is read, so the last typed value is
                // included.
                val id = templateTextGenerator!!.currentId
                templateTextGenerator!!.setField(id, editTextTemplate.text.toString().trimEnd())
                val finalSentence = templateTextGenerator!!.finalSentence

                // Publish the sentence to the shared state
                PelvatroInputViewState.get().sentenceSent(finalSentence)

                if (templateTextGenerator!!.removeField) {
                    clearText()
                }
                // With removeField, existing text is cleared first, so the final sentence replaces
                // the field's content instead of being appended.
                if (templateTextGenerator!!.removeField && getCurrentText().isNotEmpty()) {
                    clearText()
                    insertText(finalSentence)
                } else {
                    insertText(finalSentence)
                }
                // Same visibility change as the close button; the generator itself is kept.
                templateLayout.visibility = View.GONE
                firstLineH?.visibility = View.VISIBLE
            }

        }


    }


    override fun onHistoryClick(txt: String) {
            // A history entry replaces the whole field: clearText, then the entry is committed at
            // the cursor.
            clearText()
        insertText(txt)
    }

    fun sendText(text: String) {
        // Public method that commits at the cursor and does nothing without a connection.
        val inputConnection = currentInputConnection
        inputConnection?.commitText(text, 1)
    }

    fun hideKeyboard() {
        // Flags 0 asks the system to hide this input method's window without conditions such as
        // HIDE_IMPLICIT_ONLY.
        requestHideSelf(0)
    }
}
