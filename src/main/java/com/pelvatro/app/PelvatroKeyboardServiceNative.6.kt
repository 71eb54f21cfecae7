package com.pelvatro.app

import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider

class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener,
    HistoryAdapter.OnHistoryClickListener, InputConnectionProvider {

    private lateinit var myTabManager: MyTabManager
    private var isShiftActive = false
    private var isCapsLockActive = false
    /**
     * Characters of the word being typed, grown by key input and trimmed by backspace.
     */
    private val currentWordBuffer = StringBuilder()
    private val previousWords = mutableListOf<String>()

    // Widoki dla szablonów, param, historii
    private lateinit var editTextTemplate: EditText
    private lateinit var textViewTemplateText: TextView
    private lateinit var buttonSaveTemplate: ImageButton
    private lateinit var buttonLeftTemplate: ImageButton
    private lateinit var buttonRightTemplate: ImageButton
    private lateinit var textViewTemplateProgress: TextView
    private lateinit var templateLayout: View
    private lateinit var imageViewParamClose: ImageView
    private lateinit var buttonSaveParam: ImageButton
    private lateinit var promptParamLayout: View
    private lateinit var recyclerViewHistory: RecyclerView
    private lateinit var textViewHistory: TextView

    // ID widoków do pełnego zarządzania
    private lateinit var imageViewTemplateClose: View
    private var promptParamHelpBar: View? = null
    private var firstLineH: View? = null
    /**
     * The text last reported through setTextEnteredFromKeyboard or inserted from a suggestion; it
     * is compared to decide whether a new report is needed.
     */
    private var lastKnowTextFromKeyboard: String = ""

    private lateinit var handler: Handler

    /**
     * Dodaje tymczasowy widok zastępczy dla trybu dating
     */
    private fun inflateDatingModeView(container: LinearLayout) {
        try {
            // Use a temporary TextView placeholder for now
            val tempDatingView = TextView(this).apply {
                text = "DATING MODE - Full integration in progress..."
                textSize = 16f
                gravity = android.view.Gravity.CENTER
                setPadding(20, 20, 20, 20)
            }
            val screenHeight = resources.displayMetrics.heightPixels
            // For a 2400 px tall screen this gives 840 px.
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
                // The error view fills the container instead of the fixed 35% height.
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
        try {
            Log.d("PelvatroKeyboard", "Prompt selected: ${prompt.name}")
            val inputViewState = PelvatroInputViewState.get()
            val tabSelected = myTabManager.getTabSelected()
            // Tab positions 1–4 map to their own hint managers; tab 0 and any other position fall
            // back to HINTS_ID.
            val id = when (tabSelected) {
                1 -> PelvatroInputViewState.PROMPTS_REPLY_ID
                2 -> PelvatroInputViewState.PROMPTS_PROCESSING_ID
                3 -> PelvatroInputViewState.BUNDLES_ID
                4 -> PelvatroInputViewState.DATINGBUNDLES_ID
                else -> PelvatroInputViewState.HINTS_ID
            }
            // getOrNull means a missing manager only logs a warning instead of throwing an index
            // exception.
            val hintsManager = inputViewState.hintManagers.getOrNull(id)
            if (hintsManager != null) {
                hintsManager.lastPrompt = prompt
                hintsManager.hintsAreShown = true
                // The prompt and the hintsAreShown flag are set before the view switch, so the
                // switch runs with the manager already holding the new prompt.
                switchKeyboardViewForTab(myTabManager.getTabSelected())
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
        try {
            Log.d("PelvatroKeyboard", "Suggestion selected (len=${suggestion.sentence.length})")
            val inputConnection = getCurrentInputConnection()
            if (inputConnection != null) {
                // Kasuj wszystko co jest przed i po kursorze
                val textBeforeCursor = inputConnection.getTextBeforeCursor(100000, 0)
                val textAfterCursor = inputConnection.getTextAfterCursor(100000, 0)
                // Usuń tekst przed kursorem
                if (textBeforeCursor != null && textBeforeCursor.isNotEmpty()) {
                    inputConnection.deleteSurroundingText(textBeforeCursor.length, 0)
                }
                // Usuń tekst po kursorze
                if (textAfterCursor != null && textAfterCursor.isNotEmpty()) {
                    // This runs after the earlier delete, with the cursor now at the start, so it
                    // removes only the text that was after it.
                    inputConnection.deleteSurroundingText(0, textAfterCursor.length)
                }
                // Wstaw nowy tekst
                inputConnection.commitText(suggestion.sentence, 1)
                // Natychmiast zaktualizuj lastKnowTextFromKeyboard
                lastKnowTextFromKeyboard = suggestion.sentence
                // Natychmiast ustaw sugestie na pusto, aby nie zostawiać poprzednich propozycji
                PelvatroInputViewState.get().setTextEnteredFromKeyboard("", false, true)
                            // The sentence is always reported to the HINTS_ID manager, whichever
                            // tab is selected.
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
        // Cycle: off → shift; shift → caps lock on with shift kept on; caps lock → both off.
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
        try {
            val shiftKey = layout.findViewById<Button>(R.id.key_shift)
            // Caps lock is checked first because caps lock on always comes with shift on.
            when {
                isCapsLockActive -> {
                    shiftKey?.text = "⇧⇧"
                    // Each drawable change has its own try, so a missing background still leaves
                    // the label updated.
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

    /**
     * A failed lookup here does not stop setup, but any field not yet assigned stays uninitialized
     * and throws when it is first accessed.
     */
    private fun setupKeyboardViews(layout: LinearLayout) {
        // Inicjalizacja widoków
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
        // These panels always start hidden, whatever state the layout file gives them.
        templateLayout = layout.findViewById(R.id.templateLayout)
        templateLayout.visibility = View.GONE
        promptParamLayout = layout.findViewById(R.id.promptParamLayout)
        promptParamLayout.visibility = View.GONE
        recyclerViewHistory = layout.findViewById(R.id.recyclerViewHistory)
        recyclerViewHistory.visibility = View.GONE  
        textViewHistory = layout.findViewById(R.id.textViewHistory)
        imageViewTemplateClose = layout.findViewById(R.id.imageViewTemplateClose)
        imageViewTemplateClose.setOnClickListener(this)
        // Nullable, so a layout without these views is accepted.
        promptParamHelpBar = layout.findViewById(R.id.promptParamHelpBar)
        firstLineH = layout.findViewById(R.id.firstLineH)

        configureEditTextTemplate()

        // Ensure the keyboard layout is visible
        layout.visibility = View.VISIBLE
        
        // Setup MyTabManager with error handling
        try {
            MyUtils.println("Setting up MyTabManager...")
            // handler must already be assigned before this method runs; both the success path and
            // the catch post to it.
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
                    if (languageScreen) {
                        // MainActivity receives the screen as the "key" extra: 101 opens the
                        // language screen, 100 the settings, 102 the profile.
                        intent.putExtra("key", 101)
                    } else {
                        intent.putExtra("key", 100)
                    }
                    // A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required;
                    // CLEAR_TASK also clears any existing task of the app.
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
                
                override fun refreshKeyboard() {
                    // Reload the keyboard configuration
                    CustomToast(this@PelvatroKeyboardServiceNative).showToast("Keyboard reloaded", Toast.LENGTH_LONG)
                        // The configuration is reloaded 200 ms later, after the toast has been
                        // shown.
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

    private fun handleKeyInput(keyOutput: String) {
        MyUtils.println("handleKeyInput called (len=${keyOutput.length})")
        
        // The special keys arrive as the literal tokens "BACKSPACE", " " and "ENTER"; any other
        // string is inserted as typed text.
        when (keyOutput) {
            "BACKSPACE" -> {
                MyUtils.println("Processing backspace")
                deleteText()
                // Usuń ostatni znak z bieżącego słowa
                if (currentWordBuffer.isNotEmpty()) {
                    // An empty buffer is left as is, so pressing backspace past the start of a
                    // word still deletes in the field without failing here.
                    currentWordBuffer.deleteCharAt(currentWordBuffer.length - 1)
                }
                updatePredictions()
                notifyTextChangedForPelvatro()
            }
            " " -> {
                MyUtils.println("Processing space")
                // The space is inserted before the word is committed, so the field already holds
                // the space when predictions update.
                insertText(" ")
                commitCurrentWord()
                updatePredictions()
                notifyTextChangedForPelvatro()
            }
            "ENTER" -> {
                MyUtils.println("Processing enter")
                // A down and up pair is sent so the editor sees a complete Enter press.
                getCurrentInputConnection()?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                getCurrentInputConnection()?.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
                commitCurrentWord()
                // Only Enter clears the previous words; a space keeps them as context for
                // predictions.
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
        try {
            val currentText = getCurrentText()
            // Both flags come from MyProvider and are read on every call.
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
}
