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

/**
 * Native Android Keyboard implementation using InputMethodService.
 * Enhanced with Floris keyboard integration for QWERTY layouts and word prediction.
 */
class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener, HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {
    /**
     * Kept in the companion object, so these flags are shared by every instance of the service and
     * outlive a single instance.
     */
    companion object {
        private var conversationEditorOpenedSoWeShouldReturnToDatingMode = false
        private var lightTheme = true
        private const val KEYBOARD_HEIGHT_RATIO_PORTRAIT = 0.45f
        private const val KEYBOARD_HEIGHT_RATIO_LANDSCAPE = 0.65f
        /**
         * Lower bound for the computed height. At density 2.75 it is 715px.
         */
        private const val KEYBOARD_MIN_HEIGHT_DP = 260  // ~260dp minimum
        /**
         * Upper bound for the computed height. At density 2.75 it is 1045px.
         */
        private const val KEYBOARD_MAX_HEIGHT_DP = 380  // ~380dp maximum
        private var wasShowingQwerty = true

        private val supportedLanguages = setOf(
            "en-US", "pl-PL", "es-MX", "fr-FR", "de-DE", "la-LA", "mn-MN",
            "pt-PT", "en-IN", "it-IT", "ru-RU", "ja-JP", "ko-KR", "zh-CN",
            "ar-SA", "hi-IN", "tr-TR", "nl-NL", "sv-SE", "da-DK", "no-NO",
            "fi-FI", "cs-CZ", "hu-HU", "ro-RO", "sk-SK", "bg-BG", "hr-HR",
            "et-EE", "lv-LV", "lt-LT", "sl-SI", "el-GR", "he-IL", "th-TH",
            "vi-VN", "uk-UA", "ca-ES"
        )
    }

