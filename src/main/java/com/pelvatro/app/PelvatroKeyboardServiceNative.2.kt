package com.pelvatro.app

import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider
import java.util.Locale

/**
 * Input method service that shows Pelvatro tabs and an embedded FlorisBoard QWERTY view in one
 * container, and forwards input lifecycle events to FlorisBoard once it is initialized.
 */
class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener, HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {
    private lateinit var handler: Handler
    private var messageReceiverFromDifferentPlacesRegistered = false
    private var messageReceiverRegistered = false
    private var lightTheme = false
    private var currentKeyboardView: View? = null
    private var keyboardContainer: LinearLayout? = null  // Backstop for keyboard container
    private lateinit var myTabManager: MyTabManager  // Manages all Pelvatro tabs

    override fun onDestroy() {
        // Each receiver is unregistered only if it was registered. The flag is then cleared, so a
        // repeated call does not unregister it twice.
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
        // Until this runs, messages sent to "messageFromDifferentPlaces" are not received.
        bm.registerReceiver(messageReceiverFromDifferentPlaces, IntentFilter("messageFromDifferentPlaces"))
        messageReceiverFromDifferentPlacesRegistered = true
    }

    override fun onCreateInputView(): View {
        android.util.Log.d("PelvatroKeyboard", "onCreateInputView - STARTING KEYBOARD CREATION")
        val pelvatroAppIsActive: Boolean = MyProvider.get(this).getPelvatroAppIsActive()
        val tabId: Int = MyProvider.get(this).getSelectedTabInPelvatroApp()
        MyUtils.println("onCreateInputView - pelvatroAppIsActive=" + pelvatroAppIsActive + ", tabId=" + tabId)
        // Log the available sample UI data
        initializeSampleDataIfNeeded()
        
        // handler is assigned only here. onStartInputView posts to it without a check, so this
        // must run before any onStartInputView.
        handler = Handler()
        val viewKeyboard = createKeyboardView()
        
        // Postpone initial tab selection slightly to ensure layout is ready
        if (pelvatroAppIsActive && tabId >= 0) {
            // The 200 ms delay lets the inflated view finish layout. The app is told which tab is
            // selected before the keyboard view is switched.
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
        if (dev.garroren.florisboard.FlorisStandalone.isInitialized() && attribute != null) {
            try {
                // Any failure, including a failed cast of the editor instance, is caught and only
                // logged. The input start itself still goes through.
                val editor = dev.garroren.florisboard.FlorisStandalone.getEditorInstance().value as dev.garroren.florisboard.ime.editor.EditorInstance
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
            for (i in 0..<container.childCount) {
                // Presence is detected by the simple class name only. If the FlorisBoard view
                // class is renamed, this check no longer matches and the keyboard is inflated
                // again.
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
        handler.post(Runnable { applyKeyboardHeight() })
        notifyTextChangedForPelvatro()
    }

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
        if (dev.garroren.florisboard.FlorisStandalone.isInitialized()) {
            try {
                val editor = dev.garroren.florisboard.FlorisStandalone.getEditorInstance().value as dev.garroren.florisboard.ime.editor.EditorInstance
                // The framework reports -1 for both candidate bounds when there is no composing
                // region. Each pair goes through EditorRange.normalized before it is handed on.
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
        // This only reads the shared state and logs its sizes; nothing is populated here.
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

    private fun createKeyboardView(): View {
        MyUtils.println("createKeyboardView - inflating layout")
        
        // Determine the theme to use
        val themeIndex = MyProvider.get(this).getUserPreferences().getPrefsSeekForKey("theme")
        // If resources or configuration is null, the comparison is false, so the system-default
        // path falls back to the light theme.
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
        // Stored so that onStartInputView can later find native_keyboard_container without
        // reinflating.
        currentKeyboardView = view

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
            // In the dark theme the placeholder is swapped for the dark layout at index 0, so it
            // keeps the top slot. This must happen before the button wiring below, because
            // findViewById then resolves to the dark layout's buttons and not the removed
            // placeholder's.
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
        // A negative tabId means no tab, which matches the selectTab(-1, ...) deselect-all call
        // used when QWERTY is shown.
        val shouldShowTabs = (tabId >= 0) && (pelvatroAppIsActive)
        // The tab manager is set up before the buttons are wired. The ABC handler calls
        // myTabManager only after an isInitialized check.
        setupOrReuseTabManager(view, shouldShowTabs)

        // An exception from any wiring step skips every step after it. The view is still returned
        // and the container is still filled below.
        try {
            // Wire keyboard toggle button
            val toggleBtn = view.findViewById<ImageView?>(R.id.pelvatro_input_switch_to_text_input_button)
            MyUtils.println("ABC button found: " + (toggleBtn != null))
            if (toggleBtn != null) {
                toggleBtn.setOnClickListener(View.OnClickListener {
                    MyUtils.println("ABC button clicked! Switching to QWERTY")
                    // Remove any currently shown input view and render FlorisBoard input UI in our container
                    val container = view.findViewById<LinearLayout?>(R.id.native_keyboard_container)
                    if (container != null) {
                        // All views are cleared first, so the container ends up holding only the
                        // QWERTY keyboard.
                        container.removeAllViews()
                        inflateQwertyKeyboard(container)
                        // The flags are updated only after the QWERTY view has been inflated into
                        // the container.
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
                    // A full press is a DOWN followed by an UP. When no input connection exists,
                    // both events are skipped.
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
                    // The back button, the clear icon and the clear text all run the same handler.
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
                // The label is set before the listeners are attached, so it shows correctly before
                // the first tap.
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
                // Returning true consumes the long press, so the click listener does not also
                // switch the language.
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
            // When tabs are shown, the container is left empty here. onCreateInputView posts
            // switchKeyboardViewForTab 200 ms later under the same condition (active and tabId >=
            // 0), and that call fills it.
            if (shouldShowTabs) {
                setBottomBarVisibility(true)
                MyUtils.println("Pelvatro view shown (pelvatroAppIsActive=" + pelvatroAppIsActive + ", tab=" + tabId + ")")
            } else {
                // The property cannot be smart-cast, which is why !! is used. It was checked for
                // non-null just above.
                inflateQwertyKeyboard(keyboardContainer!!)
                MyUtils.println("QWERTY keyboard inflated on launch (pelvatroAppIsActive=" + pelvatroAppIsActive + ", tab=" + tabId + ")")
            }
        }

        return view
    }


    /**
     * Shows the primary language code in upper case. In translate mode it shows "PRIMARY/TARGET".
     */
    private fun updateLanguageButtonText(btn: TextView) {
        try {
            val provider: MyProvider = MyProvider.get(this)
            // Locale.ROOT keeps the result the same on every device locale, for example with
            // Turkish dotted/dotless i rules.
            val primaryLang: String = provider.getLanguageCodeProvider().getLanguageCode().uppercase(Locale.ROOT)
            if (provider.getUserPreferences().isTranslateMode()) {
                val targetBcp47: String = provider.getUserPreferences().getTranslateLanguage()
                // Only the language subtag of the BCP 47 tag is kept. For example, "pt-BR" gives
                // "PT", so the label reads "EN/PT".
                val targetShort: String = targetBcp47.split('-')[0].uppercase(Locale.ROOT)
                btn.setText(primaryLang + "/" + targetShort)
            } else {
                btn.setText(primaryLang)
            }
        } catch (e: Exception) {
            // Any failure while reading the provider or the preferences shows "EN".
            btn.setText("EN")
        }
    }

}
