/*
 * Wraps java.util.Locale so keyboard languages compare and hash by that Locale and print as a
 * BCP-47 tag, e.g. from("en", "US") gives "en-US".
 */
package dev.garroren.florisboard.lib

import java.util.Locale

/** A keyboard language: language and country, written as a BCP-47 tag. */
class FlorisLocale private constructor(val base: Locale) {
    val language: String get() = base.language
    val country: String get() = base.country

    fun languageTag(): String = base.toLanguageTag()

    /**
     * Two instances built from the same language and country are equal and hash alike, so they act
     * as one map key.
     */
    override fun equals(other: Any?) = other is FlorisLocale && other.base == base
    override fun hashCode() = base.hashCode()
    override fun toString() = languageTag()

    companion object {
        fun from(language: String) = FlorisLocale(Locale(language))
        fun from(language: String, country: String) = FlorisLocale(Locale(language, country))
    }
}