    private val messageReceiverFromDifferentPlaces: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "id" extra is reported as tab 0.
            val selectedTab = intent.getIntExtra("id", 0)
            notifyPelvatroAppWhichTabIsSelected(selectedTab)
        }
    }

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
                    updateConfiguration()
                }
                "prefsLangChanged" -> {
                    updateLanguageConfiguration()
                }
                "promptparams" -> {
                    // The view updates run 200ms after the broadcast rather than inside onReceive.
                    handler.postDelayed({
                        // The "id" extra is required; without it this line throws inside the
                        // posted runnable.
                        val id = intent.getStringExtra("id")!!
                        paramPromptGenerator = ParamPromptGenerator(id, MyProvider.get(this@PelvatroKeyboardServiceNative).userPreferences)
                        // -1 is stored when the sender passes no position.
                        paramPromptGenerator!!.position = intent.getIntExtra("position", -1)
                        setParamPromptTemplate()

                        // Set up history RecyclerView
                        val historyAdapter = HistoryAdapter(paramPromptGenerator!!.history, this@PelvatroKeyboardServiceNative, this@PelvatroKeyboardServiceNative)
                        recyclerViewHistory.adapter = historyAdapter
                        recyclerViewHistory.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                        // History appears only when the feature flag is on and there is at least
                        // one entry. Only this branch hides the help bar; the else branch leaves
                        // it as it was.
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
                    handler.postDelayed({
                        // The "text" extra is required; without it this line throws.
                        val text = intent.getStringExtra("text")!!
                        templateTextGenerator = TemplateTextGenerator(text)
                        templateTextGenerator!!.removeField = intent.getBooleanExtra("removeField", false)
                        setTextTemplate()
                    }, 200)
                }
                "delete" -> {
                    try {
                        currentInputConnection?.let {
                            // Removes one character before the cursor. This does nothing when no
                            // editor is connected, and failures are swallowed.
                            it.deleteSurroundingText(1, 0)
                        }
                    } catch (ignored: Exception){}
                }
                "tabSelected" -> {
                    // When Pelvatro app closes, switch back to QWERTY
                    if (intent.getIntExtra("my-integer", -1) == Messages.pelvatroAppClosed) {
                        // Only the app-closed value acts here. Other tab values are ignored.
                        MyProvider.get(context).pelvatroAppIsActive = false
                        val keyboardContainer = currentKeyboardView?.findViewById<LinearLayout>(R.id.native_keyboard_container)
                        if (keyboardContainer != null) {
                            // The QWERTY keyboard is restored only if a keyboard view already
                            // exists.
                            inflateQwertyKeyboard(keyboardContainer)
                        }
                    }
                }
            }
        }
    }

    override fun getCurrentInputConnection(): InputConnection? {
        // This only delegates. The service registers itself as Floris's provider in onCreate, so
        // Floris reads the same connection this service holds.
        return super.getCurrentInputConnection()
    }

    override fun getCurrentInputEditorInfo(): EditorInfo? {
        return super.getCurrentInputEditorInfo()
    }

    var messageReceiverRegistered = false
    var messageReceiverFromDifferentPlacesRegistered = false

    // Prompt-related properties
    private var currentPromptsView: PromptsView? = null
    /**
     * -1 means no prompts type has been shown yet.
     */
    private var currentPromptsType: Int = -1  // Track current prompts type

    // Last known clipboard text
    private var lastClipboardText: String = ""

    // System clipboard monitoring
    private var systemClipboardListenerRegistered = false
    private var promptsListenerRegistered = false

    // SuggestionsView instances, one per keyboard type
    private val suggestionsViews = mutableMapOf<Int, SuggestionsView>()  // Map<keyboardType, view>
    private var currentKeyboardView: View? = null
    private var keyboardContainer: LinearLayout? = null

    // Class-level variables for current state
    private var isShiftActive = false
    private var isCapsLockActive = false
    private var ignoreClearText = false
    private var isDarkTheme = false

    private lateinit var handler: Handler
    private var myTabManager: MyTabManager? = null
    private var datingModeView: DatingModeView? = null
    private var firstLineH: View? = null

    // Template and prompt parameter views
    private var templateLayout: View? = null
    private var promptParamLayout: View? = null
    private var promptParamHelpBar: View? = null
    private var textViewTemplateText: TextView? = null
    private var textViewTemplateProgress: TextView? = null
    private var editTextTemplate: EditText? = null
    private var imageViewTemplateClose: View? = null
    private var imageViewParamClose: ImageView? = null
    private var buttonLeftTemplate: ImageButton? = null
    private var buttonRightTemplate: ImageButton? = null
    private var buttonSaveTemplate: ImageButton? = null
    private var buttonSaveParam: ImageButton? = null
    private lateinit var textViewHistory: TextView
    private lateinit var recyclerViewHistory: RecyclerView
    private var paramPromptGenerator: ParamPromptGenerator? = null
    private var templateTextGenerator: TemplateTextGenerator? = null

    // Typed text tracking
    private var lastKnowTextFromKeyboard: String = ""
    private var currentWordBuffer = StringBuilder()
    private var previousWords: MutableList<String> = mutableListOf()

    // Prediction service for word suggestions
    private var predictionService: PredictionService? = null

    // Current language in BCP-47 format (e.g., "en-US", "pl-PL")
    private var currentLanguage: String = "en-US"

    // Vibration
    var enableVibration = true

    val customToast = CustomToast(this)

    override fun onCreate() {
        Log.d("PelvatroKeyboard", "onCreate() - SERVICE STARTING")

        super.onCreate()
        Log.d("PelvatroKeyboard", "onCreate() - super.onCreate() completed")

        PelvatroInputViewState.pelvatroKeyboardActive = true

        // Must be created before the receivers below are registered, because the "promptparams"
        // and "template" branches post to it. It binds to the looper of the thread running
        // onCreate.
        handler = Handler()

        // Initialize the user learning service for recent words tracking
        UserLearningService.initialize(this)
        Log.d("PelvatroKeyboard", "UserLearningService initialized")

        // Register as Floris's InputConnectionProvider
        dev.garroren.florisboard.FlorisStandalone.inputConnectionProvider = this
        Log.d("PelvatroKeyboard", "Registered as FlorisStandalone InputConnectionProvider")

        // Sync language settings to FlorisBoard
        com.pelvatro.keyboard.floris.FlorisLanguageBridge.syncLanguagesToFloris(this)
        Log.d("PelvatroKeyboard", "Synced languages to FlorisBoard")

        // Prime clipboard monitoring
        PelvatroInputViewState.get().startClipboardMonitorService(this)

        configureBroadcastReceiverFromApp()
        configureBroadcastReceiverToOpenAppFromDifferentPlaces()
        startClipboardService(this)  // Start clipboard monitoring service
        ensureSystemClipboardListener()  // Register system clipboard listener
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
        val androidLocale = MyProvider.get(this).userPreferences.keyboardCode
        // Only an exact match counts, so a code outside the set, such as "en-GB", becomes "en-US".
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

    override fun onEvaluateInputViewShown(): Boolean {
        val superResult = super.onEvaluateInputViewShown()
        Log.d("PelvatroKeyboard", "onEvaluateInputViewShown() - super returns: $superResult")
        MyUtils.println("onEvaluateInputViewShown")

        // Show the Pelvatro view while the Pelvatro app is active
        if (myTabManager != null && MyProvider.get(this).pelvatroAppIsActive) {
            showPelvatroFrameView(true)
        } else {
            MyUtils.println("onEvaluateInputViewShown: keeping current view (pelvatroAppIsActive=${MyProvider.get(this).pelvatroAppIsActive})")
        }
        // The input view is always shown, whatever super decided; super's result is only logged.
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

        // Only touches inside the content area reach the keyboard. Touches elsewhere go to the
        // window behind it.
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_CONTENT
    }

    private fun computeDesiredKeyboardHeight(): Int {
        return try {
            val dm = resources.displayMetrics
            val density = dm.density
            // Primary: use the user SeekBar preference (dp index) to compute height
            val userSeek = MyProvider.get(this).userPreferences
            val seekIdx = userSeek.getPrefsSeekForKey("keyboardSize")
            val prefDpFromSeek: Int? = runCatching {
                // An index outside OPTIONS yields null, which selects the ratio fallback below
                // instead of throwing.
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
                // Example: a 2400px screen with a 132px nav bar leaves 2268px. In portrait that
                // gives 2268 * 0.45 = 1020px, which is within 715..1045 at density 2.75.
                val availablePx = dm.heightPixels - navHeightPx
                val calculatedPx = (availablePx * ratio).toInt()
                MyUtils.println("Keyboard height calculation (ratio): ratio=$ratio, rawPx=$calculatedPx, screen=${dm.heightPixels}px, navBar=${navHeightPx}px, available=${availablePx}px")
                calculatedPx
            }

            // Both the preference value and the ratio value are clamped. A 200dp preference at
            // density 2.75 (550px) becomes 715px.
            val clampedPx = basePx.coerceIn(minPx, maxPx)
            Log.d("PELVATRO_KB", "resolved: basePx=$basePx, clamped=$clampedPx, fromPref=${prefDpFromSeek != null}")
            clampedPx
        } catch (e: Exception) {
            Log.e("PELVATRO_KB", "Error in computeDesiredKeyboardHeight", e)
            // On error this returns a fixed 640px. That value is not scaled by density and is not
            // clamped.
            640
        }
    }

    private fun getNavigationBarHeight(): Int {
        return try {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // An identifier of 0 means the platform has no such dimen. Then no nav bar allowance
            // is made.
            if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    private fun applyKeyboardHeight() {
        try {
            // The height is computed only while the cached value is unset (<= 0). Later calls
            // reuse it, so changes to the preference or orientation are not picked up until it is
            // reset.
            if (desiredKeyboardHeightPx <= 0) {
                desiredKeyboardHeightPx = computeDesiredKeyboardHeight()
            }

            // Account for navigation bar height
            val navHeightPx = getNavigationBarHeight()
            // The nav bar height is added on top so the keys keep the desired height above the
            // bar. Example: 825px + 132px = 957px.
            val totalKeyboardHeight = desiredKeyboardHeightPx + navHeightPx

            MyUtils.println("Desired keyboard height: ${desiredKeyboardHeightPx}px, navBar: ${navHeightPx}px, total: ${totalKeyboardHeight}px")

            currentKeyboardView?.let { kv ->
                try {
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
                    // minimumHeight is set as well as the params height, so the view is not
                    // measured shorter than the total.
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
     * -1 is the "not computed yet" marker checked in applyKeyboardHeight.
     */
    private var desiredKeyboardHeightPx: Int = -1

}
