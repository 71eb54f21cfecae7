/*
 * Shows the end-of-conversation summary with success or failure text, and lists the values of the
 * conversation's first option as chips in a 64-column grid. Each chip's span is its measured width
 * in columns plus a padding value; only the first chip of each row gets padding, which centers the
 * row. The screen width must be computed before measuring, because measure divides by it. Tapping
 * a chip makes it the single selection and saves the conversation through the tags repository; on
 * success the starting state is chosen again.
 */
package com.pelvatro.app.states.appdating

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.adapters.OptionItem
import com.pelvatro.app.states.MyState
import com.pelvatro.app.states.StateSettingsPrefs
import com.pelvatro.keyboard.data.model.ConversationOption
import com.pelvatro.keyboard.data.model.ConversationResponse
import com.pelvatro.keyboard.view.ConversationOptionAdapter
import kotlinx.coroutines.launch

/**
 * The conversation is dereferenced with !!, so a null conversation or one with no options throws
 * during construction.
 */
class StateAppDatingSummary(sc: StateContext, val conversation: ConversationResponse?, val isSuccess: Boolean) : StateAppDatingAbstract(sc) {
    lateinit var recycler: RecyclerView
    lateinit var conversationAdapter: ConversationOptionAdapter
    private var screenWidth = 0
    /**
     * Extra span for each item: zero except at the first item of a row, which holds half of that
     * row's unused columns.
     */
    var linesSize = IntArray(0)
    var options: List<OptionItem> = emptyList()
    /**
     * The first option is the object whose selectedValues a chip click changes before the whole
     * conversation is saved.
     */
    var item: ConversationOption = conversation!!.options.get(0)

    init {
        setActiveSettings()
        handleLoginOrPremium(true, true)
        recycler = p.findViewById<RecyclerView>(R.id.recyclerViewGoal)
        conversationAdapter = ConversationOptionAdapter(sc.p, false)
        if(isSuccess) {
            p.setGone(R.id.textViewFailText)
            p.setVisible(R.id.textViewSuccessText)
        } else {
            p.setGone(R.id.textViewSuccessText)
            p.setVisible(R.id.textViewFailText)
        }
        prepareAdapter2()
        PelvatroInputViewState.get().conversationState = if(isSuccess) PelvatroInputViewState.CONVERSATION_STATE_END_CONVERSATION_SUCCESS else PelvatroInputViewState.CONVERSATION_STATE_END_CONVERSATION_FAILED

    }
    /**
     * Back returns to the list but keeps chosenConversation, unlike the end button.
     */
    override fun backPressed(): Boolean {
        sc.setState(StateAppDatingConversationList(sc))
        return true
    }
    override fun prepareLayout() {
        MyProvider.get(sc.p)
        sc.p.setContentView(R.layout.layout_summary)
        sc.p.registerOnClick(arrayOf(R.id.backLayout, R.id.buttonChangeConversationDetails, R.id.buttonEndConversation))
        showConversationNameOnBack()
    }

    override fun onClick(id: Int) {
        super.onClick(id)
        when(id) {
            R.id.backLayout -> sc.setState(StateSettingsPrefs(sc))
            R.id.buttonChangeConversationDetails -> {
                // indexOf gives -1 when the chosen conversation is not in the list, so the editor
                // opens only for a conversation that is found.
                val index = viewState.conversations.indexOf(viewState.chosenConversation)
                if(index>=0) {
                    openConversationEditor(index)
                }
            }
            R.id.buttonEndConversation -> {
                // The selection is cleared before leaving, so the list opens with no conversation
                // chosen.
                viewState.chosenConversation = null
                sc.setState(StateAppDatingConversationList(sc))
            }
        }
    }

