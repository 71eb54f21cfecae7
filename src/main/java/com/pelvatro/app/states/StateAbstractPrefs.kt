/*
 * Base for the preference screens. Construction inflates layout_preferences through prepareLayout,
 * binds the recycler and scroll views, and registers the tab buttons with the activity's click
 * routing. onClick then maps the inactive tab ids to other prefs states or to the user profile,
 * and maps the back row to backArrowPressed. showBack can reveal a try-your-keyboard field whose
 * copy label shows only while the field has focus; tapping the label copies and broadcasts its
 * text. As a LoginInterface, the class reports login errors by toast and refreshes plan info on a
 * background thread after login.
 */
package com.pelvatro.app.states

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseUser
import com.pelvatro.Constants
import com.pelvatro.app.CustomToast
import com.pelvatro.app.LoginInterface
import com.pelvatro.app.MainActivity
import com.pelvatro.app.MyProvider
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.R
import com.pelvatro.app.adapters.PrefsItemModel
import com.pelvatro.utils.MyUtils

abstract class StateAbstractPrefs(sc: StateContext) : MyState(sc), LoginInterface
{
    lateinit var data: java.util.ArrayList<PrefsItemModel>

    protected lateinit var scrollView: ScrollView
    protected lateinit var recyclerView: RecyclerView
    var p: MainActivity
        protected set

    var wasKeyboardOpen = false

    var webView: WebView? = null

    // Order matters here. p and viewState are set before prepareLayout, so an override can use
    // them. webView is looked up only after the content view has been replaced, and it stays null
    // if the layout has none.
    init
    {
        p = sc.p
        viewState = PelvatroInputViewState.get()
        prepareLayout()
        webView = sc.p.findViewById(R.id.webView)

        sc.p.registerOnClick(arrayOf(
                R.id.buttonTutorialsActive,
                R.id.buttonSettingsInactive,
                R.id.buttonTutorialsInactive,
                R.id.buttonSettingsActive,
                R.id.buttonUserProfileActive,
                R.id.buttonUserProfileInactive))
    }

    override fun emailSent()
    {
        super.emailSent()
    }

    // Each setActive* hides three buttons: the chosen tab's inactive button and the other two
    // tabs' active buttons. Every other button keeps its current visibility.
    fun setActiveSettings()
    {
        sc.p.findViewById<View>(R.id.buttonSettingsInactive).visibility = View.GONE
        sc.p.findViewById<View>(R.id.buttonTutorialsActive).visibility = View.GONE
        sc.p.findViewById<View>(R.id.buttonUserProfileActive).visibility = View.GONE
    }

    fun setActiveTutorials()
    {
        sc.p.findViewById<View>(R.id.buttonSettingsActive).visibility = View.GONE
        sc.p.findViewById<View>(R.id.buttonTutorialsInactive).visibility = View.GONE
        sc.p.findViewById<View>(R.id.buttonUserProfileActive).visibility = View.GONE
    }

    fun setActiveUserProfile()
    {
        sc.p.findViewById<View>(R.id.buttonSettingsActive).visibility = View.GONE
        sc.p.findViewById<View>(R.id.buttonTutorialsActive).visibility = View.GONE
        sc.p.findViewById<View>(R.id.buttonUserProfileInactive).visibility = View.GONE
    }

    fun setTitleOnBack(id: Int)
    {
        sc.p.findViewById<TextView>(R.id.buttonTitle).text = sc.p.getText(id)
    }

    // Open so subclasses can swap the layout, but an override must still assign recyclerView and
    // scrollView, since both are lateinit. The back row, the try-your-keyboard block and the
    // premium banner start hidden; showBack and handleBannerPremium reveal them later.
    protected open fun prepareLayout()
    {
        sc.p.setContentView(R.layout.layout_preferences)
        sc.p.showSystemUI()
        recyclerView = sc.p.findViewById<View>(R.id.recyclerViewPrefs) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(sc.p)
        sc.p.findViewById<View>(R.id.backLayout).visibility = View.GONE
        sc.p.registerOnClick(arrayOf(R.id.backLayout))
        scrollView = sc.p.findViewById<View>(R.id.scrollView) as ScrollView
        sc.p.setVisibility(R.id.layout_try_your_keyboard, View.GONE)
        sc.p.setVisibility(R.id.upgradeToPremium, View.GONE)
    }

    // The banner is hidden first and shown again only when requested and the user is not premium.
    // For example, handleBannerPremium() with the default false leaves it hidden. Each showing
    // call sets a new click listener, which either opens the user profile or switches to
    // StateUpgradeToPremium depending on Constants.UPGRADE_TO_PREMIUM_FOCRCES_USER_PROFILE.
    fun handleBannerPremium(visibleUpgradeToPremium: Boolean = false)
    {
        sc.p.setVisibility(R.id.upgradeToPremium, View.GONE)
        if (visibleUpgradeToPremium && MyProvider.get(sc.p).isPremium == false)
        {
            sc.p.setVisibility(R.id.upgradeToPremium, View.VISIBLE)
            val b = sc.p.findViewById<Button>(R.id.buttonUpgradeToPremium)
            b?.setOnClickListener{
                if (Constants.UPGRADE_TO_PREMIUM_FOCRCES_USER_PROFILE)
                {
                    sc.p.openUserProfile()
                }
                else
                {
                    sc.setState(StateUpgradeToPremium(sc))
                }
            }
        }
    }

