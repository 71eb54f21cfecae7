/*
 * Builds and drives the keyboard's assistant panel. open() inflates a themed layout, wires the
 * bottom-bar buttons and the tab manager, and calls applicationOpened(), which fills a
 * PelvatroViewFlipper with thirteen children whose add order matches the FLIPER_ constants. Tab
 * choices, prompt clicks and the download callbacks from PelvatroInputViewState all end in
 * handleTabSelected or selectViewInFlipper. These pick the child from the login state, the premium
 * state and per-hint-manager flags, then refresh the bottom-bar label through
 * updatePromptsAndBundles. Typed text goes straight to the keyboard service, while deletes,
 * templates and prompt parameters go out as local broadcasts on "messageFromPelvatroApp". hideApp
 * detaches the state listener and the receivers that applicationOpened registers.
 */
package com.pelvatro.app

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.Constants
import com.pelvatro.keyboard.data.api.SuggestionClick
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.PromptsRepository
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.model.SuggestionsRepository
import com.pelvatro.keyboard.view.GestureListener
import com.pelvatro.keyboard.view.ProgressView
import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.keyboard.view.PelvatroViewFlipper
import com.pelvatro.keyboard.view.flipperviews.AbstractSuggestionsView
import com.pelvatro.keyboard.view.flipperviews.DatingModeView
import com.pelvatro.keyboard.view.flipperviews.PleaseLoginView
import com.pelvatro.keyboard.view.flipperviews.PleaseUpgradeToPremiumView
import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils
import kotlinx.coroutines.launch

/**
 * Keyboard panel that swaps between prompt lists, suggestion lists, progress, login and upgrade
 * screens in one PelvatroViewFlipper. It also relays actions to the keyboard service and
 * MainActivity.
 */
