/*
 * UI-facing bundle with display fields, a mutable selection flag and an announcement that defaults
 * to empty.
 */
package com.pelvatro.keyboard.model

data class BundleModel(
    override val name: String,
    override var isSelected: Boolean,
    val id: String,
    val description: String,
    val price: String,
    val imgUrl: String,
    val announcement: String = ""
) : FilterModel(name, isSelected)
