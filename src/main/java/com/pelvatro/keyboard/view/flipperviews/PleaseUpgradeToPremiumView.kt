/*
 * Fills the suggestion area with an upgrade prompt, where both the button and the logo call
 * app.openUpgradeToPremium. The init block inflates the layout, applies theme colors and hides the
 * price header. Ten milliseconds later it reads the billing manager's product details.
 * productDetails shows a weekly price only when an offer's base plan id equals
 * WEEKLY_BASE_PLAN_ID.
 */
package com.pelvatro.keyboard.view.flipperviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.ProductDetails
import com.pelvatro.Constants
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.PelvatroApp
import com.pelvatro.keyboard.model.SuggestionModel

/**
 * Shown in the place where suggestions are normally shown when the user has to upgrade to premium.
 */
class PleaseUpgradeToPremiumView @JvmOverloads constructor(
    context: Context,
    val app: PelvatroApp,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val itemClickListener: ((SuggestionModel) -> Unit)? = null
) : BaseConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The price header stays hidden until a matching weekly offer supplies a price.
     */
    private var tv: TextView? = null
    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_please_upgrade_to_premium_tab, this, true)
        view.findViewById<View>(R.id.buttonPleaseLogin).setOnClickListener {
            app.openUpgradeToPremium()
        }
        view.findViewById<View>(R.id.imageViewLogo).setOnClickListener {
            app.openUpgradeToPremium()
        }
        configurationChanged()


        tv = view.findViewById<TextView>(R.id.textViewLoginHeader)

        // INVISIBLE keeps the header's space, so showing the price later does not shift the
        // layout.
        tv?.visibility = View.INVISIBLE

        // Billing setup runs after init has returned, posted on app.handler with a 10 ms delay.
        app.handler.postDelayed({
            initBilling()
        }, 10)
    }

    protected fun initBilling() {
        // If there is no billing manager or no product map, nothing happens and the header stays
        // hidden.
        if (MyProvider.get(context).billingManager?.productWithProductDetails != null) {
            MyProvider.get(context).billingManager?.productWithProductDetails?.let {
                productDetails(it.value)
            }
        }
    }

    /**
     * Scans every product's subscription offers; if several products have a weekly plan, the last
     * one processed sets the text.
     */
    fun productDetails(newMap: Map<String, ProductDetails>) {
        newMap.forEach { entry ->
            val currentProduct = entry.key
            entry.value.subscriptionOfferDetails?.forEach { tmp ->
                if (tmp.basePlanId.compareTo(Constants.WEEKLY_BASE_PLAN_ID) == 0 && tmp != null){
                    // Uses the offer's first pricing phase and inserts its formattedPrice into the
                    // string resource.
                    tmp.pricingPhases?.pricingPhaseList?.get(0)?.let {
                        tv?.text = context.getString(R.string.starts_from_p_week, it.formattedPrice)
                        tv?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Called from init; each pair gives the light-theme resource first and the dark-theme one
     * second.
     */
    override fun configurationChanged() {
        setTextColor(R.id.textViewTitle,
            R.color.textColor5_light, R.color.backgroundColor2_light)

        setTextColor(R.id.textViewLoginHeader,
            R.color.textColor5_light, R.color.backgroundColor2_light)

        setTextColor(R.id.textViewLoginText,
            R.color.textColor5_light, R.color.backgroundColor2_light)

        setBackgroundColorOnView(R.id.layoutRounded,
            R.drawable.right_rounded_rec_light, R.drawable.right_rounded_rec_dark)

        setImage(R.id.imageViewRocket,
            R.drawable.rocket_dark_blue, R.drawable.rocket_light_blue)

        setRoundedButton(R.id.buttonPleaseLogin,
            R.color.lockedColor_light,
            R.color.prompt_select_dark)

        setTextColor(R.id.buttonPleaseLogin,
            R.color.white,
            R.color.black)
    }

    /**
     * Empty because the two clickable children get their own listeners in init rather than going
     * through setOnClickListener(id).
     */
    override fun onClick(p: Int) {

    }

}
