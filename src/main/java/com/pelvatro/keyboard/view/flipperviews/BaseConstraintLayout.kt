/*
 * Gives every flipper view theme-aware helpers that restyle children of the inflated `view`
 * according to the shared `lightTheme` flag, plus a collapsible profile bar. Subclasses must
 * assign `view` before calling any helper, because each helper looks up children inside it. Clicks
 * registered through setOnClickListener(id) reach onClick(View), which forwards only the child id
 * to the subclass's onClick(Int). For the profile bar, initProfileBar finds the bar views and
 * wires the button, and prepareLayoutProfiles rebuilds the bar from the shared
 * PelvatroInputViewState and the premium or trial status. onProfileClick stores the chosen profile
 * id, redraws the bar, then calls profileChanged and notifies the shared state.
 */
package com.pelvatro.keyboard.view.flipperviews

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.MainActivity
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.PelvatroKeyboardServiceNative.Companion.lightTheme
import com.pelvatro.keyboard.data.model.PelvatroProfile
import com.pelvatro.keyboard.view.ProfilesKeyboardAdapter

/**
 * Base for every view in the ViewFlipper.
 */
abstract class BaseConstraintLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
),View.OnClickListener, ProfilesKeyboardAdapter.OnProfileClickListener {


    /**
     * Horizontal list of the profiles that are not active; stays null until initProfileBar runs,
     * or if the layout has no such id.
     */
    private var recyclerViewProfiles: RecyclerView? = null

    private var layoutProfiles: View? = null
    private var buttonProfile: Button? = null
    /**
     * Whether the profile list is expanded; initProfileBar resets it to false, and both the
     * profile button and selecting a profile flip it.
     */
    private var areProfilesVisible = false
    private var profilesAdapter: ProfilesKeyboardAdapter? = null

    /**
     * Root of the inflated layout; every helper below searches for children here, so reading it
     * before a subclass assigns it throws the lateinit exception.
     */
    lateinit var view: View

    /**
     * The explicit accessors get JVM names so that their signatures do not clash with the getter
     * and setter generated for the `view` property.
     */
    @JvmName("viewOf")
    fun getView(): View = view

    @JvmName("changeView")
    fun setView(v: View) {
        view = v
    }

    /**
     * called from every view when clicked
     */
    abstract fun onClick(p: Int)

    /**
     * In case the tablet or phone is rotated to landscape
     * the view needs to update its appearance.
     */
    abstract fun configurationChanged()

    /**
     * Registers this view as click listener of the child with the given id.
     */
    protected fun setOnClickListener(id: Int) {
        // A missing id is skipped silently. Otherwise clicks go to onClick(View) below and then on
        // to onClick(Int).
        view.findViewById<View>(id)?.setOnClickListener(this)
    }

    /**
     * Sets the background resource of this view depending on light or dark theme.
     */
    protected fun setBackgroundColorOnView(backgroundcolorLight: Int, backgroundcolorDark: Int) {
        // lightTheme is read on every call, so a theme switch only shows once the helpers run
        // again, for example from configurationChanged.
        if (lightTheme) {
            view.setBackgroundResource(backgroundcolorLight)
        } else {
            view.setBackgroundResource(backgroundcolorDark)
        }
    }

    /**
     * Sets the background resource of a child view depending on light or dark theme.
     */
    protected fun setBackgroundColorOnView(id: Int, backgroundcolorLight: Int, backgroundcolorDark: Int) {
        if (lightTheme) {
            // Unlike the click and text-color helpers, there is no null check here, so the id must
            // exist in `view` or the call throws.
            view.findViewById<View>(id).setBackgroundResource(backgroundcolorLight)
        } else {
            view.findViewById<View>(id).setBackgroundResource(backgroundcolorDark)
        }
    }

    /**
     * Sets the image of an ImageView depending on light or dark theme.
     */
    protected fun setImage(id: Int, lightDrawId: Int, darkDrawId: Int) {
        if (lightTheme) {
            // Same rule as above: the id must name an ImageView that exists in `view`.
            view.findViewById<ImageView>(id).setImageResource(lightDrawId)
        } else {
            view.findViewById<ImageView>(id).setImageResource(darkDrawId)
        }
    }

    /**
     * Sets the text color resource of a TextView depending on light or dark theme.
     */
    protected fun setTextColor(id: Int, textcolorLight: Int, textColorDark: Int) {
        view.findViewById<TextView>(id)?.let {
            if (lightTheme) {
                // Both color arguments are resource ids resolved through ContextCompat, whereas
                // setTextColorInt takes ready color ints.
                it.setTextColor(ContextCompat.getColor(context, textcolorLight))
            } else {
                it.setTextColor(ContextCompat.getColor(context, textColorDark))
            }
        }
    }

    /**
     * Sets HTML formatted text on a TextView.
     */
    fun setTextOnTextViewHTML(id: Int, txt: String) {
        // Any exception, such as a missing id or a view that is not a TextView, is swallowed and
        // the old text stays.
        try {
            val tv = view.findViewById<View>(id) as TextView
            tv.text = Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY)
        } catch (_: Exception) {

        }

    }

    /**
     * Same as setTextColor, but the two arguments are already resolved color ints, so no resource
     * lookup happens.
     */
    protected fun setTextColorInt(id: Int, textcolorLight: Int, textColorDark: Int) {
        view.findViewById<TextView>(id)?.let {
            if (lightTheme) {
                it.setTextColor(textcolorLight)
            } else {
                it.setTextColor(textColorDark)
            }
        }
    }

    /**
     * Set the rounded button with Color for light and dark theme.
     */
    protected fun setRoundedButton(id: Int, textColorLight: Int, textColorDark: Int) {
        val button = view.findViewById<Button>(id)
        if (button != null) {

            if (lightTheme) {
                // Both branches use the same shape drawable; only the tint color differs between
                // themes.
                button.setBackgroundResource(R.drawable.rounded_button)
                button.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, textColorLight))
            } else {
                button.setBackgroundResource(R.drawable.rounded_button)
                button.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, textColorDark))
            }
        }

    }

    /**
     * Set the outlined rounded button with Color for light and dark theme.
     */
    protected fun setRoundedButtonOutline(id: Int, textColorLight: Int, textColorDark: Int) {
        val button = view.findViewById<Button>(id)
        if (button != null) {
            // mutate() keeps the stroke change from altering the shared state of other views that
            // use the same drawable resource. The result must be a GradientDrawable, or the cast
            // throws.
            val r = ContextCompat.getDrawable(
                context, if (lightTheme) R.drawable.rounded_button_outline_light else R.drawable.rounded_button_outline_dark
            )?.mutate() as GradientDrawable
            // The stroke width is 1 pixel, colored by the theme's color resource.
            r.setStroke(
                1, ContextCompat.getColor(
                    context, if (!lightTheme) textColorDark else textColorLight
                )
            )
            button.background = r
        }

    }

    /**
     * GONE also removes the view's space from the layout; a missing id is ignored.
     */
    fun setGone(id: Int) {
        view.findViewById<View>(id)?.visibility = View.GONE
    }

    fun setVisible(id: Int) {
        view.findViewById<View>(id)?.visibility = View.VISIBLE
    }

    /**
     * A null view is ignored; subclasses see only the clicked child's id.
     */
    override fun onClick(p: View?) {
        p?.let { onClick(it.id) }
    }

    /**
     * Must run after `view` is set, and it always starts with the list collapsed.
     */
    protected fun initProfileBar() {
        buttonProfile = view.findViewById<Button>(R.id.buttonProfileName)
        layoutProfiles = view.findViewById<View>(R.id.linearLayoutProfiles)
        recyclerViewProfiles = view.findViewById<RecyclerView>(R.id.recyclerViewProfiles)
        areProfilesVisible = false
        recyclerViewProfiles?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        // The adapter starts empty and is filled by prepareLayoutProfiles.
        profilesAdapter = ProfilesKeyboardAdapter(emptyList(), this, context)
        recyclerViewProfiles?.adapter = profilesAdapter

        // Each tap flips the expanded state, then redraws the bar to match.
        buttonProfile?.setOnClickListener {
            areProfilesVisible = !areProfilesVisible
            prepareLayoutProfiles()
        }

        prepareLayoutProfiles()
    }

    /**
     * Shows the profile bar for premium users with profiles, hides it otherwise.
     */
    private fun prepareLayoutProfiles() {
        // The bar shows only if profiles exist, the user is premium or on trial, and the button
        // was found; otherwise the whole bar is GONE.
        if (!PelvatroInputViewState.get().pelvatroProfiles.isNullOrEmpty()
            && MyProvider.get(context).isPremiumOrTrial() && buttonProfile != null
        ) {
            // With no active profile the method returns early, so the bar keeps whatever
            // visibility and items it had before.
            val activeProfile = PelvatroInputViewState.get().getActiveProfile(context) ?: return
            buttonProfile?.text = activeProfile.name
            // The padding is saved because setBackgroundResource applies the new drawable's
            // padding; it is restored after the background swap.
            val lp: Int = buttonProfile!!.paddingLeft
            val pt: Int = buttonProfile!!.paddingTop
            val rp: Int = buttonProfile!!.paddingRight
            val bp: Int = buttonProfile!!.paddingBottom

            // For example, with profiles A, B and C and B active, the list becomes [A, C, +]. The
            // "+" entry has an empty profileId, and onProfileClick relies on that to tell it
            // apart.
            val list = PelvatroInputViewState.get().pelvatroProfiles.filter {
                it != activeProfile
            }.plus(
                PelvatroProfile(
                    "", "+", "", "", "", true, listOf()
                )
            )
            profilesAdapter?.setItems(list)

            // The bar container stays visible in both states; only the list and the styling
            // change.
            layoutProfiles?.let {
                it.visibility = View.VISIBLE
                if (areProfilesVisible) {
                    setBackgroundColorOnView(
                        R.id.linearLayoutProfiles, R.color.white_profile, R.color.backgroundColor2_dark
                    )
                    recyclerViewProfiles?.visibility = View.VISIBLE
                    setBackgroundColorOnView(
                        R.id.buttonProfileName, R.drawable.profiles_button_light_active, R.drawable.profiles_button_dark_active
                    )
                    setTextColor(
                        R.id.buttonProfileName, R.color.backgroundColor2_light, R.color.backgroundColor2_light
                    )
                } else {
                    setBackgroundColorOnView(
                        R.id.linearLayoutProfiles, R.color.transparentColor, R.color.transparentColor
                    )
                    // INVISIBLE keeps the list's space, so the bar's height does not jump when it
                    // collapses.
                    recyclerViewProfiles?.visibility = View.INVISIBLE
                    setBackgroundColorOnView(
                        R.id.buttonProfileName, R.drawable.profiles_button_light, R.drawable.profiles_button_dark
                    )
                    setTextColor(R.id.buttonProfileName, R.color.textColor2_light, R.color.prompt_select_light)
                }
            }
            buttonProfile?.setPadding(lp,pt,rp,bp)
        } else {
            layoutProfiles?.visibility = View.GONE
        }
    }

    /**
     * A non-empty id means a real profile; only the "+" placeholder has an empty id.
     */
    override fun onProfileClick(profile: PelvatroProfile) {
        if (profile.profileId.isNotEmpty()) {
            MyProvider.get(context).userPreferences.setCurrentProfileId(profile.profileId)
            // The list is only visible while expanded, so this toggle collapses it after a pick.
            areProfilesVisible = !areProfilesVisible
            prepareLayoutProfiles()
            // Order matters: the bar is redrawn with the new active profile before the subclass
            // hook and the shared state are notified.
            profileChanged()
            PelvatroInputViewState.get().profileChanged()
        } else {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("key", 106)
            // NEW_TASK lets an activity be started from a context that is not an Activity;
            // CLEAR_TASK drops the existing task first.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Called after the active profile changed; subclasses may override.
     */
    open fun profileChanged() {
    }
}
