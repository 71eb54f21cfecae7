/*
 * Puts HTML-rendered text into a TextView that is looked up by id in an Activity, choosing the
 * Html.fromHtml overload by API level.
 */
package com.pelvatro.keyboard.util

import android.app.Activity
import android.os.Build
import android.text.Html
import android.widget.TextView

class MyUtils {

    companion object {

        fun setHtmlText(context: Activity, id: Int, html: String) {
            // On API 24 and above, compact mode separates block elements with single line breaks.
            // If the id is not in the layout, findViewById returns null and setText throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.findViewById<TextView>(id).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE)
            } else {
                context.findViewById<TextView>(id).setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE)
            }
        }
    }
}
