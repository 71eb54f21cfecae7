/*
 * Test screen for a single prompt: the user types sample text, asks the hints manager for
 * suggestions on it, and sees them in a list where tapping an unlocked one copies it to the
 * clipboard. The constructor calls setActiveSettings and then prepare, which expects the test
 * layout's views to be present already. The test button feeds the text to the hints manager, whose
 * listener callbacks drive the UI. hintsShouldBeRefreshed shows the spinner and starts getHints;
 * then hintsReady or hintsError runs. receivedSuggestions is the list shared by the adapter and
 * the click handler, so list positions index into it.
 */
package com.pelvatro.app.states

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.CustomToast
import com.pelvatro.app.HintsManager
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.view.SuggestionsAdapter
import com.pelvatro.utils.ImageDownloader
import com.pelvatro.utils.MyUtils

class StatePromptTest(sc: StateContext, val item:Prompt) : StateAbstractPrefs(sc), SuggestionsAdapter.ItemClickListener, PelvatroInputViewState.Informations, HintsManager.AdditionalScrollManager {

    private val imageDownloader = ImageDownloader(sc.p)
    private lateinit var myHintsManager: HintsManager
    private lateinit var adapter: SuggestionsAdapter
    private var pelvatroList: RecyclerView? = null
    private lateinit var progress: View
    /**
     * Holds a copy of the hints manager's suggestions. The same instance is passed to the adapter,
     * so it is refilled in place rather than replaced.
     */
    private val receivedSuggestions = ArrayList<SuggestionModel>()
    private var textViewPromptDescription: TextView? = null

    private lateinit var editTextTest: EditText
    private lateinit var buttonTest: Button


    init {
        this.setActiveSettings()
        prepare()
    }

    private fun prepare() {
        sc.p.findViewById<TextView>(R.id.textViewBackTitle).text = item.name
        textViewPromptDescription = sc.p.findViewById(R.id.textViewPromptDescription)

        editTextTest = sc.p.findViewById(R.id.editTextTestMe)
        pelvatroList = sc.p.findViewById(R.id.pelvatroList)
        buttonTest = sc.p.findViewById(R.id.buttonTest)

        pelvatroList?.visibility = View.GONE

        progress = sc.p.findViewById(R.id.progressBar)
        progress.visibility = View.GONE

        // With id -1 and only entered-text tracking, suggestions come from the text typed here,
        // not from the clipboard.
        myHintsManager = HintsManager(
            id = -1,
            trackClipboard = false,
            trackEnteredText = true,
            isBundle = false
        )
        pelvatroList?.layoutManager = LinearLayoutManager(sc.p, LinearLayoutManager.VERTICAL, false)
        pelvatroList?.itemAnimator = DefaultItemAnimator()
        adapter = SuggestionsAdapter(sc.p,directionRTL = false, useAlternativeLayout = true)
        adapter.setClickListener(this)
        pelvatroList?.adapter = adapter

        // Ties the hint requests to the prompt under test.
        myHintsManager.lastPrompt = item
        myHintsManager.setListener(sc.p, listener = this)
        // The !! throws if the activity has no handler.
        myHintsManager.configureScrollObserverForHintsView(this, PelvatroInputViewState.get(), sc.p.handler!!)

    }

    override fun backPressed(): Boolean {
        this.sc.setState(StatePromptManager(sc))
        return true
    }

    override fun prepareLayout() {
        MyProvider.get(sc.p)
        sc.p.setContentView(R.layout.layout_prompt_manager_test)

        // These ids reach onClick below; layoutSwitch has no branch there and is left to
        // super.onClick.
        sc.p.registerOnClick(
            arrayOf(
                R.id.backLayout,
                R.id.layoutSwitch,
                R.id.buttonTest
            )
        )
    }

    override fun onClick(id: Int) {
        // The base handler runs for every id, including the two handled below.
        super.onClick(id)
        when (id) {
            R.id.backLayout -> {
                this.sc.setState(StatePromptManager(sc))
                return
            }
            R.id.buttonTest -> {

                val s = editTextTest.text.toString()
                // Empty input does nothing, so no request is made.
                if (s.length > 0) {
                    try {
                        MyUtils.hideKeyboard(sc.p, buttonTest)
                    } catch (e: Exception) {
                        // hiding the keyboard is best effort
                    }
                    // Passes the text in as if typed on the keyboard; checkHintsIfToDownload then
                    // decides whether to fetch hints.
                    myHintsManager.myHintsAnaliser.updateTextFromKeyboard(s)
                    myHintsManager.checkHintsIfToDownload()
                }

                return
            }
        }
    }

    /**
     * Splits text on whitespace and puts the first size/2 words on the first line. For example, "a
     * b c" gives 3 words and a half of 1, so the result is "a \nb c", with the space before the
     * newline kept. Text with one word or none comes back unchanged.
     */
    fun podzielTextNaDwieLinie(tekst: String): String {
        val slowa = tekst.split("\\s+".toRegex())

        if (slowa.size <= 1) {
            return tekst
        }

        var pierwszaLinia = ""
        var druganLinia: String
        val polowa = slowa.size / 2

        for (i in 0 until polowa) {
            pierwszaLinia += slowa[i] + " "
        }

        druganLinia = pierwszaLinia + "\n"

        for (i in polowa until slowa.size) {
            druganLinia += slowa[i] + " "
        }

        return druganLinia.trim()
    }

