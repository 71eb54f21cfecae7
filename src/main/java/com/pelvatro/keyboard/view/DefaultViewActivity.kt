/*
 * Lets the user pick one of three default views with radio buttons and stores the choice in the
 * "user_preferences" shared preferences. onCreate labels the buttons, registers itself as their
 * check listener and checks the stored choice. The listener restyles each button as it changes and
 * saves the index of whichever one becomes checked.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.RadioButton
import com.pelvatro.addons.MyKillableActivity
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.util.MyUtils

class DefaultViewActivity : MyKillableActivity(), CompoundButton.OnCheckedChangeListener {
    private lateinit var userPreferences: UserPreferences
    /**
     * Button ids in index order. A button's position here is the value stored as the default view,
     * so radioButton2 maps to 1.
     */
    val ids =
        intArrayOf(R.id.radioButton1, R.id.radioButton2, R.id.radioButton3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_view)
        MyUtils.setHtmlText(
            this,
            R.id.textViewDefaultViewInfo,
            getString(R.string.default_view_info)
        )

        MyUtils.setHtmlText(this, R.id.radioButton1, getString(R.string.default_view_b1))
        MyUtils.setHtmlText(this, R.id.radioButton2, getString(R.string.default_view_b2))
        MyUtils.setHtmlText(this, R.id.radioButton3, getString(R.string.default_view_b3))
        for (i in ids.indices) {
            (findViewById<RadioButton>(ids[i])).setOnCheckedChangeListener(this)
        }
        // This must be set before the stored button is checked below, because that check calls
        // onCheckedChanged, which writes through it.
        userPreferences =
            UserPreferences(this.getSharedPreferences("user_preferences", Context.MODE_PRIVATE))
        (findViewById<RadioButton>(ids[userPreferences.defaultView])).setChecked(true)
    }

    override fun onCheckedChanged(it: CompoundButton?, b: Boolean) {
        if (b) {
            it?.background = getDrawable(R.drawable.rounded_button_light)
        } else {
            it?.background = getDrawable(R.drawable.rounded_button_dark)
        }
        if (b) {
            for (i in ids.indices) {
                if (it?.id == ids[i]) {
                    userPreferences.setDefaultView(i)
                }
            }
        }
    }
}
