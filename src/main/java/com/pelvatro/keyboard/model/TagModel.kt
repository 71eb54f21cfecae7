/*
 * A tag filter entry with a server id and a mutable selection flag.
 */
package com.pelvatro.keyboard.model

data class TagModel(
    override val name: String,
    override var isSelected: Boolean,
    val id: String,
) : FilterModel(name, isSelected)
