/*
 * A screen state edits a dating conversation, or creates one: its name, the partner's name, sex
 * and age, plus per-conversation options loaded from the tags repository. Init starts a coroutine
 * that loads the options, then binds the views, fills them from the working model and registers
 * itself as their listener. Every text, seek bar or radio change runs prepareData, which copies
 * the inputs into the model and shows Save only when they are valid. Saving gets a Firebase ID
 * token, then writes the conversation and its options in sequence. Leaving sets the keyboard
 * service flag that init cleared.
 */
package com.pelvatro.app.states

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.pelvatro.app.CustomToast
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroKeyboardServiceNative
import com.pelvatro.app.adapters.ConversationItemAdapter
import com.pelvatro.app.adapters.ProfileItemAdapter
import com.pelvatro.app.states.appdating.StateAppDatingConversationList
import com.pelvatro.keyboard.data.model.ConversationResponse
import com.pelvatro.keyboard.data.model.DatingConversation
import kotlinx.coroutines.launch

/**
 * A null aDatingConversation means a new conversation is created on save; otherwise it is updated
 * under its id. fromApp decides whether leaving returns to the conversation list state or finishes
 * the activity.
 */
class StateEditConversation(sc: StateContext, var aDatingConversation : DatingConversation?, val fromApp: Boolean) : StateAbstractPrefs(sc), ProfileItemAdapter.MyListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
    TextWatcher {

    /**
     * The working copy that all edits go into. For a new conversation it starts with empty id and
     * names, "Female" and age 25.
     */
    private var datingConversation = DatingConversation("","","", "Female", 25)
    private lateinit var editTextConversationName: EditText
    private lateinit var editTextConversationPartnersName: EditText
    private lateinit var seekBarAge: SeekBar
    private lateinit var textViewAge: TextView
    private lateinit var radioFemale : RadioButton
    private lateinit var radioMale : RadioButton
    private lateinit var radioOther : RadioButton
    private lateinit var  adapter : ConversationItemAdapter
    /**
     * Stays null until the load coroutine finishes. prepareData keeps Save hidden while it is
     * null, and saveProfile asserts it is non-null.
     */
    var conversation : ConversationResponse? = null
    init {
        setTitleOnBack(R.string.conversation_details)
        // Cleared on open and set back to true on every exit path: the Back button, the system
        // back without fromApp, and the start of saveProfile.
        PelvatroKeyboardServiceNative.conversationEditorOpenedSoWeShouldReturnToDatingMode = false
        if (aDatingConversation == null){
            sc.scope.launch(sc.coroutineContext) {
                conversation = MyProvider.get(sc.p).tagsRepository.getConversationOptions()
                prepareAdapter()
                prepareData()
            }
        }
        else {
            // Copies the fields one by one so edits change only the working copy, never the object
            // passed in.
            datingConversation = DatingConversation(aDatingConversation!!.conversation_id, aDatingConversation!!.conversation_name, aDatingConversation!!.name,aDatingConversation!!.sex, aDatingConversation!!.age)
            sc.scope.launch(sc.coroutineContext) {
                conversation = MyProvider.get(sc.p).tagsRepository.getConversationOptionsForId(aDatingConversation!!.conversation_id)
                prepareAdapter()
                prepareData()
            }

        }
        editTextConversationName = sc.p.findViewById(R.id.editTextConversationName)
        editTextConversationPartnersName = sc.p.findViewById(R.id.editTextConversationPartnersName)
        seekBarAge = sc.p.findViewById(R.id.seekBarAge)
        radioFemale = sc.p.findViewById(R.id.radioFemale)
        radioMale= sc.p.findViewById(R.id.radioMale)
        radioOther= sc.p.findViewById(R.id.radioOther)
        // All fields are filled before the listeners are attached below, so filling them does not
        // trigger prepareData.
        seekBarAge.progress = datingConversation.age
        // An exact string match checks one radio button. A sex value other than these three leaves
        // all three unchecked.
        if (datingConversation.sex.compareTo("Female") == 0){
            radioFemale.isChecked=true
        }
        if (datingConversation.sex.compareTo("Male") == 0){
            radioMale.isChecked=true
        }
        if (datingConversation.sex.compareTo("Other") == 0){
            radioOther.isChecked=true
        }
        // Clears the field and then appends the stored text.
        editTextConversationPartnersName.setText("")
        editTextConversationPartnersName.append(datingConversation.name)
        editTextConversationName.setText("")
        editTextConversationName.append(datingConversation.conversation_name)
        editTextConversationName.addTextChangedListener(this)
        editTextConversationPartnersName.addTextChangedListener(this)
        seekBarAge.setOnSeekBarChangeListener(this)
        radioMale.setOnCheckedChangeListener(this)
        radioFemale.setOnCheckedChangeListener(this)
        radioOther.setOnCheckedChangeListener(this)
        textViewAge = sc.p.findViewById(R.id.textViewAge)
    }

    /**
     * Builds the list adapter from the loaded options, so it must run only after conversation is
     * set. The init coroutine calls it right after loading.
     */
    private fun prepareAdapter() {
        recyclerView = sc.p.findViewById(R.id.recyclerViewProfileItems)
        recyclerView.layoutManager = LinearLayoutManager(sc.p)
        adapter = ConversationItemAdapter(sc.p, conversation!!, )
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns true so the back event counts as handled. With fromApp it switches to the
     * conversation list state. Otherwise it sets the flag and closes the activity.
     */
    override fun backPressed(): Boolean {
        if (fromApp)
            sc.setState(StateAppDatingConversationList(sc))
        else {
            PelvatroKeyboardServiceNative.conversationEditorOpenedSoWeShouldReturnToDatingMode = true
            sc.p.finish()
        }
        return true //back pressed intercepted
    }

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_edit_conversation)
        hidePelvatroLogo()
        sc.p.registerOnClick(arrayOf(R.id.buttonBack, R.id.buttonSave))
    }

    /**
     * Unlike backPressed, the on-screen Back button always finishes the activity, even when
     * fromApp is true.
     */
    override fun onClick(id: Int) {
        super.onClick(id)
        when (id) {
            R.id.buttonSave -> {
                saveProfile()
            }
            R.id.buttonBack -> {
                PelvatroKeyboardServiceNative.conversationEditorOpenedSoWeShouldReturnToDatingMode = true
                sc.p.finish()
            }
        }
    }

    /**
     * Save stays hidden while the requests run, and showError makes it visible again on failure.
     * An existing conversation is put and then its options are updated under the same id. A new
     * one is posted, and the id returned is used to save the options. Success leaves the screen
     * the same way as back, or finishes the activity.
     */
    private fun saveProfile() {
        sc.p.setVisibility(R.id.buttonSave, View.INVISIBLE)
        PelvatroKeyboardServiceNative.conversationEditorOpenedSoWeShouldReturnToDatingMode = true
        val user = Firebase.auth.currentUser
        if (user == null) {
            showError()
            return
        }
        user?.getIdToken(false)
            ?.addOnSuccessListener { result ->
                val idToken = result.token
                // A fresh object built from the current field values, so edits made after this
                // point do not change what is sent.
                val datingProfileSync = DatingConversation(
                    datingConversation.conversation_id,
                    datingConversation.conversation_name,
                    datingConversation.name,
                    datingConversation.sex,
                    datingConversation.age,
                )
                if (aDatingConversation != null) {
                    sc.scope.launch(sc.coroutineContext) {
                        val result = MyProvider.get(sc.p).tagsRepository.putConversation(datingProfileSync)
                        result.onSuccess {
                            // After the first request succeeds, work continues through the
                            // activity handler, which launches the options request in a new
                            // coroutine.
                            sc.p.handler?.post {
                                sc.scope.launch(sc.coroutineContext) {
                                    val result = MyProvider.get(sc.p).tagsRepository.updateDatingConversationOptions(datingProfileSync.conversation_id, conversation!!)
                                    result.onSuccess {
                                        if (fromApp)
                                            backPressed()
                                        else
                                            sc.p.finish()
                                    }
                                    result.onFailure {
                                        showError()
                                    }
                                }
                            }
                        }
                        result.onFailure {
                            showError()
                        }
                    }
                } else {
                    sc.scope.launch(sc.coroutineContext) {
                        val result = MyProvider.get(sc.p).tagsRepository.postConversation(datingProfileSync)
                        result.onSuccess {
                            sc.p.handler?.post {
                                // If the post returns a null id, no options are saved, no error is
                                // shown and Save stays hidden.
                                if (it != null) {
                                    sc.scope.launch(sc.coroutineContext) {
                                        val result = MyProvider.get(sc.p).tagsRepository.saveDatingConversationOptions(it, conversation!!)
                                        result.onSuccess {
                                            if (fromApp)
                                                backPressed()
                                            else
                                                sc.p.finish()
                                        }
                                        result.onFailure {
                                            showError()
                                        }
                                    }
                                }
                            }
                        }
                        result.onFailure {
                            showError()
                        }
                    }
                }
            } ?.addOnFailureListener {
                showError()
            }
    }

    /**
     * Restores Save so the user can retry, and shows a generic error toast.
     */
    fun showError(){
        sc.p.setVisibility(R.id.buttonSave, View.VISIBLE)
        CustomToast(sc.p).showToast(sc.p.getString(R.string.error))
    }

    /**
     * Runs on every progress change, including changes made in code, so the age label stays in
     * step.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        prepareData()
    }

    /**
     * Save is shown only when both names are non-blank after trimming and the conversation options
     * have loaded. Age is always copied from
     * the seek bar, but names and sex are written to the model only in that case. For example, a
     * conversation name of "  " trims to empty, so Save stays hidden and the stored names are
     * kept.
     */
    private fun prepareData() {
        // Hidden first, so Save ends visible only if every check below passes.
        sc.p.setVisibility(R.id.buttonSave, View.INVISIBLE)
        datingConversation.age = seekBarAge.progress
        // For example, a progress of 30 sets the label to "30".
        textViewAge.text = ""+datingConversation.age
        if (editTextConversationName.text.toString().trim().length > 0) {
            datingConversation.conversation_name = editTextConversationName.text.toString().trim()
            if (editTextConversationPartnersName.text.toString().trim().length > 0) {
                datingConversation.name = editTextConversationPartnersName.text.toString().trim()
                if (radioFemale.isChecked)
                    datingConversation.sex = "Female"
                if (radioMale.isChecked)
                    datingConversation.sex = "Male"
                if (radioOther.isChecked)
                    datingConversation.sex = "Other"
                // Options still loading keep Save hidden even when all inputs are valid. The init
                // coroutine calls prepareData again once loading is done.
                if (conversation != null)
                    sc.p.setVisibility(R.id.buttonSave, View.VISIBLE)
            }
        }
    }

    override fun itemClicked(adapterPosition: Int) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Any radio change re-checks validity and updates sex in the model.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        prepareData()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Together with afterTextChanged this runs prepareData twice for each edit. It reads only the
     * current view state, so both runs give the same result.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        prepareData()
    }

    override fun afterTextChanged(s: Editable?) {
        prepareData()
    }

}
