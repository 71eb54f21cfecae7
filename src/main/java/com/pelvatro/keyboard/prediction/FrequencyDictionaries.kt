/*
 * Supplies word completion, spelling-correction and word-check lookups for a keyboard. It prefers
 * the full dictionaries reached through DictionaryManager and falls back to small built-in maps
 * from word to rank, where a lower rank sorts earlier. A call to initialize stores the application
 * context that every lookup reads. Until that call, prefix completion and validity checks use only
 * the built-in maps, and fuzzy matching returns nothing. Each public lookup lowercases the
 * language code and keeps the part before the first hyphen, passing that to DictionaryManager,
 * while the built-in fallback goes through getDictionary. Ranks only order entries within one map
 * through sorting, so the gaps between groups of numbers change nothing.
 */
package com.pelvatro.keyboard.prediction

import android.content.Context
import com.pelvatro.keyboard.dictionary.DictionaryManager

/**
 * Simple frequency dictionaries for each supported language.
 * Each dictionary maps words to their frequency rank (lower = more frequent).
 *
 * This is a minimal built-in set.
 */
object FrequencyDictionaries {

    /**
     * Shared state for all lookups. It is null until initialize runs, and each method checks it
     * before calling DictionaryManager, so calls made earlier skip the full dictionaries instead
     * of failing.
     */
    private var appContext: Context? = null

    /**
     * Initialize the dictionaries with context for external dictionary access.
     */
    fun initialize(context: Context) {
        // Keeps the application context rather than the one passed in, because this object lives
        // for the whole process and would otherwise hold a possibly shorter-lived context such as
        // an activity. A second call simply replaces the stored value. The preload that follows
        // receives the caller's context and covers only the five codes listed.
        appContext = context.applicationContext
        // Preload common dictionaries
        DictionaryManager.preloadDictionaries(context, listOf("en", "pl", "de", "es", "fr"))
    }

    /**
     * English frequency dictionary - most common words with priority ranking.
     * Lower number = higher priority = suggested first.
     */
    val ENGLISH: Map<String, Int> = mapOf(
        // === MOST COMMON WORDS ===
        "the" to 1, "be" to 2, "to" to 3, "of" to 4, "and" to 5, "a" to 6, "in" to 7, "that" to 8,
        "have" to 9, "i" to 10, "it" to 11, "for" to 12, "not" to 13, "on" to 14, "with" to 15,
        "he" to 16, "as" to 17, "you" to 18, "do" to 19, "at" to 20, "this" to 21, "but" to 22,
        "his" to 23, "by" to 24, "from" to 25, "they" to 26, "we" to 27, "say" to 28, "her" to 29,
        "she" to 30, "or" to 31, "an" to 32, "will" to 33, "my" to 34, "one" to 35, "all" to 36,
        "would" to 37, "there" to 38, "their" to 39, "what" to 40, "so" to 41, "up" to 42,
        "out" to 43, "if" to 44, "about" to 45, "who" to 46, "get" to 47, "which" to 48,
        "go" to 49, "me" to 50, "when" to 51, "make" to 52, "can" to 53, "like" to 54,
        "time" to 55, "no" to 56, "just" to 57, "him" to 58, "know" to 59, "take" to 60,

        // === VERY COMMON WORDS ===
        "people" to 61, "into" to 62, "year" to 63, "your" to 64, "good" to 65, "some" to 66,
        "could" to 67, "them" to 68, "see" to 69, "other" to 70, "than" to 71, "then" to 72,
        "now" to 73, "look" to 74, "only" to 75, "come" to 76, "its" to 77, "over" to 78,
        "think" to 79, "also" to 80, "back" to 81, "after" to 82, "use" to 83, "two" to 84,
        "how" to 85, "our" to 86, "work" to 87, "first" to 88, "well" to 89, "way" to 90,
        "even" to 91, "new" to 92, "want" to 93, "because" to 94, "any" to 95, "these" to 96,
        "give" to 97, "day" to 98, "most" to 99, "us" to 100,

        // === COMMON ACTION WORDS ===
        "love" to 110, "need" to 111, "feel" to 112, "become" to 113, "leave" to 114, "put" to 115,
        "mean" to 116, "keep" to 117, "let" to 118, "begin" to 119, "seem" to 120, "help" to 121,
        "talk" to 122, "turn" to 123, "start" to 124, "show" to 125, "hear" to 126, "play" to 127,
        "run" to 128, "move" to 129, "live" to 130, "believe" to 131, "hold" to 132, "bring" to 133,
        "happen" to 134,

        // === COMMON NOUNS ===
        "thing" to 140, "man" to 141, "world" to 142, "life" to 143, "hand" to 144, "part" to 145,
        "child" to 146, "eye" to 147, "woman" to 148, "place" to 149, "week" to 150, "case" to 151,
        "point" to 152, "government" to 153, "company" to 154, "number" to 155, "group" to 156,
        "problem" to 157, "fact" to 158, "money" to 159,

        // === COMMON ADJECTIVES ===
        "great" to 170, "little" to 171, "own" to 172, "old" to 173, "right" to 174, "big" to 175,
        "high" to 176, "different" to 177, "small" to 178, "large" to 179, "next" to 180,
        "early" to 181, "young" to 182, "important" to 183, "long" to 184, "few" to 185,
        "public" to 186, "bad" to 187, "same" to 188, "able" to 189,

        // === COMMON PHRASES/WORDS ===
        "thanks" to 200, "thank" to 201, "please" to 202, "sorry" to 203, "hello" to 204,
        "yes" to 205, "yeah" to 206, "okay" to 207, "sure" to 208, "great" to 170,
        "nice" to 210, "really" to 211, "actually" to 212, "maybe" to 213, "probably" to 214
    )

