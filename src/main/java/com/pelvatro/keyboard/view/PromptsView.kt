/*
 * Builds a keyboard panel that lists prompts in a vertical list plus a favourites strip, and can
 * swap the lists for a detail pane showing one prompt's description and a before/after example.
 * setItems keeps only visible prompts in tags, hands that list to the main adapter and derives the
 * favourites from it, so list positions and tags indices are used interchangeably by the
 * callbacks. Row, star, info and parameter clicks come back from both adapters. Selections go to
 * the optional itemClickListener, and the refresh button goes to mInterface. The detail pane is
 * drawn from tagInfoSelectedId and switchState, and its icon loads on a background thread whose
 * late results are dropped through iconRequest.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.content.ClipboardManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvatro.Constants
import com.pelvatro.app.CustomToast
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.model.Prompt
import com.pelvatro.keyboard.view.flipperviews.BaseConstraintLayout
import com.pelvatro.utils.ImageDownloader

class PromptsView @JvmOverloads constructor(
    context: Context,
    val mInterface: PromptsViewInterface,
    val hideEditPrompt: Boolean,
    private val type: Int,
    val hideInfoIcon: Boolean,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    private val itemClickListener: ((Prompt) -> Unit)? = null
) : BaseConstraintLayout(context, attrs, defStyle), PromptsAdapter.ItemClickListener,
    PromptsFavAdapter.ItemClickListener {

    /**
     * Chooses which example the detail pane shows: true shows the text with the prompt applied,
     * false the text without it. It is flipped only by the layoutSwitch click and is kept when
     * another prompt's info is opened.
     */
    private var switchState = false

    /**
     * Counter bumped on every updateExampleText. Each background icon load captures its value and
     * applies its image only if no newer render started, so a slow early download cannot overwrite
     * a later one.
     */
    private var iconRequest = 0


    /**
     * Visible prompts from the last setItems, in adapter order. It is lateinit, so reading it
     * before setItems throws; refreshErrorInfo checks isInitialized, but the position-based
     * callbacks do not.
     */
    private lateinit var tags: ArrayList<Prompt>

    private var code = -1

    private var imageDownloader: ImageDownloader = ImageDownloader(context)

    private var userPrefs: UserPreferences = MyProvider.get(context).userPreferences

    private var pelvatroList: RecyclerView

    private var adapter: PromptsAdapter
    /**
     * Error layout, shown while there are no prompts to list.
     */
    private var errorInfo: View? = null

    private var adapterFav: PromptsFavAdapter
    /**
     * Holds whichever of the favList or favListH views the inflated layout contains, or null if it
     * has neither.
     */
    private var favList: RecyclerView? = null

    /**
     * Detail pane opened by infoClicked and closed by the back-to-list click.
     */
    private val layoutPromptInfo: View

    private var scrollViewPrompts: View? = null
    private var buttonSelectPrompt: Button? = null
    private var textViewPromptDescription: TextView? = null
    /**
     * Index into tags of the prompt shown in the detail pane. The select button also passes it to
     * onItemClick as an adapter position.
     */
    private var tagInfoSelectedId = 0
    private var textViewExample: TextView
    private var textViewPromptSwitchName: TextView
    private var textViewCopiedTextExample: TextView


    /**
     * Implemented by the host so the refresh button on the error layout can ask it to reload
     * prompts for this view's type.
     */
    interface PromptsViewInterface {
        fun refreshButtonPressedInPromptsView(type: Int)
    }

    /**
     * setView must run before any getView lookup. The adapters are created before
     * configurationChanged at the end, because it notifies both of them.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.prompts_view, this, true)
        setView(view)

        pelvatroList = getView().findViewById(R.id.pelvatroList)
        pelvatroList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        pelvatroList.itemAnimator = DefaultItemAnimator()
        adapter = PromptsAdapter(context, hideInfoIcon, hideEditPrompt)
        adapter.setClickListener(this)
        pelvatroList.adapter = adapter
        pelvatroList.visibility = VISIBLE

        errorInfo = getView().findViewById(R.id.layoutErrorMessage)

        adapterFav = PromptsFavAdapter(context)
        adapterFav.setClickListener(this)

        favList = getView().findViewById(R.id.favList)
        // Layouts with favList get a single horizontal row and layouts with favListH get a
        // two-column vertical grid. With neither, the null-safe calls below do nothing and no
        // favourites are shown.
        if (favList != null) {
            favList!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        } else {
            favList = getView().findViewById(R.id.favListH)
            if (favList != null) {
                favList!!.layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
            }
        }
        favList?.itemAnimator = DefaultItemAnimator()
        favList?.visibility = VISIBLE
        favList?.adapter = adapterFav

        layoutPromptInfo = getView().findViewById(R.id.layoutPromptInfo)
        layoutPromptInfo.visibility = GONE

        scrollViewPrompts = getView().findViewById(R.id.scrollViewPromptsH)
        scrollViewPrompts?.visibility = GONE


        buttonSelectPrompt = getView().findViewById(R.id.buttonSelectPrompt)
        textViewPromptDescription = getView().findViewById(R.id.textViewPromptDescription)


        // These registrations route clicks on the given ids to onClick below, which switches on
        // the same ids.
        setOnClickListener(R.id.buttonSelectPrompt)

        setOnClickListener(R.id.layoutBackToList)

        setOnClickListener(R.id.howToUseLayout)

        setOnClickListener(R.id.buttonRefreshError)
        // Shown here before any prompts arrive; the later refreshErrorInfo call in setItems can
        // hide it again.
        showHowToUse()

        val textViewHowToUse = getView().findViewById<TextView>(R.id.textViewHowToUse)
        // The guide text depends on type, and the processing and reply types share one string. Any
        // other type keeps the layout's own text.
        if (type == PelvatroInputViewState.DATINGBUNDLES_ID) {
            textViewHowToUse.text = context.getText(R.string.datingbundle_guide)
        } else if (type == PelvatroInputViewState.BUNDLES_ID) {
            textViewHowToUse.text = context.getText(R.string.bundle_guide)
        } else if (type == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
            textViewHowToUse.text = context.getText(R.string.prompt_guide)
        } else if (type == PelvatroInputViewState.PROMPTS_REPLY_ID) {
            textViewHowToUse.text = context.getText(R.string.prompt_guide)
        }


        textViewExample = getView().findViewById(R.id.textViewTextExample)
        textViewPromptSwitchName = getView().findViewById(R.id.textViewPromptSwitchName)
        textViewCopiedTextExample = getView().findViewById(R.id.textViewCopiedTextExample)

        setOnClickListener(R.id.layoutSwitch)

        // Applies the theme resources once at creation; later theme changes call it again.
        configurationChanged()
    }


    /**
     * The dismissal flag is stored per panel type, for example under "_read_how_to_use_prompts2"
     * for type 2, so dismissing it in one panel leaves the others showing it.
     */
    private fun showHowToUse() {
        if (!userPrefs.getBoolean("_read_how_to_use_prompts" + type, false)) {

            setVisible(R.id.layoutHowToUseInfo)
        } else {
            setGone(R.id.layoutHowToUseInfo)
        }
    }

    private fun hideHowToUse() {
        setGone(R.id.layoutHowToUseInfo)
    }

    /**
     * Replaces tags with the visible prompts only, mutating isFirstCategoryItem2 on the passed
     * Prompt objects. It then refreshes the main list and the favourites, and updates the error
     * and how-to layouts.
     */
    fun setItems(tags: List<Prompt>, code: Int) {
        this.code = code

        this.tags = ArrayList()

        // Trace for categories A = [hidden a1, visible a2, visible a3] and B = [visible b1]: a1
        // starts A with the flag true and is skipped. a2 is marked true and clears the flag, and
        // a3 gets false. b1 starts B with the flag false, so it gets false. A category counts as
        // new whenever categoryId differs from the previous prompt's id, so a category that
        // reappears later starts again.
        var prev_category = ""
        var first_category_item2 = false
        for (prompt in tags) {
            if (prev_category.compareTo(prompt.categoryId) != 0) {
                prev_category = prompt.categoryId
                first_category_item2 = !prompt.isVisible
            }

            if (prompt.isVisible) {
                if (first_category_item2) {
                    prompt.isFirstCategoryItem2 = true

                    first_category_item2 = false
                } else {
                    prompt.isFirstCategoryItem2 = false
                }
                this.tags.add(prompt)
            }

        }

        // The adapter receives the same list object as tags, which is what lets adapter positions
        // index tags.
        adapter.setItems(this.tags)
        adapter.notifyDataSetChanged()

        // Favourites must be rebuilt after tags is replaced, because they are filtered from it.
        updateFavourites()

        refreshErrorInfo()
    }

    /**
     * Favourites keep the order they have in tags. Their count is what favClicked checks against
     * the limit.
     */
    private fun updateFavourites() {
        val faviures = tags.filter { it.isFav }

        adapterFav.setItems(faviures)
        adapterFav.notifyDataSetChanged()
    }

    /**
     * Empties both adapters only; tags, the detail pane and the error layout are left as they
     * were.
     */
    fun clear() {
        adapter.setItems(emptyList())
        adapter.notifyDataSetChanged()

        adapterFav.setItems(emptyList())
        adapterFav.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

    }

    /**
     * Sets param to false to mark a plain selection, whereas promptParamClicked sets it true. The
     * listener then receives the Prompt, and the row is redrawn.
     */
    override fun onItemClick(view: View?, position: Int) {
        adapter.getItem(position).param = false
        itemClickListener?.invoke(adapter.getItem(position))
        adapter.notifyItemChanged(position)
    }

    /**
     * The limit applies only when adding a star; removing one always proceeds. For example, if
     * MAX_FAVOURITES_ITEMS were 5 and five were starred, starring a sixth shows a toast and
     * changes nothing. The toggle is then persisted through saveFavInfo, the favourites are
     * rebuilt, and an event is logged.
     */
    override fun favClicked(adapterPosition: Int) {
        if (!tags[adapterPosition].isFav && adapterFav.itemCount >= Constants.MAX_FAVOURITES_ITEMS) {
            val _toast = CustomToast(context)
            _toast.showToast(context.getString(R.string.too_much_in_favorites))
            return
        }

        tags[adapterPosition].isFav = !tags[adapterPosition].isFav
        adapter.notifyItemChanged(adapterPosition)

        tags[adapterPosition].saveFavInfo(userPrefs)


        updateFavourites()

        // The event name depends on the panel type and on whether the star was added or removed.
        // Types other than these four log nothing.
        if (tags[adapterPosition].isFav) {
            if (type == PelvatroInputViewState.PROMPTS_REPLY_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_reply_star_enabled", "type", tags[adapterPosition].id
                )
            }

            if (type == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_processing_star_enabled",
                    "type",
                    tags[adapterPosition].id
                )
            }

            if (type == PelvatroInputViewState.BUNDLES_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_bundles_star_enabled",
                    "type",
                    tags[adapterPosition].id
                )
            }

            if (type == PelvatroInputViewState.DATINGBUNDLES_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_dating_star_enabled",
                    "type",
                    tags[adapterPosition].id
                )
            }
        } else {
            if (type == PelvatroInputViewState.PROMPTS_REPLY_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_reply_star_disabled",
                    "type",
                    tags[adapterPosition].id
                )
            }

            if (type == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_processing_star_disabled",
                    "type",
                    tags[adapterPosition].id
                )
            }

            if (type == PelvatroInputViewState.BUNDLES_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_bundles_star_disabled",
                    "type",
                    tags[adapterPosition].id
                )
            }
            if (type == PelvatroInputViewState.DATINGBUNDLES_ID) {
                MyProvider.get(context).eventsTracker.trackCustom(
                    "an_dating_star_disabled",
                    "type",
                    tags[adapterPosition].id
                )
            }
        }
    }

    /**
     * Hides both lists and the separator, then shows the pane for this position. The prompt's own
     * copied-text example is filled in before updateExampleText, so it stays visible if the
     * clipboard step below yields nothing.
     */
    override fun infoClicked(adapterPosition: Int) {
        tagInfoSelectedId = adapterPosition

        pelvatroList.visibility = GONE
        favList?.visibility = GONE
        setGone(R.id.imageViewSeparator0)
        layoutPromptInfo.visibility = VISIBLE
        scrollViewPrompts?.visibility = VISIBLE

        textViewCopiedTextExample.text = tags[tagInfoSelectedId].example.copiedText
        updateExampleText()

        // Any exception while reading the clipboard is swallowed, leaving the prompt's example in
        // place.
        try {
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var text = ""
            if (clipboard.primaryClip != null) {
                // Uses only the first clip item, converted to text; a missing clip or item leaves
                // text empty.
                text = clipboard.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString() ?: ""
            }

            // Non-empty clipboard text is also passed to PelvatroInputViewState. The example shows
            // at most its first 500 characters.
            if (text.isNotEmpty()) {
                PelvatroInputViewState.get().setTextFromClipboard(text, true)

                val textView = findViewById<TextView?>(R.id.textViewCopiedTextExample)
                textView?.text = text.take(500)
            }
        } catch (_: Exception) {
        }

        // Only the reply and processing panels log info clicks.
        if (type == PelvatroInputViewState.PROMPTS_REPLY_ID) {
             MyProvider.get(context).eventsTracker.trackCustom(
                "an_reply_info_clicked",
                "type",
                tags[adapterPosition].id
            )
        }

        if (type == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
            MyProvider.get(context).eventsTracker.trackCustom(
                "an_processing_info_clicked",
                "type",
                tags[adapterPosition].id
            )
        }
    }

    /**
     * Same as onItemClick, except that param is set true so the listener can tell a parameter
     * click from a plain selection.
     */
    override fun promptParamClicked(position: Int) {
        adapter.getItem(position).param = true
        itemClickListener?.invoke(adapter.getItem(position))
        adapter.notifyItemChanged(position)
    }


    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Unlike onItemClick, this does not touch param, so the prompt keeps whatever value it last
     * had.
     */
    override fun onItemFavClick(view: View?, position: Int) {
        itemClickListener?.invoke(adapterFav.getItem(position))
        adapterFav.notifyItemChanged(position)
    }


    /**
     * Dispatches clicks registered in init by view id.
     */
    override fun onClick(p: Int) {


        when (p) {
            R.id.buttonRefreshError -> {
                mInterface.refreshButtonPressedInPromptsView(type)
            }

            R.id.layoutSwitch -> {
                switchChanged()
            }

            // Selects the prompt shown in the pane through the same path as a list click; the pane
            // stays open afterwards.
            R.id.buttonSelectPrompt -> {

                onItemClick(null, tagInfoSelectedId)
            }

            // Reverses the visibility changes made by infoClicked.
            R.id.layoutBackToList -> {
                pelvatroList.visibility = VISIBLE
                favList?.visibility = VISIBLE
                layoutPromptInfo.visibility = GONE
                scrollViewPrompts?.visibility = GONE
                setVisible(R.id.imageViewSeparator0)
            }

            // Hides the hint and stores the per-type flag read by showHowToUse, so the hint stays
            // hidden in later sessions. One event is logged per known type.
            R.id.howToUseLayout -> {
                setGone(R.id.layoutHowToUseInfo)
                userPrefs.setBoolean("_read_how_to_use_prompts" + type, true)

                if (type == PelvatroInputViewState.PROMPTS_REPLY_ID) {
                    MyProvider.get(context).eventsTracker.trackCustom("an_reply_hint_cancel")
                }

                if (type == PelvatroInputViewState.PROMPTS_PROCESSING_ID) {
                    MyProvider.get(context).eventsTracker.trackCustom("an_processing_hint_cancel")
                }

                if (type == PelvatroInputViewState.BUNDLES_ID) {
                    MyProvider.get(context).eventsTracker.trackCustom("an_bundles_hint_cancel")
                }

                if (type == PelvatroInputViewState.DATINGBUNDLES_ID) {
                    MyProvider.get(context).eventsTracker.trackCustom("an_dating_hint_cancel")
                }
            }
        }
    }

    /**
     * Flips between the two examples and redraws the pane, which reads tags[tagInfoSelectedId].
     */
    private fun switchChanged() {
        switchState = !switchState

        updateExampleText()
    }

    /**
     * Re-applies every themed colour, drawable and image in the panel, each given as a light and a
     * dark resource. Both adapters are notified so their rows redraw with the current theme.
     */
    override fun configurationChanged() {
        setBackgroundColorOnView(R.color.backgroundColor_light, R.color.backgroundColor_dark)
        setTextColor(
            R.id.textViewBackToList,
            R.color.prompt_select_light,
            R.color.prompt_select_dark
        )

        setRoundedButton(
            R.id.buttonSelectPrompt,
            R.color.prompt_select_light,
            R.color.prompt_select_dark
        )

        setBackgroundColorOnView(
            R.id.layoutHowToUseInfo,
            R.color.backgroundColor2_light,
            R.color.backgroundColor2_dark
        )
        setTextColor(R.id.textViewHowToUse, R.color.textColor1_light, R.color.textColor1_dark)
        setTextColor(R.id.textViewGotIt, R.color.textColor2_light, R.color.textColor2_dark)
        setTextColor(
            R.id.textViewPromptDescription,
            R.color.textColor2_light,
            R.color.textColor2_dark
        )

        setImage(
            R.id.imageViewHowToUseCloseImage,
            R.drawable.prompt_light_close_info_icon,
            R.drawable.prompt_dark_close_info_icon
        )
        setImage(
            R.id.imageViewBulbImage,
            R.drawable.prompt_light_bulb_icon,
            R.drawable.prompt_dark_bulb_icon
        )
        setImage(
            R.id.imageViewCopyImage,
            R.drawable.prompt_light_copy_icon,
            R.drawable.prompt_dark_copy_icon
        )
        setImage(
            R.id.imageViewBackToList,
            R.drawable.prompt_light_chevron_left,
            R.drawable.prompt_dark_chevron_left
        )

        setTextColor(R.id.textViewTextExample, R.color.textColor3_light, R.color.textColor3_dark)
        setTextColor(
            R.id.textViewCopiedTextHeader,
            R.color.textColor3_light,
            R.color.textColor3_dark
        )
        setTextColor(
            R.id.textViewExampleSuggestionHeader,
            R.color.textColor3_light,
            R.color.textColor3_dark
        )
        setTextColor(
            R.id.textViewCopiedTextExample,
            R.color.textColor4_light,
            R.color.textColor4_dark
        )
        setTextColor(R.id.buttonSelectPrompt, R.color.backgroundColor_light, R.color.backgroundColor_dark)

        setBackgroundColorOnView(R.id.layoutTagExampleSentence, R.drawable.rounded_corner_light2, R.drawable.rounded_corner_dark2)

        setImage(R.id.imageViewSeparator0, R.drawable.prompt_light_separator, R.drawable.prompt_dark_separator)
        setImage(R.id.imageViewSeparator1, R.drawable.prompt_light_separator, R.drawable.prompt_dark_separator)
        setImage(R.id.imageViewSeparator2, R.drawable.prompt_light_separator, R.drawable.prompt_dark_separator)

        setRoundedButton(R.id.buttonRefreshError, R.color.refreshColor_light, R.color.refreshColor_dark)
        setTextColor(R.id.buttonRefreshError, R.color.white, R.color.white)

        adapter.notifyDataSetChanged()
        adapterFav.notifyDataSetChanged()
    }

    /**
     * Splits text at the word midpoint, giving the first line floor(n/2) words. "Make it more
     * formal" becomes "Make it \nmore formal", and "Fix grammar now" becomes "Fix \ngrammar now".
     * trim removes only the outer whitespace, so the first line keeps its trailing space. Text
     * with one word or none is returned unchanged.
     */
    fun podzielTextNaDwieLinie(tekst: String): String {
        // Rozdziel tekst na słowa
        val slowa = tekst.split("\\s+".toRegex())

        if (slowa.size <= 1) {
            return tekst
        }

        // Podziel liczbę słów
        val polowa = slowa.size / 2

        val pierwszaLinia = StringBuilder()
        for (i in 0 until polowa) {
            pierwszaLinia.append(slowa[i]).append(" ")
        }

        val drugaLinia = StringBuilder()
        for (i in polowa until slowa.size) {
            drugaLinia.append(slowa[i]).append(" ")
        }

        // Połącz dwie linie za pomocą znaku nowego wiersza
        return (pierwszaLinia.toString() + "\n" + drugaLinia.toString()).trim()
    }

    /**
     * Draws the pane for tagInfoSelectedId in the current switch state. The icon URL and request
     * number are captured before the worker thread starts, so the thread compares against the
     * state at call time.
     */
    private fun updateExampleText() {
        this.textViewPromptDescription?.text = this.tags[this.tagInfoSelectedId].description
        val icon = tags[this.tagInfoSelectedId].icon
        val request = ++iconRequest
        this.textViewPromptSwitchName.text = podzielTextNaDwieLinie(tags[this.tagInfoSelectedId].name)

        // Locked prompts hide the select button. removeLock clears the flag, but the pane only
        // shows that on its next redraw.
        if (tags[this.tagInfoSelectedId].locked) {
            buttonSelectPrompt?.visibility = GONE
        } else {
            buttonSelectPrompt?.visibility = VISIBLE
        }

        if (tags[this.tagInfoSelectedId].description.isNotEmpty()) {
            textViewPromptDescription?.visibility = VISIBLE
        } else {
            textViewPromptDescription?.visibility = GONE
        }

        // The prompt's colorLight is used for both the light and the dark theme here.
        if (switchState) {
            // Switch on: prompt colours and the example with the prompt applied
            setTextColor(
                R.id.textViewImageSwitchGenerate,
                R.color.textColor4_light,
                R.color.textColor4_dark
            )
            setTextColorInt(
                R.id.textViewPelvatro,
                tags[this.tagInfoSelectedId].colorLight,
                tags[this.tagInfoSelectedId].colorLight
            )
            setTextColorInt(
                R.id.textViewPromptSwitchName,
                tags[this.tagInfoSelectedId].colorLight,
                tags[this.tagInfoSelectedId].colorLight
            )

            textViewExample.text = tags[this.tagInfoSelectedId].example.enabled

            setImage(
                R.id.imageViewImageSwitchLeft,
                R.drawable.prompt_light_switch_tag_disabled,
                R.drawable.prompt_dark_switch_tag_disabled
            )
            setImage(
                R.id.imageViewImageSwitch,
                R.drawable.prompt_light_switch_right,
                R.drawable.prompt_dark_switch_right
            )

            // The icon is downloaded off the main thread, and the drawable is applied through
            // handler.post. If the download yields null, the previous icon stays.
            Thread {
                val drawable = imageDownloader
                    .downloadImage(
                        icon,
                        context.resources
                    )
                if (drawable != null) {
                    handler.post {
                        // Example: a toggle makes request 1, and a second toggle makes request 2
                        // before download 1 finishes. When 1 arrives, iconRequest is 2, so it is
                        // discarded.
                        if (request != iconRequest) return@post
                        try {
                            val imageView: ImageView =
                                getView().findViewById<View?>(R.id.imageViewImageSwitchRightIcon) as ImageView
                            imageView.setImageDrawable(drawable)
                        } catch (_: Exception) {
                        }
                    }
                }
            }.start()
        } else {
            // Switch off: default colours and a greyed-out prompt icon
            setTextColor(
                R.id.textViewImageSwitchGenerate,
                R.color.textColor5_light,
                R.color.textColor5_dark
            )
            setTextColor(
                R.id.textViewPelvatro,
                R.color.textColor4_light,
                R.color.textColor4_dark
            )
            setTextColor(
                R.id.textViewPromptSwitchName,
                R.color.textColor4_light,
                R.color.textColor4_dark
            )

            textViewExample.text = tags[this.tagInfoSelectedId].example.disabled

            setImage(
                R.id.imageViewImageSwitchLeft,
                R.drawable.prompt_light_switch_tag_enableed,
                R.drawable.prompt_dark_switch_tag_enabled
            )
            setImage(
                R.id.imageViewImageSwitch,
                R.drawable.prompt_light_switch_left,
                R.drawable.prompt_dark_switch_left
            )

            // Same as the branch above, except that a zero-saturation colour filter turns the icon
            // grey on the worker thread before it is posted.
            Thread {
                val drawable = imageDownloader
                    .downloadImage(
                        icon,
                        context.resources
                    )
                if (drawable != null) {
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)
                    drawable.setColorFilter(ColorMatrixColorFilter(matrix))

                    handler.post {
                        if (request != iconRequest) return@post
                        try {
                            val imageView: ImageView =
                                getView().findViewById<View?>(R.id.imageViewImageSwitchRightIcon) as ImageView
                            imageView.setImageDrawable(drawable)
                        } catch (_: Exception) {
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * The error layout is shown, and the how-to hidden, when setItems has not run yet or produced
     * no visible prompts. Otherwise the error is hidden and the how-to follows its stored per-type
     * flag.
     */
    fun refreshErrorInfo() {
        if (this::tags.isInitialized) {
            if (tags.isNotEmpty()) {
                errorInfo?.visibility = GONE
                showHowToUse()
            } else {
                errorInfo?.visibility = VISIBLE
                hideHowToUse()
            }
        } else {
            errorInfo?.visibility = VISIBLE
            hideHowToUse()
        }
    }

    /**
     * Unlocks every prompt the adapter holds and redraws the list; an open detail pane is not
     * redrawn.
     */
    fun removeLock() {
        for (tag in adapter.tags) {
            tag.locked = false
        }
        adapter.notifyDataSetChanged()
    }
}
