/*
 * Shows subscription and lifetime offers on a paywall screen and starts the matching Play Billing
 * purchase flow. Product details reach productDetails, either pulled by initBilling from the
 * provider's billing manager or passed in by other callers. It stores the weekly, monthly and
 * annual base-plan offers and the one-time offer in fields, then posts prepareOffer to redraw
 * prices and the highlighted card. selectedOffer is the state shared between the screen and
 * getNow, which maps it to a plan tag and calls buy or buy_inapp. Those build BillingFlowParams
 * and hand them to the BillingClientWrapper.
 */
package com.pelvatro.app.states

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.pelvatro.Constants
import com.pelvatro.app.BillingClientWrapper
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext

abstract class StateAbstractBuying(sc: StateContext) : StateAbstractNotLogged(sc) {

    /**
     * Chosen offer card: 1 weekly, 2 monthly, 3 annual, 4 lifetime one-time product. It starts at
     * 3, so the annual card is highlighted until the user picks another.
     */
    protected var selectedOffer = 3
    /**
     * The three plan fields and inapp start null and are set only by productDetails. A null field
     * hides its card in prepareOffer.
     */
    private var item_weekly: SubscriptionOfferDetails? = null
    private var item_monthly: SubscriptionOfferDetails? = null
    private var item_annual: SubscriptionOfferDetails? = null
    /**
     * Product key under which the subscription plans were found; getNow uses it to look the
     * ProductDetails up again.
     */
    private var productKey: String = ""
    /**
     * Snapshot of billingLiveData taken in initBilling; it is true only if the value was exactly
     * true at that moment.
     */
    var wasBillingLoaded = false
    /**
     * Key of the one-time product, looked up again by getNow when selectedOffer is 4.
     */
    private var productInAppKey: String = ""
    private var inapp: ProductDetails.OneTimePurchaseOfferDetails? = null

    protected fun initBilling() {
        // A null LiveData value gives false here, and it also skips the post below, because that
        // branch needs an explicit false.
        wasBillingLoaded = MyProvider.get(sc.p).billingLiveData.value == true
        if (MyProvider.get(sc.p).billingManager?.productWithProductDetails != null) {
            // Details already loaded are applied at once, so the cards can fill in without waiting
            // for a new load.
            MyProvider.get(sc.p).billingManager?.productWithProductDetails?.value?.let { productDetails(it) }
        }
        if (MyProvider.get(sc.p).billingLiveData.value == false) {
            // The billingData read is posted to the handler, so it runs after the current call,
            // and only when billing is reported as not loaded.
            sc.p.handler?.post {
                MyProvider.get(sc.p).billingData
            }
        }
    }

    /**
     * Returns whether a purchase flow was started synchronously. Any selectedOffer outside 1 to 4
     * leaves planId empty and falls through to the subscription branch.
     */
    protected fun getNow(): Boolean {
        var result = false
        var planId = ""
        if (selectedOffer == 1) planId = Constants.WEEKLY_TAG
        if (selectedOffer == 2) planId = Constants.MONTHLY_TAG
        if (selectedOffer == 3) planId = Constants.ANNUAL_TAG
        if (selectedOffer == 4) planId = "pelvatro_lifetime_01"
        MyProvider.get(sc.p).billingManager?.let { b ->
            if (selectedOffer == 4) {
                var productDetails: ProductDetails? = null
                MyProvider.get(sc.p).billingManager?.productWithProductDetails?.value?.let {
                    productDetails = it[productInAppKey]
                }
                productDetails?.let { pDetails ->
                    if (MyProvider.get(sc.p).isPremium()) {
                        AlertDialog.Builder(sc.p)
                            .setTitle(sc.p.getString(R.string.active_subscription))
                            .setMessage(sc.p.getString(R.string.you_have_active_subscription))
                            .setPositiveButton(sc.p.getString(R.string.ok_i_understand)) { di, _ ->
                                result = buy_inapp(pDetails, null, sc.p, b, planId)
                                di.dismiss()
                            }
                            .setNegativeButton(sc.p.getString(android.R.string.cancel)) { di, _ ->
                                di.dismiss()
                            }
                            .setNeutralButton(sc.p.getString(R.string.manage_subscriptions)) { di, i ->
                                try {
                                    val url =
                                        "https://play.google.com/store/account/subscriptions"
                                    val i = Intent(Intent.ACTION_VIEW)
                                    i.data = Uri.parse(url)
                                    // Limiting the intent to the Play Store package keeps other
                                    // apps from handling the URL. Any exception from startActivity
                                    // is swallowed and the dialog stays open.
                                    i.setPackage("com.android.vending")
                                    sc.p.startActivity(i)
                                    di.dismiss()

                                } catch (e: Exception) {
                                }
                            }
                            .create()
                            .show()

                    } else
                        result = buy_inapp(pDetails, null, sc.p, b, planId)
                }
            } else {
                // Passing null as currentPurchases makes buy take its plain new-purchase branch.
                var productDetails: ProductDetails? = null
                MyProvider.get(sc.p).billingManager?.productWithProductDetails?.value?.let {
                    productDetails = it[productKey]
                }
                productDetails?.let { pDetails ->
                    result = buy(pDetails, null, sc.p, b, planId)
                }
            }
        }
        return result
    }

