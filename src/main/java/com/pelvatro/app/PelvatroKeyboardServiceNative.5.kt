package com.pelvatro.app

import android.graphics.Color
import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvatro.keyboard.view.FlorisKeyboardView
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.keyboard.view.PromptsView
import com.pelvatro.keyboard.view.flipperviews.SuggestionsView
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider

/*
 * Input method service. Builds the keyboard, prompt, suggestion and bundle views
 * and wires their click listeners to the key handling.
 */
class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener, HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {

    // Current active view
    private var currentKeyboardView: View? = null

    // Handler for async operations
    private lateinit var handler: Handler

    // CustomToast instance for showing toast messages
    private val customToast = CustomToast(this)

    /**
     * When true, the next letter is inserted in uppercase. It is cleared after that letter unless
     * caps lock is on.
     */
    private var isShiftActive = false

    /**
     * While true, shift is not cleared after each letter.
     */
    private var isCapsLockActive = false
    
    // SuggestionsView instances by view id
    private val suggestionsViews = mutableMapOf<Int, SuggestionsView>()

    // Method to hide backLayout when creating views
    private fun hideBackLayoutInView(view: View) {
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
        val viewState = PelvatroInputViewState.get()
        val suggestionsView = SuggestionsView(
            this,
            null,
            CreatedSuggestionsViewCallbacks(viewState),
            idView,
            false,
            null,
            "",
            viewState.staticTexts,
            keyboardBtnClickListener = { suggestion ->
                MyUtils.println("Suggestion selected: ${suggestion.sentence}")
                handleSuggestionSelected(suggestion)
            }
        )

        // A later call with the same idView replaces the stored view, and the map keeps only the
        // newest one.
        suggestionsViews[idView] = suggestionsView

        // idView is used as a list index, so a negative or out-of-range id yields null and no
        // scroll observer is attached. handler is lateinit and must be assigned before this call,
        // or the access throws.
        viewState.hintManagers.getOrNull(idView)?.configureScrollObserverForHintsView(suggestionsView, viewState, handler)

        // Suggestion views created here never show their back layout.
        hideBackLayoutInView(suggestionsView)

        return suggestionsView
    }

    // Method to hide/show bottom bar in keyboard
    private fun setBottomBarVisibility(visible: Boolean) {
        // Does nothing, and logs nothing, when there is no current view or it has no bottom line.
        currentKeyboardView?.findViewById<View>(R.id.pelvatro_input_layout_bottom_line)?.let { bottomBar ->
            bottomBar.visibility = if (visible) View.VISIBLE else View.GONE
            MyUtils.println("Bottom bar visibility set to: ${if (visible) "VISIBLE" else "GONE"}")
        }
    }