    private fun prepareAdapter2() {
        recycler.setHasFixedSize(false)
        var metrics = DisplayMetrics()
        var wm = sc.p.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.getDefaultDisplay().getMetrics(metrics)
        screenWidth = metrics.widthPixels
        wm.getDefaultDisplay()
        // The usable width excludes the recycler's horizontal margins, because the chips are laid
        // out inside them.
        screenWidth -= (recycler.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        screenWidth -= (recycler.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

        // use a grid layout manager
        val mLayoutManager = GridLayoutManager(sc.p, 64)
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                // Example: chips of 20 and 30 columns on one row leave 14 columns, so the first
                // spans 7+20=27 and the second 30.
                return linesSize[i] + measure(conversationAdapter.getItem(i).sentence)
            }
        }
        conversationAdapter.setSelectedValues(conversation!!.options.get(0).selectedValues)

        recycler.setLayoutManager(mLayoutManager)
        recycler.itemAnimator = DefaultItemAnimator()

        // set the adapter object to the Recyclerview
        recycler.adapter = conversationAdapter
        // Each value is paired with its translation for the current language, or a default when
        // none exists.
        options = conversation!!.options.get(0).values.map {
            val currentLanguage = PelvatroInputViewState.get().getCurrentLanguage(sc.p)

            val translationForValueOrDefault = conversation!!.options.get(0).getTranslationForValueOrDefault(it, currentLanguage, conversation!!.translations)

            return@map OptionItem(it, translationForValueOrDefault)
        }
        conversationAdapter.setClickListener(object : ConversationOptionAdapter.ItemClickListener {
            override fun onItemStaticTextClick(view: View, valuePosition: Int) {

                // Single selection: valuePosition indexes item.values, which has the same order as
                // options because options is mapped from that list.
                item.selectedValues.clear()
                item.selectedValues.add(item.values[valuePosition])
                conversationAdapter.notifyDataSetChanged()
                // The save runs in the view state's coroutine scope and requires
                // chosenConversation to be non-null.
                viewState.scope.launch(viewState.coroutineContext) {
                    val result = MyProvider.get(sc.p).tagsRepository.updateDatingConversationOptions(
                        viewState.chosenConversation!!.conversation_id,
                        conversation!!
                    )
                    if (result.isSuccess) {
                        chooseStartingState(false)
                    }
                    // A failed Result carries an exception, so this shows the error toast only
                    // when the update fails.
                    if (result.exceptionOrNull() != null) {
                        Toast.makeText(sc.p, "Error. Cannot update your goal.", Toast.LENGTH_LONG).show()
                    }
                }

            }
        })
        setStaticTexts(options)
    }
    fun setStaticTexts(staticTexts: List<OptionItem>) {
        options = staticTexts
        if (!staticTexts.isEmpty()) {
            linesSize = IntArray(staticTexts.size)
            val textsSize: Int = staticTexts.size
            var usedComplex = 0
            var beginComplex = 0
            // Greedy packing: widths 30, 30, 10 put the first two on a row, and 10 overflows, so
            // linesSize[0]=(64-60)/2=2. After the loop, the last row gives
            // linesSize[2]=(64-10)/2=27.
            for (i in 0 until textsSize) {
                val j: Int = measure(staticTexts.get(i).sentence)
                // Resets any padding left from a previous call before the row's first item is
                // known.
                linesSize[i] = 0
                if (usedComplex + j > 64) {
                    linesSize[beginComplex] = (64 - usedComplex) / 2
                    usedComplex = 0
                    beginComplex = i
                }
                usedComplex += j
            }
            linesSize[beginComplex] = (64 - usedComplex) / 2
        }
        // The adapter gets the list even when it is empty; in that case linesSize is left
        // unchanged.
        conversationAdapter.setItems(staticTexts)
    }

    // static text size (64 columns in one line)
    fun measure(sentence: String): Int {
        val inflater = sc.p.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_static_text, null)
        val tv = view.findViewById<TextView>(R.id.staticTextTextView)
        tv.setText(sentence)
        // measure(0, 0) passes unspecified specs, so the view reports its natural width.
        view.measure(0, 0)
        // Columns are the width divided by one column's pixel width, plus one, capped at 64.
        // Example: screenWidth 1280 gives 20 px per column, so 150 px gives 7+1=8.
        val r = view.measuredWidth / (screenWidth / 64) + 1
        return if (r < 64) r else 64
    }
}