    /**
     * Redraws every card from the stored offers and then highlights the selected one. Styles are
     * reset on all four cards first, so a change of selection never leaves two cards highlighted.
     */
    protected fun prepareOffer() {
        // Screens without the offer layout skip all the work below.
        if (sc.p.findViewById<View>(R.id.layoutOffer) == null)
            return

        val scrollView = sc.p.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
        // Posted so the scroll runs after layout, when the scroll view knows its content width.
        scrollView.post(Runnable { scrollView.fullScroll(View.FOCUS_RIGHT) })

        // Each plan shows the formatted price of its first pricing phase. An offer with an empty
        // phase list would throw on get(0).
        item_weekly?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice?.let {
            sc.setTextOnTextView(R.id.textViewPrice1, it)
        }
        item_monthly?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice?.let {
            sc.setTextOnTextView(
                R.id.textViewPrice2, it
            )
        }
        item_annual?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice?.let {
            sc.setTextOnTextView(R.id.textViewPrice3, it)
        }
        inapp?.formattedPrice?.let { sc.setTextOnTextView(R.id.textViewPrice4, it) }

        // Visibility comes only from whether the offer was found, so a card stays hidden until
        // productDetails delivers its plan.
        if (item_weekly == null) setGone(R.id.layoutOffer1) else setVisible(R.id.layoutOffer1)
        if (item_monthly == null) setGone(R.id.layoutOffer2) else setVisible(R.id.layoutOffer2)
        if (item_annual == null) setGone(R.id.layoutOffer3) else setVisible(R.id.layoutOffer3)
        if (inapp == null) setGone(R.id.layoutOffer4) else setVisible(R.id.layoutOffer4)

        sc.setTextOnTextView(R.id.textViewOffer4, R.string.best_offer)
        sc.setTextOnTextView(R.id.textViewDurationName4, R.string.lifetime)

        // The weekly card gets no savings label; the monthly and annual labels are fixed
        // percentages, not computed from the prices.
        sc.setTextOnTextView(R.id.textViewOffer1, "")
        sc.setTextOnTextView(R.id.textViewOffer2, sc.getString(R.string.save_value) + " 20%")
        sc.setTextOnTextView(R.id.textViewOffer3, sc.getString(R.string.save_value) + " 40%")

        sc.setTextOnTextView(R.id.textViewDurationName1, R.string.weekly)
        sc.setTextOnTextView(R.id.textViewDurationName2, R.string.monthly)
        sc.setTextOnTextView(R.id.textViewDurationName3, R.string.yearly)

        // The weekly card uses the "_empty" drawable variants in both its inactive and active
        // states, unlike the other three cards.
        sc.p.findViewById<LinearLayout>(R.id.layoutOffer1)
            .setBackgroundResource(R.drawable.offer_not_active_empty)
        sc.p.findViewById<LinearLayout>(R.id.layoutOffer2)
            .setBackgroundResource(R.drawable.offer_not_active)
        sc.p.findViewById<LinearLayout>(R.id.layoutOffer3)
            .setBackgroundResource(R.drawable.offer_not_active)
        sc.p.findViewById<LinearLayout>(R.id.layoutOffer4)
            .setBackgroundResource(R.drawable.offer_not_active)

        sc.setColorOnTextView(R.id.textViewDurationName1, R.color.textColor4_dark)
        sc.setColorOnTextView(R.id.textViewDurationName2, R.color.textColor4_dark)
        sc.setColorOnTextView(R.id.textViewDurationName3, R.color.textColor4_dark)
        sc.setColorOnTextView(R.id.textViewDurationName4, R.color.textColor4_dark)

        sc.setColorOnTextView(R.id.textViewPrice1, R.color.textColor4_dark)
        sc.setColorOnTextView(R.id.textViewPrice2, R.color.textColor4_dark)
        sc.setColorOnTextView(R.id.textViewPrice3, R.color.textColor4_dark)
        sc.setColorOnTextView(R.id.textViewPrice4, R.color.textColor4_dark)

        // With BUTTON_SUBSCRIBE_NOW on, the button text is set once here. Otherwise each selected
        // plan below sets its own duration text.
        if(Constants.BUTTON_SUBSCRIBE_NOW) sc.p.setTextOnTextView(R.id.buttonGetNow, R.string.subscribe_now)

        if (selectedOffer == 1) {
            sc.p.findViewById<LinearLayout>(R.id.layoutOffer1)
                .setBackgroundResource(R.drawable.offer_active_empty)

            sc.setColorOnTextView(R.id.textViewDurationName1, R.color.color_active_offer)
            sc.setColorOnTextView(R.id.textViewPrice1, R.color.color_active_offer)
            if(!Constants.BUTTON_SUBSCRIBE_NOW) sc.p.setTextOnTextView(R.id.buttonGetNow, R.string.get_1_week)
        }

        if (selectedOffer == 2) {
            sc.p.findViewById<LinearLayout>(R.id.layoutOffer2)
                .setBackgroundResource(R.drawable.offer_active)

            sc.setColorOnTextView(R.id.textViewDurationName2, R.color.color_active_offer)
            sc.setColorOnTextView(R.id.textViewPrice2, R.color.color_active_offer)
            if(!Constants.BUTTON_SUBSCRIBE_NOW) sc.p.setTextOnTextView(R.id.buttonGetNow, R.string.get_1_month)
        }

        if (selectedOffer == 3) {
            sc.p.findViewById<LinearLayout>(R.id.layoutOffer3)
                .setBackgroundResource(R.drawable.offer_active)

            sc.setColorOnTextView(R.id.textViewDurationName3, R.color.color_active_offer)
            sc.setColorOnTextView(R.id.textViewPrice3, R.color.color_active_offer)
            if(!Constants.BUTTON_SUBSCRIBE_NOW) sc.p.setTextOnTextView(R.id.buttonGetNow, R.string.get_12_months)
        }


        if (selectedOffer == 4) {
            sc.p.findViewById<LinearLayout>(R.id.layoutOffer4)
                .setBackgroundResource(R.drawable.offer_active)

            sc.setColorOnTextView(R.id.textViewDurationName4, R.color.color_active_offer)
            sc.setColorOnTextView(R.id.textViewPrice4, R.color.color_active_offer)
            // The lifetime card sets buy_now whatever the value of BUTTON_SUBSCRIBE_NOW.
            sc.p.setTextOnTextView(R.id.buttonGetNow, R.string.buy_now)
        }

        // Checked last so it overrides any button text set above when no offer has loaded.
        if (allOffersEmpty()) sc.setTextOnTextView(R.id.buttonGetNow, R.string.reload_offers)
    }

