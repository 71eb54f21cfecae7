package dev.garroren.florisboard.ime.core

import android.content.Context
import dev.garroren.florisboard.lib.FlorisLocale
import dev.garroren.florisboard.lib.ext.ExtensionComponentName
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** One keyboard language with its layout and the rules that go with it. */
data class Subtype(
    val id: Long,
    val primaryLocale: FlorisLocale,
    val secondaryLocales: List<FlorisLocale>,
    val nlpProviders: SubtypeNlpProviderMap,
    val composerName: ExtensionComponentName,
    val currencySetName: ExtensionComponentName,
    val punctuationRuleSetName: ExtensionComponentName,
    val spellingExtensionComponentName: ExtensionComponentName,
    val layoutMap: SubtypeLayoutMap,
)

/** The layouts of a subtype: its letter layout. */
data class SubtypeLayoutMap(val primaryLayout: ExtensionComponentName)

/** The language processors of a subtype: the built-in ones. */
class SubtypeNlpProviderMap

/**
 * The keyboard's languages and the active one. Until one is added, the keyboard types English.
 */
class SubtypeManager(context: Context) {
    private val subtypes = MutableStateFlow<List<Subtype>>(emptyList())
    val subtypesFlow: StateFlow<List<Subtype>> = subtypes
    private val active = MutableStateFlow(DEFAULT)
    val activeSubtypeFlow: StateFlow<Subtype> = active

    fun addSubtype(subtype: Subtype) {
        if (subtypes.value.none { it.id == subtype.id }) subtypes.value = subtypes.value + subtype
        if (subtypes.value.size == 1) active.value = subtype
    }

    fun switchToSubtypeById(id: Long) {
        subtypes.value.firstOrNull { it.id == id }?.let { active.value = it }
    }

    /** The next language after the active one, the first after the last. */
    fun switchToNextSubtype() {
        val list = subtypes.value
        if (list.isEmpty()) return
        active.value = list[(list.indexOfFirst { it.id == active.value.id } + 1) % list.size]
    }

    private companion object {
        val DEFAULT = Subtype(
            id = 0, primaryLocale = FlorisLocale.from("en", "US"), secondaryLocales = emptyList(),
            nlpProviders = SubtypeNlpProviderMap(),
            composerName = ExtensionComponentName("org.florisboard.composers", "appender"),
            currencySetName = ExtensionComponentName("org.florisboard.currencysets", "dollar"),
            punctuationRuleSetName = ExtensionComponentName("org.florisboard.localization", "default"),
            spellingExtensionComponentName = ExtensionComponentName("org.florisboard.localization", "en"),
            layoutMap = SubtypeLayoutMap(ExtensionComponentName("org.florisboard.layouts", "qwerty")),
        )
    }
}