    /**
     * Polish frequency dictionary
     */
    val POLISH: Map<String, Int> = mapOf(
        // === NAJCZĘSTSZE SŁOWA ===
        "i" to 1, "w" to 2, "nie" to 3, "na" to 4, "z" to 5, "do" to 6, "to" to 7, "że" to 8,
        "się" to 9, "o" to 10, "jak" to 11, "ale" to 12, "co" to 13, "po" to 14, "tak" to 15,
        "za" to 16, "od" to 17, "jest" to 18, "ja" to 19, "czy" to 20, "tylko" to 21,
        "przez" to 22, "bardzo" to 23, "dla" to 24, "ten" to 25, "już" to 26, "mi" to 27,
        "ta" to 28, "mnie" to 29, "tym" to 30, "może" to 31, "pan" to 32, "też" to 33,
        "jeszcze" to 34, "przy" to 35, "być" to 36, "tam" to 37, "kiedy" to 38, "więc" to 39,
        "go" to 40, "teraz" to 41, "nawet" to 42, "bez" to 43, "mu" to 44, "gdy" to 45,
        "jednak" to 46, "przed" to 47, "swój" to 48, "właśnie" to 49, "tutaj" to 50,

        // === CZASOWNIKI ===
        "mam" to 60, "masz" to 61, "ma" to 62, "mamy" to 63, "chcę" to 64, "chcesz" to 65,
        "chce" to 66, "mogę" to 67, "możesz" to 68, "może" to 31, "wiem" to 70, "wiesz" to 71,
        "wie" to 72, "myślę" to 73, "myślisz" to 74, "idę" to 75, "idziesz" to 76, "idzie" to 77,
        "robię" to 78, "robisz" to 79, "lubię" to 80, "lubisz" to 81, "lubi" to 82,
        "kocham" to 83, "kochasz" to 84,

        // === RZECZOWNIKI ===
        "czas" to 90, "dzień" to 91, "rok" to 92, "życie" to 93, "człowiek" to 94, "dom" to 95,
        "praca" to 96, "świat" to 97, "rzecz" to 98, "miejsce" to 99,

        // === PRZYMIOTNIKI ===
        "dobry" to 110, "dobra" to 111, "dobre" to 112, "nowy" to 113, "nowa" to 114,
        "nowe" to 115, "duży" to 116, "duża" to 117, "duże" to 118, "mały" to 119,
        "mała" to 120, "małe" to 121, "pierwszy" to 122, "pierwsza" to 123,

        // === FRAZY ===
        "dziękuję" to 130, "dzięki" to 131, "proszę" to 132, "przepraszam" to 133,
        "cześć" to 134, "hej" to 135, "witaj" to 136, "pa" to 137, "dobranoc" to 138,

        // === EMOCJONALNE ===
        "piękna" to 150, "piękny" to 151, "ładna" to 152, "ładny" to 153, "uśmiech" to 154,
        "oczy" to 155, "spotkanie" to 156, "kawa" to 157, "kolacja" to 158, "razem" to 159,
        "chętnie" to 160, "miło" to 161
    )

