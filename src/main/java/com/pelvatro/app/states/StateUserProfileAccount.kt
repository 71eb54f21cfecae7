/*
 * Shows the account screen: the signed-in email, subscription offers, log-out, delete-account and
 * a subscription-cancel link. prepareLayout shows the purchase and cancel controls only for a
 * subscription premium user, and shows the account actions only when someone is logged in. Log-out
 * and delete ask for confirmation first, then call loginManager with this screen as its
 * LoginInterface. When loggedIn later reports a null user, the screen switches to the not-logged
 * state.
 */
package com.pelvatro.app.states

import android.view.View
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth
import com.pelvatro.app.LoginInterface
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import unnamed.CustomAlertDialog

class StateUserProfileAccount(sc: StateContext, val fromUserNotLoggedIn : Boolean) : StateAbstractBuying(sc), LoginInterface {

    init {
        setActiveUserProfile()
        super.initBilling()
        // Arriving from the not-logged screen replaces the subtitle with the subscriptions text.
        if(fromUserNotLoggedIn){
            sc.p.setTextOnTextView(R.id.textViewSubtitle, R.string.subscriptions)
        }
        displayLoggedInEmail()
    }

    private fun displayLoggedInEmail(){
        val user = Firebase.auth.currentUser
        // The email row is shown only when there is a current user and that user has an email;
        // otherwise it is hidden.
        if (user != null && user.email != null) {
            sc.p.setTextOnTextView(R.id.textViewLoggedInEmail, user.email!!)
            sc.p.setVisibility(R.id.textViewLoggedInEmail, View.VISIBLE)
        } else {
            sc.p.setVisibility(R.id.textViewLoggedInEmail, View.GONE)
        }
    }

    override fun backPressed(): Boolean {
        sc.p.openUserProfile()
        return true
    }

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_userprofile_account)
        sc.p.registerOnClick(arrayOf(R.id.buttonLogOut, R.id.layoutLogOut, R.id.layoutDeleteAccount, R.id.buttonDeleteAccount, R.id.backFromAccount, R.id.layoutCancelSubscription, R.id.buttonCancelSubscription, R.id.otherLayout, R.id.layoutOffer1, R.id.layoutOffer2, R.id.layoutOffer3, R.id.layoutOffer4, R.id.buttonGetNow))
        // isPremium false hides the purchase and cancel controls. isPremium true with
        // isPremiumInApp true also hides them. Only isPremium true with isPremiumInApp false shows
        // the auto-renew text. A null billingManager makes both checks false, so it takes the else
        // branch.
        if(MyProvider.get(sc.p).billingManager?.isPremium == false || MyProvider.get(sc.p).billingManager?.isPremiumInApp == true) {
            sc.p.setVisibility(R.id.buttonGetNow, View.GONE)
            sc.p.setVisibility(R.id.layout_subscriptions, View.GONE)
            sc.p.setVisibility(R.id.layoutCancelSubscription, View.GONE)
        } else {
            sc.p.setTextOnTextView(R.id.textViewSubscriptionInfo, R.string.your_selected_subscription_plan_will_automatically2)
        }

        if(!sc.loginManager.isUserLogged){
            sc.p.setVisibility(R.id.layoutDeleteAccount, View.GONE)
            sc.p.setVisibility(R.id.layoutLogOut, View.GONE)
        }
        // Offer 3 is the default until an offer row is clicked.
        super.selectedOffer = 3 // set default selected offer
    }

    override fun onClick(id: Int){
        super.onClick(id)
        when(id) {
            R.id.backFromAccount -> {
                sc.p.openUserProfile()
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
            R.id.buttonCancelSubscription, R.id.layoutCancelSubscription -> {
                // Cancelling takes place outside the app, on the store's subscription page opened
                // in a new task.
                openWebPageInNewTask(sc.p, "https://play.google.com/store/account/subscriptions?sku=an.premium&package=com.pelvatro.app")
            }
            R.id.otherLayout -> {
                // The other-options row folds the account options open or closed.
                sc.p.switchVisibility(R.id.accountOptions)
            }
            R.id.buttonLogOut, R.id.layoutLogOut -> {
                val cad = CustomAlertDialog(sc.p, sc.p.getString(R.string.log_out_question), sc.p.getString(R.string.log_out_body), sc.p.getString(android.R.string.cancel), sc.p.getString(R.string.log_out))
                cad.setListener(object : CustomAlertDialog.MyListener {
                    // Only the white button acts; the red button leaves everything unchanged.
                    override fun onWhiteClick() {
                        sc.loginManager.logout(this@StateUserProfileAccount)
                    }
                    override fun onRedClick() {
                        // nothing to do
                    }
                })
                cad.show()
            }
            R.id.buttonDeleteAccount, R.id.layoutDeleteAccount -> {
                val cad = CustomAlertDialog(sc.p, sc.p.getString(R.string.delete_account_question), sc.p.getString(R.string.delete_account_body), sc.p.getString(android.R.string.cancel), sc.p.getString(R.string.delete_account))
                cad.setListener(object : CustomAlertDialog.MyListener {
                    override fun onWhiteClick() {
                        sc.loginManager.deleteAccount(sc.p, this@StateUserProfileAccount)
                    }
                    override fun onRedClick() {
                        // nothing to do
                    }
                })
                cad.show()
            }
            R.id.buttonGetNow -> {
                if(!getNow()){
                    if(wasBillingLoaded){
                        MyProvider.get(sc.p).billingLiveData.value = false
                    }
                    // Recreated with the same fromUserNotLoggedIn value, so the subtitle choice is
                    // kept.
                    sc.setState(StateUserProfileAccount(sc, fromUserNotLoggedIn))
                }
            }
        }
    }

    override fun loggedIn(user: FirebaseUser?) {
        super.loggedIn(user)
        // Only a null user moves to the not-logged screen; a non-null user leaves this screen in
        // place.
        if(user == null){
            sc.setState(StateUserProfileNotLogged(sc))
        }
    }
}
