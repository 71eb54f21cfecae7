package com.pelvatro.app

import android.content.Intent
import android.content.res.Configuration
import android.inputmethodservice.InputMethodService
import android.text.Html
import android.util.Log
import android.view.View
import android.view.inputmethod.ExtractedTextRequest
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.keyboard.data.model.Prediction
import com.pelvatro.keyboard.learning.UserLearningService
import com.pelvatro.keyboard.prediction.PredictionService
import com.pelvatro.keyboard.view.FlorisKeyboardView
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider

class PelvatroKeyboardServiceNative :
    InputMethodService(),
    View.OnClickListener,
    HistoryAdapter.OnHistoryClickListener,
    InputConnectionProvider {

    private var keyboardContainer: LinearLayout? = null
    private var currentKeyboardView: View? = null
    private var predictionService: PredictionService? = null
    private var isDarkTheme = false
    private lateinit var myTabManager: MyTabManager
    
    private var currentLanguage: String = "en-US"

    companion object {
        /**
         * Shared by all instances and rewritten by updateConfiguration. Until that runs it stays
         * false, so the keyboard is first drawn dark.
         */
        private var lightTheme = false

        /**
         * Computed once, when the companion is first used, and shared by every instance of the
         * service. The set is not re-read when preferences change, so a language added later is
         * only accepted after the process restarts.
         */
        private val supportedLanguages: Set<String> = run {
            val tag = YamlOptimizedOffline.getLanguageTag()
            when (tag) {
                "all" -> if (BuildConfig.OFFLINE) {
                    setOf("en-fleksy")
                } else {
                    val names =
                        runCatching { YamlOptimizedOffline.getLaguageNames(true) }.getOrNull()
                            .orEmpty()
                    names.toSet().ifEmpty { setOf("en-fleksy") }
                }
                
                else -> {
                    try {
                        // A blank tag or one containing "local" passes true; any other tag passes
                        // false.
                        val names = YamlOptimizedOffline.getLaguageNames(tag.isBlank() || tag.contains("local"))
                        // Use only resource-defined languages that are actually available.
                        if (names.isEmpty()) {
                            setOf("en-fleksy")
                        } else {
                            names.toSet()
                        }
                    } catch (e: Exception) {
                        Log.e("PelvatroKeyboard", "Error getting language names: ${e.message}", e)
                        // Fall back to an English default in the OFFLINE flavor, otherwise to no languages.
                        if (BuildConfig.OFFLINE) {
                            setOf("en-fleksy")
                        } else {
                            // An empty set means updateConfiguration never changes
                            // currentLanguage, so it keeps its initial "en-US".
                            emptySet()
                        }
                    }
                }
            }
        }
    }
    
    private var currentWordBuffer = StringBuilder()
    private var previousWords = mutableListOf<String>()
    
    private fun commitCurrentWord() {
        if (currentWordBuffer.isNotEmpty()) {
            val word = currentWordBuffer.toString()
            // Read before this word is added, so the word is learned paired with the word before
            // it.
            val previousWord = previousWords.lastOrNull()
            
            UserLearningService.onWordCommitted(word, currentLanguage, previousWord)
            Log.d("PelvatroKeyboard", "Learned word: '$word' (after: '$previousWord', lang: $currentLanguage)")
            
            previousWords.add(word)
            // Keeps the five most recent words as context, dropping the oldest first. After six
            // commits the list holds words two to six.
            while (previousWords.size > 5) {
                previousWords.removeAt(0)
            }
            
            currentWordBuffer.clear()
        }
    }
    
    private fun updatePredictions() {
        predictionService?.let { service ->
            val currentWord = currentWordBuffer.toString()
            service.getPredictions(currentWord, previousWords, currentLanguage)
        }
    }
    
    private fun handlePredictionSelected(prediction: Prediction) {
        MyUtils.println("Prediction selected: ${prediction.word}, type: ${prediction.type}, isReplacement: ${prediction.isReplacement}")
        val ic = getCurrentInputConnection() ?: return
        
        val previousWord = previousWords.lastOrNull()
        val isAutocorrect = prediction.type == "autocorrect"
        UserLearningService.onPredictionSelected(prediction.word, isAutocorrect, currentLanguage, previousWord)
        Log.d("PelvatroKeyboard", "Learned prediction: '${prediction.word}' (autocorrect=$isAutocorrect, lang=$currentLanguage)")
        
        // A replacement first removes the buffered partial word before the cursor. For a buffer
        // "helo" and a prediction "hello", four chars are deleted and "hello " is committed. This
        // relies on the buffer matching the text just before the cursor.
        if (prediction.isReplacement) {
            val currentWordLength = currentWordBuffer.length
            if (currentWordLength > 0) {
                // The count is in UTF-16 chars, the same unit as the StringBuilder length.
                ic.deleteSurroundingText(currentWordLength, 0)
            }
            // Cursor position 1 puts the cursor after the inserted word and its trailing space.
            ic.commitText("${prediction.word} ", 1)
            previousWords.add(prediction.word)
            while (previousWords.size > 5) {
                previousWords.removeAt(0)
            }
            currentWordBuffer.clear()
        } else {
            // This path deletes nothing and leaves currentWordBuffer as it was.
            ic.commitText("${prediction.word} ", 1)
            previousWords.add(prediction.word)
            while (previousWords.size > 5) {
                previousWords.removeAt(0)
            }
        }
        
        // Runs after the context list is updated, so the next predictions see the selected word as
        // the previous word.
        updatePredictions()
    }
    
    private fun insertText(text: String) {
        val ic = getCurrentInputConnection() ?: return
        ic.commitText(text, 1)
    }

    private fun deleteText() {
        val ic = getCurrentInputConnection() ?: return
        ic.deleteSurroundingText(1, 0)
    }
    
    /**
     * Clear all text in the current input field.
     */
    fun clearText() {
        val ic = getCurrentInputConnection() ?: return
        
        // Delete the text before the cursor, then the text after it
        val beforeText = ic.getTextBeforeCursor(100000, 0)
        if (beforeText != null && beforeText.isNotEmpty()) {
            ic.deleteSurroundingText(beforeText.length, 0)
        }
        // Read after the first delete. Removing text before the cursor does not change what
        // follows it.
        val afterText = ic.getTextAfterCursor(100000, 0)
        if (afterText != null && afterText.isNotEmpty()) {
            ic.deleteSurroundingText(0, afterText.length)
        }
    }

    /**
     * Returns "" when there is no input connection or both reads fail. The fallback itself can
     * also return "".
     */
    fun getCurrentText(): String {
        val ic = getCurrentInputConnection() ?: return ""
        
        // Try ExtractedTextRequest first (via InputConnection.getExtractedText)
        try {
            // Token and flags are 0, so plain text is requested with no update monitoring. The
            // hints only ask the editor for up to 100000 chars and 10000 lines.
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
                // An empty extracted text is not trusted. It falls through to the surrounding-text
                // reads.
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
            
            // Text before and after the cursor excludes any selection, so the selected text is
            // placed between them to rebuild the field.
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

    private lateinit var textViewTemplateText: TextView
    private lateinit var textViewTemplateProgress: TextView
    private lateinit var editTextTemplate: EditText
    private lateinit var templateLayout: View
    private lateinit var promptParamLayout: View
    private var firstLineH: View? = null
    private var templateTextGenerator: TemplateTextGenerator? = null

    private fun setTextTemplate() {
        templateLayout.visibility = View.VISIBLE
        promptParamLayout.visibility = View.GONE
        firstLineH?.visibility = View.GONE

        try {
            val generator = templateTextGenerator
            val html = if (generator != null) {
                // The second argument is true when the dark theme is active.
                generator.generateText(generator.currentId, !lightTheme) ?: ""
            } else {
                ""
            }
            textViewTemplateText.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } catch (e: Exception) {
            // On failure the template view keeps its previous text. The editor and progress line
            // below are still updated.
            println(e)
        }

        editTextTemplate.setText("")
        editTextTemplate.hint = templateTextGenerator?.currentPlaceholder
        editTextTemplate.append(templateTextGenerator?.currentField)

        // currentId is zero-based, so the progress is shown one-based. A currentId of 0 with 3
        // placeholders shows "1/3".
        val id = (templateTextGenerator?.currentId ?: 0) + 1
        textViewTemplateProgress.text = "$id/${templateTextGenerator?.numberOfPlaceholders ?: 0}"

        createEditorTemplate()
    }

    private fun setParamPromptTemplate() {
        promptParamLayout.visibility = View.VISIBLE
        templateLayout.visibility = View.GONE
        firstLineH?.visibility = View.GONE
    }

    private var enableVibration = true

    private fun updateConfiguration() {
        val prefMgr = MyProvider.get(this).getUserPreferences()
        enableVibration = prefMgr.getPrefsSwitchForKey("fleksyVibrations")

        val code = prefMgr.getKeyboardCode()
        // A code outside supportedLanguages is ignored, and the previous language stays.
        if (supportedLanguages.contains(code)) {
            currentLanguage = code
        }

        val theme = prefMgr.getPrefsSeekForKey("theme")
        val systemIsDark = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        // 1 forces light and 2 forces dark. 3 and any other value follow the system night mode.
        val nightMode = when (theme) {
            1 -> false
            2 -> true
            3 -> systemIsDark
            else -> systemIsDark
        }
        // Both flags must stay opposite. updateKeyboardTheme reads lightTheme, and other code
        // reads isDarkTheme.
        lightTheme = !nightMode
        isDarkTheme = nightMode

        // Apply theme colours to the keyboard views immediately so the user sees the change
        // without having to reopen the keyboard/dialog.
        updateKeyboardTheme()

        // Sent only after the theme is applied to the views, so receivers see the updated state.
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
        val surfaceColor = if (isDark) 0xFF263238.toInt() else 0xFFECEFF1.toInt()
        val panelGrey = if (isDark) 0xFF1C313A.toInt() else 0xFFE7E7E7.toInt()
        val backDark = 0xFF37474F.toInt()

        // Each lookup is null-safe. Views missing from the current layout are skipped without
        // error.
        val floatView = currentKeyboardView as? LinearLayout
        floatView?.setBackgroundColor(surfaceColor)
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

        // Without a container the method ends here, and no FlorisKeyboardView gets setDarkMode.
        val container = keyboardContainer ?: return
        container.setBackgroundColor(if (lightTheme) 0xFFECEFF1.toInt() else 0xFF263238.toInt())
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? FlorisKeyboardView)?.setDarkMode(isDark)
        }
    }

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
        if (!showPelvatroForm) return
        // myTabManager is lateinit, and reading it before assignment would throw.
        if (!this::myTabManager.isInitialized) {
            MyUtils.println("showPelvatroFrameView called but myTabManager not initialized yet; ignoring.")
            return
        }
        ensureSystemClipboardListener()
        // A negative selected tab is mapped to the first tab.
        val pos = myTabManager.tabSelected.coerceAtLeast(0)
        switchKeyboardViewForTab(pos)
    }

}
