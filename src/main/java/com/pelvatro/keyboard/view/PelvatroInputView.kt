/*
 * Hosts a keyboard panel whose flipper holds six children in a fixed order: hints (0), tags (1),
 * bundles (2), dating bundles (3), dating hints (4) and a progress image (5). Tab selections, the
 * heart button, the host app's package name and presenter callbacks switch between them. Attaching
 * to the window builds the children, wires listeners and registers two local broadcast receivers,
 * and detaching undoes this. The presenter pushes data in through renderState and forceRefresh,
 * and the view sends tag and bundle clicks and tab changes back to it. A chosen sentence goes to
 * the action listener, or opens EditDialogActivity when it needs editing first.
 */
package com.pelvatro.keyboard.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.pelvatro.Constants
import com.pelvatro.addons.MyKillableActivity
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.databinding.PelvatroInputLayoutBinding
import com.pelvatro.keyboard.di.PresenterProviderEntryPoint
import com.pelvatro.keyboard.model.BundleModel
import com.pelvatro.keyboard.model.DatingBundleModel
import com.pelvatro.keyboard.model.FilterModel
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.model.TagModel
import com.pelvatro.keyboard.presenter.PelvatroInputPresenter
import com.pelvatro.keyboard.presenter.PelvatroInputViewState
import com.pelvatro.marketplace.view.MarketPlaceActivity

import dagger.hilt.android.EntryPointAccessors

import kotlin.math.roundToInt

import kotlinx.coroutines.withContext

class PelvatroInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), PelvatroInputViewType {

    /**
     * Set through setOnActionListener; it must be set before any sentence is sent or a bottom
     * button is touched, or the lateinit access throws.
     */
    private lateinit var pelvatroActionListener: OnPelvatroActionListener
    /**
     * Null until onAttachedToWindow assigns it, so the null-safe calls elsewhere do nothing before
     * then.
     */
    private var pelvatroInputLayoutBinding: PelvatroInputLayoutBinding? = null
    /**
     * Flipper child to return to when the progress image is hidden; it stays -1 until
     * setDisplayedModeView first runs.
     */
    private var displayedChildBeforeProgress: Int = -1
    internal val presenter: PelvatroInputPresenter
    private var hintsView: SuggestionsView? = null
    private var filtersView: FiltersView? = null
    /**
     * Reuses FiltersView for bundles; only the click callback differs from filtersView.
     */
    private var bundlesView: FiltersView? = null
    private var datingBundlesView: DatingFiltersView? = null
    private var datingHintsView: SuggestionsView? = null
    /**
     * Picks the background and the tab that onStartInputView and renderState select; setDatingMode
     * keeps the presenter's copy in step.
     */
    private var datingMode = false
    /**
     * Created in initialiseView, so onDetachedFromWindow checks isInitialized before unregistering
     * it.
     */
    private lateinit var messageLanguageChangedReceiver: BroadcastReceiver

    /**
     * Shows the pair "from/to" when translation is on, e.g. "en" and "de" give "en/de"; otherwise
     * it shows the single languageCode.
     */
    private fun setLanguageCode() {
        var tmp: String? = null
        tmp = if (presenter?.userPreferences?.translate == true) {
            presenter?.userPreferences?.languageCodeFrom + "/" + presenter?.userPreferences?.languageCodeTo
        } else {
            presenter?.userPreferences?.languageCode
        }
        pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroLanguageButton?.text = tmp
    }

