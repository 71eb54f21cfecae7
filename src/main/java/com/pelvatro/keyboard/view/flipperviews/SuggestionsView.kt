/*
 * Shows a keyboard panel with a vertical list of suggestions and, below it, a grid of short static
 * texts packed into rows of 64 spans, with centred rows. The init block inflates the layout and
 * wires both lists. It calls setStaticTexts before setSuggestions, because the empty-suggestions
 * branch reads staticTexts to choose between the info and no-data layouts. Taps on suggestions or
 * static texts end in itemClickListener. The refresh button and premium bar report to mInterface
 * instead. configurationChanged reapplies light and dark colours and images to the fixed view ids.
 */
package com.pelvatro.keyboard.view.flipperviews

import android.content.Context
import android.content.Intent
import android.os.Handler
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

import com.pelvatro.app.MainActivity
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.GlobalApiInfo
import com.pelvatro.keyboard.data.model.StaticText
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.view.GestureListener
import com.pelvatro.keyboard.view.RecyclerViewGestureListener
import com.pelvatro.keyboard.view.StaticTextsAdapter
import com.pelvatro.keyboard.view.SuggestionsAdapter
import com.pelvatro.utils.MyUtils

/**
 * Renders suggestions AND meta information about em.
 */
class SuggestionsView @JvmOverloads constructor(
  context: Context,
  val swipeDetector: GestureListener.MySwipeDetector?,
  val mInterface: SuggestionViewInterface,
  val idView: Int,
  val hideCopiedText: Boolean,
  val aSuggestions: List<SuggestionModel>?,
  var lastCatId: String,
  val aStaticTexts: List<StaticText>?,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
  private val itemClickListener: ((SuggestionModel) -> Unit)? = null
) : AbstractSuggestionsView(context, swipeDetector, mInterface, idView, hideCopiedText, aSuggestions, lastCatId, aStaticTexts, attrs, defStyleAttr), SuggestionsAdapter.ItemClickListener, View.OnClickListener, StaticTextsAdapter.ItemClickListener {

  private lateinit var adapter: SuggestionsAdapter
  var messageWasCopiedAtLeastOnce: Boolean = false
    get() = field
    set(p) {
      field = p
    }

  private lateinit var pelvatroList: RecyclerView
  /**
   * Row index saved before the items are replaced, so setSuggestions can scroll back to it after
   * notifyDataSetChanged.
   */
  private var lastPosition = 0
  private lateinit var onScrollListener: RecyclerView.OnScrollListener

  /**
   * Status code from the last setSuggestions call. An empty result shows the no-data layout only
   * when this is 200 and there are no static texts.
   */
  private var code = -1
  /**
   * One entry per static text. The first item of each row holds half the spans that row leaves
   * free, and every other entry is 0. getSpanSize adds this to the item's own measured span.
   */
  private var linesSize = IntArray(0)
  private var staticTexts: List<StaticText> = listOf()

  private lateinit var layoutInfo: View
  private lateinit var layoutNoDataInfo: View
  private lateinit var layoutErrorMessage: View
  private val myhandler = Handler()
  private lateinit var imageViewNotificationBell: ImageView
  private lateinit var staticTextsList: RecyclerView
  private lateinit var staticTextsAdapter: StaticTextsAdapter
  private var screenWidth = 0
  private lateinit var disp: Display

  companion object {
    /**
     * Grid width in spans. measure caps each static text at this value, so a long sentence fills
     * one row on its own.
     */
    const val SPAN_COUNT = 64
  }

  interface SuggestionViewInterface {
    fun refreshButtonPressed(id: Int)

    fun premiumBarClicked()
  }

  init {
    this.view = LayoutInflater.from(context).inflate(R.layout.suggestion_list, this, true)
    pelvatroList = view!!.findViewById<RecyclerView>(R.id.pelvatroList)
    layoutInfo = view!!.findViewById<View>(R.id.layoutInfo)
    layoutNoDataInfo = view!!.findViewById<View>(R.id.layoutNoDataInfo)
    layoutErrorMessage = view!!.findViewById<View>(R.id.layoutErrorMessage)

    imageViewNotificationBell = view!!.findViewById<ImageView>(R.id.imageViewNotificationBell)
    if (!MyProvider.get(context).isNewNotification) {
      imageViewNotificationBell!!.visibility = View.GONE
    }
    imageViewNotificationBell!!.setOnClickListener {
      val intent = Intent(context, MainActivity::class.java)
      intent.putExtra("key", 105)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
      context.startActivity(intent)
    }
    setOnClickListener(R.id.buttonRefreshError)

    pelvatroList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    pelvatroList.itemAnimator = DefaultItemAnimator()
    adapter = SuggestionsAdapter(context, hideCopiedText)
    adapter.setClickListener(this)

    // Guarded because onScrollListener is lateinit and is only assigned in addScrollListener;
    // reading it unset would throw.
    if (::onScrollListener.isInitialized) {
      adapter.add(onScrollListener)
    }

    pelvatroList.adapter = adapter
    pelvatroList.visibility = View.VISIBLE
    layoutInfo!!.visibility = View.VISIBLE

    staticTextsList = view!!.findViewById(R.id.recyclerViewStaticTexts)
    staticTextsAdapter = StaticTextsAdapter(context)
    staticTextsList.setHasFixedSize(false)
    val metrics = DisplayMetrics()
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getMetrics(metrics)
    screenWidth = metrics.widthPixels
    disp = windowManager.defaultDisplay

    // Takes the list's horizontal margins off the display width, so span widths match the space
    // the grid really gets. Example: 1080 px with 20 px margins on each side gives 1040, and
    // measure then uses 1040 / 64 = 16 px per span.
    screenWidth = (screenWidth - ((staticTextsList.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)) - ((staticTextsList.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)

    val gridLayoutManager = GridLayoutManager(context, SPAN_COUNT)

    // Each item's span is its padding from linesSize plus its measured width. With rows [30, 30]
    // and [20], the first item spans 2 + 30 and the third spans 22 + 20.
    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        return linesSize[position] + measure(staticTextsAdapter.getItem(position).sentence)
      }
    }
    staticTextsList.layoutManager = gridLayoutManager
    staticTextsList.itemAnimator = DefaultItemAnimator()
    staticTextsList.setAdapter(staticTextsAdapter)
    if (aStaticTexts != null) {
      staticTexts = aStaticTexts
    }
    staticTextsAdapter.setClickListener(this)

    setStaticTexts(staticTexts)
    if (aSuggestions != null) {
      setSuggestions(aSuggestions, -1, lastCatId)
    }

    // Adjust premium bar.
    if (MyProvider.get(context).isPremium) {
      setGone(R.id.layout_premium_bar)
    } else {
      setVisible(R.id.layout_premium_bar)
      view!!.findViewById<View>(R.id.layout_premium_bar).setOnClickListener(this)

      // Show remaining trial days.
      val daysLeft = GlobalApiInfo.daysLeftOnTrial()
      // More than one day left uses the plural string formatted with the count. A null count, 0 or
      // 1 falls back to the single-day string.
      if (daysLeft != null && daysLeft > 1) {
        setTextOnTextViewHTML(
          R.id.textView_premium_message,
          context.getString(R.string.days_left_with_premium).format(daysLeft)
        )
      } else {
        setTextOnTextViewHTML(
          R.id.textView_premium_message,
          context.getString(R.string.day_left_with_premium)
        )
      }
    }
    initProfileBar()
    // Swipes on the suggestion list go to swipeDetector through RecyclerViewGestureListener.
    pelvatroList.addOnItemTouchListener(
      RecyclerViewGestureListener(
        context,
        pelvatroList,
        swipeDetector
      )
    )
    // Applies the theme colours once at creation, and not only on later configuration changes.
    configurationChanged()
  }


  /**
   * Stores the category id and status code, keeps the scroll position, swaps in the new items with
   * the current translate-mode flag, and then sets which helper layouts are visible.
   */
  override fun setSuggestions(suggestions: List<SuggestionModel>, code: Int, promptID: String) {
    this.lastCatId = promptID
    this.code = code
    val firstVisibleItem =
      (pelvatroList.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully shown. Both -1 and 0
    // leave the earlier saved position in place.
    if (firstVisibleItem > 0) {
      lastPosition = firstVisibleItem
    }
    adapter.setItems(suggestions)
    adapter.setTranslationMode(MyProvider.get(context).userPreferences.isTranslateMode)
    adapter.notifyDataSetChanged()
    try {
      (pelvatroList.layoutManager as LinearLayoutManager).scrollToPosition(lastPosition)
    } catch (e: Exception) {
    }

    // With suggestions, every helper layout is hidden. With none, the static texts are shown, and
    // the info text appears if there are static texts. If there are no static texts and the code
    // is not 200, the info and no-data layouts keep whatever state they had.
    if (suggestions.isNotEmpty()) {
      hideTextInfoMessage()
      hideShortText()
      hideNoDataMessage()
    } else {
      showShortText()
      if (staticTexts.isNotEmpty()) {
        showTextInfoMessage()
        hideNoDataMessage()
      } else if (code == 200) {
        hideTextInfoMessage()
        showNoDataMessage()
      }
    }
  }

  private fun showShortText() {
    staticTextsList.visibility = View.VISIBLE
  }

  private fun hideShortText() {
    staticTextsList.visibility = View.GONE
  }


  /**
   * Empties only the suggestion list. Static texts, the info, no-data and error layouts, and the
   * saved scroll position stay as they are.
   */
  override fun clear() {
    adapter.setItems(listOf())
    adapter.notifyDataSetChanged()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
  }




  /** Interface.  */
  override fun onItemClick(view: View?, position: Int, translated: Boolean) {
    // A locked item logs only the lock event, but it is still handed to itemClickListener below.
    if (adapter.getItem(position).locked) {
      MyProvider.get(context).eventsTracker.trackCustom("an_lock_suggestion_clicked")
    } else {
      if (idView == PelvatroInputViewState.HINTS_ID) {
        MyProvider.get(context).eventsTracker.trackCustom("an_generate_suggestion_clicked")
      }
      if (idView == PelvatroInputViewState.PROMPTS_REPLY_ID) {
        MyProvider.get(context).eventsTracker.trackCustom(
          "an_reply_suggestion_from_prompt_selected", "type", lastCatId
        )
      }
      if (idView == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
        MyProvider.get(context).eventsTracker.trackCustom(
          "an_processing_suggestion_from_prompt_sel", "type", lastCatId
        )
      }
      if (idView == PelvatroInputViewState.BUNDLES_ID) {
        MyProvider.get(context).eventsTracker.trackCustom("an_bundle_text_selected", "type", lastCatId)
      }
      if (idView == PelvatroInputViewState.DATINGBUNDLES_ID) {
        MyProvider.get(context).eventsTracker.trackCustom("an_dating_text_selected", "type", lastCatId)
      }
    }
    val model = adapter.getItem(position)
    // Records on the shared model whether the translated variant was pressed, so the listener can
    // read it from the same object.
    model.translatedPressed = translated
    itemClickListener?.invoke(adapter.getItem(position))
  }

  override fun shortCutClicked(s: String) {
    itemClickListener?.invoke(SuggestionModel(s))
  }

  /** From Interface.  */
  override fun addScrollListener(param: RecyclerView.OnScrollListener) {
    onScrollListener = param
    adapter.add(onScrollListener)
  }

  /**
   * Receives view ids, not views. The refresh button reports this panel's idView so the receiver
   * knows which panel asked.
   */
  override fun onClick(p0: Int) {
    if (p0 == R.id.buttonRefreshError) {
      MyUtils.println("Refresh 1")
      mInterface.refreshButtonPressed(idView)
    }
    if (p0 == R.id.layout_premium_bar) {
      mInterface.premiumBarClicked()
    }
  }

  /**
   * Every call passes a light and a dark resource for one view id. The single-colour overload at
   * the top targets this view's own background.
   */
  override fun configurationChanged() {
    setBackgroundColorOnView(
      R.color.backgroundColor_light,
      R.color.backgroundColor_dark
    )
    setBackgroundColorOnView(
      R.id.layoutInfo,
      R.color.backgroundColor2_light,
      R.color.backgroundColor2_dark
    )
    setTextColor(
      R.id.textViewCopyInfo,
      R.color.textColor1_light,
      R.color.textColor1_dark
    )
    setRoundedButton(
      R.id.buttonRefreshError,
      R.color.refreshColor_light,
      R.color.refreshColor_dark
    )
    setTextColor(
      R.id.buttonRefreshError,
      R.color.white,
      R.color.white
    )
    setImage(
      R.id.imageViewNotificationBell,
      R.drawable.button_light_notification_keyboard_1,
      R.drawable.button_dark_notification_keyboard_1
    )

    setBackgroundColorOnView(
      R.id.layout_premium_bar,
      R.color.textColor2_light,
      R.color.textColor4_light
    )
    setImage(
      R.id.imageView_premium_racket,
      R.drawable.rocket,
      R.drawable.rocket_dark
    )
    setImage(
      R.id.imageView_premium_bar_arrow,
      R.drawable.arrow_right_light,
      R.drawable.arrow_right_dark
    )
    setTextColor(
      R.id.textView_premium_message,
      R.color.white,
      R.color.backgroundColor2_dark
    )
  }

  private fun hideTextInfoMessage() {
    layoutInfo.setVisibility(View.GONE)
  }

  private fun showTextInfoMessage() {
    layoutInfo.setVisibility(View.VISIBLE)
  }

  fun hideNoDataMessage() {
    layoutNoDataInfo.setVisibility(View.GONE)
  }

  /**
   * Stays hidden while the info layout is visible, so this method never shows the two together.
   */
  fun showNoDataMessage() {
    if (layoutInfo.visibility != View.VISIBLE) {
      layoutNoDataInfo.setVisibility(View.VISIBLE)
    }
  }

  fun scrollListToTheBeginning() {
    try {
      (pelvatroList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    } catch (e: Exception) {
    }
  }

  fun refresh() {
    adapter.notifyDataSetChanged()
  }


  /**
   * Splits the texts into rows greedily. A row closes when the next measured width would go past
   * 64 spans, and its leftover spans are halved into its first item. Example with widths 30, 30
   * and 20: after two items the row holds 60, and 80 would not fit. linesSize[0] becomes (64 − 60)
   * / 2 = 2, and the last row gets (64 − 20) / 2 = 22.
   */
  fun setStaticTexts(staticTexts: List<StaticText>) {
    this.staticTexts = staticTexts

    if (staticTexts.isNotEmpty()) {
      linesSize = IntArray(staticTexts.size)

      var currentLineLength = 0
      var index = 0

      staticTexts.forEachIndexed { i, it ->
        val measured = measure(it.sentence)

        // Clears the slot for this item before any row break. A break only writes to index, the
        // earlier row start, so this item's value stays 0 unless it later starts a row.
        linesSize[i] = 0

        if ((currentLineLength + measured) > SPAN_COUNT) {
          linesSize[index] = (SPAN_COUNT - currentLineLength) / 2
          currentLineLength = 0
          index = i
        }
        currentLineLength += measured
      }

      // Closes the last row, which the loop never closes itself.
      linesSize[index] = (SPAN_COUNT - currentLineLength) / 2
    }
    staticTextsAdapter.setItems(staticTexts)

    // The static-text grid is toggled here only while adapter.areItems() is false. Otherwise
    // setSuggestions has already set its visibility.
    if (!adapter.areItems()) {
      if (staticTexts.isEmpty()) {
        hideShortText()
      } else {
        showShortText()
      }
    }
  }

  /**
   * Inflates a new static-text layout and measures it unconstrained. It converts the width to
   * spans with integer division plus one, capped at 64. Example: 200 px at 16 px per span gives 12
   * + 1 = 13. getSpanSize calls this too, so layout passes inflate views again.
   */
  fun measure(sentence: String): Int {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val rootView = inflater.inflate(R.layout.layout_static_text, null)
    val textView = rootView.findViewById<View>(R.id.staticTextTextView) as TextView
    textView.text = sentence
    rootView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
    val measuredSpanSize =
      rootView.measuredWidth / (screenWidth / SPAN_COUNT) + 1
    return if (measuredSpanSize < SPAN_COUNT) measuredSpanSize else SPAN_COUNT
  }

  override fun onItemStaticTextClick(view: View?, position: Int) {
    MyProvider.get(context).eventsTracker.trackCustom("an_generate_tag_selected")
    // Looks up the sentence in the staticTexts field, which setStaticTexts keeps in step with the
    // adapter's items. It is wrapped in a new SuggestionModel for the same listener that
    // suggestions use.
    itemClickListener?.invoke(SuggestionModel(staticTexts[position].sentence))
  }

  override fun hideError() {
    layoutErrorMessage.setVisibility(View.GONE)
  }

  /**
   * Keeps the static texts visible next to the error and hides the info and no-data layouts.
   * hideError hides only the error layout and leaves these as they are.
   */
  override fun showError() {
    hideTextInfoMessage()
    showShortText()
    hideNoDataMessage()
    layoutErrorMessage.setVisibility(View.VISIBLE)
  }

  override fun removeLock() {
    // Unlocks every item currently in the adapter and redraws. Items passed in later by
    // setSuggestions are not affected.
    adapter.items.forEach { it.locked = false }
    adapter.notifyDataSetChanged()
  }
}
