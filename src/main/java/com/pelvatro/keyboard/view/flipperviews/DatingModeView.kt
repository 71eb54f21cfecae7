/*
 * Builds the dating-mode keyboard panel: it inflates the dating layout, shows server suggestions
 * in a vertical list, and shows short static texts in a 64-span grid whose rows are packed and
 * centred by measured width. The constructor wires both adapters and computes the usable width
 * before laying out static texts, because measure divides by that width. It then loads any initial
 * suggestions, applies light/dark styling and picks a StateDating object from the active profile
 * and the chosen conversation. Clicks on suggestions, static texts and shortcuts all end in
 * itemClickListener, while refresh and premium clicks go to mInterface.
 */
package com.pelvatro.keyboard.view.flipperviews

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.HintsManager
import com.pelvatro.app.MainActivity
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.PelvatroApp
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.view.GestureListener
import com.pelvatro.keyboard.view.RecyclerViewGestureListener
import com.pelvatro.keyboard.view.StaticTextsAdapter
import com.pelvatro.keyboard.view.SuggestionsAdapter
import com.pelvatro.keyboard.view.datingstates.StateDating
import com.pelvatro.keyboard.view.datingstates.StateDatingAcceptSuggestion
import com.pelvatro.keyboard.view.datingstates.StateDatingConversationList
import com.pelvatro.keyboard.view.datingstates.StateDatingSetProfileDetails
import com.pelvatro.keyboard.view.datingstates.StateDatingSuggestions
import com.pelvatro.utils.MyUtils

/**
 * Implements the adapter click callbacks for both lists and View.OnClickListener; each click path
 * either tracks an event, forwards a SuggestionModel to itemClickListener, or calls mInterface.
 */