    /**
     * Takes a colour resource and resolves it through ContextCompat.
     */
    private fun setTextColor(id: Int, colorId: Int) {
        val t = sc.p.findViewById<TextView>(id)
        t?.setTextColor(ContextCompat.getColor(sc.p, colorId))
    }

    /**
     * Unlike setTextColor, this takes a ready colour int, not a resource id.
     */
    private fun setTextColorInt(id: Int, lightId: Int) {
        val t = sc.p.findViewById<TextView>(id)
        t?.setTextColor(lightId)
    }

    protected fun setImage(idView: Int, imageLight: Int) {
        val t = sc.p.findViewById<ImageView>(idView)
        t.setImageResource(imageLight)
    }

    override fun onItemClick(view: View?, position: Int, translated: Boolean) {
        // The bounds check guards against a click on a row from a list that has since been
        // refilled. Locked suggestions ignore taps.
        if (position < receivedSuggestions.size && !receivedSuggestions[position].locked) {
            val clipboard =
                sc.p.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(sc.p.getString(R.string.pelvatro_suggestion), receivedSuggestions[position].sentence)
            clipboard.setPrimaryClip(clip)

            val toast = CustomToast(sc.p)
            reportCopiedText(receivedSuggestions[position].sentence)

            toast.showToast(R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT)
        }
    }

    override fun hintsShouldBeRefreshed(id: Int) {
        // Hides the test button while a request runs, so the user can't start a second one, then
        // starts the fetch.
        progress.visibility = View.VISIBLE
        sc.p.setVisibility(R.id.buttonTest, View.GONE)
        pelvatroList?.visibility = View.GONE
        myHintsManager.getHints(sc.p, PelvatroInputViewState.get(), sc.p.handler!!)
    }

    override fun hintsReady(id: Int, refreshed: Boolean) {
        progress.visibility = View.GONE
        sc.p.setVisibility(R.id.buttonTest, View.VISIBLE)
        val p = MyProvider.get(sc.p)
        // Premium or trial users get every suggestion unlocked in the manager's own list before it
        // is copied, so taps on them also work.
        if (p.isPremiumOrTrial()) {
            for (ip in myHintsManager.suggestions) {
                ip.locked = false
            }
        }

        // Refilling the shared list and then calling notifyDataSetChanged makes the adapter redraw
        // every row.
        receivedSuggestions.clear()
        receivedSuggestions.addAll(myHintsManager.suggestions)

        pelvatroList?.visibility = View.VISIBLE
        adapter.setItems(receivedSuggestions)
        sc.p.setVisibility(R.id.layoutExtraInfo, View.GONE)
        adapter.notifyDataSetChanged()
    }

    /**
     * Refreshes the list the same way as hintsReady but leaves the spinner, the button and the
     * lock flags alone.
     */
    override fun updateListOfHintsNeeded(id:Int) {
        receivedSuggestions.clear()
        receivedSuggestions.addAll(myHintsManager.suggestions)

        pelvatroList?.visibility = View.VISIBLE
        adapter.setItems(receivedSuggestions)
        sc.p.setVisibility(R.id.layoutExtraInfo, View.GONE)
        adapter.notifyDataSetChanged()
    }

    /**
     * Brings back the button but not the list, which hintsShouldBeRefreshed hid, so after an error
     * the list stays hidden until the next success.
     */
    override fun hintsError(id: Int) {
        progress.visibility = View.GONE
        val toast = CustomToast(sc.p)
        sc.p.setVisibility(R.id.buttonTest, View.VISIBLE)
        toast.showToast(R.string.something_went_wrong)
    }

    /**
     * This screen ignores bundle, plan, clipboard and download callbacks.
     */
    override fun bundlesAndPromptsReady() { }

    override fun bundlesDownloaded(bundles: List<Prompt>) { }

    override fun datingBundlesDownloaded(datingBundles: List<Prompt>) { }

    override fun promptsReplyDownloaded(promptsReply: List<Prompt>) { }

    override fun promptsProcessingDownloaded(tagsProcessing: List<Prompt>) { }

    override fun staticTextsDownloaded(staticTexts: List<StaticText>) { }

    override fun clipboardUpdated(id:Int) { }

    override fun currentPlan(id:Int, plan:String?) { }

    override fun planChanged() { }

    override fun planInfoReceived(plan: String) { }

    override fun planInfoReceivedError() { }

    override fun startGettingHints(id:Int) { }

    override fun startGettingDatingModeHints() { }

    override fun bundlesNotDownloaded() { }

    override fun datingBundlesNotDownloaded() { }

    override fun promptsReplyNotDownloaded() { }

    override fun promptsProcessingNotDownloaded() { }

    /**
     * This is how the manager's scroll observer hooks into the list; if the list view was not
     * found, the listener is dropped.
     */
    override fun addScrollListener(onScrollListener: RecyclerView.OnScrollListener) {
        pelvatroList?.addOnScrollListener(onScrollListener)
    }

    override fun scrollListToTheBeginning() { }

    override fun updatePromptsAndBundles() { }

    override fun shortCutClicked(s: String) { }
}
