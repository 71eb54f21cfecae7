/*
 * Lets the user pick one main keyboard language or, with the translation switch on, a source and a
 * target language, from two lists built from the same table. Each list row is an ItemsViewModel
 * whose isChecked flag marks the current choice; the adapter reports taps to languageChosen, which
 * moves the check mark, and refreshVisibility then redraws the explanation text and shows or hides
 * the target list. The switch decides which stored preference the first list reads and writes.
 * Done saves the checked rows to UserPreferences, sends a local "language_changed" broadcast and
 * closes; scrolling to checked rows is always posted through a Handler with a short delay.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.addons.MyKillableActivity
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.data.UserPreferences
import unnamed.CustomLanguageAdapter
import kotlin.math.max
import kotlin.math.min

/**
 * The activity registers itself as the click listener, the adapters' SetListener and the switch's
 * checked-change listener, so every callback lands on this instance.
 */
class LanguageSettingsActivity : MyKillableActivity(), View.OnClickListener, CustomLanguageAdapter.SetListener,
    CompoundButton.OnCheckedChangeListener{
    /**
     * Rows of the first list; its flags are changed in place and the adapter is then notified, so
     * this must stay the same list instance passed to the adapter.
     */
    private lateinit var dataFrom: ArrayList<ItemsViewModel>
    private lateinit var dataTo: ArrayList<ItemsViewModel>
    private lateinit var userPreferences: UserPreferences
    private lateinit var recyclerviewFrom: RecyclerView
    private lateinit var recyclerviewTo: RecyclerView
    /**
     * Read from the "fromkeyboard" intent extra and false when the extra is absent; when true, the
     * keyboard is hidden on entry and toggled back on after Done.
     */
    private var fromkeyboard = false
    private lateinit var switch: Switch
    /**
     * Mirrors the switch and selects whether the first list uses the source-language keys or the
     * main-language keys in UserPreferences.
     */
    private var isTranslationEnabled: Boolean = false
    private lateinit var button: View
    /**
     * Created in onCreate on the main thread, so posted scrolls and the delayed showKeyboard run
     * on the UI thread.
     */
    private lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            fromkeyboard = it.getBoolean("fromkeyboard", false)
        }
        val preferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        userPreferences = UserPreferences(preferences)
        handler = Handler()
        setContentView(R.layout.activity_language_settings)
        switch = findViewById(R.id.switchFromTo)
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not fire onCheckedChanged.
        isTranslationEnabled = userPreferences.getTranslate()
        switch.isChecked = isTranslationEnabled
        switch.setOnCheckedChangeListener(this)

        button = findViewById(R.id.buttonDone)
        button.setOnClickListener(this)
        findViewById<View>(R.id.textViewFrom).setOnClickListener(this)
        findViewById<View>(R.id.textViewTo).setOnClickListener(this)
        if (fromkeyboard) {
            hideKeyboard()
        }
        recyclerviewFrom = findViewById(R.id.recyclerViewFrom)
        recyclerviewTo = findViewById(R.id.recyclerViewTo)
        // this creates a vertical layout Manager
        recyclerviewFrom.layoutManager = LinearLayoutManager(this)
        // ArrayList of class ItemsViewModel
        dataFrom = getLanguagesModel()
        // The flag must be loaded first, because refreshFromList chooses its preference key from
        // isTranslationEnabled.
        refreshFromList()
        val adapter = CustomLanguageAdapter(dataFrom, this, false)
        // Setting the Adapter with the recyclerview

        recyclerviewFrom.adapter = adapter
        // Must run after the adapter is set, since hideAutoIfNeeded casts recyclerviewFrom.adapter
        // and a null adapter would fail that cast.
        hideAutoIfNeeded()
        findFromOnList()

        recyclerviewTo.layoutManager = LinearLayoutManager(this)
        // ArrayList of class ItemsViewModel
        dataTo = getLanguagesModel()
        val compare = userPreferences.getLanguageCodeTo()
        val compareFrom = userPreferences.getLanguageCodeFrom()
        if (compareFrom.compareTo(compare) == 0) {
        }
        // Only rows whose code equals the stored target are checked; if none match, no target row
        // is checked and Done writes no target.
        dataTo.forEach {
            it.isChecked = if (it.strCode.compareTo(compare) == 0) {
                true
            } else {
                false
            }
        }
        val adapter2 = CustomLanguageAdapter(dataTo, this, true)
        // Setting the Adapter with the recyclerview
        recyclerviewTo.adapter = adapter2
        findToOnList()
        // Runs last because it reads the switch and the checked rows of both lists.
        refreshVisibility()
    }

    /**
     * Passes the translation flag to the adapter's hideAuto and then rebinds every row of the
     * first list.
     */
    private fun hideAutoIfNeeded() {
        (recyclerviewFrom.adapter as CustomLanguageAdapter).hideAuto(isTranslationEnabled)
        recyclerviewFrom.adapter?.notifyDataSetChanged()
    }

    /**
     * Uses the source code when translating and the main code otherwise; for example, with
     * translation on and a stored source of "de", only the German row ends up checked.
     */
    private fun refreshFromList() {
        val compare = if(isTranslationEnabled){
            userPreferences.getLanguageCodeFrom()
        }else userPreferences.getLanguageCode()
        dataFrom.forEach {
            it.isChecked = if (it.strCode.compareTo(compare) == 0) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Posts one scroll per checked row after 50 ms so the list has laid out; with a single check
     * mark this is one scroll.
     */
    private fun findToOnList() {
        dataTo.forEachIndexed { index, it ->
            if (it.isChecked) {
                handler.postDelayed({
                    findCenter(
                        recyclerviewTo,
                        index, dataTo.size
                    )
                }, 50)
            }
        }
    }

    private fun findFromOnList() {
        dataFrom.forEachIndexed { index, it ->
            if (it.isChecked) {
                handler.postDelayed({
                    findCenter(
                        recyclerviewFrom,
                        index, dataFrom.size
                    )
                }, 50)
            }
        }
    }

    /**
     * Scrolls the target into view, then nudges further so it is not left at an edge of the
     * visible window.
     */
    private fun findCenter(recyclerview: RecyclerView, targetPosition: Int, numberOfItems: Int) {
        val extraRange = 5
        // The first scroll is needed so the visible range read below already contains the target.
        recyclerview.scrollToPosition(targetPosition)

        val layoutManager = recyclerview.layoutManager as LinearLayoutManager

        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            // If nothing is laid out yet, only the first scroll is kept.
            return
        }
        // Integer midpoint of the visible range; for visible rows 11 to 20, mid is 15.
        val mid = (first + last) / 2

        when {
            // Example with 51 rows: target 20 above mid 15 scrolls to min(25, 50) = 25, showing
            // five rows past it; target 48 clamps to the last index, 50.
            targetPosition > mid -> {
                val show = min(targetPosition + extraRange, numberOfItems - 1)
                recyclerview.scrollToPosition(show)
            }

            // Example: target 3 below mid gives max(0, -2) = 0; a target exactly at mid gets no
            // second scroll.
            targetPosition < mid -> {
                val show = max(0, targetPosition - extraRange)
                recyclerview.scrollToPosition(show)
            }
        }
    }

    /**
     * Builds a fresh list on each call, so both lists get their own rows; index 0 is Auto followed
     * by 50 languages, 51 rows in all, and this order gives the indices used by findCenter.
     */
    private fun getLanguagesModel(): ArrayList<ItemsViewModel> {
        val languages = ArrayList<ItemsViewModel>()

        // The Auto row uses a code string unlike the two-letter codes below it.
        languages.add(ItemsViewModel("Auto", "\uD83E\uDD16"))

        languages.add(ItemsViewModel("Arabic", "ar"))
        languages.add(ItemsViewModel("Basque", "eu"))
        languages.add(ItemsViewModel("Belarusian", "be"))
        languages.add(ItemsViewModel("Bosnian", "bs"))
        languages.add(ItemsViewModel("Bulgarian", "bg"))
        languages.add(ItemsViewModel("Chinese (Simplified)", "zh"))
        languages.add(ItemsViewModel("Croatian", "hr"))
        languages.add(ItemsViewModel("Czech", "cs"))
        languages.add(ItemsViewModel("Danish", "da"))
        languages.add(ItemsViewModel("Dutch", "nl"))
        languages.add(ItemsViewModel("English", "en"))
        languages.add(ItemsViewModel("Estonian", "et"))
        languages.add(ItemsViewModel("Finnish", "fi"))
        languages.add(ItemsViewModel("French", "fr"))
        languages.add(ItemsViewModel("Georgian", "ka"))
        languages.add(ItemsViewModel("German", "de"))
        languages.add(ItemsViewModel("Greek", "el"))
        languages.add(ItemsViewModel("Hebrew", "he"))
        languages.add(ItemsViewModel("Hungarian", "hu"))
        languages.add(ItemsViewModel("Icelandic", "is"))
        languages.add(ItemsViewModel("Indonesian", "id"))
        languages.add(ItemsViewModel("Italian", "it"))
        languages.add(ItemsViewModel("Japanese", "ja"))
        languages.add(ItemsViewModel("Kannada", "kn"))
        languages.add(ItemsViewModel("Korean", "ko"))
        languages.add(ItemsViewModel("Latin", "la"))
        languages.add(ItemsViewModel("Latvian", "lv"))
        languages.add(ItemsViewModel("Lithuanian", "lt"))
        languages.add(ItemsViewModel("Macedonian", "mk"))
        languages.add(ItemsViewModel("Mongolian", "mn"))
        languages.add(ItemsViewModel("Norwegian", "no"))
        languages.add(ItemsViewModel("Persian", "fa"))
        languages.add(ItemsViewModel("Polish", "pl"))
        languages.add(ItemsViewModel("Portuguese", "pt"))
        languages.add(ItemsViewModel("Punjabi", "pa"))
        languages.add(ItemsViewModel("Romanian", "ro"))
        languages.add(ItemsViewModel("Russian", "ru"))
        languages.add(ItemsViewModel("Serbian", "sr"))
        languages.add(ItemsViewModel("Slovak", "sk"))
        languages.add(ItemsViewModel("Slovenian", "sl"))
        languages.add(ItemsViewModel("Somali", "so"))
        languages.add(ItemsViewModel("Spanish", "es"))
        languages.add(ItemsViewModel("Swedish", "sv"))
        languages.add(ItemsViewModel("Tamil", "ta"))
        languages.add(ItemsViewModel("Thai", "th"))
        languages.add(ItemsViewModel("Turkish", "tr"))
        languages.add(ItemsViewModel("Turkmen", "tk"))
        languages.add(ItemsViewModel("Ukrainian", "uk"))
        languages.add(ItemsViewModel("Vietnamese", "vi"))
        languages.add(ItemsViewModel("Yiddish", "yi"))


        return languages
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clears every checked row in the chosen list and checks the row equal to the tapped item,
     * notifying each changed position; matching uses ItemsViewModel's equals.
     */
    override fun languageChosen(itemsViewModel: ItemsViewModel, isTo: Boolean) {
        if (!isTo) {
            for (i in 0 until dataFrom.size) {
                val item = dataFrom[i]
                if (item.isChecked) {
                    item.isChecked = false
                    recyclerviewFrom.adapter?.notifyItemChanged(i)
                }
                // Tapping the row already checked unchecks it above and checks it again here in
                // the same pass, so it stays selected.
                if (item == itemsViewModel) {
                    item.isChecked = true
                    recyclerviewFrom.adapter?.notifyItemChanged(i)
                }
            }
        } else {
            for (i in 0 until dataTo.size) {
                if(isDataFromSet(itemsViewModel.strCode)){
                }
                val item = dataTo[i]
                if (item.isChecked) {
                    item.isChecked = false
                    recyclerviewTo.adapter?.notifyItemChanged(i)
                }
                if (item == itemsViewModel) {
                    item.isChecked = true
                    recyclerviewTo.adapter?.notifyItemChanged(i)
                }
            }
        }
        // Updates the explanation text and the code label for the new choice.
        refreshVisibility()
    }

    /**
     * True when a checked row in the target list has the given code; compareTo returning 0 means
     * the strings are equal.
     */
    private fun isDataToSet(strCode: String): Boolean {
        dataTo.forEach {
            if (it.isChecked && it.strCode.compareTo(strCode) == 0) {
                return true
            }
        }
        return false
    }
    /**
     * Same test as isDataToSet, run over the first list.
     */
    private fun isDataFromSet(strCode: String): Boolean {
        dataFrom.forEach {
            if (it.isChecked && it.strCode.compareTo(strCode) == 0) {
                return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonDone -> {
                val transmitterIntent = Intent("language_changed")
                // Saves the first checked row of the first list under the source keys when
                // translating and under the main keys otherwise; if no row is checked, those keys
                // stay as they were and the "code" extra is left out.
                for (i in 0 until dataFrom.size) {
                    val item = dataFrom[i]
                    if (item.isChecked) {
                        if(isTranslationEnabled){
                            userPreferences.setLangugageCodeFrom(item.strCode)
                            userPreferences.setLangugageFrom(item.language)
                        }else{
                            userPreferences.setLangugageCode(item.strCode)
                            userPreferences.setLangugage(item.language)
                        }
                        transmitterIntent.putExtra("code", item.strCode)
                        break
                    }
                }
                // The target choice is saved and sent as "codeTo" even when translation is off.
                for (i in 0 until dataTo.size) {
                    val item = dataTo[i]
                    if (item.isChecked) {
                        userPreferences.setLangugageCodeTo(item.strCode)
                        userPreferences.setLangugageTo(item.language)
                        transmitterIntent.putExtra("codeTo", item.strCode)
                        break
                    }
                }
                val compareFrom = userPreferences.getLanguageCodeFrom()
                val compare = userPreferences.getLanguageCodeTo()
                if (compareFrom.compareTo(compare) == 0) {

                }
                // The switch state is saved together with the languages so the receiver and the
                // next opening see a matching pair.
                userPreferences.setTranslate(isTranslationEnabled)
                // A local broadcast is delivered only to receivers registered inside this app
                // process.
                LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(transmitterIntent)
                if (fromkeyboard) {
                    // The posted runnable still runs after finish, since it sits on the main
                    // looper and holds this activity.
                    handler.postDelayed({
                        showKeyboard()
                    }, 500)
                }
                finish()
            }

            R.id.textViewFrom -> {
                findFromOnList()
            }

            R.id.textViewTo -> {
                findToOnList()
            }
        }
    }

    /**
     * Toggles the soft input with SHOW_FORCED; any exception is ignored, so a failure simply
     * leaves the keyboard as it was.
     */
    fun showKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }catch (e: Exception){

        }
    }

    /**
     * Sets the window's soft input mode to always hidden; exceptions are ignored.
     */
    fun hideKeyboard() {
        try {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }catch (e: Exception){

        }
    }

    /**
     * The flag is updated first because refreshFromList reads it; the first list is then
     * re-checked from stored preferences, so an unsaved pick is discarded when the switch is
     * toggled.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        isTranslationEnabled = isChecked
        refreshFromList()
        hideAutoIfNeeded()
        recyclerviewFrom.adapter?.notifyDataSetChanged()
        refreshVisibility()
        findFromOnList()
        if(isTranslationEnabled){
            // The target list is scrolled only when it becomes visible.
            findToOnList()
        }
    }

    /**
     * Reads the switch itself rather than the field; if several rows were checked, the last one in
     * each list wins, and with none checked the names and codes stay empty.
     */
    private fun refreshVisibility() {
        val isTranslate = switch.isChecked
        var selectedMain = ""
        var mainCode = ""
        dataFrom.forEach {
            if (it.isChecked) {
                selectedMain = it.language
                mainCode = it.strCode
            }
        }
        var translate = ""
        var codeTo:String = ""
        dataTo.forEach {
            if (it.isChecked) {
                translate = it.language
                codeTo = it.strCode
            }
        }
        if (isTranslate) {
            recyclerviewTo.visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewChooseLanguage).visibility = View.GONE
            findViewById<TextView>(R.id.textViewFrom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewTo).visibility = View.VISIBLE
            findViewById<View>(R.id.dividerHorizontal).visibility = View.VISIBLE
            var text = getString(R.string.language_description_translate)
            // Fills the {1} placeholder with the source name and {2} with the target name before
            // the text is parsed as HTML.
            text = text.replace("{1}", selectedMain)
                .replace("{2}", translate).replace("{2}",translate)
            // FROM_HTML_MODE_COMPACT is only available from Android N onward, so older versions
            // use the one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) findViewById<TextView>(R.id.textViewExplanation).setText(
                Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE
            ) else findViewById<TextView>(R.id.textViewExplanation).setText(
                Html.fromHtml(text), TextView.BufferType.SPANNABLE
            )
            // Shows the pair of codes, for example "de/en".
            findViewById<TextView>(R.id.textViewLangCodes).text = "$mainCode/$codeTo"
            findViewById<TextView>(R.id.textViewLangCodes).visibility = View.VISIBLE
        } else {
            recyclerviewTo.visibility = View.GONE
            findViewById<TextView>(R.id.textViewChooseLanguage).visibility = View.GONE
            findViewById<TextView>(R.id.textViewFrom).visibility = View.GONE
            findViewById<TextView>(R.id.textViewTo).visibility = View.GONE
            findViewById<View>(R.id.dividerHorizontal).visibility = View.GONE
            // In main-language mode only {1} is filled, with the main language name.
            var text = getString(R.string.language_description_mainlang)
            text = text.replace("{1}", selectedMain)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) findViewById<TextView>(R.id.textViewExplanation).setText(
                Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE
            ) else findViewById<TextView>(R.id.textViewExplanation).setText(
                Html.fromHtml(text), TextView.BufferType.SPANNABLE
            )
            findViewById<TextView>(R.id.textViewLangCodes).visibility = View.GONE
        }
    }
}
