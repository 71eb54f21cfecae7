package com.pelvatro.keyboard.model

/**
 * What the filter lists show of a tag or bundle: its name and whether it is chosen.
 */
open class FilterModel(
    open val name: String,
    open val isSelected: Boolean
)
