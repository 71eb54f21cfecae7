package com.pelvatro.keyboard.floris

import android.content.Context
import android.util.Log

import com.pelvatro.app.MyProvider

import dev.garroren.florisboard.FlorisStandalone
import dev.garroren.florisboard.ime.core.Subtype
import dev.garroren.florisboard.ime.core.SubtypeLayoutMap
import dev.garroren.florisboard.ime.core.SubtypeNlpProviderMap
import dev.garroren.florisboard.lib.FlorisLocale
import dev.garroren.florisboard.lib.ext.ExtensionComponentName

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bridges Pelvatro's language carousel with FlorisBoard's subtype manager.
 * Pelvatro language codes are turned into FlorisBoard subtypes, and the active
 * FlorisBoard subtype can be synced back to the carousel.
 */
object FlorisLanguageBridge {
    
    private const val TAG = "FlorisLanguageBridge"
    /**
     * Launched work runs on the main dispatcher and lives as long as this object, not as long as
     * any caller's context.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    
    // FlorisBoard built-in layout mappings for common languages
    private val layoutMapping = mapOf(
        "en" to "qwerty",
        "pl" to "qwerty",
        "de" to "qwertz",
        "fr" to "azerty",
        "es" to "qwerty",
        "it" to "qwerty",
        "pt" to "qwerty",
        "ru" to "ru",
        "uk" to "uk",
        "cs" to "qwertz",
        "sk" to "qwertz",
        "hu" to "qwertz",
        "ro" to "qwerty",
        "bg" to "bg",
        "hr" to "qwertz",
        "sl" to "qwertz",
        "et" to "qwerty",
        "lv" to "qwerty",
        "lt" to "qwerty",
        "el" to "el",
        "tr" to "qwerty",
        "nl" to "qwerty",
        "sv" to "qwerty",
        "da" to "qwerty",
        "no" to "qwerty",
        "fi" to "qwerty",
        "he" to "he",
        "ar" to "ar",
        "th" to "th",
        "vi" to "qwerty",
        "ja" to "qwerty",
        "ko" to "ko",
        "zh" to "qwerty",
        "hi" to "hi",
        "ca" to "qwerty",
        // Pidgin/regional languages use QWERTY
        "pcm" to "qwerty",  // Nigerian Pidgin
        "yo" to "qwerty",   // Yoruba
        "ig" to "qwerty",   // Igbo
        "ha" to "qwerty"    // Hausa
    )
    
    // Default currency mappings by country
    private val currencyMapping = mapOf(
        "US" to "dollar",
        "GB" to "pound_sterling",
        "EU" to "euro",
        "PL" to "euro",
        "DE" to "euro",
        "FR" to "euro",
        "ES" to "euro",
        "IT" to "euro",
        "PT" to "euro",
        "NL" to "euro",
        "BE" to "euro",
        "AT" to "euro",
        "IE" to "euro",
        "FI" to "euro",
        "GR" to "euro",
        "SK" to "euro",
        "SI" to "euro",
        "EE" to "euro",
        "LV" to "euro",
        "LT" to "euro",
        "RU" to "ruble",
        "UA" to "hryvnia",
        "JP" to "yen",
        "CN" to "renminbi",
        "KR" to "won",
        "IN" to "indian_rupee",
        "BR" to "real",
        "MX" to "dollar",
        "CA" to "dollar",
        "AU" to "dollar",
        "CH" to "swiss_franc",
        "SE" to "krona",
        "NO" to "krone",
        "DK" to "krone",
        "CZ" to "koruna",
        "HU" to "forint",
        "RO" to "leu",
        "BG" to "lev",
        "HR" to "kuna",
        "IL" to "shekel",
        "TR" to "lira",
        "TH" to "baht",
        "VN" to "dong",
        "NG" to "naira",
        "GH" to "cedi"
    )
    
    /**
     * Syncs Pelvatro's language list to FlorisBoard's subtype manager.
     * Missing subtypes are added and the first Pelvatro language becomes active.
     */
    fun syncLanguagesToFloris(context: Context) {
        // When FlorisBoard is not initialized, nothing is queued, so a later call is needed once
        // it is.
        if (!FlorisStandalone.isInitialized) {
            Log.w(TAG, "FlorisStandalone not initialized, skipping sync")
            return
        }
        
        // The call returns before the sync finishes, and errors inside are logged rather than
        // thrown to the caller.
        scope.launch {
            try {
                val provider = MyProvider.get(context)
                val pelvatroLanguages = provider.languageCarousel.listOfLanguages
                
                Log.d(TAG, "Syncing Pelvatro languages to FlorisBoard: $pelvatroLanguages")
                
                val subtypeManager = FlorisStandalone.subtypeManager.value
                val currentSubtypes = subtypeManager.subtypesFlow.value
                
                pelvatroLanguages.forEachIndexed { index, langCode ->
                    val subtype = createSubtypeFromLanguageCode(langCode, index)
                    if (subtype != null) {
                        // Check if subtype already exists
                        val exists = currentSubtypes.any { 
                            // A match is by language tag alone, so an existing subtype for the
                            // same locale is kept as it is, with its own layout and currency.
                            it.primaryLocale.languageTag() == subtype.primaryLocale.languageTag() 
                        }
                        if (!exists) {
                            subtypeManager.addSubtype(subtype)
                            Log.d(TAG, "Added subtype for: $langCode")
                        }
                    }
                }
                
                // Set the active subtype to match Pelvatro's current language
                if (pelvatroLanguages.isNotEmpty()) {
                    // The first carousel entry is treated as Pelvatro's current language.
                    val currentLang = pelvatroLanguages[0]
                    val targetLocale = parseLocale(currentLang)
                    // This reads the flow again rather than the earlier snapshot, so subtypes
                    // added just above can be found and activated.
                    val targetSubtype = subtypeManager.subtypesFlow.value.firstOrNull { 
                        it.primaryLocale.languageTag() == targetLocale?.languageTag() 
                    }
                    if (targetSubtype != null) {
                        subtypeManager.switchToSubtypeById(targetSubtype.id)
                        Log.d(TAG, "Set active subtype to: ${targetLocale?.languageTag()}")
                    }
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error syncing languages to FlorisBoard", e)
            }
        }
    }
    
    /**
     * Syncs FlorisBoard's current language back to Pelvatro's carousel.
     */
    fun syncActiveLanguageToPelvatro(context: Context) {
        // Unlike the other sync, this one runs at once on the caller's thread.
        if (!FlorisStandalone.isInitialized) return
        
        try {
            val subtypeManager = FlorisStandalone.subtypeManager.value
            val activeSubtype = subtypeManager.activeSubtypeFlow.value
            val locale = activeSubtype.primaryLocale
            
            // This builds the "language-country" shape that parseLocale accepts as two parts, or the
            // bare language when the locale has no country.
            val langCode = if (locale.country.isEmpty()) locale.language else "${locale.language}-${locale.country}"
            val provider = MyProvider.get(context)
            provider.languageCarousel.switchToLang(langCode)
            
            Log.d(TAG, "Synced active FlorisBoard language to Pelvatro: $langCode")
        } catch (e: Exception) {
            Log.e(TAG, "Error syncing active language to Pelvatro", e)
        }
    }
    
    /**
     * Creates a FlorisBoard Subtype from a Pelvatro language code.
     * Uses the mapped layout where available and QWERTY otherwise.
     */
    private fun createSubtypeFromLanguageCode(langCode: String, index: Int): Subtype? {
        val locale = parseLocale(langCode) ?: return null
        // The layout key is the language alone, so "de-CH" and "de-AT" both map to qwertz.
        val languageCode = locale.language
        // The country is empty for a code like "pl", so the currency falls back to the "EU" entry.
        // "de-CH" gives qwertz with swiss_franc, and "pl" gives qwerty with euro.
        val countryCode = locale.country
        
        // Determine layout (use mapped layout or default to QWERTY)
        val layoutId = layoutMapping[languageCode] ?: "qwerty"
        
        // Determine currency (country-specific, else the EU entry, else dollar)
        val currencyId = currencyMapping[countryCode] ?: currencyMapping["EU"] ?: "dollar"
        
        // Create subtype with FlorisBoard extension components
        return Subtype(
            id = System.currentTimeMillis() + index,
            primaryLocale = locale,
            secondaryLocales = emptyList(),
            nlpProviders = SubtypeNlpProviderMap(),
            composerName = ExtensionComponentName("org.florisboard.composers", "appender"),
            currencySetName = ExtensionComponentName("org.florisboard.currencysets", currencyId),
            punctuationRuleSetName = ExtensionComponentName("org.florisboard.localization", "default"),
            spellingExtensionComponentName = ExtensionComponentName("org.florisboard.localization", languageCode),
            layoutMap = SubtypeLayoutMap(
                primaryLayout = ExtensionComponentName("org.florisboard.layouts", layoutId)
            )
        )
    }
    
    /**
     * Parses a language code string into a FlorisLocale.
     * Handles formats: "en-US", "de-CH", "pl"; anything else yields null.
     */
    private fun parseLocale(langCode: String): FlorisLocale? {
        return try {
            val parts = langCode.split("-")
            // The split is on "-" only. "en-US" gives two parts, a code with three parts such as
            // "zh-Hant-TW" gives null, and "en_US" stays one part and is passed whole.
            when (parts.size) {
                1 -> FlorisLocale.from(parts[0])
                2 -> FlorisLocale.from(parts[0], parts[1])
                else -> null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse locale: $langCode", e)
            null
        }
    }
    
    /**
     * Gets the current keyboard language code.
     * Returns the first language of Pelvatro's carousel, or "en-US" if none.
     */
    fun getCurrentLanguageCode(context: Context): String {
        return try {
            val provider = MyProvider.get(context)
            // An empty carousel or any failure to reach the provider both yield "en-US".
            provider.languageCarousel.listOfLanguages.firstOrNull() ?: "en-US"
        } catch (e: Exception) {
            "en-US"
        }
    }
    
    /**
     * Triggers language switch in FlorisBoard.
     */
    fun switchToNextLanguage(context: Context) {
        if (!FlorisStandalone.isInitialized) return
        
        scope.launch {
            try {
                val subtypeManager = FlorisStandalone.subtypeManager.value
                subtypeManager.switchToNextSubtype()
                
                // Small delay then sync back
                delay(50)
                // This runs after the 50 ms wait because it takes a single reading of
                // activeSubtypeFlow and does not wait for it to change.
                syncActiveLanguageToPelvatro(context)
            } catch (e: Exception) {
                Log.e(TAG, "Error switching to next language", e)
            }
        }
    }
    
    /**
     * Returns all languages that have a layout mapping.
     */
    fun getAvailableFlorisLanguages(): List<String> {
        // These are bare language codes without regions, in the order they are listed in
        // layoutMapping.
        return layoutMapping.keys.toList()
    }
}