    /**
     * The presenter gets the current mode before any child exists. The binding field is assigned
     * only after initialiseView, so calls made during setup that read the field (backgrounds, info
     * visibility) do nothing yet, while setLanguageCode afterwards does see it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        presenter?.setDatingMode(datingMode)
        // Binds to children that already exist under this view, with this view as the layout root.
        val binding = PelvatroInputLayoutBinding.bind(this)
        initialiseView(binding)
        pelvatroInputLayoutBinding = binding
        // Register the BroadcastReceiver
        LocalBroadcastManager.getInstance(context).registerReceiver(
                messageReceiver, IntentFilter("my_message")
        )

        setLanguageCode()

        System.out.println("BB11")
    }

    /**
     * Unregisters both receivers, tells the presenter, and unbinds the service started in
     * initialiseView, all before the superclass detach.
     */
    override fun onDetachedFromWindow() {
        if (context != null && messageReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver)
        }
        if (::messageLanguageChangedReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(messageLanguageChangedReceiver)
        }
        presenter.onKeyboardDetached()
        presenter.unbindService(context)
        super.onDetachedFromWindow()
    }

    /**
     * Gives the presenter this view, then selects the hints tab, or the dating tab in dating mode.
     * If that tab is already selected, TabLayout reports a reselection, which this view ignores,
     * so the shown child stays as it is.
     */
    fun onStartInputView() {
        presenter.takeView(this)
        if (datingMode == false) {
            pelvatroInputLayoutBinding?.let {
                pelvatroInputLayoutBinding?.pelvatroInputTabs?.selectTab(it.pelvatroInputTabs.getTabAt(HINTS_TAB_INDEX))
            }
        } else {
            pelvatroInputLayoutBinding?.let {
                pelvatroInputLayoutBinding?.pelvatroInputTabs?.selectTab(it.pelvatroInputTabs.getTabAt(VIEW_INDEX_DATINGMODE_BUNDLES))
            }
        }
    }

    /**
     * Pairs with takeView in onStartInputView.
     */
    fun onFinishInputView() {
        presenter.releaseView()
    }

    /**
     * Runs on every attach: starts the presenter's service, listens for "language_changed", builds
     * the flipper children and then the listeners. The scroll hook is added last because hintsView
     * exists only after initTabViews.
     */
    private fun initialiseView(binding: PelvatroInputLayoutBinding) {
        presenter.startService(context)
        messageLanguageChangedReceiver = object : BroadcastReceiver() {
            // Updates the language label first and then lets the presenter react to the new
            // language.
            override fun onReceive(context: Context, intent: Intent) {
                setLanguageCode()
                presenter?.languageChanged()

            }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(
                messageLanguageChangedReceiver, IntentFilter("language_changed")
        )

        initTabViews(binding)
        initListeners(binding)

        // Calls the presenter once when the list passes its trigger: with triggerPosition 10, a
        // first visible item of 11 sets scrolled and calls listScrolledToDown. Further scrolling
        // does nothing until scrollManager.scrolled is cleared.
        hintsView?.addScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Assumes the hints list uses a LinearLayoutManager; any other manager makes this
                // cast throw.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                if (layoutManager.findFirstVisibleItemPosition() > presenter.scrollManager.triggerPosition && presenter.scrollManager.scrolled == false) {
                    presenter.scrollManager.scrolled = true
                    presenter.listScrolledToDown()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                recyclerView.canScrollVertically(1)
            }
        })
    }

    /**
     * The order of addView calls sets each child's index, which must match the companion constants
     * and the tab positions 0 to 3.
     */
    private fun initTabViews(binding: PelvatroInputLayoutBinding) {
        binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton?.visibility = View.GONE

        val viewFlipper = binding.pelvatroInputViewFlipper
        // Clears children from an earlier attach so that re-attaching does not add duplicates and
        // shift the indices.
        viewFlipper.removeAllViews()
        hintsView = SuggestionsView(context = context, isDatingMode = false, onHintCardClicked = { suggestion: SuggestionModel ->
            onSendText(suggestion.sentence)
            raportSendText(suggestion, datingMode)
        })
        viewFlipper.addView(hintsView)

        // Items shown here must be TagModel, or the cast throws on click.
        filtersView = FiltersView(context = context, itemClickListener = { filter: FilterModel ->
            presenter.tagClicked(filter as TagModel)
        })
        viewFlipper.addView(filtersView)

        bundlesView = FiltersView(context = context, itemClickListener = { filter ->
            presenter.bundleClicked(filter as BundleModel)
        })
        viewFlipper.addView(bundlesView)

        // After telling the presenter which dating bundle was picked, it moves straight to the
        // dating hints child (index 4).
        datingBundlesView = DatingFiltersView(context = context, itemClickListener = { filter ->
            presenter.datingBundleClicked(filter as DatingBundleModel)
            switchDatingModeView(binding, true)
        })
        viewFlipper.addView(datingBundlesView)

        // This card records the dating source before sending, so the tracking in onSendText sees
        // true for this click.
        datingHintsView = SuggestionsView(
                context = context, isDatingMode = true, onHintCardClicked = { suggestion: SuggestionModel ->
            raportSendText(suggestion, true)
            onSendText(suggestion.sentence)
        })
        viewFlipper.addView(datingHintsView)




        // Add the progress_image div
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent; it becomes child 5, VIEW_INDEX_PROGRESS_IMAGE.
        val progressView = inflater.inflate(R.layout.layout_progress_tab, null)
        var image = progressView.findViewById<ImageView>(R.id.imageView2);
        image.setImageResource(R.drawable.ic_pelvatro_logo_progress_image);
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        // The 10 dp padding is converted to pixels for the current screen density.
        val pxs = getDpAsPixels(10)
        image.setPadding(pxs, pxs, pxs, pxs)
        viewFlipper.addView(progressView)



        // DATING_MODE_LIST is 0, the hints tab. Tab listeners are not attached yet, so selecting
        // the tab has no side effects, and the child is set directly on the next line.
        binding.pelvatroInputTabs.selectTab(binding.pelvatroInputTabs.getTabAt(DATING_MODE_LIST))
        setDisplayedModeView(binding, 0)

    }

    /**
     * Adds 0.5 before roundToInt, so density 2.0 gives 10 × 2.0 + 0.5 = 20.5, which rounds to 21
     * px, and density 1.5 gives 15.5, which rounds to 16 px.
     */
    private fun getDpAsPixels(sizeInDp: Int): Int { // Get the display metrics
        val displayMetrics = resources.displayMetrics
        // Calculate the pixel size based on the display density
        val pixelSize = sizeInDp * displayMetrics.density + 0.5f
        // Round the pixel size to the nearest integer
        return pixelSize.roundToInt()
    }

    /**
     * Whatever dating is, this shows the dating hints child through setDisplayedModeView.
     */
    private fun switchDatingModeView(binding: PelvatroInputLayoutBinding, dating: Boolean) {
        setDisplayedModeView(binding, VIEW_INDEX_DATINGMODE_HINTS)
    }

    /**
     * Whether the dating tab last showed the bundle list (DATING_MODE_LIST) or hints
     * (DATING_MODE_HINTS); the tab listener reads it to restore that sub-view.
     */
    internal var datingModeState: Int = 0

    /**
     * Modes 0 to 2 and any other value leave dating mode, show the info label and hide the trash
     * button. Mode 3 shows the dating bundle list, and mode 4 shows dating hints with the trash
     * button as the way back. Every path ends by recording the shown child for hideProgressImage.
     */
    internal fun setDisplayedModeView(binding: PelvatroInputLayoutBinding, mode: Int) {
        when (mode) {
            0 -> {
                binding.pelvatroInputLayoutBottomLine.pelvatroBundleTagInfo.visibility = View.VISIBLE
                // The visibility check is posted, so the label just made visible is hidden again
                // if its text is empty.
                updateTagAndBundlesInfoVisibility()
                binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.visibility = View.GONE
                setDatingMode(false)
                binding.pelvatroInputViewFlipper.displayedChild = mode
            }

            1 -> {
                binding.pelvatroInputLayoutBottomLine.pelvatroBundleTagInfo.visibility = View.VISIBLE
                updateTagAndBundlesInfoVisibility()
                binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.visibility = View.GONE
                setDatingMode(false)
                binding.pelvatroInputViewFlipper.displayedChild = mode
            }

            2 -> {
                binding.pelvatroInputLayoutBottomLine.pelvatroBundleTagInfo.visibility = View.VISIBLE
                updateTagAndBundlesInfoVisibility()
                binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.visibility = View.GONE
                setDatingMode(false)
                binding.pelvatroInputViewFlipper.displayedChild = mode
            }

            // Dating mode hides the info label (which may show the copy hint) and refreshes the
            // bundle list each time it is shown.
            VIEW_INDEX_DATINGMODE_BUNDLES -> {
                setDatingMode(true)
                hideTrashOnBottomLine()
                binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.visibility = View.GONE
                binding.pelvatroInputViewFlipper.displayedChild = VIEW_INDEX_DATINGMODE_BUNDLES
                datingModeState = DATING_MODE_LIST
                datingBundlesView?.myAdditionalRefresh()
            }

            VIEW_INDEX_DATINGMODE_HINTS -> {
                setDatingMode(true)
                hideTrashOnBottomLine()
                // Only this mode shows the trash button; its click returns to the bundle list.
                binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.visibility = View.VISIBLE
                binding.pelvatroInputViewFlipper.displayedChild = VIEW_INDEX_DATINGMODE_HINTS
                datingModeState = DATING_MODE_HINTS
            }

            else -> {
                // Any other index, including the progress child, is shown as it is in normal mode.
                binding.pelvatroInputLayoutBottomLine.pelvatroBundleTagInfo.visibility = View.VISIBLE
                updateTagAndBundlesInfoVisibility()
                binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.visibility = View.GONE
                setDatingMode(false)
                binding.pelvatroInputViewFlipper.displayedChild = mode
            }
        }
        // Read back from the flipper so that hideProgressImage returns to exactly this child.
        displayedChildBeforeProgress = binding.pelvatroInputViewFlipper.displayedChild
    }

    /**
     * Stores only the dating flag, which onSendText reads when it picks a tracking event.
     */
    fun raportSendText(suggestion: SuggestionModel, datingMode: Boolean) {
        sentence_source_from_dating_mode = datingMode
    }

    private var sentence_source_from_dating_mode: Boolean = false

    /**
     * Three outcomes. The WAITING_LINE placeholder is ignored. Text for which
     * countNumberOfBrackets reports more than zero opens EditDialogActivity with the text under
     * "txt". Any other text is tracked and handed to the listener.
     */
    private fun onSendText(text: String) {
        if (text.compareTo(Constants.WAITING_LINE) == 0) {

            return;
        }
        if (EditDialogActivity.countNumberOfBrackets(text) > 0) {

            var delay: Long = 10
            // When a tracked activity exists but is not running, the kill broadcast is sent and
            // the launch waits 300 ms instead of 10.
            if (!MyKillableActivity.isRunning && MyKillableActivity.activitySet.size > 0) {
                try {
                    val intent = Intent("my_message_kill")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } catch (_: Exception) {

                }
                // Give the running activity time to close before starting the next one
                delay = 300
            }
            // Runs through the view's handler, so the launch happens on the UI thread after the
            // delay; failures to start it are swallowed.
            handler.postDelayed(Runnable {
                try {
                    val intent = Intent(
                            context, EditDialogActivity::class.java
                    )
                    // NEW_TASK is required to start an activity from a context that is not an
                    // Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("txt", text)
                    context.startActivity(intent);

                } catch (_: Exception) {

                }
            }, delay)
        } else {
            // Dating text is tracked with presenter.datingbundle_name; other text is tracked only
            // when presenter.bundle_name is non-empty.
            if (sentence_source_from_dating_mode == true) {
                presenter.eventsTracker.trackCustom("android_dating_text_clicked", "datingbundle_name", presenter.datingbundle_name, "text", text)
            } else {
                if (presenter.bundle_name.length > 0) {
                    presenter.eventsTracker.trackCustom("android_bundle_text_clicked", "bundle_name", presenter.bundle_name, "text", text)
                }
            }

            // The second argument tells the listener whether the presenter holds any recently
            // entered text.
            pelvatroActionListener.onSendText(text, presenter.latestEnteredText.length > 0)
        }
    }

    private fun initListeners(binding: PelvatroInputLayoutBinding) {

        // Opens LanguageSettingsActivity with "fromkeyboard" set, using the same kill-and-delay
        // sequence as onSendText.
        binding.pelvatroInputLayoutBottomLine.pelvatroLanguageButton.setOnClickListener(OnClickListener {
            var delay: Long = 10
            if (!MyKillableActivity.isRunning && MyKillableActivity.activitySet.size > 0) {
                try {
                    val intent = Intent("my_message_kill")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                } catch (_: Exception) {

                }
                // Give the running activity time to close before starting the next one
                delay = 300
            }
            handler.postDelayed(Runnable {
                try {
                    val intent = Intent(
                            context, LanguageSettingsActivity::class.java
                    )
                    intent.putExtra("fromkeyboard", true)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent);

                } catch (_: Exception) {

                }
            }, delay)
        })


        // Resets the dating sub-state and shows the bundle list again.
        binding.pelvatroInputLayoutBottomLine.pelvatroTrashButton.setOnClickListener(OnClickListener {
            datingModeState = DATING_MODE_LIST
            setDisplayedModeView(binding, VIEW_INDEX_DATINGMODE_BUNDLES)
        })

        // Touch listeners pass the raw MotionEvent on, and the listener's return value decides
        // whether the touch is consumed.
        binding.pelvatroInputLayoutBottomLine.pelvatroInputSwitchToTextInputButton.setOnTouchListener { view: View, event: MotionEvent ->
            onBottomButtonEvent(view, event)
        }
        binding.pelvatroInputLayoutBottomLine.pelvatroInputBackspaceButton.setOnTouchListener { view: View, event: MotionEvent ->
            onBottomButtonEvent(view, event)
        }
        binding.pelvatroInputLayoutBottomLine.pelvatroInputEnterButton.setOnTouchListener { view: View, event: MotionEvent ->
            onBottomButtonEvent(view, event)
        }


        // The dating tab (position 3) restores the list or hints view from datingModeState. Any
        // other tab shows the child at its own position, which works because tabs 0 to 2 line up
        // with children 0 to 2. The presenter hears of the position after the view has switched.
        binding.pelvatroInputTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab === binding.pelvatroInputTabs.getTabAt(VIEW_INDEX_DATINGMODE_BUNDLES)) {
                    setDatingMode(true)
                    when (datingModeState) {
                        DATING_MODE_LIST -> {
                            setDisplayedModeView(binding, VIEW_INDEX_DATINGMODE_BUNDLES)
                        }
                        DATING_MODE_HINTS -> {
                            setDisplayedModeView(binding, VIEW_INDEX_DATINGMODE_HINTS)
                        }
                        else -> {}
                    }
                } else {
                    setDisplayedModeView(binding, tab.position)
                }
                presenter.onTabSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        binding.pelvatroMarketplaceButton.setOnClickListener {
            presenter.onMarketPlaceClicked()
        }
        binding.pelvatroInputLayoutBottomLine.pelvatroBundleTagInfo.setOnClickListener {
            // Passes false to the presenter for clicks that come from the bottom-line label.
            presenter.pelvatroBundleTagInfoClicked(false);
        }
        binding.pelvatroHeartButton.setOnClickListener {
            heartPressed()
        }
    }




    private fun onDatingModeButtonClicked(view: View) {
        presenter.onDatingModeClicked()
    }

    /**
     * Toggles dating mode (background and presenter) without changing the shown child.
     */
    private fun heartPressed() {
        Toast.makeText(context, "Heart Button Pressed", Toast.LENGTH_SHORT).show()
        setDatingMode(!datingMode)
    }

    /**
     * The background is swapped before the presenter is told, so a presenter reaction sees the
     * updated view.
     */
    internal fun setDatingMode(dating: Boolean) {
        datingMode = dating
        updateBackgrounds()

        presenter?.setDatingMode(datingMode)
    }

    private fun updateBackgrounds() {
        if (datingMode) {
            pelvatroInputLayoutBinding?.pelvatroInputViewLayout?.setBackgroundResource(R.drawable.dating_mode_background)
        } else {
            pelvatroInputLayoutBinding?.pelvatroInputViewLayout?.setBackgroundResource(R.drawable.input_background)
        }
    }

    private fun onBottomButtonEvent(view: View, event: MotionEvent): Boolean {
        val action = mapViewToEditAction(view)
        return pelvatroActionListener.onEditActionEvent(action, event)
    }

    /**
     * Only the three bottom buttons map to actions; any other view id throws
     * IllegalArgumentException.
     */
    private fun mapViewToEditAction(view: View): PelvatroEditAction = when (view.id) {
        R.id.pelvatro_input_switch_to_text_input_button -> PelvatroEditAction.SWITCH_TO_TEXT_CONTEXT
        R.id.pelvatro_input_backspace_button -> PelvatroEditAction.DELETE
        R.id.pelvatro_input_enter_button -> PelvatroEditAction.ENTER
        else -> throw IllegalArgumentException("No PelvatroEditAction for view with id: ${view.id}")
    }

    fun setOnActionListener(listener: OnPelvatroActionListener) {
        this.pelvatroActionListener = listener
    }

    /**
     * May turn dating mode on for a listed app before the presenter hears of the package change.
     */
    fun setPackageName(appPackageName: String) {
        packageChanged(appPackageName)
        presenter.onPackageNameChanged(appPackageName)
    }

    /**
     * Pushes all five lists into their children, then aligns the tab. In normal mode, tabs 0 to 2
     * are kept and any other tab falls back to hints. Dating mode always selects tab 3, whose
     * listener restores the dating sub-view.
     */
    override suspend fun renderState(viewState: PelvatroInputViewState): Unit = withContext(coroutineContext) {
        hintsView?.setSuggestions(viewState.suggestions)
        datingHintsView?.setSuggestions(viewState.datingSuggestions)
        filtersView?.setItems(viewState.tags)
        bundlesView?.setItems(viewState.bundles)
        datingBundlesView?.setItems(viewState.datingBundles)
        pelvatroInputLayoutBinding?.let {
            if (datingMode == false) {
                // A normal-mode tab that is already selected stays selected, so rendering does not
                // switch the visible child.
                if (it.pelvatroInputTabs.selectedTabPosition !in HINTS_TAB_INDEX until VIEW_INDEX_DATINGMODE_BUNDLES) {
                    pelvatroInputLayoutBinding?.pelvatroInputTabs?.selectTab(it.pelvatroInputTabs?.getTabAt(HINTS_TAB_INDEX))
                }
            } else {
                pelvatroInputLayoutBinding?.pelvatroInputTabs?.selectTab(it.pelvatroInputTabs?.getTabAt(VIEW_INDEX_DATINGMODE_BUNDLES))
            }
        }
    }

    /**
     * Clears only the normal hints list.
     */
    override fun clearSuggestions() {
        hintsView?.clear()
    }

    override fun showDatingMode(datingModeLink: String) {
    }

    /**
     * Failures to start the marketplace are swallowed.
     */
    override fun showMarketPlace() {
        try {
            val intent = Intent(
                    context, MarketPlaceActivity::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent);

        } catch (_: Exception) {

        }
    }

    /**
     * Posted to the label, so callers need not be on the UI thread; the visibility check runs
     * after the new text is set.
     */
    override fun updateTagsAndBundlesInfo(s: String) {
        pelvatroInputLayoutBinding?.let {
            pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroBundleTagInfo?.post {


                // Running on UI Thread
                val info = pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroBundleTagInfo
                info?.text = s
                info?.setHorizontallyScrolling(true)
                updateTagAndBundlesInfoVisibility()

            }
        }
    }

    /**
     * Non-empty label text shows the label and hides the copy hint without marking it as seen.
     * Empty text hides the label, which may bring the copy hint back.
     */
    fun updateTagAndBundlesInfoVisibility() {
        pelvatroInputLayoutBinding?.let {
            pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroBundleTagInfo?.post {


                // Running on UI Thread
                if (pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroBundleTagInfo?.text?.length!! > 0) {
                    pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroBundleTagInfo?.visibility = View.VISIBLE
                    hideTextCopyInfoMessage(false);
                } else {
                    hideTrashOnBottomLine()
                }


            }
        }
    }

    /**
     * Hides the bundle/tag info label and then shows the copy hint unless a message was already
     * copied.
     */
    fun hideTrashOnBottomLine() {
        pelvatroInputLayoutBinding?.pelvatroInputLayoutBottomLine?.pelvatroBundleTagInfo?.visibility =
            View.GONE
        showTextCopyInfoMessage();
    }

    /**
     * Saves the current child only if it is not already the progress child, so a second call
     * cannot overwrite the saved child with 5. A flipper that is not ready leaves currChild at -1
     * and skips the switch.
     */
    override fun showProgressImage() {
        pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.post {
            // Running on UI Thread
            var currChild: Int = -1;

            try {
                currChild = pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.displayedChild!!
            } catch (_: Exception) {

            }
            if (currChild != VIEW_INDEX_PROGRESS_IMAGE && currChild >= 0) {
                displayedChildBeforeProgress = currChild
                pelvatroInputLayoutBinding?.pelvatroInputViewLayout?.setBackgroundResource(R.drawable.dating_mode_background)
                pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.displayedChild = VIEW_INDEX_PROGRESS_IMAGE
            }
        }
    }

    /**
     * Restores the mode's background first, then the saved child. showNoData then toggles the
     * no-data message on that child's list, e.g. true while child 0 is shown calls
     * hintsView.showNoDataMessage; other children are left alone.
     */
    override fun hideProgressImage(showNoData: Boolean) {
        pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.post {


            // Running on UI Thread
            updateBackgrounds();
            var currChild: Int = -1;
            try {
                currChild = pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.displayedChild!!
            } catch (_: Exception) {

            }
            if (currChild == VIEW_INDEX_PROGRESS_IMAGE) {
                pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.displayedChild = displayedChildBeforeProgress
            }
            try {
                when (pelvatroInputLayoutBinding?.pelvatroInputViewFlipper?.displayedChild!!) {
                    VIEW_INDEX_DATINGMODE_HINTS -> {
                        if (showNoData == false) {
                            datingHintsView?.hideNoDataMessage()
                        } else {
                            datingHintsView?.showNoDataMessage()
                        }
                    }
                    0 -> {
                        if (showNoData == false) {
                            hintsView?.hideNoDataMessage()
                        } else {
                            hintsView?.showNoDataMessage()
                        }
                    }
                }
            } catch (_: Exception) {

            }
        }
    }

    /**
     * Passing true marks the hint as seen, so showTextCopyInfoMessage will not bring it back.
     */
    override fun hideTextCopyInfoMessage(hideThisMessage: Boolean) {
        if (hideThisMessage) {
            hintsView?.messageWasCopiedAtLeastOnce = true;
        }
        hintsView?.hideTextInfoMessage();
    }

    fun showTextCopyInfoMessage() {
        if (hintsView?.messageWasCopiedAtLeastOnce == false) {
            hintsView?.showTextInfoMessage();
        }
    }

    /**
     * Package names that switch dating mode on when they match the host package exactly.
     */
    private val dateApps = arrayOf("com.tinder")

    fun getDateApps(): Array<String> {
        return dateApps
    }

    /**
     * A match turns dating mode on; no match leaves the current mode unchanged rather than turning
     * it off.
     */
    fun packageChanged(packageName: String) {
        for (da in dateApps) {
            if (packageName.compareTo(da) == 0) {
                setDatingMode(true)
                return
            }
        }
    }

    fun onThemeUpdated(fgColor: Int, colorPrimary: Int) {
    }


    /**
     * Text under "my-text" goes through onSendText after 100 ms, on the same path as a card tap;
     * broadcasts without that extra are ignored.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handle the received message here
        override fun onReceive(context: Context?, intent: Intent) {
            val message = intent.getStringExtra("my-text")
            if (message != null) {
                handler.postDelayed(Runnable { onSendText(message) }, 100L)
            }
        }
    }

    override fun scrollListToTheBeginning() {
        hintsView?.scrollListToTheBeginning()
    }

    /**
     * A positive value shows the progress image, zero hides it without a no-data message, and a
     * negative value hides it with one, e.g. -1 calls hideProgressImage(true). Each step has its
     * own try so a failure cannot block the list updates that follow.
     */
    override fun forceRefresh(viewState: PelvatroInputViewState, progressImageShouldBeShown: Int) {
        try {

            if (progressImageShouldBeShown > 0) {
                showProgressImage()
            } else {
                hideProgressImage(progressImageShouldBeShown < 0)
            }
        } catch (_: Exception) {

        }
        try {
            hintsView?.setSuggestions(viewState.suggestions)
        } catch (_: Exception) {

        }
        try {
            datingHintsView?.setSuggestions(viewState.datingSuggestions)
        } catch (_: Exception) {

        }
    }

    companion object {
        private const val CHANNEL_ID = "123"
        private const val HINTS_TAB_INDEX = 0
        /**
         * Flipper child indices follow the order of addView calls in initTabViews; index 3 is also
         * the dating tab's position.
         */
        private const val VIEW_INDEX_DATINGMODE_BUNDLES = 3
        private const val VIEW_INDEX_DATINGMODE_HINTS = 4
        private const val VIEW_INDEX_PROGRESS_IMAGE = 5
        /**
         * Values for datingModeState; DATING_MODE_LIST also serves as the hints tab index in
         * initTabViews.
         */
        private const val DATING_MODE_LIST = 0
        private const val DATING_MODE_HINTS = 1
    }

    init {
        // Taken from the application-level Hilt entry point, so every instance gets the presenter
        // that entry point provides.
        presenter = EntryPointAccessors.fromApplication(context, PresenterProviderEntryPoint::class.java).presenter
    }
}