    /**
     * Spanish frequency dictionary
     */
    val SPANISH: Map<String, Int> = mapOf(
        "de" to 1, "la" to 2, "que" to 3, "el" to 4, "en" to 5, "y" to 6, "a" to 7,
        "los" to 8, "se" to 9, "del" to 10, "las" to 11, "un" to 12, "por" to 13,
        "con" to 14, "no" to 15, "una" to 16, "su" to 17, "para" to 18, "es" to 19,
        "al" to 20, "lo" to 21, "como" to 22, "más" to 23, "pero" to 24, "sus" to 25,
        "le" to 26, "ya" to 27, "o" to 28, "este" to 29, "sí" to 30, "porque" to 31,
        "esta" to 32, "entre" to 33, "cuando" to 34, "muy" to 35, "sin" to 36,
        "sobre" to 37, "también" to 38, "me" to 39, "hasta" to 40, "hay" to 41,
        "donde" to 42, "quien" to 43, "desde" to 44, "todo" to 45, "nos" to 46,
        "durante" to 47, "todos" to 48, "uno" to 49, "les" to 50,

        // === VERBOS COMUNES ===
        "ser" to 60, "haber" to 61, "estar" to 62, "tener" to 63, "hacer" to 64,
        "poder" to 65, "decir" to 66, "ir" to 67, "ver" to 68, "dar" to 69,
        "saber" to 70, "querer" to 71, "llegar" to 72, "pasar" to 73, "deber" to 74,

        // === FRASES COMUNES ===
        "hola" to 80, "gracias" to 81, "por favor" to 82, "perdón" to 83, "buenos días" to 84,
        "buenas tardes" to 85, "buenas noches" to 86
    )

    /**
     * German frequency dictionary
     */
    val GERMAN: Map<String, Int> = mapOf(
        "der" to 1, "die" to 2, "und" to 3, "in" to 4, "den" to 5, "von" to 6,
        "zu" to 7, "das" to 8, "mit" to 9, "sich" to 10, "des" to 11, "auf" to 12,
        "für" to 13, "ist" to 14, "im" to 15, "dem" to 16, "nicht" to 17, "ein" to 18,
        "eine" to 19, "als" to 20, "auch" to 21, "es" to 22, "an" to 23, "werden" to 24,
        "aus" to 25, "er" to 26, "hat" to 27, "dass" to 28, "sie" to 29, "nach" to 30,
        "wird" to 31, "bei" to 32, "einer" to 33, "um" to 34, "am" to 35, "sind" to 36,
        "noch" to 37, "wie" to 38, "einem" to 39, "über" to 40, "einen" to 41,
        "so" to 42, "zum" to 43, "kann" to 44, "vor" to 45, "oder" to 46, "aber" to 47,

        // === FRASES COMUNES ===
        "hallo" to 60, "danke" to 61, "bitte" to 62, "entschuldigung" to 63,
        "guten morgen" to 64, "guten tag" to 65, "gute nacht" to 66, "tschüss" to 67
    )

    /**
     * French frequency dictionary
     */
    val FRENCH: Map<String, Int> = mapOf(
        "de" to 1, "la" to 2, "le" to 3, "et" to 4, "les" to 5, "des" to 6, "en" to 7,
        "un" to 8, "du" to 9, "une" to 10, "que" to 11, "est" to 12, "pour" to 13,
        "qui" to 14, "dans" to 15, "ce" to 16, "il" to 17, "pas" to 18, "plus" to 19,
        "par" to 20, "sur" to 21, "ne" to 22, "se" to 23, "au" to 24, "avec" to 25,
        "son" to 26, "sont" to 27, "comme" to 28, "ou" to 29, "mais" to 30, "nous" to 31,
        "sa" to 32, "été" to 33, "cette" to 34, "elle" to 35, "aux" to 36, "ont" to 37,
        "ses" to 38, "fait" to 39, "leur" to 40, "bien" to 41, "peut" to 42, "ces" to 43,
        "tous" to 44, "sans" to 45, "vous" to 46, "tout" to 47, "je" to 48, "très" to 49,

        // === FRASES COMUNES ===
        "bonjour" to 60, "merci" to 61, "s'il vous plaît" to 62, "pardon" to 63,
        "bonsoir" to 64, "bonne nuit" to 65, "au revoir" to 66, "salut" to 67
    )

