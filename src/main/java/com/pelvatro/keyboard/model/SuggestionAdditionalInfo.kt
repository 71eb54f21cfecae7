package com.pelvatro.keyboard.model

import java.io.Serializable

/**
 * What a suggestion list carries beside its sentences, kept on its first item: the context it was
 * made for, the shortcuts shown over it, whether it comes from bundles, and the account's plan.
 */
class SuggestionAdditionalInfo(
    var context: List<String>?
) : Serializable {
    var shortCuts: Array<String>? = null
    var shortCutsTr: Array<String>? = null
    var areBundles: Boolean = false
    var plan: String? = null
}
