/*
 * Runs the user-profile settings screen: it builds the layout, turns clicks into moves to other
 * states, and shows the account's profiles in a list that the user can select, reorder, edit or
 * delete. At construction it asks PelvatroInputViewState for the profiles, and the answer arrives
 * in profilesReceived. That method fills the shared profiles list, which the adapter and every
 * position-based callback index into. The adapter is set only in prepareLayout, so
 * profilesReceived and the adapter callbacks depend on prepareLayout having run first.
 */
package com.pelvatro.app.states

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.auth
import com.pelvatro.app.CustomToast
import com.pelvatro.app.LoginInterface
import com.pelvatro.app.MyProvider
import com.pelvatro.app.ProfileListener
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.adapters.ProfilesAdapter
import com.pelvatro.keyboard.data.model.PelvatroProfile
import kotlinx.coroutines.launch
import unnamed.CustomAlertDialog

class StateUserProfilePrefs(sc: StateContext) : StateAbstractPrefs(sc), LoginInterface,
    ProfileListener, ProfilesAdapter.MyListener {

    /**
     * Profiles in display order; adapter positions index straight into this list, and reordering
     * and deletion change it in place.
     */
    private val profiles = ArrayList<PelvatroProfile>()
    private lateinit var adapter: ProfilesAdapter

    init {
        setActiveUserProfile()

        // Users without premium or trial see neither the profile message nor the divider above the
        // list.
        if (MyProvider.get(sc.p).isPremiumOrTrial) {
            sc.p.setVisibility(R.id.textViewProfileMessage, View.VISIBLE)
        } else {
            sc.p.setVisibility(R.id.textViewProfileMessage, View.GONE)
            sc.p.setVisibility(R.id.lineDividerAboveRecycler, View.GONE)
        }

        // The result comes back through profilesReceived, because this object is the listener.
        PelvatroInputViewState.get().getProfiles(sc.p, this)
    }

    /**
     * Back always closes the whole activity rather than returning to an earlier state.
     */
    override fun backPressed(): Boolean {
        sc.p.finish()
        return true
    }

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_userprofile)

        sc.p.registerOnClick(
            arrayOf(
                R.id.buttonUpgradeToPremium,
                R.id.accountLayout,
                R.id.notificationLayout,
                R.id.linearLayoutAddProfile,
                R.id.buttonProfileName
            )
        )

        if (MyProvider.get(sc.p).isPremiumOrTrial) {
            sc.p.setVisibility(R.id.upgradeToPremium, View.GONE)
        }

        // The add-profile row stays hidden until a premium or trial user receives a non-empty
        // profile list.
        sc.p.setVisibility(R.id.linearLayoutAddProfile, View.GONE)

        recyclerView = sc.p.findViewById<RecyclerView>(R.id.recyclerViewProfileList)
        recyclerView?.layoutManager = LinearLayoutManager(sc.p, LinearLayoutManager.VERTICAL, false)

        adapter = ProfilesAdapter(sc.myPreferences, sc.p)
        adapter.setListener(this)

        recyclerView?.adapter = adapter
    }

    override fun onClick(id: Int) {
        super.onClick(id)

        when (id) {
            R.id.accountLayout -> {
                sc.setState(StateUserProfileAccount(sc, false))
            }
            R.id.buttonUpgradeToPremium -> {
                sc.setState(StateUpgradeToPremium(sc))
            }
            R.id.linearLayoutAddProfile -> {
                sc.setState(StateEditProfile(sc, null))
            }
            R.id.notificationLayout -> {
                sc.setState(StateNotifications(sc))
            }
        }
    }

    override fun loggedIn(user: FirebaseUser?) {
        super.loggedIn(user)

        // Only a null user changes the screen, to the not-logged-in state; a signed-in user leaves
        // it as it is.
        if (user == null) {
            sc.setState(StateUserProfileNotLogged(sc))
        }
    }

    override fun profilesReceived(_res: List<PelvatroProfile>) {
        // The message is hidden first, so for non-premium users the call ends here and the list
        // stays empty.
        sc.p.setVisibility(R.id.textViewProfileMessage, View.GONE)

        if (MyProvider.get(sc.p).isPremiumOrTrial) {
            // An empty result counts as a failed load: the add row becomes INVISIBLE, keeping its
            // space, and the error message is shown instead.
            if (_res.isEmpty()) {
                sc.p.setVisibility(R.id.linearLayoutAddProfile, View.INVISIBLE)
                sc.p.setVisibility(R.id.textViewProfileMessage, View.VISIBLE)
                sc.p.setTextOnTextView(
                    R.id.textViewProfileMessage,
                    R.string.cannot_get_your_profiles
                )
                return
            }

            profiles.clear()
            profiles.addAll(_res)
            sc.p.setVisibility(R.id.linearLayoutAddProfile, View.VISIBLE)

            adapter.setItems(profiles)
            adapter.notifyDataSetChanged()
        }
    }

    override fun itemClicked(adapterPosition: Int) {
        // Selecting a profile only records its id as current; the full refresh redraws every row.
        MyProvider.get(sc.p).userPreferences.currentProfileId =
            profiles[adapterPosition].profileId
        adapter.notifyDataSetChanged()
    }

    override fun bringUpClicked(adapterPosition: Int) {
        //change order, swap item at adapter position with the one above it
        if (adapterPosition > 0 && adapterPosition < profiles.size) {
            val tmp: PelvatroProfile = profiles[adapterPosition - 1]
            profiles[adapterPosition - 1] = profiles[adapterPosition]
            profiles[adapterPosition] = tmp
        }

        PelvatroInputViewState.get().storeOrderOfProfiles(sc.p, profiles)

        adapter.notifyDataSetChanged()
    }

    override fun settingsClicked(position: Int) {
        // An existing profile opens the editor, while the add row passes null.
        sc.setState(StateEditProfile(sc, profiles[position]))
    }

    override fun trashClicked(position: Int) {
        val finalPosition = position
        val customAlertDialog = CustomAlertDialog(
            sc.p,
            sc.p.getString(R.string.delete_profile_question) + ": " + profiles[finalPosition].name + "?",
            sc.p.getString(R.string.delete_profile_body),
            sc.p.getString(android.R.string.cancel),
            sc.p.getString(R.string.delete_profile)
        )
        customAlertDialog.setListener(object : CustomAlertDialog.MyListener {
            override fun onWhiteClick() {
                // The id is read before the removal so the later comparison with the current
                // profile still works. The local list loses the item whatever the remote delete
                // returns.
                val profileId = profiles[finalPosition].profileId
                deleteProfile(profiles[finalPosition])
                profiles.removeAt(finalPosition)

                // Deleting the current profile A from [A,B,C] leaves [B,C] with B as current.
                // Removing the last profile leaves the current id unchanged.
                if (profileId == sc.myPreferences.currentProfileId && profiles.size > 0) {
                    //we deleted the active profile, set another profile active
                    sc.myPreferences.currentProfileId = profiles[0].profileId
                }

                adapter.notifyDataSetChanged()
            }

            // Cancel only closes the dialog.
            override fun onRedClick() {
            }
        })
        customAlertDialog.show()
    }

    private fun deleteProfile(pelvatroProfile: PelvatroProfile) {
        val currentUser = Firebase.auth.currentUser

        // With no signed-in user nothing is sent. The delete request starts only after an ID token
        // is obtained, and false allows a cached token to be used.
        currentUser?.let { user ->
            user.getIdToken(false)?.addOnSuccessListener { result: GetTokenResult? ->
                result!!.token

                // Runs the repository delete in a coroutine; a result that is not a success shows
                // a generic error toast.
                sc.scope.launch(sc.coroutineContext) {
                    if (!MyProvider.get(sc.p).tagsRepository.deleteProfile(pelvatroProfile.profileId).isSuccess) {
                        CustomToast(sc.p).showToast(
                            sc.p.getString(R.string.error)
                        )
                    }
                }
            }?.addOnFailureListener {
                // If no token can be obtained, the save button is shown and the error toast
                // appears; the profile is already gone from the local list.
                sc.p.setVisibility(R.id.buttonSave, View.VISIBLE)
                CustomToast(sc.p).showToast(
                    sc.p.getString(R.string.error)
                )
            }
        }
    }

    override fun resumed(ignoreResumedAction: Boolean) {
        super.resumed(ignoreResumedAction)

        // The refresh is wrapped because adapter is lateinit and throws if resume comes before
        // prepareLayout; any exception is ignored.
        if (!ignoreResumedAction) {
            try {
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {

            }
        }
    }
}
