package com.pelvatro.app

import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.keyboard.view.FlorisKeyboardView
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider

class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener, HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {

    companion object {
        /**
         * Kept in the companion object, so the flag is shared by every instance of this service in
         * the process and outlives a recreated service; each tab switch clears it.
         */
        private var wasShowingQwerty = false
    }

    // =============================================
    // NATIVE QWERTY KEYBOARD - STATE VARIABLES
    // =============================================
    private var currentKeyboardView: View? = null
    private var isCapsLockActive = false
    private var isShiftActive = false
    private var currentLanguage = "en-US"

    private val customToast = CustomToast(this)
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
                // LocalBroadcastManager delivers on the main looper after this call returns, so
                // receivers see the state already reset above.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                // Update button text
                updateLanguageButtonText(btn)
                MyUtils.println("Language button updated to: ${btn.text}")

                // Get current keyboard language and update FlorisKeyboardView
                val newKeyboardCode = myProvider.userPreferences.keyboardCode
                MyUtils.println("New keyboard language code: $newKeyboardCode")

                val keyboardContainer = currentKeyboardView?.findViewById<LinearLayout>(R.id.native_keyboard_container)
                if (keyboardContainer != null && keyboardContainer.childCount > 0) {
                    // This assumes the keyboard is the container's first child. While a tab view
                    // is shown the safe cast yields null and only the stored language changes.
                    val florisView = keyboardContainer.getChildAt(0) as? FlorisKeyboardView
                    florisView?.setLanguage(newKeyboardCode)
                    MyUtils.println("FlorisKeyboardView language updated to: $newKeyboardCode")
                } else {
                    MyUtils.println("Container is null or empty, can't update keyboard")
                }

                // Updated even when no keyboard view was found, so the next inflated keyboard can
                // use the new code.
                currentLanguage = newKeyboardCode
            } else {
                MyUtils.println("Language NOT changed (only 1 language available?)")
            }
        } catch (e: Exception) {
            MyUtils.println("Error switching language: ${e.message}")
            e.printStackTrace()
        }
    }

    private fun openLanguageSettings() {
        try {
            // Open MainActivity which has language settings
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("key", 101)
            // NEW_TASK is required to start an activity from a service context; CLEAR_TASK drops
            // any existing MainActivity task so it opens fresh with this extra.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } catch (e: Exception) {
            MyUtils.println("Error opening language settings: ${e.message}")
        }
    }

    private fun handleBackOrClearButton() {
        try {
            val provider = MyProvider.get(this)
            val currentTab = provider.selectedTabInPelvatroApp
            val inputViewState = PelvatroInputViewState.get()

            MyUtils.println("handleBackOrClearButton: selectedTab=$currentTab")

            // Tab indices 0 to 4 map to fixed hint manager ids. Tab 0 always clears and rebuilds,
            // while tabs 1 to 4 act only while hints are shown, so a second press does nothing.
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

                    // Clearing comes first so the rebuilt view starts without the previous
                    // suggestions.
                    switchKeyboardViewForTab(currentTab) // Re-init with default view
                }

                1 -> {
                    // Reply tab: back to prompts list
                    val hintsManager = inputViewState.hintManagers.getOrNull(PelvatroInputViewState.PROMPTS_REPLY_ID)

                    // A missing manager (getOrNull) or an already visible list makes this a no-op.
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
        // The container is passed through unchanged, so callers still get the QWERTY keyboard.
        MyUtils.println("showAskKeyboard - deprecated, using native keyboard instead")
        // Deprecated: delegates to the native QWERTY keyboard
        inflateQwertyKeyboard(container)
    }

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
                                // Returning false leaves the touch unconsumed, so the button's own
                                // click handling still runs; returning true would stop the click
                                // listener below from ever firing.
                                false // Allow click to continue
                            }

                            keyBtn.setOnClickListener {
                                Log.d("PelvatroKeyboard", "Key $key clicked")
                                MyUtils.println("Key $key clicked")
                                Toast.makeText(this, "Key $key clicked", Toast.LENGTH_SHORT).show()
                                // Shift affects exactly one letter unless caps lock is on, in
                                // which case shift stays set.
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
                // Sent as a DOWN then UP pair so the editor receives a full key press; the safe
                // calls send nothing when no input connection is bound.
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
        MyUtils.println("=== TAB SELECTION: $fromTab ===")
        // Without a root view or container, nothing changes, not even the QWERTY flag or the
        // bottom bar.
        val container = currentKeyboardView?.findViewById<LinearLayout>(R.id.native_keyboard_container) ?: run {
            MyUtils.println("Container null; aborting tab switch")
            return
        }

        // Reset QWERTY flag on tab change
        wasShowingQwerty = false

        // Show bottom bar for normal views
        setBottomBarVisibility(true)

        try {
            // Cleared before the checks so whichever view follows replaces the old content. An
            // exception or a null view after this leaves the container empty.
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

}
