/*
 * Connects to Play Billing and loads the details of both products into a state flow. It gathers
 * the user's purchases from the two purchase queries and from purchase updates. The purchases are
 * then narrowed to the two products, reduced to one per token, and acknowledged when bought but
 * not yet acknowledged. The listener hears whenever the premium answer flips. Call startConnection
 * first: a finished setup starts the product and purchase queries.
 */
package com.pelvatro.app

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Google Play Billing: the premium subscription (an.premium, with its weekly, monthly and annual
 * offers) and the lifetime purchase (pelvatro_lifetime_01). Until Play reports a purchase of one of
 * them, the user is not premium.
 */
class BillingClientWrapper(context: Context, private val listener: Listener) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * productsLoaded comes after each successful details answer, so it can come twice per setup.
     * premiumChanged comes only when isPremium differs after handling purchases.
     */
    interface Listener {
        fun productsLoaded()
        fun premiumChanged(isPremium: Boolean)
    }

    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * Maps product id to details. Each answer is merged into the map, so the subscription's and
     * the lifetime's entries add up rather than replace each other.
     */
    private val _productWithProductDetails = MutableStateFlow<Map<String, ProductDetails>>(emptyMap())
    val productWithProductDetails: StateFlow<Map<String, ProductDetails>> = _productWithProductDetails

    /** The premium subscription's and the lifetime product's current purchases. */
    private val purchases = MutableStateFlow<List<Purchase>>(emptyList())

    /**
     * Any held purchase in the PURCHASED state counts. Pending purchases do not.
     */
    val isPremium: Boolean
        get() = purchases.value.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    /**
     * Only a bought lifetime product counts here, not the subscription.
     */
    val isPremiumInApp: Boolean
        get() = purchases.value.any { it.purchaseState == Purchase.PurchaseState.PURCHASED && LIFETIME in it.products }

    /**
     * Skipped while already connected, so repeated calls do not open a second connection.
     */
    fun startConnection() {
        if (!billingClient.isReady) billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        // After a failed setup nothing is queried, and the products and purchases stay as they
        // were.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        queryProductDetails(PREMIUM, BillingClient.ProductType.SUBS)
        queryProductDetails(LIFETIME, BillingClient.ProductType.INAPP)
        queryPurchases()
    }

    override fun onBillingServiceDisconnected() {
    }

    private fun queryProductDetails(productId: String, type: String) {
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(
            QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build()
        )).build()
        billingClient.queryProductDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                _productWithProductDetails.value = _productWithProductDetails.value + details.associateBy { it.productId }
                listener.productsLoaded()
            }
        }
    }

    /** Asks Play for the purchases the user holds; without a connection nothing changes. */
    fun queryPurchases() {
        // Without a connection this only starts one; the purchases come later, because a finished
        // setup queries them.
        if (!billingClient.isReady) return startConnection()
        val found = ArrayList<Purchase>()
        // The two queries answer separately. The counter waits for both, and a failed query adds
        // nothing. For example, if SUBS fails and INAPP returns the lifetime purchase, only that
        // one is handled.
        var answers = 0
        for (type in listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, list ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) found.addAll(list)
                if (++answers == 2) handlePurchases(found)
            }
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        billingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Adds the updated purchases to those already held. handlePurchases then leaves one
            // purchase per token.
            handlePurchases(this.purchases.value + purchases)
        }
    }

    private fun handlePurchases(list: List<Purchase>) {
        // Read before the list is replaced, so that a change can be detected.
        val wasPremium = isPremium
        purchases.value = list.filter { it.products.any { p -> p == PREMIUM || p == LIFETIME } }.distinctBy { it.purchaseToken }
        // Acknowledges each bought, unacknowledged purchase. The result callback is empty, so
        // nothing here reacts to its outcome.
        purchases.value.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }.forEach {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) { }
        }
        // Example: with no purchase held before and one bought lifetime purchase after, isPremium
        // goes from false to true, and the listener hears true.
        if (wasPremium != isPremium) listener.premiumChanged(isPremium)
    }

    companion object {
        const val PREMIUM = "an.premium"
        const val LIFETIME = "pelvatro_lifetime_01"
    }
}
