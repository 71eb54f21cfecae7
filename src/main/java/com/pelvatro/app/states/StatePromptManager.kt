/*
 * A settings screen state that lists prompts, lets the user toggle each prompt's favourite and
 * visibility flags, and narrows the list with a search box. prepareLayout builds the list hidden,
 * registers this state as the prompt listener and requests reply and processing prompts. Each
 * download callback merges its prompts into one list, refilters it and shows the list, and typing
 * in the search box refilters it again. prepareLayout must run before any callback or text change,
 * because the adapter and list view are only assigned there.
 */
package com.pelvatro.app.states

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.ListenerForPromptManager
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.adapters.PromptsInPromptsManagerAdapter
import com.pelvatro.keyboard.data.model.Prompt
import java.util.Locale

class StatePromptManager(sc: StateContext) : StateAbstractPrefs(sc), ListenerForPromptManager, PromptsInPromptsManagerAdapter.ItemClickListener, TextWatcher {

    private lateinit var recyclerViewReply: RecyclerView
    private lateinit var adapterReply: PromptsInPromptsManagerAdapter

    private var editText: EditText? = null

    /**
     * prompts holds every downloaded prompt; filteredPrompts is replaced by a new list on each
     * filter pass and handed to the adapter.
     */
    private var prompts = ArrayList<Prompt>()
    private var filteredPrompts = ArrayList<Prompt>()

    init {
        setActiveSettings()
        handleLoginOrPremium(trackLogin = true, trackPremium = true)
    }

    override fun backPressed(): Boolean {
        sc.setState(StateSettingsPrefs(sc))
        return true
    }

    fun RecyclerView.setScrollingEnabled(enabled: Boolean) {
        (layoutManager as? LinearLayoutManager)?.isSmoothScrollbarEnabled = enabled
        // Touches are consumed while scrolling is disabled
        setOnTouchListener { _, _ -> !enabled }
    }

    override fun prepareLayout() {
        MyProvider.get(sc.p)

        sc.p.setContentView(R.layout.layout_prompt_manager)
        sc.p.registerOnClick(arrayOf(R.id.backLayout))

        recyclerViewReply = sc.p.findViewById(R.id.recyclerViewReply)
        recyclerViewReply.layoutManager = LinearLayoutManager(sc.p)
        adapterReply = PromptsInPromptsManagerAdapter(sc.p, false)
        recyclerViewReply.adapter = adapterReply
        // The list stays hidden until the first download callback makes it visible.
        recyclerViewReply.visibility = View.GONE
        adapterReply.setClickListener(this)

        // The listener is registered before both requests so their results reach this state's
        // callbacks.
        PelvatroInputViewState.get().setListenerForPromptManager(this, sc.p)
        PelvatroInputViewState.get().getPromptsReply(sc.p, true)
        PelvatroInputViewState.get().getPromptProcessing(sc.p, true)

        editText = sc.p.findViewById(R.id.editTextSearch)
        editText?.addTextChangedListener(this)
    }

    override fun onClick(id: Int) {
        super.onClick(id)

        when (id) {
            R.id.backLayout -> sc.setState(StateSettingsPrefs(sc))
        }

    }

    override fun promptsReplyDownloaded(promptsReply: MutableList<Prompt>) {
        // Inserting at index 0 keeps reply prompts ahead of processing prompts whichever arrives
        // first: processing [C] then reply [A, B] gives [A, B, C].
        synchronized(prompts) { prompts.addAll(0, promptsReply) }
        filterNames()
        adapterReply.setItems(filteredPrompts)
        adapterReply.notifyDataSetChanged()
        recyclerViewReply.visibility = View.VISIBLE
    }

    override fun promptsProcessingDownloaded(promptsProcessing: MutableList<Prompt>) {
        synchronized(prompts) { prompts.addAll(promptsProcessing) }
        filterNames()
        adapterReply.setItems(filteredPrompts)
        adapterReply.notifyDataSetChanged()
        recyclerViewReply.visibility = View.VISIBLE
    }

    override fun favClicked(adapter: PromptsInPromptsManagerAdapter, adapterPosition: Int, prompt: Prompt) {
        // The flag is flipped on the shared Prompt object, so the row redraws with the new value
        // before it is saved to preferences.
        prompt.isFav = !prompt.isFav
        adapter.notifyItemChanged(adapterPosition)
        prompt.saveFavInfo(sc.myPreferences)
    }

    override fun visibleClicked(adapter: PromptsInPromptsManagerAdapter, adapterPosition: Int, prompt: Prompt) {
        // Same toggle-then-persist order as favClicked, for the visibility flag.
        prompt.isVisible = !prompt.isVisible
        adapter.notifyItemChanged(adapterPosition)
        prompt.saveVisible(sc.myPreferences)
    }

    override fun onItemClick(view: View, position: Int) {

    }

    override fun infoClicked(adapterPosition: Int, item: Prompt) {
        sc.setState(StatePromptInfo(sc, item))
    }

    override fun promptClicked(adapterPosition: Int, item: Prompt) {
        sc.setState(StatePromptTest(sc, item))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null text skips refiltering and leaves the current list as it is.
        if (s != null) {
            filterNames()
            adapterReply.setItems(filteredPrompts)
            adapterReply.notifyDataSetChanged()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    private fun filterNames() {
        // Matching is a case-insensitive substring test: the search "rep" keeps "Quick Reply", and
        // an empty search keeps every prompt because any name contains "".
        val filter = editText?.getText().toString().lowercase(Locale.ROOT)
        filteredPrompts = ArrayList(prompts
            .filter {
                nouny ->
                nouny.name.lowercase(Locale.ROOT).contains(filter)
            }
        )
    }
}