    open fun backArrowPressed(){}

    // Shows the back row titled s. A tap on it reaches onClick as backLayout, which calls
    // backArrowPressed.
    fun showBack(s: String, visibleTry: Boolean = false)
    {
        sc.p.findViewById<View>(R.id.backLayout).visibility = View.VISIBLE
        sc.p.setTextOnTextView(R.id.textViewBackTitle, s)

        // The copy label starts hidden and then follows the field's focus: it is shown on gaining
        // focus and hidden on losing it.
        if (visibleTry)
        {
            sc.p.setVisibility(R.id.layout_try_your_keyboard, View.VISIBLE)
            val editText = sc.p.findViewById<EditText>(R.id.editTextTryMe)
            val textViewTryMe = sc.p.findViewById<TextView>(R.id.textViewCopyMe)
            textViewTryMe.visibility = View.GONE
            textViewTryMe.setOnClickListener{ copyMeClicked(textViewTryMe.text)}
            textViewTryMe.setOnLongClickListener{
                copyMeClicked(textViewTryMe.text)
                true
            }

            editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus)
                {
                    textViewTryMe.visibility = View.VISIBLE
                }
                else
                {
                    textViewTryMe.visibility = View.GONE
                }
            }

            // Done hides the label and consumes the action; any other action returns false, so
            // default handling continues.
            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    textViewTryMe.visibility = View.GONE
                    return@setOnEditorActionListener true
                }
                false
            }

            // Rechecked before every draw, the label is hidden whenever the field is not focused,
            // which complements the focus listener. Returning true lets each draw proceed.
            val treeObserver = editText.viewTreeObserver
            treeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener
            {
                override fun onPreDraw(): Boolean
                {
                    if (!editText.isFocused)
                    {
                        textViewTryMe.visibility = View.GONE
                    }
                    return true
                }
            })
        }
    }

    // When the keyboard hides, the copy label is hidden and focus is requested on
    // viewForFakeFocus, if that view exists, so the try-me field can lose focus.
    override fun keyboardHidden()
    {
        super.keyboardHidden()
        sc.p.setVisibility(R.id.textViewCopyMe, View.GONE)
        val viewForFakeFocus = sc.p.findViewById<View>(R.id.viewForFakeFocus)
        viewForFakeFocus?.requestFocus()
    }

    private fun isKeyboardOpen(): Boolean
    {
        val imm = sc.p.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.isAcceptingText
    }

    // Copies the text to the clipboard and shows a confirmation toast. It then sends two
    // in-process local broadcasts: the first carries the text under the extra "text", and the
    // second carries id 0 on another action.
    private fun copyMeClicked(toCopy: CharSequence)
    {
        val cm = sc.p.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Pelvatro", toCopy)
        cm.setPrimaryClip(clip)
        Toast.makeText(sc.p, "Skopiowano do schowka", Toast.LENGTH_SHORT).show()
        var intent = Intent("florisboard_text")
        intent.putExtra("text", toCopy.toString())
        LocalBroadcastManager.getInstance(sc.p).sendBroadcast(intent)

        intent = Intent("messageFromDifferentPlaces")
        intent.putExtra("id", 0)
        LocalBroadcastManager.getInstance(sc.p).sendBroadcast(intent)
    }


    fun hidePelvatroLogo()
    {
        try
        {
            sc.p.setGone(R.id.imageViewPelvatroLogo)
        }
        catch (ignored: Exception)
        {

        }
    }

    // Settings and tutorials each replace the current state with a new prefs state, while the
    // profile tab delegates to the activity. Ids with no branch, including the active tab buttons,
    // are ignored.
    override fun onClick(id: Int)
    {
        when (id)
        {
            R.id.backLayout ->
                backArrowPressed()
            R.id.buttonSettingsInactive ->
                sc.setState(StateSettingsPrefs(sc))
            R.id.buttonTutorialsInactive ->
                sc.setState(StateTutorialsPrefs(sc))
            R.id.buttonUserProfileInactive ->
                sc.p.openUserProfile()
        }
    }

    // An empty message shows only the localized loginError text; otherwise the message is appended
    // after a colon.
    override fun loginError(message: String)
    {
        val ct = CustomToast(sc.p)
        if (message.isNotEmpty())
        {
            ct.showToast(sc.p.getString(R.string.loginError) + ": " + message)
        }
        else
        {
            ct.showToast(sc.p.getString(R.string.loginError))
        }
    }

    // Plan info is fetched on a new plain thread, so this callback returns at once. Any exception
    // is dropped, and no result comes back to this state.
    override fun loggedIn(user: FirebaseUser?)
    {
        Thread{
            try
            {
                //refresh plan info after logging in
                MyUtils.println("GETTING PLAN INFO")
                PelvatroInputViewState.get().getPlanInfo(sc.p)
            }
            catch (ignored: Exception)
            {}
        }.start()
    }
}
