package com.pelvatro.keyboard.learning

import com.pelvatro.keyboard.dictionary.TrieDictionary

/**
 * Helper function to insert or update a word with a custom boost in the TrieDictionary.
 */
fun TrieDictionary.insertOrUpdateWithBoost(word: String, boostAmount: Int) {
    // boostAmount is passed straight through as the second argument of insert.
    insert(word, boostAmount)
}