    /**
     * True only when all four offer fields are still null.
     */
    fun allOffersEmpty(): Boolean {
        return item_annual == null && item_weekly == null && item_monthly == null && inapp == null
    }

    /**
     * Only the "an.premium" subscription and the "pelvatro_lifetime_01" one-time product are read,
     * and other keys are ignored. Fields are never cleared, so an offer missing from a later map
     * keeps its earlier value.
     */
    fun productDetails(newMap: Map<String, ProductDetails>) {
        // Each matching base plan overwrites its field, so with duplicate base plan IDs the last
        // one in the list wins.
        for ((key, value) in newMap) {
            if (key.compareTo("an.premium") == 0) {
                value.subscriptionOfferDetails?.let {
                    for (o in it) {
                        if (o.basePlanId.compareTo(Constants.WEEKLY_BASE_PLAN_ID) == 0) {
                            item_weekly = o
                            productKey = key
                        }
                        if (o.basePlanId.compareTo(Constants.MONTHLY_BASE_PLAN_ID) == 0) {
                            item_monthly = o
                            productKey = key
                        }
                        if (o.basePlanId.compareTo(Constants.ANNUAL_BASE_PLAN_ID) == 0) {
                            item_annual = o
                            productKey = key
                        }
                    }
                }
            }

            if (key.compareTo("pelvatro_lifetime_01") == 0) {
                value.oneTimePurchaseOfferDetails?.let {
                    inapp = it
                    productInAppKey = key
                }
            }
        }

        // Redraw is posted to the handler; if the handler is null, prices stay stale until
        // prepareOffer is called some other way.
        sc.p.handler?.post {
            prepareOffer()
        }
    }

