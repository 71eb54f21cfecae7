/*
 * Handler for edit-action touch events, which returns whether each was handled, and for text to
 * send along with a removeEntered flag.
 */
package com.pelvatro.keyboard.view

import android.view.MotionEvent

interface OnPelvatroActionListener {

    fun onEditActionEvent(pelvatroEdit: PelvatroEditAction, event: MotionEvent): Boolean

    fun onSendText(text: String, removeEntered: Boolean)

}
