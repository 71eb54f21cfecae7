/*
 * Provides a keyboard host area that shows a centered placeholder label and sizes itself from a
 * FlorisHostConfig. bindConfig applies the configured pixel height to this view's own layout
 * params.
 */
package com.pelvatro.app.floris

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.InputConnection
import android.widget.FrameLayout
import android.widget.TextView

class FlorisBoardHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        TextView(context).apply {
            text = "FlorisBoard placeholder"
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }.also { placeholder ->
            addView(placeholder)
        }
    }

    fun bindConfig(config: FlorisHostConfig, inputConnection: InputConnection?) {
        applyHeight(config.heightPx)
    }

    private fun applyHeight(heightPx: Int) {
        // Before the view is attached, layoutParams is null, so fresh params are created. Existing
        // params are changed in place and reassigned so the change takes effect.
        val params = layoutParams ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.width = LayoutParams.MATCH_PARENT
        params.height = heightPx
        layoutParams = params
        // Also set as the minimum height, so measuring by content does not shrink the view below
        // heightPx.
        minimumHeight = heightPx
        requestLayout()
    }
}
