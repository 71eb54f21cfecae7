/*
 * Holds an icon id, titles and optional info for one list entry, plus a visible flag that starts
 * true.
 */
package com.pelvatro.app.adapters

class PrefsItemModel(
    val drawableId: Int,
    val title: String,
    val mainTitle: String?,
    val additionalInfo : String? = null,
) {
    var visible: Boolean = true
    fun setVisiblity(b: Boolean) {
        visible = b
    }
}
