/*
 * Shows the premium purchase screen, with four offer rows and a buy button. prepareLayout sets up
 * the layout and preselects offer 3, and init then finds the email and password fields and starts
 * billing. Tapping an offer stores its number and redraws it through prepareOffer. If Get Now's
 * getNow returns false, billingLiveData is cleared when billing had loaded, and the screen is
 * recreated. Back, the back button and a premium result all lead to the user profile.
 */
package com.pelvatro.app.states

import android.widget.EditText
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext

class StateUpgradeToPremium(sc: StateContext) : StateAbstractBuying(sc) {

    private var emailField : EditText? = null
    private var password1Field : EditText? = null

    init {
        setTitleOnBack(R.string.upgrade_to_premium)
        emailField = sc.p.findViewById<EditText>(R.id.editTextEmailAddress)
        password1Field = sc.p.findViewById<EditText>(R.id.editTextPassword1)
        super.initBilling()
        handleLoginOrPremium(true, false)
    }

    override fun premiumState(isPremium: Boolean) {
        if(isPremium){
            sc.p.openUserProfile()
        }
    }

    override fun backPressed(): Boolean {
        sc.p.openUserProfile()
        return true
    }

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_upgrade_to_premium)
        sc.p.registerOnClick(arrayOf(R.id.layoutOffer1, R.id.layoutOffer2, R.id.layoutOffer3, R.id.layoutOffer4, R.id.buttonBack, R.id.buttonGetNow),)
        // Offer 3 is the default until the user taps another offer row.
        super.selectedOffer = 3
    }

    override fun onClick(id: Int){
        super.onClick(id)

        when(id) {
            R.id.buttonBack -> {
                sc.p.openUserProfile()
            }
            R.id.buttonGetNow -> {
                // A false result restarts this screen as a new instance, so billing is set up
                // again from scratch.
                if(!getNow()){
                    if(wasBillingLoaded){
                        MyProvider.get(sc.p).billingLiveData.value = false
                    }
                    sc.setState(StateUpgradeToPremium(sc))
                }
            }
            R.id.layoutOffer1 -> {
                selectedOffer = 1
                prepareOffer()
            }
            R.id.layoutOffer2 -> {
                selectedOffer = 2
                prepareOffer()
            }
            R.id.layoutOffer3 -> {
                selectedOffer = 3
                prepareOffer()
            }
            R.id.layoutOffer4 -> {
                selectedOffer = 4
                prepareOffer()
            }
        }
    }
}