    /**
     * Italian frequency dictionary
     */
    val ITALIAN: Map<String, Int> = mapOf(
        "di" to 1, "che" to 2, "e" to 3, "la" to 4, "il" to 5, "un" to 6, "a" to 7,
        "è" to 8, "per" to 9, "in" to 10, "una" to 11, "mi" to 12, "sono" to 13,
        "ho" to 14, "non" to 15, "lo" to 16, "ma" to 17, "ti" to 18, "si" to 19,
        "le" to 20, "cosa" to 21, "con" to 22, "sei" to 23, "come" to 24, "da" to 25,
        "ci" to 26, "questo" to 27, "qui" to 28, "hai" to 29, "bene" to 30, "se" to 31,
        "tutto" to 32, "più" to 33, "della" to 34, "era" to 35, "al" to 36, "quello" to 37,
        "del" to 38, "suo" to 39, "nel" to 40, "io" to 41, "degli" to 42, "anche" to 43,

        // === FRASES COMUNES ===
        "ciao" to 60, "grazie" to 61, "per favore" to 62, "scusa" to 63,
        "buongiorno" to 64, "buonasera" to 65, "buonanotte" to 66, "arrivederci" to 67
    )

    /**
     * Russian frequency dictionary
     */
    val RUSSIAN: Map<String, Int> = mapOf(
        // === MOST COMMON ===
        "и" to 1, "в" to 2, "не" to 3, "на" to 4, "я" to 5, "что" to 6, "он" to 7,
        "с" to 8, "как" to 9, "а" to 10, "то" to 11, "все" to 12, "она" to 13,
        "так" to 14, "его" to 15, "но" to 16, "да" to 17, "ты" to 18, "к" to 19,
        "у" to 20, "же" to 21, "вы" to 22, "за" to 23, "бы" to 24, "по" to 25,
        "только" to 26, "её" to 27, "мне" to 28, "было" to 29, "вот" to 30,
        "от" to 31, "меня" to 32, "ещё" to 33, "нет" to 34, "о" to 35,
        "из" to 36, "ему" to 37, "теперь" to 38, "когда" to 39, "уже" to 40,
        "для" to 41, "вас" to 42, "нибудь" to 43,

        // === ПРИВЕТСТВИЯ ===
        "привет" to 60, "спасибо" to 61, "пожалуйста" to 62, "извините" to 63,
        "доброе утро" to 64, "добрый день" to 65, "добрый вечер" to 66, "пока" to 67
    )

    /**
     * Portuguese frequency dictionary
     */
    val PORTUGUESE: Map<String, Int> = mapOf(
        "de" to 1, "a" to 2, "o" to 3, "que" to 4, "e" to 5, "do" to 6, "da" to 7,
        "em" to 8, "um" to 9, "para" to 10, "é" to 11, "com" to 12, "não" to 13,
        "uma" to 14, "os" to 15, "no" to 16, "se" to 17, "na" to 18, "por" to 19,
        "mais" to 20, "as" to 21, "dos" to 22, "como" to 23, "mas" to 24, "foi" to 25,
        "ao" to 26, "ele" to 27, "das" to 28, "tem" to 29, "à" to 30, "seu" to 31,
        "sua" to 32, "ou" to 33, "ser" to 34, "quando" to 35, "muito" to 36, "há" to 37,

        // === SAUDAÇÕES ===
        "olá" to 60, "obrigado" to 61, "obrigada" to 62, "por favor" to 63,
        "desculpe" to 64, "bom dia" to 65, "boa tarde" to 66, "boa noite" to 67, "tchau" to 68
    )

    /**
     * Get the dictionary for a specific language
     * Akceptuje zarówno format dwuliterowy ("pl") jak i BCP 47 ("pl-PL")
     */
    fun getDictionary(languageCode: String): Map<String, Int> {
        // Normalizuj format językowy (pl-PL -> pl, en-US -> en)
        val normalizedLang = languageCode.lowercase().split("-").firstOrNull() ?: "en"
        // Matches only the reduced code, so "pl-PL" and "PL" both select POLISH. An empty code, an
        // unknown code, or one written with an underscore such as "pl_PL" (the split is only on
        // hyphens) falls to the English map. The maps are built with mapOf, which keeps the later
        // pair when a key repeats. The repeated "great" and "może" entries carry the same rank
        // both times, so their ordering is unaffected.
        return when (normalizedLang) {
            "en" -> ENGLISH
            "pl" -> POLISH
            "es" -> SPANISH
            "de" -> GERMAN
            "fr" -> FRENCH
            "it" -> ITALIAN
            "ru" -> RUSSIAN
            "pt" -> PORTUGUESE
            else -> ENGLISH // Default to English
        }
    }

