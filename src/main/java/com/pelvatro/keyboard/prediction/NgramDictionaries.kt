/*
 * Turns a language code and the words typed so far into a short, ranked list of likely next words.
 * Each supported language has its own fixed read-only table, keyed by a lowercase two-word phrase
 * (a few entries by one word such as a contraction), whose value list is ordered from most to
 * least likely and may include punctuation tokens such as "!". getBigrams reduces a code to its
 * primary subtag and picks a table, with English for anything unmatched. getNextWordPredictions
 * builds the lookup key from the last two words and slices the matching list. The tables are built
 * once with the object and never modified, so calls share no changing state and can come in any
 * order.
 */
package com.pelvatro.keyboard.prediction

import java.util.Locale

/**
 * Bigram tables for next-word prediction.
 * Stored as: previous two words -> list of likely next words, per language.
 */
object NgramDictionaries {
    /** English bigrams: "word1 word2" -> next words */
    val ENGLISH_BIGRAMS: Map<String, List<String>> = mapOf(
        "i am" to listOf("going", "not", "so", "very", "here", "a"),
        "i'm" to listOf("going", "not", "so", "sorry", "here", "fine"),
        "i don't" to listOf("know", "think", "want", "like", "have", "understand"),
        "i want" to listOf("to", "you", "it", "this", "that", "a"),
        "i think" to listOf("that", "so", "it", "you", "about", "we"),
        "i need" to listOf("to", "you", "a", "help", "some", "more"),
        "i love" to listOf("you", "it", "this", "that", "your", "the"),
        "i like" to listOf("it", "you", "this", "that", "to", "the"),
        "i have" to listOf("a", "to", "been", "no", "never", "some"),
        "you are" to listOf("so", "the", "a", "not", "my", "very"),
        "you're" to listOf("so", "the", "a", "not", "right", "welcome"),
        "you have" to listOf("to", "a", "been", "no", "any", "the"),
        "do you" to listOf("want", "have", "know", "think", "like", "need"),
        "can you" to listOf("help", "tell", "send", "come", "do", "give"),
        "would you" to listOf("like", "mind", "be", "please", "want", "prefer"),
        "how are" to listOf("you", "things", "we", "they"),
        "what is" to listOf("the", "your", "this", "that", "it", "a"),
        "what's" to listOf("up", "the", "your", "going", "wrong", "that"),
        "there is" to listOf("a", "no", "nothing", "something", "the", "one"),
        "it is" to listOf("a", "the", "not", "very", "so", "important"),
        "it's" to listOf("a", "the", "not", "so", "been", "okay"),
        "that is" to listOf("a", "the", "not", "so", "why", "great"),
        "this is" to listOf("a", "the", "my", "so", "not", "very"),
        "let me" to listOf("know", "see", "think", "check", "help", "try"),
        "thank you" to listOf("for", "so", "very", "!", "."),
        "thanks for" to listOf("your", "the", "everything", "that", "letting", "coming"),
        "nice to" to listOf("meet", "see", "hear", "know", "talk"),
        "looking forward" to listOf("to", "!"),
        "see you" to listOf("soon", "later", "tomorrow", "there", "then"),
        "you look" to listOf("great", "beautiful", "amazing", "nice", "good", "stunning"),
        "i really" to listOf("like", "love", "want", "need", "appreciate", "enjoyed"),
        "would love" to listOf("to", "that", "it"),
        "let's go" to listOf("to", "out", "for", "together", "somewhere"),
        "want to" to listOf("go", "see", "meet", "know", "try", "be"),
    )

    /** Polish bigrams */
    val POLISH_BIGRAMS: Map<String, List<String>> = mapOf(
        "jak się" to listOf("masz", "czujesz", "nazywasz", "miewasz"),
        "co u" to listOf("ciebie", "was", "nich"),
        "co robisz" to listOf("?", "dzisiaj", "teraz", "wieczorem"),
        "chciałbym" to listOf("cię", "się", "to", "zapytać", "zobaczyć"),
        "chciałabym" to listOf("cię", "się", "to", "zapytać", "zobaczyć"),
        "czy mogę" to listOf("prosić", "zapytać", "pomóc", "ci"),
        "czy masz" to listOf("czas", "ochotę", "jakieś", "może"),
        "czy chcesz" to listOf("iść", "pójść", "może", "się", "ze"),
        "mam nadzieję" to listOf("że", "na"),
        "nie mogę" to listOf("się", "tego", "ci", "uwierzyć"),
        "nie wiem" to listOf("co", "jak", "czy", "gdzie", "kiedy"),
        "bardzo mi" to listOf("miło", "przykro", "zależy"),
        "miło mi" to listOf("cię", "było", "poznać"),
        "dziękuję za" to listOf("wszystko", "pomoc", "miły", "to"),
        "przepraszam za" to listOf("spóźnienie", "to", "kłopot"),
        "może byśmy" to listOf("się", "mogli", "poszli"),
        "co powiesz" to listOf("na", "o"),
        "masz ochotę" to listOf("na", "pójść", "wyjść"),
        "byłoby miło" to listOf("gdyby", "się", "cię"),
        "świetnie wyglądasz" to listOf("!", "dzisiaj", "w"),
        "fajnie że" to listOf("się", "jesteś", "mogliśmy"),
        "cieszę się" to listOf("że", "na", "z"),
    )