    /**
     * Starts a subscription purchase for the offers tagged with the lowercased tag. It returns
     * false only when no offer token is found. With a purchase count above the maximum, or a
     * non-null list below it, no flow starts but it still returns true.
     */
    fun buy(
        productDetails: ProductDetails,
        currentPurchases: List<Purchase>?,
        activity: Activity,
        billingClient: BillingClientWrapper,
        tag: String
    ): Boolean {

        //Retrieve a value for "offerToken" of the available offers.
        val offerDetails = productDetails.subscriptionOfferDetails
        var eligibleOffers: List<SubscriptionOfferDetails>? = null
        if (offerDetails != null) {
            // Offers are matched by offer tag, not base plan ID. For example, tag "WEEKLY" only
            // matches offers tagged "weekly" exactly.
            eligibleOffers = retrieveEligibleOffers(offerDetails, tag.lowercase())
        }
        var offerToken: String? = null
        eligibleOffers?.let {
            offerToken = leastPricedOfferToken(it)
        }
        try {
            // Any exception thrown while reporting the error event is swallowed, and then
            // execution continues with offerToken null or empty.
            if (offerToken.isNullOrEmpty()) {
                if (eligibleOffers.isNullOrEmpty()) {
                    MyProvider.get(activity).getEventsTracker().trackCustom("an_buy_error1", "offers", "0")
                } else
                    MyProvider.get(activity).getEventsTracker().trackCustom("an_buy_error1", "offers", eligibleOffers?.size.toString())
                return false
            }
        } catch (e: Exception) {
        }

        // When the purchase count equals the limit, the first purchase's token is replaced through
        // an update flow instead of a fresh purchase.
        if (!currentPurchases.isNullOrEmpty() && currentPurchases.size == Constants.MAX_CURRENT_PURCHASES_ALLOWED) {
            val oldToken: String = currentPurchases.first().purchaseToken
            var billingParams: BillingFlowParams? = null
            offerToken?.takeIf { it.isNotEmpty() }?.let { productToken ->
                billingParams = upDowngradeBillingFlowParamsBuilder(productDetails, productToken, oldToken)
            }
            billingParams?.let { billingClient.launchBillingFlow(activity, it) }

        } else if (currentPurchases == null) {
            //Build billing flow params with product details and offer token.
            var billingParamsBuilder: BillingFlowParams.Builder? = null
            offerToken?.takeIf { it.isNotEmpty() }?.let { productToken ->
                billingParamsBuilder = billingFlowParamsBuilder(productDetails, productToken)
            }

            billingParamsBuilder?.let { billingParameters ->
                val builtParams = billingParameters.build()
                //Launch the billing flow.
                billingClient.launchBillingFlow(activity, builtParams)
            }
        } else if (!currentPurchases.isNullOrEmpty() && currentPurchases.size > Constants.MAX_CURRENT_PURCHASES_ALLOWED) {
            // Only logged. The method still returns true even though no flow was launched.
            Log.d(tag, "User has more than 1 current purchase.")
        }
        return true
    }

