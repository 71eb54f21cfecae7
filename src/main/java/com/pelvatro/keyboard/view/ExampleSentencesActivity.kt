/*
 * Shows three example sentences in a bottom-anchored window without dimming and opens the soft
 * keyboard shortly after creation. Tapping an example copies its text to the clipboard, shows a
 * toast naming it and closes the activity. The Done button only closes it.
 */
package com.pelvatro.keyboard.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelvatro.keyboard.R

class ExampleSentencesActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var button: View
    private lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowParams()
        setContentView(R.layout.activity_example_sentences)
        button = findViewById<View>(R.id.buttonDone)
        button.setOnClickListener(this)
        handler = Handler()
        // Opens the keyboard 200 ms after onCreate through a Handler bound to the thread that runs
        // onCreate.
        handler.postDelayed({ showKeyboard() }, 200)
        findViewById<TextView>(R.id.textViewExample1).setOnClickListener(this);
        findViewById<TextView>(R.id.textViewExample2).setOnClickListener(this);
        findViewById<TextView>(R.id.textViewExample3).setOnClickListener(this);
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.buttonDone ->{
                finish()
            }
            else ->{
                // Any other click comes from one of the three example TextViews registered in
                // onCreate, so the cast to TextView holds.
                copyTextToClipboard((v as TextView).text.toString())
                finish()
            }
        }
    }


    private fun copyTextToClipboard(text: String) {
        val clipboard = applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(applicationContext, text + " " + getString(R.string.was_selected), Toast.LENGTH_SHORT).show()
    }

    fun showKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput shows the keyboard when it is hidden and hides it if it is already
        // showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun setWindowParams() {
        var params: WindowManager.LayoutParams = window.attributes
        params!!.dimAmount = 0.0f
        params.gravity = Gravity.BOTTOM
        // Lets touches outside the window pass to the windows behind it, while the layout may
        // extend past the screen bounds.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window.attributes = params
    }
}