    /** Spanish bigrams */
    val SPANISH_BIGRAMS: Map<String, List<String>> = mapOf(
        "me gusta" to listOf("tu", "mucho", "la", "el", "esto", "eso"),
        "te quiero" to listOf("mucho", "ver", "decir", "preguntar"),
        "quiero que" to listOf("sepas", "vengas", "me", "te"),
        "no sé" to listOf("qué", "si", "cómo", "dónde", "por"),
        "qué tal" to listOf("estás", "si", "tu", "el"),
        "cómo estás" to listOf("?", "hoy", "tú"),
        "muchas gracias" to listOf("por", "!", "."),
        "mucho gusto" to listOf("!", "en", "de"),
        "nos vemos" to listOf("pronto", "mañana", "luego", "!"),
        "te ves" to listOf("muy", "bien", "hermosa", "guapa", "increíble"),
    )

    /** German bigrams */
    val GERMAN_BIGRAMS: Map<String, List<String>> = mapOf(
        "ich bin" to listOf("ein", "der", "die", "nicht", "sehr", "hier"),
        "ich habe" to listOf("ein", "eine", "keine", "noch", "schon"),
        "ich möchte" to listOf("gerne", "dir", "ein", "dich", "das"),
        "wie geht" to listOf("es", "dir", "Ihnen"),
        "es tut" to listOf("mir", "leid", "weh"),
        "vielen dank" to listOf("für", "!", "."),
        "du siehst" to listOf("gut", "toll", "schön", "super", "aus"),
    )

    /** French bigrams */
    val FRENCH_BIGRAMS: Map<String, List<String>> = mapOf(
        "je suis" to listOf("un", "une", "très", "là", "content", "contente"),
        "je veux" to listOf("te", "vous", "un", "une", "que", "être"),
        "je pense" to listOf("que", "à", "pas"),
        "j'aime" to listOf("bien", "beaucoup", "ça", "ton", "ta"),
        "comment ça" to listOf("va", "?"),
        "merci beaucoup" to listOf("!", "pour", "."),
        "à bientôt" to listOf("!", "."),
        "tu es" to listOf("très", "si", "trop", "belle", "beau"),
    )

    /** Italian bigrams */
    val ITALIAN_BIGRAMS: Map<String, List<String>> = mapOf(
        "io sono" to listOf("un", "una", "qui", "molto", "felice"),
        "mi piace" to listOf("molto", "il", "la", "questo", "questa"),
        "come stai" to listOf("?", "oggi", "tu"),
        "grazie mille" to listOf("!", "per", "."),
        "ci vediamo" to listOf("presto", "domani", "dopo", "!"),
        "sei molto" to listOf("bella", "bello", "gentile", "simpatico", "simpatica"),
    )

    /** Get bigrams for language code */
    fun getBigrams(languageCode: String): Map<String, List<String>> {
        // The code is lowercased with the root locale and cut at the first hyphen, so "EN-gb"
        // becomes "en" and "pt-BR" becomes "pt". Only hyphens split the code: "pl_PL" stays
        // "pl_pl", matches no branch below and gets the English table, not the Polish one.
        val lang = languageCode.lowercase(Locale.ROOT).split("-").firstOrNull() ?: "en"
        // Each branch returns the shared table object itself, not a copy. Any code without a table
        // of its own, such as "pt" or a blank string, falls through to English, so this never
        // returns an empty map.
        return when (lang) {
            "en" -> ENGLISH_BIGRAMS
            "pl" -> POLISH_BIGRAMS
            "es" -> SPANISH_BIGRAMS
            "de" -> GERMAN_BIGRAMS
            "fr" -> FRENCH_BIGRAMS
            "it" -> ITALIAN_BIGRAMS
            else -> ENGLISH_BIGRAMS
        }
    }

    /** Get next-word predictions from bigrams. The last two of [lastWords] form the key. */
    fun getNextWordPredictions(
        languageCode: String,
        lastWords: List<String>,
        limit: Int = 3,
    ): List<String> {
        // An empty list gives no prediction.
        if (lastWords.isEmpty()) return emptyList()
        // The table is picked again on every call, which costs only a string split and a when
        // match, so callers can switch language between calls without resetting anything.
        val bigrams = getBigrams(languageCode)
        val key1 = lastWords.getOrElse(lastWords.size - 2) { "" }
        // last() cannot throw here, because the empty list has already returned above.
        val key2 = lastWords.last()
        // Lowercasing with the root locale lets "Thank You" match the key "thank you" and keeps
        // locale-specific case rules, such as the Turkish dotted and dotless i, from changing the
        // key. Words are joined with exactly one space and are not trimmed or stripped of
        // punctuation, so ["thank", "you,"] builds "thank you,", which misses. The returned words
        // keep the case stored in the tables, so the German "Ihnen" comes back capitalised.
        val bigramKey = "$key1 $key2".lowercase(Locale.ROOT)
        // List order is the ranking, so take keeps the most likely words first. For example,
        // "thank you" with the default limit 3 gives [for, so, very]. A limit above the list size
        // returns the whole list, and 0 returns nothing. A negative limit makes take throw
        // IllegalArgumentException. An unknown key returns an empty list rather than null.
        // Contraction entries such as "i'm" are keyed by the last word alone and are used when
        // the two-word key has no entry.
        return (bigrams[bigramKey] ?: bigrams[key2.lowercase(Locale.ROOT)])?.take(limit) ?: emptyList()
    }
}
