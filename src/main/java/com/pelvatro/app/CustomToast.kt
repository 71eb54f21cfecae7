package com.pelvatro.app

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Short messages to the user. The context is read only when a message is shown, so the object may
 * be made before a service has its context.
 */
class CustomToast(private val context: Context) {

    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, text, duration).show()
    }

    fun showToast(@StringRes id: Int, duration: Int = Toast.LENGTH_SHORT) {
        showToast(context.getString(id), duration)
    }
}
