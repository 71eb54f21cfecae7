/*
 * Lets the user pick one of six icon buttons in a preferences row and stores the pick as an index
 * under the row's key. The index map links the stored index, the clicked view id and the ACTIVE
 * and NONACTIVE drawables, which share one index order. On creation the stored index highlights
 * its button without saving. A click highlights that button, saves its index and reports the row
 * as changed.
 */
package com.pelvatro.app.prefshelpers

import android.view.View
import android.widget.ImageView

import com.pelvatro.app.R
import com.pelvatro.app.adapters.PrefsDetailAdapter
import com.pelvatro.app.adapters.PrefsItemDetailModel
import com.pelvatro.app.native_.NativeIcon
import com.pelvatro.keyboard.data.UserPreferences

class HelperMagicButton(val view :View, val item: PrefsItemDetailModel, val onClickListener: PrefsDetailAdapter.MyListener, val myPreferences: UserPreferences, val adapterPosition: Int): AbstractCustomPreferencesHelper(), View.OnClickListener {

    /**
     * Maps index 0 to 5 to a button's view id. The same index picks the button's drawable in
     * ACTIVE and NONACTIVE.
     */
    private var hashMap = HashMap<Int, Int>()

    companion object {
        val ACTIVE = arrayOf<Int>(
            R.drawable.options_1_emoji_enabled,
            R.drawable.options_1_comma_enabled,
            R.drawable.options_1_autocerrection_enabled,
            R.drawable.options_1_languages_enabled,
            R.drawable.options_1_microphone_enabled,
            R.drawable.options_1_settings_enabled
        )

        val NONACTIVE = arrayOf<Int>(
            R.drawable.options_1_emoji_default,
            R.drawable.options_1_comma_default,
            R.drawable.options_1_autocerrection_default,
            R.drawable.options_1_languages_default,
            R.drawable.options_1_microphone_default,
            R.drawable.options_1_settings_default
        )

        val OPTIONS = arrayOf<NativeIcon>(
            NativeIcon.MAGIC_BUTTON_COPY,
            NativeIcon.MAGIC_BUTTON_PASTE,
            NativeIcon.MAGIC_BUTTON_SELECT_ALL,
            NativeIcon.MAGIC_BUTTON_UNDO,
            NativeIcon.MAGIC_BUTTON_REDO,
            NativeIcon.THEME_AUTO
        )
    }

    init {
        hashMap.put(0, R.id.imageViewEMOJI)
        hashMap.put(1, R.id.imageViewCOMMA)
        hashMap.put(2, R.id.imageViewAC_TOGGLE)
        hashMap.put(3, R.id.imageViewGLOBE)
        hashMap.put(4, R.id.imageViewMIC_ON)
        hashMap.put(5, R.id.imageViewSETTINGS)

        // Set the current selected button
        var current : Int?
        current = hashMap.get(myPreferences.getPrefsSeekForKey(item.key))

        current?.let { updateAndChooseIcons(it, false) }

        for (k in hashMap.keys) {
            val id : Int
            id = hashMap.get(k)!!

            view.findViewById<ImageView>(id).setOnClickListener(this)
        }

    }


    override fun onClick(v: View?) {
        updateAndChooseIcons(v!!.id, true)
    }



    /**
     * Each button whose view id equals id gets its active drawable, and every other button gets
     * its default one. Only the match saves its index (when save is true) and calls itemChanged.
     * At startup this notifies the listener without writing the preference.
     */
    private fun updateAndChooseIcons(id : Int, save: Boolean) {
        for (k in hashMap.keys) {
            val iView : ImageView
            val buttonViewID : Int

            buttonViewID = hashMap.get(k)!!


            iView = view.findViewById(buttonViewID)

            if (id == buttonViewID) {
                iView.setImageResource(ACTIVE[k])

                if (save) {
                    myPreferences.setPrefsSeekForKey(item.key, k)
                }
                onClickListener.itemChanged(adapterPosition, item.key)

            } else {
                iView.setImageResource(NONACTIVE[k])
            }
        }
    }
}