    /**
     * Get words starting with a given prefix, sorted by frequency.
     * Uses the full dictionary when available, falling back to the built-in one.
     */
    fun getWordsWithPrefix(languageCode: String, prefix: String, limit: Int = 5): List<String> {
        // A blank prefix returns nothing before any lookup, so an empty or whitespace-only current
        // word never yields completions. A prefix with leading spaces is not blank and is not
        // trimmed, so it matches no built-in key.
        if (prefix.isBlank()) return emptyList()

        // Same reduction as getDictionary: lowercase, then keep the text before the first hyphen,
        // so "en-US" becomes "en" for the DictionaryManager call.
        val normalizedLang = languageCode.lowercase().split("-").firstOrNull() ?: "en"
        // Lowercasing lets "Th" find "the", since every built-in key is lowercase. Suggestions
        // therefore come back lowercase, and a capital the user typed is not restored here.
        val lowercasePrefix = prefix.lowercase()

        // Najpierw szukaj w pełnym słowniku
        val context = appContext
        // Without a stored context the full dictionary is skipped entirely and only the built-in
        // map answers.
        if (context != null) {
            val fullSuggestions = DictionaryManager.getSuggestions(context, normalizedLang, lowercasePrefix, limit)
            // An empty result from the full dictionary is handled like a missing context and drops
            // through to the built-in map. A non-empty result is returned as is, with no built-in
            // words merged in and no re-sorting.
            if (fullSuggestions.isNotEmpty()) {
                return fullSuggestions
            }
        }

        // Fallback do wbudowanych słowników
        val dict = getDictionary(languageCode)
        // Keeps keys that start with the prefix but are not the prefix itself, orders them by
        // ascending rank and keeps at most limit of them. Note that take throws on a negative
        // limit. For English and "th" this returns the (1), that (8), this (21), they (26) and
        // there (38), and their (39) is cut by the default limit of 5. Multi-word keys match too:
        // Spanish "por" gives porque (31) then por favor (82), with "por" itself left out.
        return dict.entries
            .filter { it.key.startsWith(lowercasePrefix) && it.key != lowercasePrefix }
            .sortedBy { it.value }
            .take(limit)
            .map { it.key }
    }

    /**
     * Fuzzy suggestions based on edit distance.
     * Requires context to access full dictionary.
     */
    fun getFuzzyMatches(languageCode: String, word: String, maxDistance: Int = 2, limit: Int = 3): List<String> {
        // Blank input returns an empty list before the context is even checked.
        if (word.isBlank()) return emptyList()
        // Reduced the same way as in getDictionary, so "pl-PL" reaches DictionaryManager as "pl".
        val normalizedLang = languageCode.lowercase().split("-").firstOrNull() ?: "en"

        // Use context if available
        val context = appContext
        if (context != null) {
            // Fuzzy matching has no built-in fallback. The word is passed unchanged, not
            // lowercased, together with maxDistance and limit, and whatever DictionaryManager
            // returns, empty or not, is the result.
            return DictionaryManager.getFuzzySuggestions(context, normalizedLang, word, maxDistance, limit)
        }
        // Reached only when initialize has not yet stored a context.
        return emptyList()
    }

    /**
     * Check if word exists in dictionary.
     * Checks both full dictionary files and built-in dictionaries.
     */
    fun isValidWord(languageCode: String, word: String): Boolean {
        // The reduced code goes to DictionaryManager, while the built-in check below goes through
        // getDictionary. So an unsupported code such as "xx" is asked of the full dictionary as
        // "xx" but checked against the English map.
        val normalizedLang = languageCode.lowercase().split("-").firstOrNull() ?: "en"

        // Check full dictionary first
        val context = appContext
        // The full dictionary receives the word as typed, not lowercased. A true answer ends the
        // check at once, while a false answer or a missing context still leaves the built-in map
        // as a second chance.
        if (context != null && DictionaryManager.isValidWord(context, normalizedLang, word)) {
            return true
        }

        // Check built-in dictionary
        val dict = getDictionary(languageCode)
        // Only this built-in check lowercases the word, so "Hello" counts as English through the
        // "hello" entry. There is no blank check here, and multi-word keys such as "bom dia" or
        // "guten tag" also count as valid words.
        return dict.containsKey(word.lowercase())
    }
}