class PelvatroApp : PelvatroInputViewState.Informations,
    PromptsView.PromptsViewInterface,
    GestureListener.MySwipeDetector, DatingModeView.SuggestionViewInterface, SuggestionsView.SuggestionViewInterface {

    fun getAppId(): String {
        return "Pelvatro"
    }

    fun getKeywords(): List<String> {
        return listOf("pelvatro", "prompt")
    }

    /**
     * Set by open() or by the three-argument initialize. Any method that reads it before either
     * call throws UninitializedPropertyAccessException, which is why onConfigurationChanged checks
     * isInitialized first.
     */
    lateinit var context: Context
    /**
     * Replaced with a new Handler on every open(). It delays re-showing the panel and is passed to
     * the hint managers for scroll observing and fetching hints.
     */
    lateinit var handler: Handler
    private lateinit var view: LinearLayout
    private lateinit var languageTextView: TextView
    private var buttonListener: AcceleratingButtonListener? = null
    private lateinit var abcButton: ImageView
    private lateinit var textViewBundleTagInfoClean: TextView
    private lateinit var buttonClearGenerate: ImageView
    private lateinit var buttonClearPromptsAndBundles: ImageView
    private lateinit var enterButton: ImageView
    private lateinit var viewFlipper: PelvatroViewFlipper
    /**
     * Nullable, and every use goes through ?., so sending, clearing and hiding are silently
     * skipped until initialize runs. Text reads fall back to an empty string.
     */
    private var keyboardService: PelvatroKeyboardServiceNative? = null
    private lateinit var promptsView: PromptsView
    private lateinit var bundlesView: PromptsView
    private lateinit var datingBundlesView: PromptsView
    private lateinit var promptsProcessingView: PromptsView
    private lateinit var datingHintsView: DatingModeView
    private lateinit var hintsView: SuggestionsView
    private lateinit var hintsPromptReplyView: SuggestionsView
    private lateinit var hintsPromptProcessingView: SuggestionsView
    private lateinit var hintsBundlesView: SuggestionsView
    private var datingHintsViewOld: SuggestionsView? = null
    private var icon : Drawable? = null
    /**
     * Records the last child index passed to selectViewInFlipper. applicationOpened resets it to
     * the progress image before any data arrives.
     */
    private var flipperToBeSet = FLIPER_PROGRESS_IMAGE
    private lateinit var myTabManager: MyTabManager
    /**
     * Guards against registering messageReceiver and clipboardReceiver twice across repeated
     * opens. hideApp unregisters both and clears it, so the next applicationOpened registers them
     * again.
     */
    private var receiverRegistered = false
    /**
     * Holds the prompt whose parameter screen was opened. When a "tabSelected" broadcast with
     * promptParam returns, this prompt is replayed with param cleared.
     */
    private var tagModelForParam: Prompt? = null
    /**
     * Language code seen at the end of the previous applicationOpened. Comparing against it
     * decides whether prompt lists must be force-refreshed.
     */
    private var last_lang_text: String = ""
    /**
     * Shared panel state, taken once at construction. It provides the hint managers, the coroutine
     * scope and context, and receives this object as its listener.
     */
    var viewState: PelvatroInputViewState = PelvatroInputViewState.get()

    /**
     * Returns the launcher icon drawable while icon is null, and the cached icon otherwise.
     */
    fun appIcon(context: Context): Drawable? {
        if (icon == null) {
            return AppCompatResources.getDrawable(context, R.mipmap.ic_launcher)
        }
        return icon
    }

    /**
     * Sets only the service. context and handler stay unset until open() or the three-argument
     * overload runs.
     */
    fun initialize(keyboardService: PelvatroKeyboardServiceNative) {
        this.keyboardService = keyboardService
    }

    /**
     * Sets all three dependencies at once. open() later overwrites context and handler with its
     * own values.
     */
    fun initialize(keyboardService: PelvatroKeyboardServiceNative, context: Context, handler: Handler) {
        this.keyboardService = keyboardService
        this.context = context
        this.handler = handler
    }

    /**
     * Child indices of viewFlipper. They hold only because applicationOpened adds views in exactly
     * this order: for example, the second ProgressView is the seventh addView call, so it sits at
     * index 6 (FLIPER_DATING_PROGRESS_IMAGE). Reordering either side makes setDisplayedChild show
     * the wrong screen.
     */
    companion object {
        val FLIPER_PROMPTS_REPLY = 0
        val FLIPER_PROMPTS_BUNDLES = 1
        val FLIPER_PROGRESS_IMAGE = 2
        val FLIPER_HINTS_GENERATE = 3
        val FLIPER_DATINGBUNDLES = 4
        val FLIPER_HINTS_DATINGS = 5
        val FLIPER_DATING_PROGRESS_IMAGE = 6
        val FLIPER_PROMPTS_PROCESSING = 7
        val FLIPER_HINTS_PROMPTS_REPLY = 8
        val FLIPER_HINTS_PROMPTS_PROCESSING = 9
        val FLIPER_HINTS_BUNDLES = 10
        val FLIPER_PLEASE_LOGIN = 11
        val FLIPER_PLEASE_UPGRADE_TO_PREMIUM = 12

    }

    /**
     * Builds a fresh panel view on each call and returns it to the caller. Every child lookup must
     * happen before applicationOpened, because that method adds views to viewFlipper and reads the
     * button fields.
     */
    fun open(contextApp: Context): View {
        this.context = contextApp
        handler = Handler()

        var inflater : LayoutInflater
        var inflatedView : View

        inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the root LinearLayout is returned directly and can be cast.
        view = inflater.inflate(R.layout.pelvatro_keyboard_layout, null, true) as LinearLayout

        // The dark menu replaces pelvatro_main_layout at index 0. It must define the same view ids,
        // because every findViewById below runs after the swap.
        if(!PelvatroKeyboardServiceNative.lightTheme)
        {
            val viewToRemove = view.findViewById<LinearLayout>(R.id.pelvatro_main_layout)
            if (viewToRemove != null) {
                view.removeView(viewToRemove)
            }
            inflater = LayoutInflater.from(context)
            // attachToRoot is false so that the returned view is the menu itself. addView at index
            // 0 then puts it where the removed main layout was.
            inflatedView = inflater.inflate(R.layout.pelvatro_keyboard_menu_new_dark, view, false)

            view.addView(inflatedView, 0)
        }
        MyUtils.println("PelvatroApp: open")
        // A tap cycles to the next language, and a long press opens the language screen in
        // MainActivity.
        languageTextView = view.findViewById(R.id.pelvatro_language_button)
        updateLanguageOnBottomBar(contextApp)
        languageTextView.setOnClickListener{ onSwapLanguageClicked() }
        languageTextView.setOnLongClickListener {
            onOpenLanguages()
        }
        abcButton = view.findViewById(R.id.pelvatro_input_switch_to_text_input_button)
        // Hides the panel through hideApp, which also unregisters the receivers and notifies the
        // service.
        abcButton.setOnClickListener { hideApp() }
        textViewBundleTagInfoClean = view.findViewById(R.id.pelvatro_bundle_tag_info)
        // The label, the clear icon and the back arrow all call clearTagAndBundlesButton. That
        // method decides from the displayed child whether to clear Generate data or return to a
        // prompt list.
        textViewBundleTagInfoClean.setOnClickListener { clearTagAndBundlesButton() }
        buttonClearGenerate = view.findViewById(R.id.pelvatro_bundle_tag_info_img)
        buttonClearGenerate.setOnClickListener { clearTagAndBundlesButton() }
        buttonClearPromptsAndBundles = view.findViewById(R.id.pelvatro_prompts_back)
        buttonClearPromptsAndBundles.setOnClickListener { clearTagAndBundlesButton() }
        enterButton = view.findViewById(R.id.pelvatro_input_enter_button)
        viewFlipper  = view.findViewById(R.id.pelvatro_input_view_flipper)
        val deleteButton : ImageView = view.findViewById(R.id.pelvatro_input_backspace_button)

        // Wraps the backspace button. The plain click listener set next still sends a single
        // delete per tap.
        buttonListener = AcceleratingButtonListener(deleteButton)
        deleteButton.setOnClickListener { backspacePressed() }

        enterButton.setOnClickListener { onEnterPressed() }

        // The tab manager survives across opens and is bound to the new view each time.
        // selectTab(-1) runs before the listener is attached, so clearing the selection does not
        // route through handleTabSelected here.
        if(!this::myTabManager.isInitialized) myTabManager = MyTabManager(context)
        myTabManager.setView(view)
        myTabManager.selectTab(-1)
        myTabManager.addOnTabSelectedListener(object : MyTabManager.OnTabSelectedListener {
            // byUser is true only for this path. Download callbacks and broadcasts call
            // handleTabSelected with false; the value appears only in its log line.
            override fun onTabSelected(position: Int) = handleTabSelected(position, true)
            override fun openSettings(languageScreen: Boolean) {
                // The "key" extra is 101 when languageScreen is true, the same value
                // onOpenLanguages sends, and 100 otherwise. FLAG_ACTIVITY_NEW_TASK lets
                // startActivity run from this context, and CLEAR_TASK clears the task's existing
                // activities first.
                var intent = Intent(contextApp, MainActivity::class.java)
                if(languageScreen) {
                    intent.putExtra("key", 101)
                }
                else{
                    intent.putExtra("key", 100)
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                contextApp.startActivity(intent)
            }
            override fun openUserProfile() {
                openUserProfileInActivity()
            }
            override fun refreshKeyboard() {
            }

        })
        val bottomLine: LinearLayout = view.findViewById(R.id.pelvatro_input_layout_bottom_line)
        // Both branches recolour the same set of views. A view added to the layout needs a light
        // and a dark resource here to keep the themes consistent.
        if(PelvatroKeyboardServiceNative.lightTheme)
        {
            bottomLine.setBackgroundResource(R.color.colorBottom_light)
            view.setBackgroundResource(R.color.colorBottom_light)
            buttonClearGenerate.setImageResource(R.drawable.button_light_delete_vect)
            buttonClearPromptsAndBundles.setImageResource(R.drawable.button_light_backtoprompts)
            deleteButton.setImageResource(R.drawable.button_light_backspace)
            abcButton.setImageResource(R.drawable.button_light_keyboard)
            enterButton.setImageResource(R.drawable.button_light_enter)

            languageTextView.setTextColor(context.getColor(R.color.textColorBlue60_light))
            languageTextView.setBackgroundResource(R.drawable.button_light_empty)
            textViewBundleTagInfoClean.setTextColor(context.getColor(R.color.textColorBlue60_light))
        }else{
            bottomLine.setBackgroundResource(R.color.colorBottom_dark)
            view.setBackgroundResource(R.color.colorBottom_dark)
            buttonClearGenerate.setImageResource(R.drawable.button_dark_delete_vect)
            buttonClearPromptsAndBundles.setImageResource(R.drawable.button_dark_backtoprompts)
            deleteButton.setImageResource(R.drawable.button_dark_backspace)
            abcButton.setImageResource(R.drawable.button_dark_keyboard)
            enterButton.setImageResource(R.drawable.button_dark_enter)

            languageTextView.setTextColor(context.getColor(R.color.textColorBlue60_dark))
            languageTextView.setBackgroundResource(R.drawable.button_dark_empty)
            textViewBundleTagInfoClean.setTextColor(context.getColor(R.color.textColorBlue60_dark))
        }

        // Must run after viewFlipper and the bottom-bar views are assigned, because it adds
        // children to the flipper and ends by selecting the progress child, which updates the
        // label.
        applicationOpened()
        // The panel is returned hidden and made visible by a handler post 10 ms later.
        view.visibility = View.GONE
        handler.postDelayed({ view.visibility = View.VISIBLE }, 10)
        return view
    }

    /**
     * Returns true so that the long press is consumed and the tap listener's language swap does
     * not also fire.
     */
    private fun onOpenLanguages():Boolean {
        var intent = Intent(context, MainActivity::class.java)
        intent.putExtra("key", 101)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        return true
    }

    /**
     * Sets the static return-to-dating flag before starting MainActivity, so the flag is already
     * set when the activity starts. The "param" extra carries the given position.
     */
    fun openConversationEditor(position: Int) : Boolean{
        var intent = Intent(context, MainActivity::class.java)
        intent.putExtra("key", 107)
        intent.putExtra("param", position)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        PelvatroKeyboardServiceNative.conversationEditorOpenedSoWeShouldReturnToDatingMode = true
        context.startActivity(intent)
        return true
    }

    fun openUserProfileInActivity() {
        var intent = Intent(context, MainActivity::class.java)
        intent.putExtra("key", 102)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    fun openUpgradeToPremium() {
        var intent = Intent(context, MainActivity::class.java)
        intent.putExtra("key", 104)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    fun close() {
    }

    fun dispose() {
    }

    /**
     * Does nothing when switchToNextLanguage returns false. Otherwise it resets the view state and
     * broadcasts "prefsLangChanged" so the other side of "messageFromPelvatroApp" can react.
     */
    private fun onSwapLanguageClicked() {
        if(MyProvider.get(context).getLanguageCarousel().switchToNextLanguage())
        {
            viewState.forceReset();
            val intent2 = Intent("messageFromPelvatroApp")
            intent2.putExtra("data", "prefsLangChanged")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)
        }

    }

    private fun onEnterPressed() {
            // On Android System.lineSeparator() is "\n", so Enter inserts a newline through the
            // service rather than sending an editor action.
            keyboardService?.sendText(System.lineSeparator())
    }

    /**
     * In translate mode the label combines both languages: keyboard code "en" with
     * translateLanguage "de-DE" gives "EN/DE", because only the part before the first '-' is kept.
     * Any exception leaves the previous label unchanged.
     */
    private fun updateLanguageOnBottomBar(aContext: Context) {
        try {
            val provider = MyProvider.get(aContext)
            val translateMode = provider.getUserPreferences().isTranslateMode
            if (translateMode) {
                val language_abbr = provider.getUserPreferences().translateLanguage.split('-')[0].uppercase()
                languageTextView.text = provider.getLanguageCodeProvider().getLanguageCode().uppercase() + "/" + language_abbr
            }
            else {
                val language = provider.getLanguageCodeProvider().getLanguageCode().uppercase()
                languageTextView.text = language
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads only the first item of the primary clip. It returns an empty string when there is no
     * clip or the item has no text, and also when the lookup throws.
     */
    private fun getClipboardText(): String {
        try {
            val clipboard = view.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            return if (clip != null) {
                val item = clip.getItemAt(0)
                item?.text?.toString() ?: ""
            } else
                ""
        } catch (e: Exception) {
            MyUtils.println("getClipboardText error: ${e.message}")
            return ""
        }
    }

    /**
     * Single place that maps a tab to a flipper child. Login is checked first, then premium or
     * trial, and only then the position. Tabs 1 to 3 share handleTabSelectedPrompts. A position
     * outside 0 to 4, such as -1, changes nothing once both checks pass.
     */
    private fun handleTabSelected(position: Int, byUser: Boolean) {
        MyUtils.println("=== handleTabSelected: position=$position, byUser=$byUser ===")
        MyProvider.get(context).setSelectedTabInPelvatroApp(position)
        if(!MyProvider.get(context).getLoginManager().isUserLogged())
        {
            MyUtils.println("handleTabSelected: user not logged in")
            selectViewInFlipper(FLIPER_PLEASE_LOGIN)
        }
        else if (!MyProvider.get(context).isPremiumOrTrial()) {
            MyUtils.println("handleTabSelected: user not premium/trial")
            selectViewInFlipper(FLIPER_PLEASE_UPGRADE_TO_PREMIUM)
            // Requests fresh plan information while the upgrade screen is shown. planInfoReceived
            // can then switch back to the stored tab once premium or trial is reported.
            checkTrial()
        }
        else if (position == 0) {

            MyUtils.println("handleTabSelected: TAB_GENERATE (position=$position) selected")
            // While a prompt sequence is running for Generate, the progress child stays up and no
            // new fetch is started.
            if (PelvatroInputViewState.get().getHintManagers()[PelvatroInputViewState.HINTS_ID].promptsSequencesInProgress) {
                MyUtils.println("handleTabSelected: Generate tab - promptsSequencesInProgress=true, showing PROGRESS view")
                selectViewInFlipper(FLIPER_PROGRESS_IMAGE)
            } else {
                MyUtils.println("handleTabSelected: Generate tab - loading prompts")
                selectViewInFlipper(FLIPER_HINTS_GENERATE)
                val hintManager = PelvatroInputViewState.get().getHintManagers()[PelvatroInputViewState.HINTS_ID]
                // Marked shown before the fetch, so later callbacks that re-run this method keep
                // the Generate child displayed.
                hintManager.hintsAreShown = true
                
                // MIXED MODE: keyboard text as typed text, clipboard as optional context
                MyUtils.println("=== Generate tab: MIXED MODE DATA COLLECTION ===")
                
                // Get keyboard text with debug
                val storedText = hintManager.myHintsAnaliser.currentTextFromKeyboard
                MyUtils.println("Generate tab: storedText from myHintsAnaliser (length=${storedText.length})")
                val currentText = keyboardService?.getCurrentText() ?: ""
                MyUtils.println("Generate tab: currentText from service (length=${currentText.length})")
                // Takes the longer of the stored and the live text, with the stored one winning a
                // tie. For example, stored "Hi" (2 characters) against live "Hi there" (8
                // characters) uses the live text.
                val keyboardText = if (storedText.length >= currentText.length) storedText else currentText
                MyUtils.println("Generate tab: using ${if (storedText.length >= currentText.length) "storedText" else "currentText"} (len=${keyboardText.length})")
                
                // Get clipboard with debug  
                val clipboardFromSystem = getClipboardText()
                val storedClipboard = hintManager.myHintsAnaliser.clipboardData
                MyUtils.println("Generate tab: clipboardText from system (length=${clipboardFromSystem.length})")
                MyUtils.println("Generate tab: storedClipboard from analyser (length=${storedClipboard.length})")
                // The system clipboard wins whenever it has any text. The analyser's stored copy
                // is used only when the clipboard is empty or unreadable.
                val clipboardText = if (clipboardFromSystem.length > 0) clipboardFromSystem else storedClipboard
                
                // Set both during Generate tab activation (Mixed Mode)
                if (keyboardText.isNotEmpty() && keyboardText.length > 0) {
                    MyUtils.println("Generate tab: setting typed text (len=${keyboardText.length})")
                    // Skipped for empty text, so an earlier stored value is not overwritten with
                    // nothing.
                    viewState.setTextEnteredFromKeyboard(keyboardText, true, true)
                }
                if (clipboardText.length > 0) {
                    MyUtils.println("Generate tab: setting clipboard context (len=${clipboardText.length})")
                    hintManager.myHintsAnaliser.updateClipboard(clipboardText, false)
                }
                
                MyUtils.println("=== Generate tab: FINAL STATE ===")
                MyUtils.println("Generate tab: typed_text (len=${hintManager.myHintsAnaliser.currentTextFromKeyboard.length})")
                MyUtils.println("Generate tab: context (len=${hintManager.myHintsAnaliser.clipboardData.length})")
                
                // ALWAYS call checkHintsIfToDownload regardless of keyboardText/clipboardText
                MyUtils.println("Generate tab: calling checkHintsIfToDownload(forceRefresh=true)")
                // Runs even when both inputs are empty, and forceRefresh asks the manager to fetch
                // again rather than reuse cached suggestions.
                hintManager.checkHintsIfToDownload(forceRefresh = true)
                MyUtils.println("=== Generate tab: tab switch complete ===")
            }
        } else if (position == 1) {
            handleTabSelectedPrompts(PelvatroInputViewState.PROMPTS_REPLY_ID, FLIPER_PROMPTS_REPLY, FLIPER_HINTS_PROMPTS_REPLY)
        } else if (position == 2) {
            handleTabSelectedPrompts(PelvatroInputViewState.PROMPTS_PROCESSING_ID, FLIPER_PROMPTS_PROCESSING, FLIPER_HINTS_PROMPTS_PROCESSING)
        } else if (position == 3) {
            handleTabSelectedPrompts(PelvatroInputViewState.BUNDLES_ID, FLIPER_PROMPTS_BUNDLES, FLIPER_HINTS_BUNDLES)
        } else if (position == 4) {
            // Mirrors the Generate branch for dating. It shows the shared progress child while a
            // sequence runs, and otherwise shows the dating hints and asks for hints without
            // forcing a refresh.
            if (PelvatroInputViewState.get().getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID].promptsSequencesInProgress) {
                selectViewInFlipper(FLIPER_PROGRESS_IMAGE)
            } else {
                selectViewInFlipper(FLIPER_HINTS_DATINGS)
                val hintManager = PelvatroInputViewState.get().getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID]
                hintManager.hintsAreShown = true
                hintManager.checkHintsIfToDownload()
            }

        }
    }

    private fun checkTrial() {
        viewState.getPlanInfo(context)
    }

    /**
     * Three-way choice for a prompt tab. A running sequence shows the progress child,
     * hintsAreShown false shows the prompt list, and true shows that tab's suggestions.
     * clearTagAndBundlesButton resets the flag to return to the list.
     */
    private fun handleTabSelectedPrompts(hintManager_id: Int, PromptsListFlipperId: Int, PromptHintsFlipperId: Int) {
        MyUtils.println("XXXXX:" + hintManager_id + " " + PelvatroInputViewState.get().getHintManagers()[hintManager_id].hintsAreShown + " " + PelvatroInputViewState.get().getHintManagers()[hintManager_id].promptsSequencesInProgress)
        if (PelvatroInputViewState.get().getHintManagers()[hintManager_id].promptsSequencesInProgress) {
            selectViewInFlipper(FLIPER_PROGRESS_IMAGE)
        } else if (!PelvatroInputViewState.get().getHintManagers()[hintManager_id].hintsAreShown) {
            selectViewInFlipper(PromptsListFlipperId)
        } else {
            selectViewInFlipper(PromptHintsFlipperId)
        }
    }

    private fun backspacePressed() {
        // The timestamp is recorded on every press, even when nothing is deleted.
        PelvatroInputViewState.get().backspacePressedLastTimestamp = System.currentTimeMillis()
        var oldText = ""
        val currentText = keyboardService?.getCurrentText()
        if (currentText != null) {
            oldText = currentText
        }
        // A delete broadcast is sent only when the service reports non-empty text. With no service
        // the text is empty, so nothing is sent.
        if (oldText.length > 0) {
            sendDeleteMessage(0)
        }
    }

    /**
     * The action depends on the displayed child. On Generate it clears the sent data and the
     * copied text and cancels the download, without changing the child. On a prompt's suggestions
     * it flips back to that prompt list. On dating hints it drops the chosen conversation and
     * resets the dating view. Any other child is left alone.
     */
    private fun clearTagAndBundlesButton() {
        // Also reachable by swipe through onSwapLeft's caller, possibly before open() has assigned
        // the flipper.
        if (!this::viewFlipper.isInitialized) {
            MyUtils.println("clearTagAndBundlesButton: viewFlipper not initialized, skipping")
            return
        }
        val flipperID = viewFlipper.displayedChild
        if (flipperID == FLIPER_HINTS_GENERATE) {
            viewState.getHintManagers()[PelvatroInputViewState.HINTS_ID].clearLastSendData()
            viewState.getHintManagers()[PelvatroInputViewState.HINTS_ID].clearCopiedText(false)
            viewState.getHintManagers()[PelvatroInputViewState.HINTS_ID].cancelCurrentDownload()
            MyProvider.get(context).getEventsTracker().trackCustom("an_generate_clear_clicked")

        } else if (flipperID == FLIPER_HINTS_PROMPTS_REPLY) {
            viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_REPLY_ID].hintsAreShown = false
            selectViewInFlipper(FLIPER_PROMPTS_REPLY)
        } else if (flipperID == FLIPER_HINTS_PROMPTS_PROCESSING) {
            viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_PROCESSING_ID].hintsAreShown = false
            selectViewInFlipper(FLIPER_PROMPTS_PROCESSING)
        } else if (flipperID == FLIPER_HINTS_BUNDLES) {
            viewState.getHintManagers()[PelvatroInputViewState.BUNDLES_ID].hintsAreShown = false
            selectViewInFlipper(FLIPER_PROMPTS_BUNDLES)
        } else if (flipperID == FLIPER_HINTS_DATINGS) {
            viewState.getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID].hintsAreShown = false
            viewState.setChosenConversation(null)
            // The dating branch does not call selectViewInFlipper. The dating view's own state
            // change is what returns the screen to its start.
            datingHintsView.chooseStartingState(true)
        }
    }

    /**
     * Skips selectTab when the id is already selected. The "tabSelected" broadcast selects -1
     * first so that the real position always counts as a change.
     */
    private fun selectTabIfNecessary(id: Int) {
        if (myTabManager.getTabSelected() != id) {
            myTabManager.selectTab(id)
        }
    }

    /**
     * Creates every flipper child in FLIPER_ order, pairs each suggestions view with its hint
     * manager, registers the broadcast receivers, makes this object the state listener, and starts
     * all prompt downloads.
     */
    private fun applicationOpened() {
        flipperToBeSet = FLIPER_PROGRESS_IMAGE
        promptsView = PromptsView(context, this, false, PelvatroInputViewState.PROMPTS_REPLY_ID, false) { tagModel ->
            tagReplyClicked(tagModel)
        }

        viewFlipper.addView(promptsView)

        bundlesView = PromptsView(context, this, true, PelvatroInputViewState.BUNDLES_ID, true) { tagModel ->
            bundleClicked(tagModel)
        }

        viewFlipper.addView(bundlesView)


        // First ProgressView, at child index 2 (FLIPER_PROGRESS_IMAGE).
        addProgressView(viewFlipper)

        // Tapping a suggestion inserts its sentence, replacing the field, and reports the click.
        // Locked suggestions go to the upgrade screen inside onSendText. The same lambda shape is
        // repeated for the other suggestion views.
        hintsView =
            SuggestionsView(context, this, this, PelvatroInputViewState.HINTS_ID, false, viewState.getHintManagers()[PelvatroInputViewState.HINTS_ID].suggestions, ""+ viewState.getHintManagers()[PelvatroInputViewState.HINTS_ID].lastPrompt?.id, viewState.staticTexts){ tagModel -> onSendText(tagModel.returnSentence(), true, tagModel.locked)
            raportSendText(tagModel)
        }

        viewFlipper.addView(hintsView)

        datingBundlesView = PromptsView(context, this, true, PelvatroInputViewState.DATINGBUNDLES_ID, true){ tagModel -> datingBundleClicked(tagModel)}

        viewFlipper.addView(datingBundlesView)

        datingHintsView =
            DatingModeView(context, this, this, this, PelvatroInputViewState.DATINGBUNDLES_ID, false, viewState.getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID].suggestions, ""+ viewState.getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID].lastPrompt?.id, null){ suggestion ->
                onSendText(suggestion.returnSentence(), true, suggestion.locked)
                raportSendText(suggestion)
                // After sending the text, the chosen dating suggestion is also passed to the
                // dating handler on the view state's coroutine scope, without waiting for it.
                viewState.getScope().launch(viewState.getCoroutineContext()) {
                    MyProvider.get(context).getDatingHandler().sendDatingSuggestion(context, suggestion)
                }
            }

        viewFlipper.addView(datingHintsView)

        // Second ProgressView, at child index 6 (FLIPER_DATING_PROGRESS_IMAGE).
        addProgressView(viewFlipper)

        promptsProcessingView = PromptsView(context, this, true, PelvatroInputViewState.PROMPTS_PROCESSING_ID, false) { tagModel ->
            tagProcessingClicked(tagModel)
        }
        viewFlipper.addView(promptsProcessingView)


        hintsPromptReplyView =
            SuggestionsView(context, this, this, PelvatroInputViewState.PROMPTS_REPLY_ID, false, viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_REPLY_ID].suggestions, ""+ viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_REPLY_ID].lastPrompt?.id, null){ tagModel -> onSendText(tagModel.returnSentence(), true, tagModel.locked)
            raportSendText(tagModel)
        }

        viewFlipper.addView(hintsPromptReplyView)

        hintsPromptProcessingView =
            SuggestionsView(context, this, this, PelvatroInputViewState.PROMPTS_PROCESSING_ID, false, viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_PROCESSING_ID].suggestions, ""+ viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_PROCESSING_ID].lastPrompt?.id, null){ tagModel -> onSendText(tagModel.returnSentence(), true, tagModel.locked)
            raportSendText(tagModel)
        }

        viewFlipper.addView(hintsPromptProcessingView)

        hintsBundlesView =
            SuggestionsView(context, this, this, PelvatroInputViewState.BUNDLES_ID, true, viewState.getHintManagers()[PelvatroInputViewState.BUNDLES_ID].suggestions, ""+ viewState.getHintManagers()[PelvatroInputViewState.BUNDLES_ID].lastPrompt?.id, null){ tagModel -> onSendText(tagModel.returnSentence(), true, tagModel.locked)
            raportSendText(tagModel)
        }

        viewFlipper.addView(hintsBundlesView)

        viewFlipper.addView(PleaseLoginView(context, this))

        viewFlipper.addView(PleaseUpgradeToPremiumView(context, this))

        // The lists are cleared because applicationOpened runs on every open(). Without clearing,
        // they would keep the previous panel's views at the low indices.
        hintsViewArray.clear()
        tabsForHintsArray.clear()
        flipperForHintsArray.clear()
        // hintsViewArray is indexed by hint manager id in hintsReady, hintsError and
        // updateListOfHintsNeeded, so the add order must follow the managers' id order. The tab
        // and flipper lists are filled in the same order alongside it.
        hintsViewArray.add(hintsView)
        tabsForHintsArray.add(0)
        flipperForHintsArray.add(FLIPER_HINTS_GENERATE)

        hintsViewArray.add(hintsPromptReplyView)
        tabsForHintsArray.add(1)
        flipperForHintsArray.add(FLIPER_HINTS_PROMPTS_REPLY)

        hintsViewArray.add(hintsPromptProcessingView)
        tabsForHintsArray.add(2)
        flipperForHintsArray.add(FLIPER_HINTS_PROMPTS_PROCESSING)

        hintsViewArray.add(hintsBundlesView)
        tabsForHintsArray.add(3)
        flipperForHintsArray.add(FLIPER_HINTS_BUNDLES)

        hintsViewArray.add(datingHintsView)
        tabsForHintsArray.add(4)
        flipperForHintsArray.add(FLIPER_HINTS_DATINGS)

        // Pairs manager i with hintsViewArray[i]. This needs at least as many views as hint
        // managers, otherwise the lookup throws IndexOutOfBoundsException.
        for (i in 0 until viewState.getHintManagers().size) {
            viewState.getHintManagers()[i].configureScrollObserverForHintsView(
                hintsViewArray[i], viewState, handler
            )
        }

        MyProvider.get(context).info()

        // Shows the progress child until download callbacks move the panel to a real screen.
        selectViewInFlipper(FLIPER_PROGRESS_IMAGE, false)

        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, IntentFilter("messageFromKeyboardService"))
            LocalBroadcastManager.getInstance(context).registerReceiver(clipboardReceiver, IntentFilter("my-message"))
            receiverRegistered = true
        }
        // From here on, the download and hint callbacks below are delivered to this object until
        // hideApp sets the listener to null.
        viewState.setListener(this, context)

        val provider = MyProvider.get(context)
        val langCode = provider.getLanguageCodeProvider().getLanguageCode()

        // Force refresh when the language changed or the premium status changed
        val languageChanged = !last_lang_text.contentEquals(langCode)
        // Because || short-circuits, checkAndClearPremiumChanged is not called when the language
        // changed. Its flag then stays set for a later open.
        val shouldForceRefresh = languageChanged || provider.checkAndClearPremiumChanged()

        updatePromptsAll(shouldForceRefresh)
        last_lang_text = langCode

        // getBillingManager may return null, in which case no purchase query runs.
        provider.getBillingManager()?.queryPurchases()
    }

    /**
     * Starts all five downloads. Results arrive through the callbacks such as
     * promptsReplyDownloaded and bundlesDownloaded, or the matching NotDownloaded errors.
     */
    private fun updatePromptsAll(forceRefresh: Boolean) {
        viewState.getBundles(context, forceRefresh)
        viewState.getPromptsReply(context, forceRefresh)
        viewState.getPromptProcessing(context, forceRefresh)
        viewState.getDatingBundles(context, forceRefresh)
        viewState.getStaticTexts(context, forceRefresh)
        viewState.updateTagsAndBundleInfoIfNeeded()
    }

    /**
     * Only the dating view reacts to clipboard updates. Other managers' ids are ignored.
     */
    override fun clipboardUpdated(hintManagerId: Int) {
        if(hintManagerId == PelvatroInputViewState.DATINGBUNDLES_ID)
        {
            datingHintsView.clipboardUpdated()
        }
    }

    /**
     * Parallel lists filled in applicationOpened. hintsViewArray is indexed by hint manager id;
     * the other two record the matching tab and flipper child for each entry.
     */
    private val hintsViewArray: ArrayList<AbstractSuggestionsView> = ArrayList()
    private val tabsForHintsArray: ArrayList<Int> = ArrayList()
    private val flipperForHintsArray = ArrayList<Int>()

    override fun bundlesAndPromptsReady() {
    }

    override fun promptsReplyDownloaded(tagsReply: List<Prompt>) {
        // For premium or trial users every prompt is unlocked before display. Otherwise the
        // downloaded lock flags are kept. Re-running handleTabSelected lets the current tab leave
        // the progress child once data exists.
        if(MyProvider.get(context).isPremiumOrTrial()) for(prompt in tagsReply) prompt.locked = false
        promptsView.setItems(tagsReply, PromptsRepository.lastPromptsReplyCode)
        handleTabSelected(tabPosition(), false)
    }

    override fun promptsProcessingDownloaded(tagsProcessing: List<Prompt>) {
        if(MyProvider.get(context).isPremiumOrTrial()) for(prompt in tagsProcessing) prompt.locked = false
        MyUtils.println("tagsProcessingDownloaded")
        promptsProcessingView.setItems(tagsProcessing, PromptsRepository.lastPromptProcessingCode)
        handleTabSelected(tabPosition(), false)
    }

    override fun bundlesDownloaded(bundles: List<Prompt>) {
        MyUtils.println("bundlesDownloaded")
        if(MyProvider.get(context).isPremiumOrTrial()) for(prompt in bundles) prompt.locked = false
        bundlesView.setItems(bundles, PromptsRepository.lastBundlesCode)
        handleTabSelected(tabPosition(), false)
    }



    private fun onSendText(sentence: String, removeField: Boolean, locked: Boolean) {
        if (Constants.TEST_TEMPLATE) {
            sendTextTemplate("Byłem w {PLACE}, i w {PLACE} nie mogę spotkać się z tobą w {DAY}. Umówmy się np. na {TIME}. Cześć.", removeField)
            hideApp()
        } else if(!locked)
        {
            if(TemplateTextGenerator.hasPlaceholders(sentence))
            {
                sendTextTemplate(sentence, removeField)
                hideApp()
            }else{
                viewState.sentenceSent(sentence)
                if(removeField) keyboardService?.clearText()
                keyboardService?.sendText(sentence)
            }
        }
        else{
            lockedItemClicked()
        }
    }

    private fun lockedItemClicked() {
        openUpgradeToPremium()
    }

    private fun raportSendText(it: SuggestionModel) {
        viewState.getScope().launch(viewState.getCoroutineContext()) {
            try {
                MyProvider.get(context).getTagsRepository().sendSuggestionClick(SuggestionClick(it.returnSentence()))
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Pushes a hint manager's suggestions into its view whenever they are ready. The flipper is
     * re-evaluated only for fresh data, so unchanged results do not move the panel.
     */
    override fun hintsReady(hintManagerId: Int, dataFresh: Boolean) {
        if(!dataFresh)
        {
            MyUtils.println("Nic sie nie zmieniło w hintsReady")
        }
        val lock = Any()
        synchronized(lock) {
            MyUtils.println("hintsReady " + hintManagerId)
            // Uses the last prompt's id when one exists and an empty id otherwise, such as on the
            // Generate tab before any prompt was picked.
            val tagId = if (viewState.getHintManagers()[hintManagerId].lastPrompt != null) viewState.getHintManagers()[hintManagerId].lastPrompt!!.id else ""
            // Suggestions are unlocked in place on the manager's own list before being handed to
            // the view.
            if(MyProvider.get(context).isPremiumOrTrial()) for(hint in PelvatroInputViewState.get().getHintManagers()[hintManagerId].suggestions) hint.locked = false
            MyUtils.println("hintsReady:" + hintManagerId)
            hintsViewArray[hintManagerId].setSuggestions(PelvatroInputViewState.get().getHintManagers()[hintManagerId].suggestions, SuggestionsRepository.lastSuggestionCode, tagId)
            if(dataFresh)
            {
                handleTabSelected(tabPosition(), false)
            }
        }
    }

    override fun scrollListToTheBeginning() {
    }

    /**
     * Reads the tab manager's current selection, which is -1 after open() until a tab is chosen.
     */
    private fun tabPosition(): Int {
        MyUtils.println("Info:" + myTabManager.getTabSelected())
        return myTabManager.getTabSelected()
    }

    /**
     * Clears the manager's sent and copied data and the view's list before showing its error. It
     * then re-runs tab selection so the tab leaves the progress child.
     */
    override fun hintsError(hintManagerId: Int){
        viewState.getHintManagers()[hintManagerId].clearLastSendData()
        viewState.getHintManagers()[hintManagerId].clearCopiedText(true)
        hintsViewArray[hintManagerId].clear()
        hintsViewArray[hintManagerId].showError()
        handleTabSelected(tabPosition(), false)
    }

    /**
     * Hides any previous error for that manager before the new fetch and re-evaluates the
     * displayed child. Manager 0 also dumps the log.
     */
    override fun startGettingHints(hintManagerId: Int) {
        if(hintManagerId == 0) MyUtils.printLog()
        hintsViewArray[hintManagerId].hideError()
        handleTabSelected(tabPosition(), false)
    }

    /**
     * Only the Generate suggestions view receives static texts. The other suggestion views were
     * built with null for them.
     */
    override fun staticTextsDownloaded(staticText: List<StaticText>) {
        hintsView.setStaticTexts(staticText)
    }

    /**
     * All four NotDownloaded callbacks share refreshPromptsErrorInfo, so one failure refreshes the
     * error state of every prompt list.
     */
    override fun bundlesNotDownloaded() {
        MyUtils.println("bundles not downloaded")
        refreshPromptsErrorInfo()
    }

    override fun datingBundlesDownloaded(datingBundles: List<Prompt>) {
        MyUtils.println("datingBundlesDownloaded")
        if(MyProvider.get(context).isPremiumOrTrial()) for(prompt in datingBundles) prompt.locked = false
        datingBundlesView.setItems(datingBundles, PromptsRepository.lastDatingBundlesCode)
        handleTabSelected(tabPosition(), false)
    }

    override fun datingBundlesNotDownloaded() {
        MyUtils.println("datingbundles not downloaded")
        refreshPromptsErrorInfo()
    }

    override fun promptsReplyNotDownloaded() {
        MyUtils.println("prompts reply not downloaded")
        refreshPromptsErrorInfo()
    }

    override fun promptsProcessingNotDownloaded() {
        MyUtils.println("prompt processing not downloaded")
        refreshPromptsErrorInfo()
    }

    /**
     * Hands templated text to the receiver of "messageFromPelvatroApp" with data "template". That
     * side fills the placeholders, while callers hide the panel right after.
     */
    private fun sendTextTemplate(text: String, removeField: Boolean) {
        val intent = Intent("messageFromPelvatroApp")
        intent.putExtra("data", "template")
        intent.putExtra("text", text)
        intent.putExtra("removeField", removeField)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    override fun currentPlan(usage_id: Int, plan: String?) {
        MyUtils.println("current plan: " + plan)
        viewState.currentPlan(plan)
    }

    /**
     * A plan change forces every prompt list to download again, so the lock flags are recomputed
     * in the download callbacks.
     */
    override fun planChanged() {
        updatePromptsAll(true)
    }

    override fun planInfoReceivedError() {
    }


    /**
     * Acts only while the upgrade screen is displayed and the user now counts as premium or trial.
     * It then shows the tab saved in the provider by the last handleTabSelected call.
     */
    override fun planInfoReceived(plan: String) {

        if(viewFlipper.getDisplayedChild() == FLIPER_PLEASE_UPGRADE_TO_PREMIUM) {
            if (MyProvider.get(context).isPremiumOrTrial()) {
                handleTabSelected(MyProvider.get(context).getSelectedTabInPelvatroApp(), false)
            }
        }
    }

    /**
     * Broadcasts a single "delete" request. The argument is not put into the intent.
     */
    private fun sendDeleteMessage(myInteger: Int) {
        val intent = Intent("messageFromPelvatroApp")
        intent.putExtra("data", "delete")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Every flipper change goes through here, so the bottom-bar label and buttons are always
     * refreshed after the switch.
     */
    private fun selectViewInFlipper(id: Int, instant: Boolean = false) {
        flipperToBeSet = id
        viewFlipper.setDisplayedChild(flipperToBeSet);
        updatePromptsAndBundles()
    }

    /**
     * Rebuilds the bottom bar for the displayed child. Each branch sets the visibility of the
     * label, the clear icon and the back arrow, and sets the label text for prompt screens.
     */
    override fun updatePromptsAndBundles() {
        if (!this::viewFlipper.isInitialized) {
            MyUtils.println("updatePromptsAndBundles: viewFlipper not initialized, skipping")
            return
        }
        MyUtils.println("updatePromptsAndBundles" + viewFlipper.getDisplayedChild())
        // Cleared first so that a prompt name from another screen does not stay visible when the
        // new branch sets no text.
        textViewBundleTagInfoClean.text = ""

        when (viewFlipper.getDisplayedChild()) {
            FLIPER_HINTS_GENERATE -> {
                // On Generate the clear controls appear only once there are suggestions to clear,
                // and the back arrow is always hidden.
                if (viewState.getHintManagers()[PelvatroInputViewState.HINTS_ID].suggestions.isEmpty() == false) {
                    textViewBundleTagInfoClean.text = context.getString(R.string.clear_generate)
                    textViewBundleTagInfoClean.visibility = View.VISIBLE
                    buttonClearGenerate.visibility = View.VISIBLE
                    buttonClearPromptsAndBundles.visibility = View.GONE
                } else {
                        textViewBundleTagInfoClean.visibility = View.GONE
                        buttonClearGenerate.visibility = View.GONE
                        buttonClearPromptsAndBundles.visibility = View.GONE
                }
            }

            FLIPER_HINTS_BUNDLES -> {
                textViewBundleTagInfoClean.visibility = View.VISIBLE
                buttonClearGenerate.visibility = View.GONE
                buttonClearPromptsAndBundles.visibility = View.VISIBLE
                // Shows the chosen bundle's name. With no last prompt the label stays empty but
                // visible.
                val lastPrompt = viewState.getHintManagers()[PelvatroInputViewState.BUNDLES_ID].lastPrompt
                val lastNonNull = lastPrompt
                if (lastNonNull != null) {
                    textViewBundleTagInfoClean.text = lastNonNull.name
                }
            }

            FLIPER_HINTS_DATINGS -> {
                textViewBundleTagInfoClean.visibility = View.VISIBLE
                buttonClearGenerate.visibility = View.GONE
                buttonClearPromptsAndBundles.visibility = View.VISIBLE
                // Without a chosen conversation the back arrow is hidden, because clearing on the
                // dating screen only drops the conversation. The label text comes from the dating
                // view's current state.
                if(viewState.getChosenConversation() == null) buttonClearPromptsAndBundles.visibility = View.GONE
                textViewBundleTagInfoClean.text = datingHintsView.state.getBackText()
            }

            FLIPER_HINTS_PROMPTS_REPLY -> {
                textViewBundleTagInfoClean.visibility = View.VISIBLE
                buttonClearGenerate.visibility = View.GONE
                buttonClearPromptsAndBundles.visibility = View.VISIBLE
                val lastPrompt = viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_REPLY_ID].lastPrompt
                val lastNonNull = lastPrompt
                if (lastNonNull != null) {
                    textViewBundleTagInfoClean.text = lastNonNull.name
                }
            }

            FLIPER_HINTS_PROMPTS_PROCESSING -> {
                textViewBundleTagInfoClean.visibility = View.VISIBLE
                buttonClearGenerate.visibility = View.GONE
                buttonClearPromptsAndBundles.visibility = View.VISIBLE
                val lastPrompt = viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_PROCESSING_ID].lastPrompt
                val lastNonNull = lastPrompt
                if (lastNonNull != null) {
                    textViewBundleTagInfoClean.text = lastNonNull.name
                }
            }

            else -> {
                textViewBundleTagInfoClean.visibility = View.GONE
                buttonClearGenerate.visibility = View.GONE
                buttonClearPromptsAndBundles.visibility = View.GONE
            }
        }
    }

    /**
     * Each view is checked with isInitialized, because the NotDownloaded callbacks can arrive
     * before applicationOpened has created the lists.
     */
    fun refreshPromptsErrorInfo() {
        if (this::datingBundlesView.isInitialized) {
            datingBundlesView.refreshErrorInfo()
        }
        if (this::bundlesView.isInitialized) {
            bundlesView.refreshErrorInfo()
        }
        if (this::promptsView.isInitialized) {
            promptsView.refreshErrorInfo()
        }
        if (this::promptsProcessingView.isInitialized) {
            promptsProcessingView.refreshErrorInfo()
        }
    }

    private fun addProgressView(viewFlipper: PelvatroViewFlipper) {
        viewFlipper.addView(ProgressView(context))
    }

    /**
     * Locked prompts go to upgrade, and prompts with param open the parameter flow and hide the
     * panel. Other prompts select tab 1, store the prompt, pass the current field text if any, and
     * force a fetch.
     */
    private fun tagReplyClicked(tagModel: Prompt) {
        if(tagModel.locked)
        {
            MyProvider.get(context).getEventsTracker().trackCustom("an_lock_prompt_clicked")
            lockedItemClicked()
        }
        else if(tagModel.param)
        {
            openParamFunctionality(tagModel, 1)
        }
        else {
            MyProvider.get(context).getEventsTracker().trackCustom("an_reply_prompt_selected", "type", tagModel.id)
            selectTabIfNecessary(1)
            // Set before checkHintsIfToDownload, so the fetch below uses this prompt.
            viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_REPLY_ID].lastPrompt = tagModel
            var userText = ""
            val currentText = keyboardService?.getCurrentText()
            if (currentText != null) {
                userText = currentText
            }
            if (userText.length > 0) {
                viewState.setTextEnteredFromKeyboard(userText, true)
            }
            // forceRefresh makes a repeat click on the same prompt fetch again.
            viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_REPLY_ID].checkHintsIfToDownload(forceRefresh = true)
        }
    }

    /**
     * Same flow as tagReplyClicked, applied to the processing tab (position 2) and its hint
     * manager.
     */
    private fun tagProcessingClicked(tagModel: Prompt) {
        if(tagModel.locked)
        {
            MyProvider.get(context).getEventsTracker().trackCustom("an_lock_prompt_clicked")
            lockedItemClicked()
        }
        else if(tagModel.param)
        {
            openParamFunctionality(tagModel, 2)
        }
        else {
            MyProvider.get(context).getEventsTracker().trackCustom("an_processing_prompt_selected", "type", tagModel.id)
            selectTabIfNecessary(2)
            viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_PROCESSING_ID].lastPrompt = tagModel
            var userText = ""
            val currentText = keyboardService?.getCurrentText()
            if (currentText != null) userText = currentText
            if (userText.length > 0) {
                viewState.setTextEnteredFromKeyboard(userText, true)
            }
            viewState.getHintManagers()[PelvatroInputViewState.PROMPTS_PROCESSING_ID].checkHintsIfToDownload(forceRefresh = true)
        }
    }

    /**
     * Remembers the prompt and broadcasts its id and tab position as "promptparams", then hides
     * the panel. The "tabSelected" handler later replays the prompt with param set to false, so it
     * runs instead of reopening the parameter screen.
     */
    private fun openParamFunctionality(tagModel: Prompt, position: Int) {
        tagModelForParam = tagModel
        val intent2 = Intent("messageFromPelvatroApp")
        intent2.putExtra("data", "promptparams")
        intent2.putExtra("id", tagModel.id )
        intent2.putExtra("position", position )
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)
        hideApp()
    }

    /**
     * Bundles have no parameter step. An unlocked bundle selects tab 3, becomes the bundle
     * manager's last prompt, and is fetched without forceRefresh.
     */
    private fun bundleClicked(tagModel: Prompt) {
        if(tagModel.locked)
        {
            MyProvider.get(context).getEventsTracker().trackCustom("an_lock_bundle_clicked")
            lockedItemClicked()
        }
        else {
            MyProvider.get(context).getEventsTracker().trackCustom("an_bundle_selected", "type", tagModel.id)
            selectTabIfNecessary(3)
            viewState.getHintManagers()[PelvatroInputViewState.BUNDLES_ID].lastPrompt = tagModel
            viewState.getHintManagers()[PelvatroInputViewState.BUNDLES_ID].checkHintsIfToDownload()
        }
    }

    /**
     * Dating bundles follow the same path on tab 4 and the dating hint manager.
     */
    private fun datingBundleClicked(tagModel: Prompt) {
        if(tagModel.locked)
        {
            MyProvider.get(context).getEventsTracker().trackCustom("an_lock_bundle_clicked")
            lockedItemClicked()
        }
        else {
            MyProvider.get(context).getEventsTracker().trackCustom("an_dating_selected", "type", tagModel.id)
            selectTabIfNecessary(4)
            viewState.getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID].lastPrompt = tagModel
            viewState.getHintManagers()[PelvatroInputViewState.DATINGBUNDLES_ID].checkHintsIfToDownload()
        }
    }

    /**
     * Clears the last sent data before refetching, so the manager does not treat the request as
     * already answered.
     */
    override fun refreshButtonPressed(hintManagerId: Int) {
        viewState.getHintManagers()[hintManagerId].clearLastSendData()
        hintsShouldBeRefreshed(hintManagerId)
    }

    /**
     * The dating progress child is shown only while the dating tab is selected, so a background
     * dating fetch does not take over another tab.
     */
    override fun startGettingDatingModeHints() {
        if (tabPosition() == 4) {
            selectViewInFlipper(FLIPER_DATING_PROGRESS_IMAGE)
        }
    }

    /**
     * Refreshes a view's list from its manager without re-running tab selection.
     */
    override fun updateListOfHintsNeeded(hintManagerId: Int) {
        MyUtils.println("updateListOfHintsNeeded:" + hintManagerId)
        val tagId = if (viewState.getHintManagers()[hintManagerId].lastPrompt != null) viewState.getHintManagers()[hintManagerId].lastPrompt!!.id else ""
        hintsViewArray[hintManagerId].setSuggestions(PelvatroInputViewState.get().getHintManagers()[hintManagerId].suggestions, SuggestionsRepository.lastSuggestionCode, tagId)
    }

    /**
     * Calls getHints directly, bypassing the checkHintsIfToDownload path that tab selection uses.
     */
    override fun hintsShouldBeRefreshed(hintManagerId: Int) {
        MyUtils.println("Refreshing hints: " + hintManagerId)
        viewState.getHintManagers()[hintManagerId].getHints(context, viewState, handler)
    }

    override fun premiumBarClicked() {
        lockedItemClicked()
    }

    /**
     * Handles "messageFromKeyboardService" broadcasts by the "data" extra. Unknown or missing
     * values are ignored.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("data")
            if (message != null) {
                when (message) {
                    "confChanged" -> {
                        hideApp()
                        updateLanguageOnBottomBar(context)
                    }
                    "tabSelected" -> {
                        // Selecting -1 first makes the following selectTab call happen even when
                        // the position is already the current tab. The label and flipper are then
                        // updated explicitly.
                        var position = intent.getIntExtra("chosenPosition", -1)
                        selectTabIfNecessary(-1)
                        selectTabIfNecessary(position)
                        updatePromptsAndBundles()
                        handleTabSelected(position,false)
                        val promptParam = intent.getBooleanExtra("promptParam", false)
                        // Set when returning from the parameter screen. The stored prompt's param
                        // is cleared so the click handler for position 1 or 2 takes its normal
                        // fetch path. For any other position the prompt is left with param cleared
                        // and not replayed.
                        if(promptParam) {
                            tagModelForParam?.param = false
                            if(intent.getIntExtra("chosenPosition", -1) == 2) tagModelForParam?.let { tagProcessingClicked(it) }
                            if(intent.getIntExtra("chosenPosition", -1) == 1) tagModelForParam?.let { tagReplyClicked(it) }
                        }
                    }
                    "confChangedLangChanged" -> {
                        // Hides the panel after a language change and asks, with
                        // "showMeAfterWhile", to be shown again later.
                        hideApp()
                        updateLanguageOnBottomBar(context)
                        val intent2 = Intent("messageFromPelvatroApp")
                        intent2.putExtra("data", "showMeAfterWhile")
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2)
                    }
                }
            }
        }
    }

    /**
     * Registered and unregistered together with messageReceiver. Its onReceive has no body.
     */
    private val clipboardReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    /**
     * Can be called before open(), so it checks the context before refreshing the language label.
     */
    fun onConfigurationChanged() {
        MyUtils.println("onConfChanged !!!")
        if(this::context.isInitialized){
        updateLanguageOnBottomBar(context)
        }
    }

    /**
     * Detaches from the state first, so later download callbacks do not touch this panel's views.
     * It then unregisters both receivers, clears receiverRegistered so the next open registers
     * them again, and broadcasts the closed message.
     */
    private fun hideApp() {
        MyUtils.println("hide")
        viewState.setListener(null)
        keyboardService?.hideKeyboard()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(clipboardReceiver)
        receiverRegistered = false
        sendMessage(Messages.pelvatroAppClosed)
    }

    /**
     * Sends data "tabSelected" with the given value in "my-integer". hideApp uses it to report
     * Messages.pelvatroAppClosed.
     */
    private fun sendMessage(myInteger: Int) {
        val intent = Intent("messageFromPelvatroApp")
        intent.putExtra("data", "tabSelected")
        intent.putExtra("my-integer", myInteger)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Called from a prompt list's refresh. It re-requests every list without forcing, unlike
     * planChanged.
     */
    override fun refreshButtonPressedInPromptsView(hintManagerId: Int) {
        updatePromptsAll(false)
    }

    /**
     * A left swipe acts exactly like tapping the bottom-bar clear or back control.
     */
    override fun onSwipeLeft() {
        clearTagAndBundlesButton()
    }
}
