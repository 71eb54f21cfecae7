/*
 * Immutable filter item for a dating bundle, with its row and label.
 */
package com.pelvatro.keyboard.model

data class DatingBundleModel(
    override val name: String,
    override val isSelected: Boolean,
    val row: Int,
    val id: String,
    val label: String,
) : FilterModel(name, isSelected)