class DatingModeView : AbstractSuggestionsView, SuggestionsAdapter.ItemClickListener,
    View.OnClickListener, HintsManager.AdditionalScrollManager, StaticTextsAdapter.ItemClickListener {

    val app: PelvatroApp
    val swipeDetector: GestureListener.MySwipeDetector?
    val mInterface: SuggestionViewInterface
    val idView: Int
    val hideCopiedText: Boolean
    val aSuggestions: List<SuggestionModel>?
    var lastCatId: String
    val aStaticTexts: List<StaticText>?

    var areNewSuggestionsTimestamp: Long = 0

    /**
     * First fully visible suggestion row saved before the list is replaced, so setSuggestions can
     * scroll back to it afterwards.
     */
    private var lastPosition: Int = 0
    private var onScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Set by chooseStartingState at the end of the constructor and again on profile or clipboard
     * changes; reading it before the constructor finishes would throw.
     */
    lateinit var state: StateDating

    /**
     * Callbacks to the host for the refresh-after-error button and the premium bar; onClick is the
     * only caller shown here.
     */
    interface SuggestionViewInterface {
        fun refreshButtonPressed(id: Int)
        fun premiumBarClicked()
    }

    /**
     * Response code from the last setSuggestions call; an empty result shows the no-data message
     * only when this is 200, so the constructor's -1 never shows it.
     */
    private var code: Int = -1

    /**
     * Extra leading spans per static text: non-zero only on the first item of each grid row, where
     * it centres the row; getSpanSize adds it to the measured span count.
     */
    private var linesSize: IntArray = intArrayOf()
    private var staticTexts: List<StaticText> = listOf()
    private lateinit var pelvatroList: RecyclerView
    private lateinit var layoutInfo: View
    private lateinit var layoutErrorMessage: View
    private lateinit var layoutNoDataInfo: View
    private lateinit var imageViewNotificationBell: ImageView
    private var itemClickListener: ((SuggestionModel) -> Unit)? = null
    private lateinit var adapter: SuggestionsAdapter
    private lateinit var staticTextsList: RecyclerView
    private lateinit var staticTextsAdapter: StaticTextsAdapter
    /**
     * Usable width in pixels for the static-text grid: display width minus the grid's horizontal
     * margins. measure converts pixels to spans with it.
     */
    private var screenWidth: Int = 0
    private var disp: Display? = null

    /**
     * Convenience constructor with no attributes, default style and no item click listener, so
     * clicks on items reach no listener.
     */
    constructor(context: Context, app: PelvatroApp, swipeDetector: GestureListener.MySwipeDetector?,
                mInterface: SuggestionViewInterface, idView: Int, hideCopiedText: Boolean,
                aSuggestions: List<SuggestionModel>?, aLastCatId: String,
                aStaticTexts: List<StaticText>?)
            : this(context, app, swipeDetector, mInterface, idView, hideCopiedText, aSuggestions, aLastCatId,
                aStaticTexts, null, 0, null)

    constructor(context: Context, app: PelvatroApp, swipeDetector: GestureListener.MySwipeDetector?,
                mInterface: SuggestionViewInterface, idView: Int, hideCopiedText: Boolean,
                aSuggestions: List<SuggestionModel>?, aLastCatId: String,
                aStaticTexts: List<StaticText>?, attrs: AttributeSet?)
            : this(context, app, swipeDetector, mInterface, idView, hideCopiedText, aSuggestions, aLastCatId,
                aStaticTexts, attrs, 0, null)

    constructor(context: Context, app: PelvatroApp, swipeDetector: GestureListener.MySwipeDetector?,
                mInterface: SuggestionViewInterface, idView: Int, hideCopiedText: Boolean,
                aSuggestions: List<SuggestionModel>?, aLastCatId: String,
                aStaticTexts: List<StaticText>?, attrs: AttributeSet?, defStyle: Int)
            : this(context, app, swipeDetector, mInterface, idView, hideCopiedText, aSuggestions, aLastCatId,
                aStaticTexts, attrs, defStyle, null)

    /**
     * Main constructor; every other constructor delegates here, and the order of steps matters
     * because measure and getSpanSize need screenWidth before static texts are set.
     */
    constructor(context: Context, app: PelvatroApp, swipeDetector: GestureListener.MySwipeDetector?,
                mInterface: SuggestionViewInterface, idView: Int, hideCopiedText: Boolean,
                aSuggestions: List<SuggestionModel>?, aLastCatId: String,
                aStaticTexts: List<StaticText>?, attrs: AttributeSet? = null, defStyle: Int = 0,
                aItemClickListener: ((SuggestionModel) -> Unit)? = null)
            : super(context, swipeDetector, mInterface, idView, hideCopiedText, aSuggestions,
                aLastCatId, aStaticTexts, attrs, defStyle) {
        this.app = app
        this.swipeDetector = swipeDetector
        this.mInterface = mInterface
        this.idView = idView
        this.hideCopiedText = hideCopiedText
        this.aSuggestions = aSuggestions
        this.lastCatId = aLastCatId
        this.aStaticTexts = aStaticTexts
        linesSize = intArrayOf()
        staticTexts = listOf()
        val inflater = LayoutInflater.from(context)
        setView(inflater.inflate(R.layout.dating, this, true))
        itemClickListener = aItemClickListener
        pelvatroList = getView().findViewById(R.id.pelvatroList)
        layoutInfo = getView().findViewById(R.id.layoutInfo)
        layoutNoDataInfo = getView().findViewById(R.id.layoutNoDataInfo)
        layoutErrorMessage = getView().findViewById(R.id.layoutErrorMessage)
        imageViewNotificationBell = getView().findViewById(R.id.imageViewNotificationBell)

        // The notification bell is shown only while the provider reports a new notification.
        if (!MyProvider.get(context).isNewNotification) {
            imageViewNotificationBell.visibility = View.GONE
        }
        imageViewNotificationBell.setOnClickListener {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("key", 105)
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context
            // such as an input view; CLEAR_TASK also drops any existing task of MainActivity.
            intent.flags = android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK or android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
        setOnClickListener(R.id.buttonRefreshError)
        pelvatroList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        pelvatroList.itemAnimator = DefaultItemAnimator()
        adapter = SuggestionsAdapter(context, hideCopiedText)
        adapter.setClickListener(this)
        if (onScrollListener != null) adapter.add(onScrollListener!!)
        pelvatroList.adapter = adapter
        pelvatroList.visibility = View.VISIBLE
        layoutInfo.visibility = View.VISIBLE

        staticTextsList = getView().findViewById(R.id.recyclerViewStaticTexts)
        staticTextsAdapter = StaticTextsAdapter(context)
        staticTextsList.setHasFixedSize(false)

        // Computes screenWidth before setStaticTexts runs, since measure divides by screenWidth /
        // 64.
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            .getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        disp = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Margins are subtracted so span widths match the space the grid actually gets; a missing
        // or non-margin layout params subtracts 0.
        screenWidth -= (staticTextsList.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
        screenWidth -= (staticTextsList.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0

        // 64 columns per row; each static text takes its measured span count plus any centring
        // padding from linesSize, and those two always sum to at most 64 for a row.
        val layoutManager = GridLayoutManager(context, 64)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // linesSize must match the adapter's items position for position; setStaticTexts
                // fills it before handing the items to the adapter.
                return linesSize[position] + measure(staticTextsAdapter.getItem(position).sentence)
            }
        }
        staticTextsList.layoutManager = layoutManager
        staticTextsList.itemAnimator = DefaultItemAnimator()

        staticTextsList.adapter = staticTextsAdapter

        if (aStaticTexts != null) staticTexts = aStaticTexts
        staticTextsAdapter.setClickListener(this)
        setStaticTexts(staticTexts)

        // Code -1 marks that these suggestions did not come from a response, so an empty list will
        // not show the no-data message.
        if (aSuggestions != null) setSuggestions(aSuggestions, -1, lastCatId)
        if (MyProvider.get(context).isPremium) {
            setGone(R.id.layout_premium_bar)
        } else {
            setVisible(R.id.layout_premium_bar)
            getView().findViewById<View>(R.id.layout_premium_bar).setOnClickListener(this)
            val rocketInfo = context.getString(R.string.get_more_with_premium_check_it_out)
            setTextOnTextViewHTML(R.id.textView_premium_message, rocketInfo)
        }
        initProfileBar()
        pelvatroList.addOnItemTouchListener(RecyclerViewGestureListener(context, pelvatroList,
            swipeDetector))
        configurationChanged()
        // Runs last so the state object sees a fully built view.
        chooseStartingState(false)
    }

    /**
     * Picks the dating state in priority order: profile setup when there is no active profile or
     * it is incomplete; otherwise, with a chosen conversation, suggestions if the dating hint
     * manager accepted its context, accept-suggestion while the conversation has not ended in
     * success or failure, and the conversation list once it has ended; with no chosen
     * conversation, the conversation list. Example: complete profile, a chosen conversation,
     * contextAccepted false and a still-running conversation give StateDatingAcceptSuggestion.
     * backPressed is not read.
     */
    fun chooseStartingState(backPressed: Boolean) {
        val activeProfile = app.viewState.getActiveProfile(context)
        if (activeProfile == null) {
            state = StateDatingSetProfileDetails(this)
        } else if (activeProfile.isIncomplete) {
            state = StateDatingSetProfileDetails(this)
        } else if (app.viewState.chosenConversation != null) {
            if (app.viewState.hintManagers.get(PelvatroInputViewState.DATINGBUNDLES_ID).contextAccepted) {
                state = StateDatingSuggestions(this)
            } else if (PelvatroInputViewState.get().conversationState != PelvatroInputViewState.CONVERSATION_STATE_END_CONVERSATION_SUCCESS &&
                PelvatroInputViewState.get().conversationState != PelvatroInputViewState.CONVERSATION_STATE_END_CONVERSATION_FAILED) {
                state = StateDatingAcceptSuggestion(this)
            } else {
                state = StateDatingConversationList(this)
            }
        } else {
            state = StateDatingConversationList(this)
        }
    }

    /**
     * Replaces the suggestion list, keeps the scroll position, and switches the info, static-text
     * and no-data panels by whether the list is empty.
     */
    override fun setSuggestions(suggestions: List<SuggestionModel>, code: Int, promptID: String) {
        lastCatId = promptID
        this.code = code
        val linearLayoutmanager = this.pelvatroList.layoutManager as LinearLayoutManager
        // This returns -1 when no row is fully visible and 0 at the top; in both cases
        // lastPosition keeps its earlier value, so a refresh during a partial scroll does not jump
        // to the top.
        val firstItemPosition = linearLayoutmanager.findFirstCompletelyVisibleItemPosition()
        if (firstItemPosition > 0) {
            lastPosition = firstItemPosition
        }
        adapter.setItems(suggestions)
        adapter.setTranslationMode(MyProvider.get(context).userPreferences.isTranslateMode)
        adapter.notifyDataSetChanged()
        // Scrolling can fail when the list is not ready; the exception is swallowed and the list
        // stays where it is.
        try {
            (this.pelvatroList.layoutManager as LinearLayoutManager).scrollToPosition(lastPosition)
        } catch (e: Exception) {
            //do nothing
        }
        // Non-empty results hide every helper panel; an empty result falls back to the static
        // texts, with the info panel when there are any, and otherwise the no-data message only
        // after a 200 response.
        if (suggestions.isNotEmpty()) {
            hideTextInfoMessage()
            hideShortText()
            hideNoDataMessage()
        } else {
            showShortText()
            if (staticTexts.isNotEmpty()) {
                showTextInfoMessage()
                hideNoDataMessage()
            } else {
                if (code == 200) showNoDataMessage()
            }
        }
    }

    private fun showShortText() {
        staticTextsList.visibility = View.VISIBLE
    }

    private fun hideShortText() {
        staticTextsList.visibility = View.GONE
    }

    override fun clear() {
        adapter.setItems(listOf())
        adapter.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Locked items are tracked under a lock event and per-view events are skipped, but the item is
     * still marked and passed to the listener below.
     */
    override fun onItemClick(view: View?, position: Int, translationMode: Boolean) {
        if (adapter.getItem(position).locked) {
            MyProvider.get(context).eventsTracker.trackCustom("an_lock_suggestion_clicked")
        } else {
            // Each idView has its own event name; only one of these checks can match, because
            // idView is fixed for the view.
            if (idView == PelvatroInputViewState.HINTS_ID) {
                MyProvider.get(context).eventsTracker.trackCustom("an_generate_suggestion_clicked")
            }
            if (idView == PelvatroInputViewState.PROMPTS_REPLY_ID) {
                MyProvider.get(context).eventsTracker.trackCustom("an_reply_suggestion_from_prompt_selected", "type", lastCatId)
            }
            if (idView == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
                MyProvider.get(context).eventsTracker.trackCustom("an_processing_suggestion_from_prompt_sel", "type", lastCatId)
            }
            if (idView == PelvatroInputViewState.BUNDLES_ID) {
                MyProvider.get(context).eventsTracker.trackCustom("an_bundle_text_selected", "type", lastCatId)
            }
            if (idView == PelvatroInputViewState.DATINGBUNDLES_ID) {
                MyProvider.get(context).eventsTracker.trackCustom("an_dating_text_selected", "type", lastCatId)
            }
        }

        // Records whether the translated variant was tapped, so the listener can tell which text
        // to use.
        adapter.getItem(position).translatedPressed = translationMode
        this.itemClickListener?.let { it(adapter.getItem(position)) }
    }

    /**
     * Wraps the raw shortcut text in a new SuggestionModel so it takes the same listener path as a
     * list item.
     */
    override fun shortCutClicked(suggestion: String) {
        this.itemClickListener?.let { it(SuggestionModel(suggestion)) }
    }

    /**
     * Stored as well as added to the adapter.
     */
    override fun addScrollListener(listener: RecyclerView.OnScrollListener) {
        onScrollListener = listener
        adapter.add(listener)
    }

    /**
     * Dispatches by view id; ids other than the refresh button and premium bar are ignored.
     */
    override fun onClick(id: Int) {
        if (id == R.id.buttonRefreshError) {
            MyUtils.println("Refresh 1")
            mInterface.refreshButtonPressed(idView)
        }
        if (id == R.id.layout_premium_bar) {
            mInterface.premiumBarClicked()
        }
    }

    /**
     * Re-applies colours and images for every dating sub-layout; each call takes a light resource
     * and a dark resource, so this must run again after a theme change.
     */
    override fun configurationChanged() {
        setBackgroundColorOnView(R.color.backgroundColor_light, R.color.backgroundColor_dark)
        setBackgroundColorOnView(R.id.layoutInfo, R.color.backgroundColor2_light, R.color.backgroundColor2_dark)
        setTextColor(R.id.textViewCopyInfo, R.color.textColor1_light, R.color.textColor1_dark)
        setRoundedButton(R.id.buttonRefreshError,R.color.refreshColor_light, R.color.refreshColor_dark)
        setTextColor(R.id.buttonRefreshError,R.color.white, R.color.white)
        setImage(R.id.imageViewNotificationBell, R.drawable.button_light_notification_keyboard_1, R.drawable.button_dark_notification_keyboard_1)
        setBackgroundColorOnView(R.id.layout_premium_bar, R.color.textColor2_light, R.color.textColor4_light)
        setImage(R.id.imageView_premium_racket, R.drawable.rocket, R.drawable.rocket_dark)
        setImage( R.id.imageView_premium_bar_arrow, R.drawable.arrow_right_light, R.drawable.arrow_right_dark)
        setTextColor(R.id.textView_premium_message, R.color.white, R.color.backgroundColor2_dark)


        setBackgroundColorOnView(R.id.buttonSetProfileDetails, R.drawable.bluegreen_filled_rounded_button, R.drawable.yellow_filled_rounded_button)
        setTextColor(R.id.buttonSetProfileDetails, R.color.white, R.color.backgroundColor_dark)

        setTextColor(R.id.textViewProfileIncomplete, R.color.textColor5_light, R.color.backgroundColor2_light)
        setTextColor(R.id.textViewPleaseSetUpProfile, R.color.textColor5_light, R.color.backgroundColor2_light)

        setBackgroundColorOnView(R.id.layoutAddConversation, R.drawable.blue_rounded_button, R.drawable.bluelight_rounded_button)

        setBackgroundColorOnView(R.id.datingQuestion, R.drawable.blue_rounded_button, R.drawable.blue_rounded_button_dark)
        setTextColor(R.id.textViewDeleteConversationQuestion, R.color.textColor5_light, R.color.backgroundColor2_light)
        setTextColor(R.id.textViewQuestion, R.color.textColor5_light, R.color.backgroundColor2_light)
        setTextColor(R.id.textViewAcceptThisSuggestion, R.color.textColor5_light, R.color.backgroundColor2_light)
        setTextColor(R.id.textViewContent, R.color.textColor5_light, R.color.backgroundColor2_light)


        setBackgroundColorOnView(R.id.buttonGenerate, R.drawable.bluegreen_filled_rounded_button, R.drawable.yellow_filled_rounded_button)
        setTextColor(R.id.buttonGenerate, R.color.white, R.color.backgroundColor_dark)

        setBackgroundColorOnView(R.id.buttonGetIntroData, R.drawable.bluegreen_filled_rounded_button, R.drawable.yellow_filled_rounded_button)
        setTextColor(R.id.buttonGetIntroData, R.color.white, R.color.backgroundColor_dark)

        setBackgroundColorOnView(R.id.buttonCancel, R.drawable.bluegreen_filled_rounded_button, R.drawable.yellow_filled_rounded_button)
        setTextColor(R.id.buttonCancel, R.color.white, R.color.backgroundColor_dark)

        setBackgroundColorOnView(R.id.buttonDelete, R.drawable.gray_rounded_button, R.drawable.gray_rounded_button_dark)
        setTextColor(R.id.buttonDelete, R.color.lockedColor_dark, R.color.backgroundColor2_light)

        setBackgroundColorOnView(R.id.layout_conversation_bar, R.color.textColor2_light, R.color.textColor4_light)

        setBackgroundColorOnView(R.id.layoutFail, R.drawable.blue2_rounded_button, R.drawable.gray_rounded_button_dark2)
        setBackgroundColorOnView(R.id.layoutSuccess, R.drawable.blue2_rounded_button, R.drawable.gray_rounded_button_dark2)

        setTextColor(R.id.textViewFail, R.color.col_cde6f5, R.color.backgroundColor_dark)
        setTextColor(R.id.textViewSuccess, R.color.col_cde6f5, R.color.backgroundColor_dark)
        setTextColor(R.id.textViewGoalTitle, R.color.textColor2_dark, R.color.backgroundColor_dark)
        setTextColor(R.id.textViewGoal, R.color.white, R.color.black)

        setImage(R.id.imageViewFail, R.drawable.conversation_fail, R.drawable.conversation_fail_dark)
        setImage(R.id.imageViewSuccess, R.drawable.conversation_success, R.drawable.conversation_success_dark)

        setTextColor(R.id.textViewSuccessText, R.color.textColor5_light, R.color.backgroundColor2_light)
        setTextColor(R.id.textViewFailText, R.color.textColor5_light, R.color.backgroundColor2_light)
        setTextColor(R.id.textViewSetNewGoal, R.color.textColor5_light, R.color.textColor1_dark)
        setTextColor(R.id.textViewOr, R.color.textColor5_light, R.color.textColor1_dark)

        setBackgroundColorOnView(R.id.buttonChangeConversationDetails, R.drawable.gray_rounded_button, R.drawable.gray_rounded_button_dark)
        setTextColor(R.id.buttonChangeConversationDetails, R.color.lockedColor_dark, R.color.backgroundColor2_light)

        setBackgroundColorOnView(R.id.buttonEndConversation, R.drawable.gray_rounded_button, R.drawable.gray_rounded_button_dark)
        setTextColor(R.id.buttonEndConversation, R.color.lockedColor_dark, R.color.backgroundColor2_light)

        setTextColor(R.id.textViewCopyMessageInfo, R.color.white, R.color.black)

        setBackgroundColorOnView(R.id.copyMessageHelp, R.color.textColor2_light, R.color.textColor4_light)
    }

    private fun hideTextInfoMessage() {
        layoutInfo.visibility = View.GONE
    }

    private fun showTextInfoMessage() {
        layoutInfo.visibility = View.VISIBLE
    }

    private fun hideNoDataMessage() {
        layoutNoDataInfo.visibility = View.GONE
    }

    /**
     * The no-data message is shown only while the info panel is hidden, so the two never appear
     * together.
     */
    fun showNoDataMessage() {
        if (layoutInfo.visibility != View.VISIBLE) layoutNoDataInfo.visibility = View.VISIBLE
    }

    /**
     * Jumps to the first row with no offset; failures are ignored the same way as in
     * setSuggestions.
     */
    fun scrollListToTheBeginning() {
        try {
            (this.pelvatroList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        } catch (e: Exception) {
            //do nothing
        }
    }

    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Packs static texts into 64-span rows greedily, then centres each row by giving its first
     * item half of the unused spans. Example with spans 20, 30, 25: 20+30=50 fits, 50+25 exceeds
     * 64, so item 0 gets (64-50)/2=7 and spans 27; item 2 starts a new row and gets (64-25)/2=19,
     * spanning 44. The rest of each row stays empty on the right.
     */
    fun setStaticTexts(aStaticTexts: List<StaticText>) {
        staticTexts = aStaticTexts
        // On an empty list linesSize keeps its old contents; the adapter then has no items, so
        // getSpanSize never reads it.
        if (aStaticTexts.isNotEmpty()) {
            linesSize = IntArray(aStaticTexts.size)
            var currentLineStartsAt = 0
            var currentLineSize = 0

            for (i in aStaticTexts.indices) {
                val elementSize = measure(aStaticTexts[i].sentence)
                // Each entry is reset first, so only row-starting items carry padding after a
                // re-layout.
                linesSize[i] = 0
                if (currentLineSize + elementSize > 64) {
                    linesSize[currentLineStartsAt] = (64 - currentLineSize) / 2
                    currentLineStartsAt = i
                    currentLineSize = 0
                }
                currentLineSize += elementSize
            }
            // Closes the last row, which the loop leaves open.
            linesSize[currentLineStartsAt] = (64 - currentLineSize) / 2
        }
        staticTextsAdapter.setItems(aStaticTexts)
        // Visibility changes only while there are no suggestions; with suggestions present,
        // setSuggestions controls the static-text grid.
        if (!adapter.areItems()) {
            if (aStaticTexts.isEmpty()) {
                hideShortText()
            } else {
                showShortText()
            }
        }
    }

    /**
     * Converts a sentence to grid spans by inflating a throwaway static-text cell, measuring it
     * unconstrained, then dividing its pixel width by the pixels per span and adding 1. Example:
     * screenWidth 1080 gives 16 px per span (integer division), and a 200 px cell gives 200/16+1 =
     * 13 spans. Results are capped at 64, one full row.
     */
    fun measure(sentence: String): Int {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_static_text, null)
        val textViewStaticText = view.findViewById<TextView>(R.id.staticTextTextView)
        textViewStaticText.text = sentence
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val width = view.measuredWidth
        val number = width / (screenWidth / 64) + 1
        if (number < 64) return number else return 64
    }

    /**
     * Static texts are sent as new SuggestionModel objects built from the sentence, taken from
     * staticTexts by the adapter position.
     */
    override fun onItemStaticTextClick(view: View?, position: Int) {
        MyProvider.get(context).eventsTracker.trackCustom("an_generate_tag_selected")
        this.itemClickListener?.let { it(SuggestionModel(staticTexts[position].sentence)) }
    }

    override fun hideError() {
        layoutErrorMessage.visibility = View.GONE
    }

    /**
     * The error layout replaces the info and no-data panels, but the static texts stay visible
     * beneath it.
     */
    override fun showError() {
        hideTextInfoMessage()
        showShortText()
        hideNoDataMessage()
        layoutErrorMessage.visibility = View.VISIBLE
    }

    /**
     * Unlocks every loaded suggestion in place and redraws the list.
     */
    override fun removeLock() {
        for (item in adapter.getItems()) {
            item.locked = false
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Hides each dating section and the premium bar, so a caller can show just the one it needs.
     */
    fun hideAll() {
        setGone(R.id.dating_upgrade_to_premium_layout)
        setGone(R.id.layout_premium_bar)
        setGone(R.id.layoutInfo)
        setGone(R.id.layoutNoDataInfo)
        setGone(R.id.dating_profile_incomplete_layout)
        setGone(R.id.datingQuestion)
        setGone(R.id.conversationsList)
        setGone(R.id.layoutPelvatroSuggestions)
        setGone(R.id.layoutSummary)
        setGone(R.id.dating_profile_accept_content)

    }

    fun getString(id: Int): String {
        return context.getString(id)
    }

    /**
     * The chosen conversation is cleared before the state is chosen again, so a new profile starts
     * from profile setup or the conversation list.
     */
    override fun profileChanged() {
        super.profileChanged()
        app.viewState.chosenConversation = null
        chooseStartingState(false)
    }

    /**
     * Clipboard changes can alter the dating state, so the starting state is chosen again.
     */
    fun clipboardUpdated() {
        chooseStartingState(false)
    }

    /**
     * Clearing contextAccepted means the next chooseStartingState will not pick
     * StateDatingSuggestions until the context is accepted again.
     */
    fun resetTextInHintManager() {
        app.viewState.hintManagers.get(PelvatroInputViewState.DATINGBUNDLES_ID).myHintsAnaliser.forceReloadUsingTempId()
        app.viewState.hintManagers.get(PelvatroInputViewState.DATINGBUNDLES_ID).contextAccepted = false
    }

}
