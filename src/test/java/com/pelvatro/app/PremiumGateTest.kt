/*
 * Checks that the application's premium flags start false after GlobalApiInfo is cleared, stay
 * false for an unrelated product and for a PREMIUM purchase in state 4, and turn true, with
 * isPremiumInApp, for a LIFETIME purchase in state 0.
 */
package com.pelvatro.app

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.pelvatro.keyboard.GlobalApiInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The premium gate: unpaid here, until Play hands over a purchase (only this test does). */
@RunWith(RobolectricTestRunner::class)
class PremiumGateTest {

    @Test
    fun onlyAPurchasedPremiumProductOpensTheGate() {
        // Clears the process-wide plan and trial info that prompt replies set, so the start state
        // does not depend on earlier tests.
        GlobalApiInfo.clear()
        val provider = MyProvider.get(RuntimeEnvironment.getApplication())
        provider.billingData
        assertFalse(provider.isPremium)
        assertFalse(provider.isPremiumOrTrial)

        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        provider.billingManager.onPurchasesUpdated(ok, mutableListOf(purchase("some.other.product", 0), purchase(BillingClientWrapper.PREMIUM, 4)))
        assertFalse("a pending or unrelated purchase is not premium", provider.isPremium)

        provider.billingManager.onPurchasesUpdated(ok, mutableListOf(purchase(BillingClientWrapper.LIFETIME, 0)))
        assertTrue(provider.isPremium && provider.isPremiumOrTrial && provider.billingManager.isPremiumInApp)
        // The change flag reads true once, and that read clears it.
        assertTrue(provider.checkAndClearPremiumChanged())
        assertFalse(provider.checkAndClearPremiumChanged())
    }
}
