/*
 * Stores words in a character trie keyed by lowercased characters, where a terminal node holds the
 * word's stored casing and a frequency. Both insert paths lowercase the input, then walk the trie
 * and create nodes as needed. Lookups go through findNode on the lowercased string. Prefix lookup
 * gathers a bounded set of words below the prefix node by depth-first collection, then ranks them
 * by frequency. Fuzzy lookup walks the whole trie and runs a Levenshtein check at each terminal
 * node.
 */
package com.pelvatro.keyboard.dictionary

/**
 * Trie-based dictionary for prefix matching and word lookup
 */
class TrieDictionary {
    private val root = TrieNode()
    /**
     * Counts distinct terminal nodes; it rises only when a node first becomes a word end, and
     * clear resets it.
     */
    private var wordCount = 0
    
    private class TrieNode {
        val children = HashMap<Char, TrieNode>(26)
        var isEndOfWord = false
        var frequency = 0
        var word: String? = null // Word as originally inserted
    }
    
    /**
     * Insert a word with frequency
     */
    fun insert(word: String, frequency: Int = 1) {
        if (word.isBlank()) return
        
        var node = root
        val lowerWord = word.lowercase()
        
        for (char in lowerWord) {
            node = node.children.getOrPut(char) { TrieNode() }
        }
        
        if (!node.isEndOfWord) {
            wordCount++
        }
        node.isEndOfWord = true
        // Keeps the larger value, so reinserting "the" with 3 after 10 leaves 10.
        node.frequency = maxOf(node.frequency, frequency)
        // Both casings share one lowercased path, so inserting "The" after "the" makes "The" the
        // form returned.
        node.word = word // Store original case word
    }
    
    /**
     * Insert or update a word with boosted frequency
     */
    fun insertOrUpdateWithBoost(word: String, boostAmount: Int) {
        if (word.isBlank()) return
        
        var node = root
        val lowerWord = word.lowercase()
        
        for (char in lowerWord) {
            node = node.children.getOrPut(char) { TrieNode() }
        }
        
        if (!node.isEndOfWord) {
            wordCount++
        }
        node.isEndOfWord = true
        // Adds instead of taking the max; a word first seen here starts from 0, so a boost of 5
        // gives 5.
        node.frequency = node.frequency + boostAmount
        // Unlike insert, this keeps the casing already stored.
        if (node.word == null) {
            node.word = word
        }
    }
    
    /**
     * Get frequency of a word
     */
    fun getWordFrequency(word: String): Int {
        if (word.isBlank()) return 0
        
        val node = findNode(word.lowercase())
        return if (node?.isEndOfWord == true) node.frequency else 0
    }
    
    /**
     * Check if a word exists
     */
    fun contains(word: String): Boolean {
        val node = findNode(word.lowercase())
        return node?.isEndOfWord == true
    }
    
    /**
     * Get words with a given prefix (returns top N by frequency)
     */
    fun getWordsWithPrefix(prefix: String, limit: Int = 10): List<String> {
        if (prefix.isBlank()) return emptyList()
        
        val node = findNode(prefix.lowercase()) ?: return emptyList()
        val results = mutableListOf<Pair<String, Int>>()
        
        // With limit 10 this gathers at most 30 candidates, in child-map iteration order, and
        // ranks only those.
        collectWords(node, results, limit * 3)
        
        return results
            .sortedByDescending { it.second }
            .take(limit)
            .map { it.first }
    }
    
    /**
     * Fuzzy match with edit distance
     */
    fun getFuzzyMatches(word: String, maxDistance: Int = 1, limit: Int = 5): List<String> {
        if (word.isBlank()) return emptyList()
        
        val lowerWord = word.lowercase()
        val results = mutableListOf<Pair<String, Int>>()
        
        // First check exact match
        if (contains(word)) {
            return listOf(word)
        }
        
        // Search with edit distance
        searchWithEditDistance(root, "", lowerWord, maxDistance, results)
        
        return results
            .sortedByDescending { it.second }
            .take(limit)
            .map { it.first }
    }
    
    /**
     * Get total number of words in dictionary
     */
    fun size(): Int = wordCount
    
    /**
     * Clear all words
     */
    fun clear() {
        root.children.clear()
        wordCount = 0
    }
    
    // Private helper methods
    
    private fun findNode(str: String): TrieNode? {
        var node = root
        for (char in str) {
            // A missing character means no stored word has this string as a prefix.
            node = node.children[char] ?: return null
        }
        return node
    }
    
    private fun collectWords(node: TrieNode, results: MutableList<Pair<String, Int>>, limit: Int) {
        if (results.size >= limit) return
        
        if (node.isEndOfWord && node.word != null) {
            results.add(Pair(node.word!!, node.frequency))
        }
        
        for (child in node.children.values) {
            // Rechecked per child so recursion stops as soon as the cap is reached mid-loop.
            if (results.size >= limit) return
            collectWords(child, results, limit)
        }
    }
    
    private fun searchWithEditDistance(
        node: TrieNode,
        currentWord: String,
        target: String,
        maxDistance: Int,
        results: MutableList<Pair<String, Int>>
    ) {
        // Caps matches at 20 before the caller's sort and limit, so later-visited matches are
        // dropped.
        if (results.size >= 20) return // Limit results
        
        if (node.isEndOfWord && node.word != null) {
            val distance = levenshteinDistance(currentWord, target)
            if (distance <= maxDistance) {
                results.add(Pair(node.word!!, node.frequency))
            }
        }
        
        // Each extra character costs at least one edit. For target "cat" with maxDistance 1, a
        // branch stops expanding after a 5-character prefix.
        if (currentWord.length > target.length + maxDistance) return
        
        for ((char, child) in node.children) {
            searchWithEditDistance(child, currentWord + char, target, maxDistance, results)
        }
    }
    
    private fun levenshteinDistance(s1: String, s2: String): Int {
        val len1 = s1.length
        val len2 = s2.length
        
        // Distance to an empty string is the other string's length, all insertions or deletions.
        if (len1 == 0) return len2
        if (len2 == 0) return len1
        
        // Cell [i][j] holds the distance between the first i characters of s1 and the first j of
        // s2. For "cat" and "cut", the final cell is 1.
        val matrix = Array(len1 + 1) { IntArray(len2 + 1) }
        
        for (i in 0..len1) matrix[i][0] = i
        for (j in 0..len2) matrix[0][j] = j
        
        for (i in 1..len1) {
            for (j in 1..len2) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                matrix[i][j] = minOf(
                    matrix[i - 1][j] + 1,      // deletion
                    matrix[i][j - 1] + 1,      // insertion
                    matrix[i - 1][j - 1] + cost // substitution
                )
            }
        }
        
        return matrix[len1][len2]
    }
}
