/*
 * Holds the lists the keyboard input view shows. Every list defaults to empty, so
 * PelvatroInputViewState() is a blank state.
 */
package com.pelvatro.keyboard.presenter

import com.pelvatro.keyboard.model.BundleModel
import com.pelvatro.keyboard.model.DatingBundleModel
import com.pelvatro.keyboard.model.SuggestionModel
import com.pelvatro.keyboard.model.TagModel

/**
 * Only suggestions can be reassigned in place. The other lists change only by building a new
 * state, for example with copy.
 */
data class PelvatroInputViewState(
    var suggestions: List<SuggestionModel> = emptyList(),
    val bundles: List<BundleModel> = emptyList(),
    val tags: List<TagModel> = emptyList(),
    val datingBundles: List<DatingBundleModel> = emptyList(),
    val datingSuggestions: List<SuggestionModel> = emptyList()
)
