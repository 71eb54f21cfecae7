/*
 * Shows a template text at the bottom of the screen and asks the user to fill its {...}
 * placeholders one at a time. The template arrives in the "txt" intent extra. Each save replaces
 * the first remaining brace group with the typed text. Once every counted group is filled, the
 * activity finishes and sends the result in the "my-text" extra of a local "my_message" broadcast.
 * The shared forceTextInput flag is true while the dialog waits for typing and false after stop or
 * completion.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.keyboard.databinding.LayoutEditDialogBinding

class EditDialogActivity : AppCompatActivity(), View.OnClickListener {
    private var txt: String = ""
    private var actualBracket = 0
    private var keyboardVisible = false
    private var numberOfBrackets = 0
    private lateinit var binding: LayoutEditDialogBinding

    companion object {
        var forceTextInput: Boolean = false

        /**
         * Counts closed brace pairs: a '}' counts only after an open '{', and repeated '{' just
         * keep it open. "a {x} b {y}" gives 2, "{{x}}" gives 1 and "}{" gives 0.
         */
        fun countNumberOfBrackets(txt: String): Int {
            var counter = 0
            var brackets = false
            for (i in 0..txt.length-1) {
                if (txt[i] == '{') {
                    brackets = true
                }
                if (txt[i] == '}' && brackets == true) {
                    brackets = false
                    counter++
                }
            }
            return counter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowParams()
        binding = LayoutEditDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        txt = ""
        // The launching intent must carry a "txt" extra; without one the non-null assertion
        // throws.
        txt = intent.getStringExtra("txt")!!
        binding.buttonSave.setOnClickListener(this)
        numberOfBrackets = countNumberOfBrackets(txt)
        updateCurrentBracketInfo()
        showText()
    }

    fun showKeyboard(edt: View) {
        edt.requestFocus();
        val imm = edt.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Works on the first brace group only, which is the next one to fill because earlier groups
     * were already replaced. For "Hi {name}!" the indices are 3 and 8, so "name" is shown in
     * yellow and used as the input hint.
     */
    private fun showText() {
        var startIntext: Int = txt.indexOf('{', 0)
        var endIntext = txt.indexOf('}', startIntext)
        if (endIntext > startIntext) {
            var spannable = SpannableString(txt)
            spannable.setSpan(
                ForegroundColorSpan(Color.YELLOW),
                (startIntext + 1),
                (endIntext),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.textViewText.setText(spannable, TextView.BufferType.SPANNABLE)
            binding.editText.setHint(txt.substring(startIntext + 1, endIntext))
        } else {
            binding.textViewText.setText(txt)
        }
        binding.editText.setText("")
        binding.editText.requestFocus()
        binding.editText.postDelayed({
            forceTextInput = true
            showKeyboard(binding.editText)
        }, 300)
    }

    private fun updateCurrentBracketInfo() {
        binding.textViewNumber.setText("${actualBracket + 1}/${numberOfBrackets}")
    }

    override fun onStop() {
        super.onStop()
        forceTextInput = false
    }

    fun setWindowParams() {
        var params: WindowManager.LayoutParams = window.attributes
        params!!.dimAmount = 0.0f
        params.gravity = Gravity.BOTTOM
        // With no dimming, bottom placement and FLAG_NOT_TOUCH_MODAL, touches outside the dialog
        // reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window.attributes = params
    }

    override fun onClick(v: View?) {
        var startIntext: Int = txt.indexOf('{', 0)
        var endIntext = txt.indexOf('}', startIntext)
        // Replaces the braces along with their contents, so "Hi {name}!" with "Ann" typed becomes
        // "Hi Ann!" and the next search from index 0 lands on the following group.
        txt = txt.replaceRange(startIntext, (endIntext + 1), binding.editText.editableText.toString())
        actualBracket++
        if (actualBracket >= numberOfBrackets) {
            forceTextInput = false
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            } else {
                finish()
            }
            intent = Intent("my_message")
            intent.putExtra("my-text", txt)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } else {
            showText()
            updateCurrentBracketInfo()
        }
    }
}
