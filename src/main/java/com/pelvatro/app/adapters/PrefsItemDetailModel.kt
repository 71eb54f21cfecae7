/*
 * Holds the data for one preferences row: two text lines, a preference key, a row kind taken from
 * the companion constants, and optional extra text. Each secondary constructor runs the primary
 * one first, then sets the seek range or a layout id; helperObject is lateinit and throws if read
 * before it is assigned.
 */
package com.pelvatro.app.adapters

import com.pelvatro.app.prefshelpers.AbstractCustomPreferencesHelper

class PrefsItemDetailModel(
    val firstLine: String,
    val secondLine: String,
    val key: String,
    val type: Int = SWITCHTYPE,
    val extraLine: String = ""
) {

    lateinit var helperObject: AbstractCustomPreferencesHelper
    var layoutId = 0
    var min = 0
    var max = 0
    var divider = 1

    constructor(
        firstLine: String,
        secondLine: String,
        key: String,
        min: Int,
        max: Int,
        divider: Int,
        type: Int
    ) : this(firstLine, secondLine, key, type) {
        this.min = min
        this.max = max
        this.divider = divider
    }

    /**
     * Unlike the primary constructor, type defaults to CUSTOM here.
     */
    constructor(layoutId: Int, firstLine: String, secondLine: String, key: String, type: Int = CUSTOM, extraLine: String = "") : this(
        firstLine,
        secondLine,
        key,
        type,
        extraLine
    ) {
        this.layoutId = layoutId
    }

    companion object {
        val SWITCHTYPE = 0
        val SEEKTYPE = 1
        val CUSTOM = 2
        val LANGUAGE = 3
        val ONLY_HEADER = 4
        val LINE_DIVIDER = 5
    }
}
