package com.pelvatro.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.keyboard.view.HistoryAdapter
import com.pelvatro.utils.MyUtils
import dev.garroren.florisboard.InputConnectionProvider

class PelvatroKeyboardServiceNative : InputMethodService(), View.OnClickListener, HistoryAdapter.OnHistoryClickListener,
    InputConnectionProvider {

    private lateinit var myTabManager: MyTabManager

    // Gating listener to avoid duplicate registration
    private var systemClipboardListenerRegistered = false

    private lateinit var templateLayout: View
    private lateinit var buttonLeftTemplate: ImageButton
    private lateinit var buttonRightTemplate: ImageButton
    private lateinit var buttonSaveTemplate: ImageButton
    private lateinit var buttonSaveParam: ImageButton

    private lateinit var editTextTemplate: EditText

    private var firstLineH: View? = null

    private var ignoreClearText = false
    private var paramPromptGenerator: ParamPromptGenerator? = null
    private lateinit var imageViewParamClose: ImageView
    private var templateTextGenerator: TemplateTextGenerator? = null

    private lateinit var imageViewTemplateClose: View

    /**
     * Keeps the keyboard from taking the whole screen, so the edited app stays visible.
     */
    override fun onEvaluateFullscreenMode(): Boolean {
        return false
    }




    private fun configureEditTextTemplate() {

    }

    private fun useSimpleKeyboard() = true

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
                    // 101 opens the language screen, 100 the general settings.
                    mi.putExtra("key", if (languageScreen) 101 else 100)
                    // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
                    // replaces any existing task of the activity.
                    mi.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this@PelvatroKeyboardServiceNative.startActivity(mi)
                }

                override fun openUserProfile() {
                    val mi = Intent(this@PelvatroKeyboardServiceNative, MainActivity::class.java)
                    mi.putExtra("key", 102)
                    mi.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    this@PelvatroKeyboardServiceNative.startActivity(mi)
                }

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
                // This uses the stored tab even when tabToSelect is -1, so the content can show
                // without a tab being selected.
                switchKeyboardViewForTab(storedPosSafe)
            }

            // Register real-time clipboard listener
            ensureSystemClipboardListener()
        } else {
            MyUtils.println("MyTabManager already initialized; reusing")
        }
    }

    private var lastClipboardText: String = ""
    private fun ensureSystemClipboardListener() {
        // The flag is set only after registration succeeds, so a failed attempt is retried on the
        // next call, while a successful one is never added twice.
        if (systemClipboardListenerRegistered) return
        try {
            val mgr = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val listener = ClipboardManager.OnPrimaryClipChangedListener {
                // Errors are caught inside the callback so a bad clip cannot throw out of the
                // system clipboard callback.
                try {
                    val clip = mgr.primaryClip
                    val text = clip?.getItemAt(0)?.coerceToText(this)?.toString() ?: ""
                    // Empty clips and a repeat of the last seen text are skipped, so copying the
                    // same text twice opens the clipboard view only once; only the first clip item
                    // is read.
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
            systemClipboardListenerRegistered = true
            MyUtils.println("System clipboard listener registered")
        } catch (e: Exception) {
            Log.w("PelvatroKeyboard", "Failed to register clipboard listener: ${e.message}")
        }
    }

    private fun createEditorTemplate() {
    }

    private fun startClipboardService(context: Context) {
    }

    private fun unbindService(context: Context) {
    }


    private var lastKnowTextFromKeyboard = ""
    private fun notifyPelvatroAppWhichTabIsSelected(position: Int, promptParam : Boolean = false, clearInputText : Boolean = false) {
        // This must run before the active flag is set below, because its forwarding check reads
        // the flag's previous value.
        updateTextFromKeyboard()
        // Mark Pelvatro style as active when the user selects a tab
        MyProvider.get(this).setPelvatroAppIsActive(true)
        // Update shared state with the current keyboard text
        PelvatroInputViewState.get().setTextEnteredFromKeyboard(lastKnowTextFromKeyboard, true)
        if (clearInputText) {
            // Set before clearing so that the next read of an empty field is reported as a
            // deliberate clear.
            ignoreClearText = true
            clearText()
        }
        val intent = Intent("messageFromKeyboardService").apply {
            putExtra("data", "tabSelected")
            putExtra("chosenPosition", position)
            putExtra("promptParam", promptParam)
        }
        // Local broadcast, so only receivers in this app process get the tab change.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun updateTextFromKeyboard() {
        var clearData = false
        try {
            // If reading fails, the previous text is kept.
            lastKnowTextFromKeyboard = getCurrentText()
        }catch (e: Exception){

        }
        // The flag is consumed once: it is reset as soon as the cleared, empty text has been seen.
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
        // Requires paramPromptGenerator to be set; the text is stored before the tab change is
        // announced, and only the save button also clears the field.
        if(v == imageViewParamClose || v == buttonSaveParam){
            paramPromptGenerator!!.addStringToList(getCurrentText())


            val position = paramPromptGenerator!!.position
            notifyPelvatroAppWhichTabIsSelected(position,true, v == buttonSaveParam)

        }

        // Requires templateTextGenerator to be set; trailing whitespace is dropped from each
        // stored field.
        if (v == buttonRightTemplate) {
            // Save the current field value before moving on
            var id = templateTextGenerator!!.currentId
            templateTextGenerator!!.setField(id, editTextTemplate.text.toString().trimEnd())

            templateTextGenerator!!.setNext()
            setTextTemplate()

        }
        if (v == buttonLeftTemplate) {
            var id = templateTextGenerator!!.currentId
            templateTextGenerator!!.setField(id, editTextTemplate.text.toString().trimEnd())

            templateTextGenerator!!.setPrev()
            setTextTemplate()
        }

        if (v == imageViewTemplateClose) {
            templateLayout.visibility=View.GONE
            firstLineH?.visibility =View.VISIBLE
        }
        if (v == buttonSaveTemplate) {
            // Save the current field value and send the final sentence
            if(templateTextGenerator != null) {
                val id = templateTextGenerator!!.currentId
                templateTextGenerator!!.setField(id, editTextTemplate.text.toString().trimEnd())
                val finalSentence = templateTextGenerator!!.finalSentence

                // Publish the sentence to the shared state
                PelvatroInputViewState.get().sentenceSent(finalSentence)

                if (templateTextGenerator!!.removeField) {
                    clearText()
                }
                // Existing text is cleared first, so the final sentence replaces the field's
                // content instead of being appended.
                if (getCurrentText().isNotEmpty()) {
                    clearText()
                    insertText(finalSentence)
                } else {
                    insertText(finalSentence)
                }
                templateLayout.visibility = View.GONE
                firstLineH?.visibility = View.VISIBLE
            }

        }


    }

    /**
     * These flags live for the whole process and outlive individual service instances.
     */
    companion object {
        // Process-wide flags
        var wasShowingQwerty: Boolean = false
        var conversationEditorOpenedSoWeShouldReturnToDatingMode: Boolean = false
        // Current keyboard theme
        var lightTheme: Boolean = false
    }




    override fun onHistoryClick(txt: String) {
            // The chosen history entry replaces the whole current text.
            clearText()
        insertText(txt)
    }

    fun sendText(text: String) {
        val inputConnection = currentInputConnection
        // No-op when no editor is bound; 1 puts the cursor after the committed text.
        inputConnection?.commitText(text, 1)
    }

    fun hideKeyboard() {
        requestHideSelf(0)
    }

}