    /** Inflate QWERTY keyboard view using FlorisKeyboardView and setup listeners */
    private fun inflateQwertyKeyboard(container: LinearLayout) {
        MyUtils.println("inflateQwertyKeyboard called - using FlorisKeyboardView")
        
        // Mark that we're showing QWERTY and hide bottom bar
        wasShowingQwerty = true
        // wasShowingQwerty and the hidden bottom bar are set before the try. They stay in effect
        // even when the keyboard fails and only the error text is shown.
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
            
            // The stored seek value for "userFont" is passed to the view unchanged as the font
            // index.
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
            // addView is the last step of the try, so a failure during setup leaves the keyboard
            // out and only the error text is added.
            MyUtils.println("ERROR in inflateQwertyKeyboard with FlorisKeyboardView: ${e.message}")
            e.printStackTrace()

            // The message is shown to the user on the keyboard surface. An exception without a
            // message renders as "KEYBOARD ERROR - null".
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
        MyUtils.println("setupQwertyKeyListeners called")
        
        // The outer try covers the special keys. An exception there leaves every later special key
        // without a listener.
        try {
            // Letter keys - A through Z
            val letterKeys = arrayOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m")
            
            // Each letter has its own try, so one failing key does not stop listeners for the
            // remaining letters.
            letterKeys.forEach { letter ->
                try {
                    // Keys are looked up by resource name, e.g. "key_q". A missing id returns 0
                    // and is skipped without a log; only a found id with no Button in qwertyView
                    // logs a warning.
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
                // Shift state and its appearance are handled outside this method.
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
        try {
            MyUtils.println("=== STARTING PROMPTS VIEW INFLATION FOR $tabName (type: $promptsType) ===")
            
            // The trailing lambda receives the selected prompt and hands it to
            // handlePromptSelected.
            val promptsView = PromptsView(
                this,
                PromptsViewCallbacks(tabName),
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
            // As in the processing view, a zero minimum height lets the container constrain the
            // height.
            promptsView.minimumHeight = 0
            promptsView.isClickable = true
            promptsView.isFocusable = true
            promptsView.isFocusableInTouchMode = true

            val viewState = PelvatroInputViewState.get()

            // Any promptsType other than the three known ids falls back to the reply prompts.
            val promptsData = when (promptsType) {
                PelvatroInputViewState.PROMPTS_REPLY_ID -> viewState.promptsReply
                PelvatroInputViewState.PROMPTS_PROCESSING_ID -> viewState.promptsProcessing
                PelvatroInputViewState.BUNDLES_ID -> viewState.bundles
                else -> viewState.promptsReply
            }
            
            // A null or empty list skips setItems, and the view is still added, showing nothing.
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
            // Unlike the suggestions path, the stack trace is not printed here; only the message
            // is logged.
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
        try {
            MyUtils.println("=== STARTING SUGGESTIONS VIEW INFLATION FOR $tabName (type: $suggestionsType) ===")
            
            val viewState = PelvatroInputViewState.get()

            // This view is not stored in suggestionsViews, gets no scroll observer and keeps its
            // backLayout. createSuggestionsView does all three.
            val suggestionsView = SuggestionsView(
                this,
                null,
                SuggestionsViewCallbacks(tabName),
                suggestionsType,
                false,
                null,
                "",
                viewState.staticTexts,
                keyboardBtnClickListener = { suggestion ->
                    MyUtils.println("Suggestion selected in $tabName: ${suggestion.sentence}")
                    handleSuggestionSelected(suggestion)
                }
            )

            suggestionsView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Zero minimum height lets the container, not the view, decide the height.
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
        try {
            val viewState = PelvatroInputViewState.get()
            
            // Use SuggestionsView to display processing prompts
            val processingView = SuggestionsView(
                this,
                null,
                ProcessingSuggestionsViewCallbacks(),
                PelvatroInputViewState.PROMPTS_PROCESSING_ID,
                false,
                null,
                "",
                viewState.staticTexts,
                keyboardBtnClickListener = { suggestion ->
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
            // The fallback inflates the QWERTY keyboard, which also sets wasShowingQwerty and
            // hides the bottom bar.
            Log.e("PelvatroKeyboard", "Error inflating processing view: ${e.message}")
            // Fallback to QWERTY keyboard
            inflateQwertyKeyboard(container)
        }
    }

    /** Inflate bundles view as PromptsView with BUNDLES_ID */
    private fun inflateBundlesView(container: LinearLayout) {
        try {
            // Create bundles view using PromptsView
            val bundlesView = PromptsView(
                this,
                BundlesViewCallbacks(),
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
            // Zero minimum height lets the container constrain the bundles view.
            bundlesView.minimumHeight = 0

            // Enable touch events
            bundlesView.isClickable = true
            bundlesView.isFocusable = true
            bundlesView.isFocusableInTouchMode = true

            // Load data from ViewState
            val viewState = PelvatroInputViewState.get()
            // With no bundles loaded, a load is requested and the list is checked once, 500 ms
            // later. If the data arrives after that check, this view stays empty until it is
            // inflated again.
            if (!viewState.bundles.isNullOrEmpty()) {
                MyUtils.println("Loading ${viewState.bundles.size} bundles into BundlesView")
                bundlesView.setItems(viewState.bundles, 200)
            } else {
                MyUtils.println("No bundles data available, loading from server...")
                viewState.getBundles(this, forceLoad = false)
                
                // The posted runnable keeps a reference to bundlesView, so it runs even if the
                // view has already been removed from the container. handler must be initialized
                // before this point.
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
     * Holds the view state captured when the view was created. onShow and onHide keep
     * currentSuggestionViewAttended in step with the view's visibility.
     */
    private class CreatedSuggestionsViewCallbacks(private val viewState: PelvatroInputViewState) :
        SuggestionsView.SuggestionViewInterface {

        override fun onShow(ivType: SuggestionsView.IVType) {
            L.d("SuggestionsViewCallbacks: onShow for $ivType")
            MyUtils.println("SuggestionsViewCallbacks: onShow for $ivType")
            
            // SuggestionsView vždy sleduje scroll při zobrazení
            viewState.currentSuggestionViewAttended = true
            L.d("SuggestionsView currentSuggestionViewAttended: ${viewState.currentSuggestionViewAttended}")
            MyUtils.println("Set currentSuggestionViewAttended = ${viewState.currentSuggestionViewAttended}")
            
            L.d("scrollSuggestionsToEnd")
            MyUtils.println("SuggestionsView CALLBACK: Scrolling to end - stayAtEnd=true")
            // The attended flag is set to true before the list is scrolled to its end.
            viewState.scrollSuggestionsToEnd()
        }

        override fun onHide(ivType: SuggestionsView.IVType) {
            L.d("SuggestionsViewCallbacks: onHide for $ivType")
            MyUtils.println("SuggestionsViewCallbacks: onHide for $ivType")
            
            // SuggestionsView vždy přestává sledovat scroll při skrytí
            viewState.currentSuggestionViewAttended = false
            // After the flag is cleared, the free-space checks stop and the view state is reset.
            viewState.stopToCheckFreeSpaceForSuggestions()
            
            L.d("SuggestionsView resetView")
            viewState.resetView()

            L.d("Set currentSuggestionViewAttended = ${viewState.currentSuggestionViewAttended}")
            MyUtils.println("Set currentSuggestionViewAttended = ${viewState.currentSuggestionViewAttended}")
        }
    }
    
    /** Callbacks for PromptsView */
    private class PromptsViewCallbacks(private val tabName: String) : PromptsView.PromptsViewInterface {
        /**
         * Only logs; showing or hiding prompts changes no state.
         */
        override fun onShow(ivType: PromptsView.IVType) {
            MyUtils.println("PromptsViewCallbacks: onShow for $tabName (type: $ivType)")
        }

        override fun onHide(ivType: PromptsView.IVType) {
            MyUtils.println("PromptsViewCallbacks: onHide for $tabName (type: $ivType)")
        }
    }
    
    /** Callbacks for SuggestionsView */
    private class SuggestionsViewCallbacks(private val tabName: String) : SuggestionsView.SuggestionViewInterface {
        override fun onShow(ivType: SuggestionsView.IVType) {
            MyUtils.println("SuggestionsViewCallbacks: onShow for $tabName (type: $ivType)")

        }

        override fun onHide(ivType: SuggestionsView.IVType) {
            MyUtils.println("SuggestionsViewCallbacks: onHide for $tabName (type: $ivType)")
            // onShow here never sets currentSuggestionViewAttended, so tab suggestion views can
            // only clear the flag. Only CreatedSuggestionsViewCallbacks sets it to true.
            PelvatroInputViewState.get().currentSuggestionViewAttended = false
        }
    }

    /**
     * Only logs; the processing view never touches currentSuggestionViewAttended.
     */
    private class ProcessingSuggestionsViewCallbacks : SuggestionsView.SuggestionViewInterface {
        override fun onShow(ivType: SuggestionsView.IVType) {
            MyUtils.println("ProcessingSuggestionsViewCallbacks: onShow for $ivType")
        }

        override fun onHide(ivType: SuggestionsView.IVType) {
            MyUtils.println("ProcessingSuggestionsViewCallbacks: onHide for $ivType")
        }
    }

    /**
     * Only logs; bundle visibility changes no state.
     */
    private class BundlesViewCallbacks : PromptsView.PromptsViewInterface {
        override fun onShow(ivType: PromptsView.IVType) {
            MyUtils.println("BundlesViewCallbacks: onShow for $ivType")
        }

        override fun onHide(ivType: PromptsView.IVType) {
            MyUtils.println("BundlesViewCallbacks: onHide for $ivType")
        }
    }
}
