package com.pelvatro.app

import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.pelvatro.app.states.StateEditConversation
import com.pelvatro.app.states.StateEditProfile
import com.pelvatro.app.states.StateIntro
import com.pelvatro.app.states.StateNotifications
import com.pelvatro.app.states.StateSettingsLanguagesListSuggestions
import com.pelvatro.app.states.StateSettingsPrefs
import com.pelvatro.app.states.StateUpgradeToPremium
import com.pelvatro.app.states.StateUserProfileNotLogged
import com.pelvatro.app.states.StateUserProfilePrefs

/**
 * The app. Its screens are states (com.pelvatro.app.states) that set its content; the Intent's int
 * extra "key" names the first one (100 settings, 101 languages, 102 profile, 104 upgrade, 105
 * notifications, 106 new profile, 107 the conversation editor for "param"). Without one it plays
 * the welcome tutorial, or a short splash once the configuration is finished.
 */
class MainActivity : AppCompatActivity() {
    var handler: Handler? = null
    lateinit var sc: StateContext
    private val clipboardListener = ClipboardManager.OnPrimaryClipChangedListener { sc.state?.newDataInClipboard() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        sc = StateContext(this)
        MyProvider.get(this).billingLiveData.observe(this) { sc.state?.premiumState(MyProvider.get(this).isPremium) }
        getSystemService(ClipboardManager::class.java)?.addPrimaryClipChangedListener(clipboardListener)
        openFirstState()
    }

    private fun openFirstState() {
        when (intent.getIntExtra("key", -1)) {
            100 -> sc.setState(StateSettingsPrefs(sc))
            101 -> sc.setState(StateSettingsLanguagesListSuggestions(sc, LANGUAGE_KEY))
            102 -> openUserProfile()
            104 -> sc.setState(StateUpgradeToPremium(sc))
            105 -> sc.setState(StateNotifications(sc))
            106 -> sc.setState(StateEditProfile(sc, null))
            107 -> sc.setState(StateEditConversation(sc,
                PelvatroInputViewState.get().conversations.getOrNull(intent.getIntExtra("param", -1)), false))
            else -> sc.setState(StateIntro(sc, false, 0))
        }
    }

    override fun onResume() {
        super.onResume()
        sc.state?.resumed(false)
    }

    override fun onDestroy() {
        getSystemService(ClipboardManager::class.java)?.removePrimaryClipChangedListener(clipboardListener)
        super.onDestroy()
    }

    @Deprecated("The states decide what back does")
    override fun onBackPressed() {
        if (sc.state?.backPressed() != true) super.onBackPressed()
    }

    /** The signed-in user's profiles, else the sign-in screen. */
    fun openUserProfile() {
        sc.setState(if (MyProvider.get(this).isUserLogged) StateUserProfilePrefs(sc) else StateUserProfileNotLogged(sc))
    }

    /** Taps on these views go to the current state's onClick. */
    fun registerOnClick(ids: Array<Int>) = ids.forEach { id ->
        findViewById<View>(id)?.setOnClickListener { sc.state?.onClick(id) }
    }

    fun registerOnClick(vararg ids: Int) = registerOnClick(ids.toTypedArray())

    fun setVisibility(id: Int, visibility: Int) {
        findViewById<View>(id)?.visibility = visibility
    }

    fun setGone(id: Int) = setVisibility(id, View.GONE)

    fun setVisible(id: Int) = setVisibility(id, View.VISIBLE)

    fun switchVisibility(id: Int) {
        findViewById<View>(id)?.let { it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }

    fun setTextOnTextView(id: Int, text: String) {
        findViewById<TextView>(id)?.text = text
    }

    fun setTextOnTextView(id: Int, textId: Int) {
        findViewById<TextView>(id)?.setText(textId)
    }

    fun setTextOnTextViewHTML(id: Int, html: String) {
        findViewById<TextView>(id)?.text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
    }

    /** Shows the status and navigation bars (the tutorial may have hidden them). */
    fun showSystemUI() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        WindowInsetsControllerCompat(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
    }

    companion object {
        /** The settings' key of the suggestion language's row. */
        const val LANGUAGE_KEY = "language"
    }
}
