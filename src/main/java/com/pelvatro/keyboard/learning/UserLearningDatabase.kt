/*
 * Stores the words and word pairs a user types in a SQLite file, kept apart by language code, so a
 * keyboard can rank suggestions and next-word predictions. `recordWordUsage` is the only write
 * path that learns. It trims and lowercases the word, then either raises the count on the word's
 * row or inserts a new row. When a previous word is given, it also records the pair through
 * `recordBigram`. On about one call in a hundred it then trims both tables. The read methods apply
 * the same trim-and-lowercase step and query by language. Every method goes through the helper's
 * shared `readableDatabase`/`writableDatabase` connection, and `SQLiteOpenHelper` creates the
 * schema on first open.
 */
package com.pelvatro.keyboard.learning

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.util.Locale

/**
 * User Learning Database
 *
 * Persistent storage for learned words and patterns.
 * - Learns typed words of at least two characters (up to 10000 frequency)
 * - Bigram learning for context-aware predictions (up to 1000 frequency)
 * - Per-language separation
 */
class UserLearningDatabase(
    context: Context
) : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Table and column names are shared by schema creation and every query, so a change to one of
     * these strings reaches both.
     */
    companion object {
        private const val TAG = "UserLearningDB"
        private const val DATABASE_NAME = "user_learning.db"
        /**
         * When this number is raised, `SQLiteOpenHelper` calls `onUpgrade` on existing installs,
         * and that drops both tables along with every learned entry.
         */
        private const val DATABASE_VERSION = 1

        // Table names
        private const val TABLE_WORDS = "learned_words"
        private const val TABLE_BIGRAMS = "learned_bigrams"

        // Column names
        private const val COL_ID = "id"
        private const val COL_WORD = "word"
        private const val COL_LANGUAGE = "language_code"
        private const val COL_FREQUENCY = "frequency"
        private const val COL_LAST_USED = "last_used"
        private const val COL_TYPE = "type"
        /**
         * Holds the lowercased previous word from the latest recording that supplied one; calls
         * without context leave the earlier value in place.
         */
        private const val COL_CONTEXT = "context_before"

        // Bigram columns
        private const val COL_FIRST_WORD = "first_word"
        private const val COL_SECOND_WORD = "second_word"
        /**
         * The bigram constants reuse the same strings as the word-table columns, which is why
         * `deleteWord` can filter the bigram table with `COL_LANGUAGE`.
         */
        private const val COL_BIGRAM_FREQUENCY = "frequency"
        private const val COL_BIGRAM_LANGUAGE = "language_code"
        private const val COL_BIGRAM_LAST_USED = "last_used"
        private const val COL_BIGRAM_ID = "id"

        // Limits
        private const val MAX_WORDS_PER_LANGUAGE = 5000
        /**
         * These caps are applied only when `cleanupOldEntries` runs, so between cleanups a
         * language can hold more rows than this.
         */
        private const val MAX_BIGRAMS_PER_LANGUAGE = 3000
    }

    /**
     * The UNIQUE clauses make SQLite replace the old row when an insert repeats a (word, language)
     * pair or a (first, second, language) triple; the recording methods query first so that a
     * repeat becomes an update instead.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Learned words table
        db.execSQL("""
            CREATE TABLE $TABLE_WORDS (
                $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COL_WORD TEXT NOT NULL,
                $COL_LANGUAGE TEXT NOT NULL,
                $COL_FREQUENCY INTEGER DEFAULT 1,
                $COL_LAST_USED INTEGER NOT NULL,
                $COL_TYPE TEXT DEFAULT 'TYPED',
                $COL_CONTEXT TEXT,
                UNIQUE($COL_WORD, $COL_LANGUAGE) ON CONFLICT REPLACE
            )
        """.trimIndent())

        // Index for fast lookups
        db.execSQL("""
            CREATE INDEX idx_word_lang ON $TABLE_WORDS ($COL_LANGUAGE, $COL_WORD)
        """.trimIndent())

        // Serves the frequency-descending ordering used by `getLearnedWords`, `getWordsWithPrefix`
        // and the cleanup subqueries.
        db.execSQL("""
            CREATE INDEX idx_frequency ON $TABLE_WORDS ($COL_LANGUAGE, $COL_FREQUENCY DESC)
        """.trimIndent())

        // Bigram table
        db.execSQL("""
            CREATE TABLE $TABLE_BIGRAMS (
                $COL_BIGRAM_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COL_FIRST_WORD TEXT NOT NULL,
                $COL_SECOND_WORD TEXT NOT NULL,
                $COL_BIGRAM_LANGUAGE TEXT NOT NULL,
                $COL_BIGRAM_FREQUENCY INTEGER DEFAULT 1,
                $COL_BIGRAM_LAST_USED INTEGER NOT NULL,
                UNIQUE($COL_FIRST_WORD, $COL_SECOND_WORD, $COL_BIGRAM_LANGUAGE) ON CONFLICT REPLACE
            )
        """.trimIndent())

        // Index for bigram lookups
        db.execSQL("""
            CREATE INDEX idx_bigram ON $TABLE_BIGRAMS ($COL_BIGRAM_LANGUAGE, $COL_FIRST_WORD)
        """.trimIndent())

        Log.d(TAG, "Database created successfully")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(TAG, "Upgrading database from $oldVersion to $newVersion")
        // Drop and recreate all tables
        db.execSQL("DROP TABLE IF EXISTS $TABLE_WORDS")
        // Both tables are dropped before `onCreate` runs, because its CREATE TABLE and CREATE
        // INDEX statements have no IF NOT EXISTS and would fail on an existing schema; indexes go
        // away with their tables.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_BIGRAMS")
        onCreate(db)
    }

    /**
     * Record a typed/corrected word and optionally its bigram
     *
     * @param word The word that was typed/corrected
     * @param languageCode Language code (e.g., "en-US")
     * @param type How the word was learned (e.g. TYPED)
     * @param contextBefore Previous word for bigram learning
     */
    fun recordWordUsage(
        word: String,
        languageCode: String,
        type: LearnedWord.WordType = LearnedWord.WordType.TYPED,
        contextBefore: String? = null
    ) {
        // Words shorter than two characters after trimming record nothing: " x " is ignored, while
        // "ok" is kept.
        if (word.isBlank() || word.trim().length < 2) return

        // This is the same normalisation the read methods use, so "Hello " and "hello" share one
        // row; Kotlin's `lowercase()` does not depend on the device locale.
        val normalizedWord = word.trim().lowercase()
        // Stored as `last_used`; within this class only `getLearnedWords` reads it back.
        val now = System.currentTimeMillis()

        // The helper keeps its one connection open for every caller: closing it here would fail a
        // read or write running on another thread at the same time.
        writableDatabase.let { db ->
            // Record word frequency
            db.query(
                TABLE_WORDS,
                arrayOf(COL_ID, COL_FREQUENCY),
                "$COL_WORD = ? AND $COL_LANGUAGE = ?",
                arrayOf(normalizedWord, languageCode),
                null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Word exists - increment frequency (max 10000)
                    val id = cursor.getLong(0)
                    val currentFreq = cursor.getInt(1)
                    // The count is capped: 9999 becomes 10000, and 10000 stays 10000.
                    val newFreq = minOf(currentFreq + 1, 10000)

                    // The update is made by row id. The type is overwritten by each call, so a row
                    // keeps only the type from its most recent recording.
                    val values = ContentValues().apply {
                        put(COL_FREQUENCY, newFreq)
                        put(COL_LAST_USED, now)
                        put(COL_TYPE, type.name)
                        // When no context is passed, the stored `context_before` keeps its old
                        // value rather than being cleared.
                        if (contextBefore != null) {
                            put(COL_CONTEXT, contextBefore.lowercase())
                        }
                    }

                    db.update(TABLE_WORDS, values, "$COL_ID = ?", arrayOf(id.toString()))
                    Log.d(TAG, "Updated word '$normalizedWord' frequency: $currentFreq -> $newFreq")
                } else {
                    // New word - insert
                    val values = ContentValues().apply {
                        // A new row starts at frequency 1, with the normalised word and the
                        // language code as its unique key.
                        put(COL_WORD, normalizedWord)
                        put(COL_LANGUAGE, languageCode)
                        put(COL_FREQUENCY, 1)
                        put(COL_LAST_USED, now)
                        put(COL_TYPE, type.name)
                        if (contextBefore != null) {
                            put(COL_CONTEXT, contextBefore.lowercase())
                        }
                    }

                    db.insert(TABLE_WORDS, null, values)
                    Log.d(TAG, "Inserted new word '$normalizedWord' for language '$languageCode'")
                }
            }

            // Record bigram if we have context
            if (contextBefore != null && contextBefore.isNotBlank()) {
                // The bigram uses the same open handle. Its first word is the
                // lowercased context and its second word is the normalised word.
                recordBigram(db, contextBefore.lowercase(), normalizedWord, languageCode)
            }

            // Cleanup old entries if needed
            cleanupOldEntries(db, languageCode)
        }
    }

    /**
     * Record a bigram (word pair)
     */
    private fun recordBigram(
        db: SQLiteDatabase,
        firstWord: String,
        secondWord: String,
        languageCode: String
    ) {
        // No transaction spans the word write and this bigram write, so each statement is
        // committed on its own.
        val now = System.currentTimeMillis()

        db.query(
            TABLE_BIGRAMS,
            arrayOf(COL_BIGRAM_ID, COL_BIGRAM_FREQUENCY),
            "$COL_FIRST_WORD = ? AND $COL_SECOND_WORD = ? AND $COL_BIGRAM_LANGUAGE = ?",
            arrayOf(firstWord, secondWord, languageCode),
            null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                // Bigram exists - increment (max 1000)
                val id = cursor.getLong(0)
                val currentFreq = cursor.getInt(1)
                // The pair count follows the same rule as words but with a cap of 1000: 999
                // becomes 1000, and 1000 stays there.
                val newFreq = minOf(currentFreq + 1, 1000)

                val values = ContentValues().apply {
                    put(COL_BIGRAM_FREQUENCY, newFreq)
                    put(COL_BIGRAM_LAST_USED, now)
                }

                db.update(TABLE_BIGRAMS, values, "$COL_BIGRAM_ID = ?", arrayOf(id.toString()))
            } else {
                // New bigram
                val values = ContentValues().apply {
                    // Order matters here: the context word is stored first and the newly typed
                    // word second, because `getNextWordPredictions` looks rows up by the first
                    // word.
                    put(COL_FIRST_WORD, firstWord)
                    put(COL_SECOND_WORD, secondWord)
                    put(COL_BIGRAM_LANGUAGE, languageCode)
                    put(COL_BIGRAM_FREQUENCY, 1)
                    put(COL_BIGRAM_LAST_USED, now)
                }

                db.insert(TABLE_BIGRAMS, null, values)
            }
        }
    }

    /**
     * Get frequency of a learned word
     */
    fun getWordFrequency(word: String, languageCode: String): Int {
        // A blank word returns 0, the same answer as a word that was never learned.
        if (word.isBlank()) return 0

        val normalizedWord = word.trim().lowercase()

        return readableDatabase.let { db ->
            db.query(
                TABLE_WORDS,
                arrayOf(COL_FREQUENCY),
                "$COL_WORD = ? AND $COL_LANGUAGE = ?",
                arrayOf(normalizedWord, languageCode),
                null, null, null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Returns the stored count, which `recordWordUsage` keeps between 1 and 10000.
                    cursor.getInt(0)
                } else {
                    // No row for this word and language gives 0, which makes `isLearnedWord`
                    // return false.
                    0
                }
            }
        }
    }

    /**
     * Get learned words for a language, most frequent first
     */
    fun getLearnedWords(languageCode: String, limit: Int = 1000): List<LearnedWord> {
        return readableDatabase.let { db ->
            val words = mutableListOf<LearnedWord>()

            // A null projection selects every column, so each value below is fetched by column
            // name rather than by position; `limit` becomes the SQL LIMIT clause.
            db.query(
                TABLE_WORDS,
                null,
                "$COL_LANGUAGE = ?",
                arrayOf(languageCode),
                null, null,
                "$COL_FREQUENCY DESC",
                limit.toString()
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    words.add(LearnedWord(
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)),
                        word = cursor.getString(cursor.getColumnIndexOrThrow(COL_WORD)),
                        languageCode = cursor.getString(cursor.getColumnIndexOrThrow(COL_LANGUAGE)),
                        frequency = cursor.getInt(cursor.getColumnIndexOrThrow(COL_FREQUENCY)),
                        lastUsed = cursor.getLong(cursor.getColumnIndexOrThrow(COL_LAST_USED)),
                        type = try {
                            // A null or unknown type name makes `valueOf` throw, and the catch
                            // turns that into TYPED, so one bad row does not abort the whole list.
                            LearnedWord.WordType.valueOf(
                                cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE))
                            )
                        } catch (e: Exception) {
                            LearnedWord.WordType.TYPED
                        },
                        contextBefore = cursor.getString(cursor.getColumnIndexOrThrow(COL_CONTEXT))
                    ))
                }
            }

            words
        }
    }

    /**
     * Get learned words matching prefix (for fast suggestion filtering)
     */
    fun getWordsWithPrefix(
        languageCode: String,
        prefix: String,
        limit: Int = 10
    ): List<Pair<String, Int>> {
        // A blank prefix returns nothing instead of matching every word in the language.
        if (prefix.isBlank()) return emptyList()

        val normalizedPrefix = prefix.trim().lowercase()

        return readableDatabase.let { db ->
            val results = mutableListOf<Pair<String, Int>>()

            // The prefix "ca" becomes the pattern "ca%", matching "cat" and "car". At most `limit`
            // matches come back, highest frequency first.
            db.query(
                TABLE_WORDS,
                arrayOf(COL_WORD, COL_FREQUENCY),
                "$COL_LANGUAGE = ? AND $COL_WORD LIKE ?",
                arrayOf(languageCode, "$normalizedPrefix%"),
                null, null,
                "$COL_FREQUENCY DESC",
                limit.toString()
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    results.add(Pair(
                        cursor.getString(0),
                        cursor.getInt(1)
                    ))
                }
            }

            results
        }
    }

    /**
     * Get next word predictions based on bigrams
     *
     * @param languageCode Language code
     * @param previousWord The word before cursor
     * @param limit Max number of predictions
     * @return List of (nextWord, frequency) pairs
     */
    fun getNextWordPredictions(
        languageCode: String,
        previousWord: String,
        limit: Int = 5
    ): List<Pair<String, Int>> {
        if (previousWord.isBlank()) return emptyList()

        // The previous word is normalised like a recorded word. After "cat" was recorded once with
        // context "the", a `previousWord` of "The " returns ("cat", 1).
        val normalizedPrev = previousWord.trim().lowercase()

        return readableDatabase.let { db ->
            val results = mutableListOf<Pair<String, Int>>()

            db.query(
                TABLE_BIGRAMS,
                arrayOf(COL_SECOND_WORD, COL_BIGRAM_FREQUENCY),
                "$COL_BIGRAM_LANGUAGE = ? AND $COL_FIRST_WORD = ?",
                arrayOf(languageCode, normalizedPrev),
                null, null,
                "$COL_BIGRAM_FREQUENCY DESC",
                limit.toString()
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    results.add(Pair(
                        cursor.getString(0),
                        cursor.getInt(1)
                    ))
                }
            }

            results
        }
    }

    /**
     * Check if word exists in learned dictionary
     */
    fun isLearnedWord(word: String, languageCode: String): Boolean {
        // A stored frequency of at least 1 counts as learned, and `recordWordUsage` never stores
        // less.
        return getWordFrequency(word, languageCode) > 0
    }

    /**
     * Delete a word from learned dictionary
     */
    fun deleteWord(word: String, languageCode: String) {
        val normalizedWord = word.trim().lowercase()

        // Removes the word's row and every pair in that language where the word appears in either
        // position; these are two separate statements.
        writableDatabase.let { db ->
            db.delete(
                TABLE_WORDS,
                "$COL_WORD = ? AND $COL_LANGUAGE = ?",
                arrayOf(normalizedWord, languageCode)
            )

            // Also delete related bigrams
            db.delete(
                TABLE_BIGRAMS,
                "($COL_FIRST_WORD = ? OR $COL_SECOND_WORD = ?) AND $COL_LANGUAGE = ?",
                arrayOf(normalizedWord, normalizedWord, languageCode)
            )
        }

        Log.d(TAG, "Deleted word '$normalizedWord' from user dictionary")
    }

    /**
     * Clear learned data for a language, or all learned data when no language is given
     */
    fun clearLearning(languageCode: String? = null) {
        // Passing a language code clears only that language in both tables; passing null empties
        // both tables for all languages.
        writableDatabase.let { db ->
            if (languageCode != null) {
                db.delete(TABLE_WORDS, "$COL_LANGUAGE = ?", arrayOf(languageCode))
                db.delete(TABLE_BIGRAMS, "$COL_BIGRAM_LANGUAGE = ?", arrayOf(languageCode))
                Log.d(TAG, "Cleared learning data for language: $languageCode")
            } else {
                db.delete(TABLE_WORDS, null, null)
                db.delete(TABLE_BIGRAMS, null, null)
                Log.d(TAG, "Cleared all learning data")
            }
        }
    }

    /**
     * Get statistics for a language
     */
    fun getStats(languageCode: String): LearningStats {
        // Runs three independent aggregate queries on one handle and packs the results into
        // `LearningStats`.
        return readableDatabase.let { db ->
            val wordCount = db.rawQuery(
                "SELECT COUNT(*) FROM $TABLE_WORDS WHERE $COL_LANGUAGE = ?",
                arrayOf(languageCode)
            ).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }

            val bigramCount = db.rawQuery(
                "SELECT COUNT(*) FROM $TABLE_BIGRAMS WHERE $COL_BIGRAM_LANGUAGE = ?",
                arrayOf(languageCode)
            ).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }

            // This is the total of word frequencies only; bigram counts are not included.
            val totalUsage = db.rawQuery(
                "SELECT SUM($COL_FREQUENCY) FROM $TABLE_WORDS WHERE $COL_LANGUAGE = ?",
                arrayOf(languageCode)
            ).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }

            LearningStats(
                wordCount = wordCount,
                bigramCount = bigramCount,
                totalUsageCount = totalUsage,
                languageCode = languageCode
            )
        }
    }

    /**
     * Cleanup old entries to prevent database bloat
     */
    private fun cleanupOldEntries(db: SQLiteDatabase, languageCode: String) {
        // Only cleanup occasionally (1% chance)
        if (Math.random() > 0.01) return

        // Delete least frequent words beyond limit
        db.execSQL("""
            DELETE FROM $TABLE_WORDS
            WHERE $COL_LANGUAGE = ?
            AND $COL_ID NOT IN (
                SELECT $COL_ID FROM $TABLE_WORDS
                WHERE $COL_LANGUAGE = ?
                ORDER BY $COL_FREQUENCY DESC
                LIMIT $MAX_WORDS_PER_LANGUAGE
            )
        """.trimIndent(), arrayOf(languageCode, languageCode))

        // Delete least frequent bigrams beyond limit
        db.execSQL("""
            DELETE FROM $TABLE_BIGRAMS
            WHERE $COL_BIGRAM_LANGUAGE = ?
            AND $COL_BIGRAM_ID NOT IN (
                SELECT $COL_BIGRAM_ID FROM $TABLE_BIGRAMS
                WHERE $COL_BIGRAM_LANGUAGE = ?
                ORDER BY $COL_BIGRAM_FREQUENCY DESC
                LIMIT $MAX_BIGRAMS_PER_LANGUAGE
            )
        """.trimIndent(), arrayOf(languageCode, languageCode))

        // Reached only when `Math.random()` returned at most 0.01, roughly one call in a hundred.
        // Each DELETE keeps the highest-frequency ids up to the cap and removes the rest, so a
        // language with 5003 words loses its 3 least frequent; ties at the boundary fall in
        // whatever order SQLite returns.
        Log.d(TAG, "Cleanup completed for language: $languageCode")
    }

    /**
     * Statistics about learned data
     */
    data class LearningStats(
        val wordCount: Int,
        val bigramCount: Int,
        val totalUsageCount: Int,
        val languageCode: String
    )
}