    fun buy_inapp(
        productDetails: ProductDetails,
        currentPurchases: List<Purchase>?,
        activity: Activity,
        billingClient: BillingClientWrapper,
        tag: String
    ): Boolean {
        // Products without one-time offer details are reported as error events and refused.
        val oneTimePurchaseOfferDetails = productDetails.oneTimePurchaseOfferDetails
        if (oneTimePurchaseOfferDetails == null) {
            MyProvider.get(activity).getEventsTracker().trackCustom("an_buy_error2")
            Log.e(tag, "Product does not have one-time purchase offer details.")
            return false
        }
        // At or above the purchase limit, no flow starts, but true is returned as if the purchase
        // had gone through.
        if (!currentPurchases.isNullOrEmpty() && currentPurchases.size >= Constants.MAX_CURRENT_PURCHASES_ALLOWED) {
            Log.d(tag, "User has an active purchase. Can't make a new purchase.")
            return true
        }
        // A null token makes the builder leave out setOfferToken, as one-time products need.
        val builtParams = billingFlowParamsBuilder(productDetails, null).build()
        billingClient.launchBillingFlow(activity, builtParams)
        return true
    }

    private fun billingFlowParamsBuilder(
        productDetails: ProductDetails,
        offerToken: String?
    ): BillingFlowParams.Builder {
        // One-time products are passed without an offer token; subscriptions carry one.
        val productDetailsParamsBuilder = ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        // Only subscription offers carry a token; for one-time items it must not be set.
        offerToken?.let { productDetailsParamsBuilder.setOfferToken(it) }
        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParamsBuilder.build()))
    }

    private fun retrieveEligibleOffers(
        offerDetails: MutableList<SubscriptionOfferDetails>,
        planId: String
    ): List<SubscriptionOfferDetails> {
        // Each offer is added at most once; the break stops a second matching tag from adding it
        // again.
        val eligibleOffers = emptyList<SubscriptionOfferDetails>().toMutableList()

        offerDetails.iterator().forEach { offerDetail ->
            for (tag in offerDetail.offerTags) {
                // The match is case-sensitive, so it works only when offer tags are stored
                // lowercase like the planId passed in.
                if (tag.equals(planId)) {
                    eligibleOffers.add(offerDetail)
                    break
                }
            }
        }
        return eligibleOffers
    }

    private fun upDowngradeBillingFlowParamsBuilder(
        productDetails: ProductDetails,
        offerToken: String,
        oldToken: String
    ): BillingFlowParams {
        // Builds a subscription update that replaces oldToken's purchase with the offer named by
        // offerToken. The replacement mode is passed as the raw constant 5.
        return BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
                )
            )
            .setSubscriptionUpdateParams(
                SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldToken)
                    .setSubscriptionReplacementMode(5)
                    .build()
            )
            .build()
    }

    /**
     * Picks the offer owning the lowest-priced phase across all phases, trial phases included.
     * Offers A with phases 0 and 4990000 micros and B with 2990000 give A's token, since its free
     * phase is lowest. An empty list, or offers with no phases, give "" rather than null.
     */
    private fun leastPricedOfferToken(offerDetails: List<SubscriptionOfferDetails>): String? {
        var offerToken = ""
        if (offerDetails.isNotEmpty()) {
            var leastPricedOffer: SubscriptionOfferDetails
            var lowestPrice = Long.MAX_VALUE
            for (offer in offerDetails) {
                for (price in offer.pricingPhases.pricingPhaseList) {
                    // Strict less-than keeps the first offer found when two phases tie on price.
                    if (price.priceAmountMicros < lowestPrice) {
                        lowestPrice = price.priceAmountMicros
                        leastPricedOffer = offer
                        offerToken = leastPricedOffer.offerToken
                    }
                }
            }
        }
        return offerToken
    }

    private fun leastPricedOfferTokenForChosenPlan(
        offerDetails: List<SubscriptionOfferDetails>,
        chosenOffer: String
    ): String? {
        var offerToken = ""
        if (offerDetails.isNotEmpty()) {
            var leastPricedOffer: SubscriptionOfferDetails
            var lowestPrice = Long.MAX_VALUE
            for (offer in offerDetails) {
                // Same search as leastPricedOfferToken, but only offers whose base plan ID equals
                // chosenOffer are considered; no match yields "".
                if (offer.basePlanId == chosenOffer) {
                    for (price in offer.pricingPhases.pricingPhaseList) {
                        if (price.priceAmountMicros < lowestPrice) {
                            lowestPrice = price.priceAmountMicros
                            leastPricedOffer = offer
                            offerToken = leastPricedOffer.offerToken
                        }
                    }
                }
            }
        }
        return offerToken
    }
}
