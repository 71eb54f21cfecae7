/*
 * Screen for editing one profile or creating a new one. A null profile becomes a blank
 * PelvatroProfile whose fields are copied from the first stored profile with every value emptied,
 * or that has no fields when no profile exists. init adds a label and an EditText for each field
 * to layoutProfileFields and keeps the editors in fieldEditors in field order. Save writes the
 * trimmed name and editor texts back into the profile, stores it through tagsRepository in a
 * coroutine, and only then opens the user profile.
 */
package com.pelvatro.app.states

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvatro.app.MyProvider
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.R
import com.pelvatro.app.StateContext
import com.pelvatro.keyboard.data.model.PelvatroProfile
import kotlinx.coroutines.launch

/**
 * Edits a profile's name and fields, or makes a new profile (null) with the fields of the first
 * profile left empty. Save stores it on the backend and returns to the user profile.
 */
class StateEditProfile(sc: StateContext, profile: PelvatroProfile?) : StateAbstractPrefs(sc) {

    /**
     * copy gives each field a new empty list, so the new profile does not share value lists with
     * the first profile.
     */
    private val profile = profile ?: PelvatroProfile("", "", "", "", "", true,
        PelvatroInputViewState.get().pelvatroProfiles.firstOrNull()?.fields?.map { it.copy(value = ArrayList()) } ?: emptyList())
    private val fieldEditors = ArrayList<EditText>()

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_edit_profile)
        sc.p.registerOnClick(arrayOf(R.id.backLayout, R.id.buttonSave))
    }

    init {
        setActiveUserProfile()
        showBack(sc.getString(R.string.edit_profile))
        sc.p.findViewById<EditText>(R.id.editTextProfileName).setText(this.profile.name)
        val layout = sc.p.findViewById<LinearLayout>(R.id.layoutProfileFields)
        val language = PelvatroInputViewState.get().getCurrentLanguage(sc.p)
        for (field in this.profile.fields) {
            layout.addView(TextView(sc.p).apply { text = field.getTranslation(language) })
            // Only the first stored value is shown; a field with no value shows an empty box with
            // its placeholder.
            val editor = EditText(sc.p).apply { setText(field.value.firstOrNull() ?: ""); hint = field.getPlaceholder(language) }
            fieldEditors.add(editor)
            layout.addView(editor)
        }
    }

    override fun onClick(id: Int) {
        super.onClick(id)
        if (id != R.id.buttonSave) return
        profile.name = sc.p.findViewById<EditText>(R.id.editTextProfileName).text.toString().trim()
        // fieldEditors[i] matches fields[i] because init added one editor per field in the same
        // order. Each value becomes a one-element list, so a field holding ["a", "b"] that is left
        // untouched saves as ["a"].
        profile.fields.forEachIndexed { i, field ->
            field.value = arrayListOf(fieldEditors[i].text.toString().trim())
        }
        sc.scope.launch(sc.coroutineContext) {
            MyProvider.get(sc.p).tagsRepository.putProfile(profile)
            sc.p.openUserProfile()
        }
    }

    override fun backArrowPressed() {
        backPressed()
    }

    override fun backPressed(): Boolean {
        sc.p.openUserProfile()
        return true
    }
}
