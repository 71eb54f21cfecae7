/*
 * Implements UserDictionaryDao over the `words` table of a RoomDatabase, turning
 * UserDictionaryEntry objects into SQL parameters and result rows back into entries. Writes go
 * through three adapters built once in init (insert, delete, update), and each adapter binds
 * entity fields into positional parameters. Each read prepares its own statement per call, binds
 * its arguments, steps through the rows and maps the five columns of each row into a new entry.
 * Every method runs inside performBlocking with the shared __db: reads are read-only without a
 * transaction, and writes are writable inside a transaction. Locale arguments pass through the
 * shared __converters to text before binding, and each statement is closed in a finally block, so
 * a failing bind or step still releases it.
 */
package dev.garroren.florisboard.ime.dictionary

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import dev.garroren.florisboard.lib.FlorisLocale

import kotlin.reflect.KClass

/**
 * Silences warnings about the underscore-prefixed local names, unchecked casts and explicit Unit
 * return types used throughout the class.
 */
@Suppress("KotlinRedundantDiagnosticSuppress", "UNCHECKED_CAST", "LocalVariableName", "RedundantUnitReturnType")
public class UserDictionaryDao_Impl(
  __db: RoomDatabase,
) : UserDictionaryDao {
  /**
   * The database handed to every performBlocking call; it is assigned from the constructor
   * parameter of the same name in init.
   */
  private val __db: RoomDatabase

  /**
   * One converter instance shared by all locale-aware queries; localeToString runs once per bound
   * locale parameter, and stringToLocale runs once per row in queryLanguageList.
   */
  private val __converters: FlorisUserDictionaryDatabase.Converters = FlorisUserDictionaryDatabase.Converters()

  private val __insertAdapterOfUserDictionaryEntry: EntityInsertAdapter<UserDictionaryEntry>

  private val __deleteAdapterOfUserDictionaryEntry: EntityDeleteOrUpdateAdapter<UserDictionaryEntry>

  private val __updateAdapterOfUserDictionaryEntry: EntityDeleteOrUpdateAdapter<UserDictionaryEntry>
  init {
    this.__db = __db
    // nullif(?, 0) stores NULL instead of 0 in `_id`, so an entry built with id 0 is never written
    // with the literal key 0, while any other id is written as given. OR ABORT makes a constraint
    // violation fail the statement with an exception. Example: (0, "hello", 250, null, "hi") binds
    // 0, "hello", 250, NULL, "hi", and the first value becomes NULL.
    this.__insertAdapterOfUserDictionaryEntry = object : EntityInsertAdapter<UserDictionaryEntry>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `words` (`_id`,`word`,`frequency`,`locale`,`shortcut`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictionaryEntry) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.word)
        // The Int frequency is widened to Long because bindLong is the integer binder; the
        // widening never loses a value.
        statement.bindLong(3, entity.frequency.toLong())
        // A nullable column has to use bindNull, because bindText takes a non-null String. The
        // same branch is repeated for shortcut below.
        val _tmpLocale: String? = entity.locale
        if (_tmpLocale == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLocale)
        }
        val _tmpShortcut: String? = entity.shortcut
        if (_tmpShortcut == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpShortcut)
        }
      }
    }
    // The delete matches only on `_id`, so the entry's other fields play no part. An entry whose
    // word text is stale still deletes the row with its id, and an id that matches no row deletes
    // nothing.
    this.__deleteAdapterOfUserDictionaryEntry = object : EntityDeleteOrUpdateAdapter<UserDictionaryEntry>() {
      protected override fun createQuery(): String = "DELETE FROM `words` WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictionaryEntry) {
        statement.bindLong(1, entity.id)
      }
    }
    // All five columns are rewritten for the row whose `_id` equals parameter 6. Because
    // parameters 1 and 6 both come from entity.id, the key is set to its own value and never
    // changes.
    this.__updateAdapterOfUserDictionaryEntry = object : EntityDeleteOrUpdateAdapter<UserDictionaryEntry>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `words` SET `_id` = ?,`word` = ?,`frequency` = ?,`locale` = ?,`shortcut` = ? WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserDictionaryEntry) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.word)
        statement.bindLong(3, entity.frequency.toLong())
        val _tmpLocale: String? = entity.locale
        if (_tmpLocale == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLocale)
        }
        val _tmpShortcut: String? = entity.shortcut
        if (_tmpShortcut == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpShortcut)
        }
        // The WHERE key comes from the same entity.id as parameter 1, so an entry whose id matches
        // no row updates nothing.
        statement.bindLong(6, entity.id)
      }
    }
  }

  /**
   * Runs the insert adapter on a writable connection inside a transaction; an OR ABORT failure
   * reaches the caller as an exception.
   */
  public override fun insert(entry: UserDictionaryEntry): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfUserDictionaryEntry.insert(_connection, entry)
  }

  /**
   * The count of affected rows returned by handle is discarded, so the caller can't tell whether
   * any row matched the id.
   */
  public override fun delete(entry: UserDictionaryEntry): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfUserDictionaryEntry.handle(_connection, entry)
  }

  /**
   * As with delete, the caller gets no signal when the id matches no row.
   */
  public override fun update(entry: UserDictionaryEntry): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfUserDictionaryEntry.handle(_connection, entry)
  }

  /**
   * Substring match: the word is wrapped as '%' || word || '%', so "ell" finds "hello". An empty
   * word matches every row with a non-null word. Any '%' or '_' inside the word still acts as a
   * LIKE wildcard, because the argument is not escaped. SQLite's default LIKE also ignores ASCII
   * case.
   */
  public override fun query(word: String): List<UserDictionaryEntry> = performBlocking(__db, true, false) { _connection
      ->
    val _sql: String = "SELECT * FROM words WHERE word LIKE '%' || ? || '%'"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, word)
        // The column positions are looked up by name because SELECT * returns columns in table
        // order; getColumnIndexOrThrow throws if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        // step returns false after the last row, so a query with no matches yields an empty list
        // rather than null.
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          // The stored integer is read as Long and narrowed with toInt, so a value outside the Int
          // range wraps around.
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same substring match, restricted to rows whose locale equals the converted locale or is NULL.
   * When the converter yields null, `locale = NULL` is never true in SQL, so only rows with a NULL
   * locale remain. With "en_US", the rows with "en_US" and the rows with NULL both match.
   */
  public override fun query(word: String, locale: FlorisLocale?): List<UserDictionaryEntry> = performBlocking(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT * FROM words WHERE word LIKE '%' || ? || '%' AND (locale = ? OR locale IS NULL)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, word)
        _argIndex = 2
        // A null result from the converter is bound as SQL NULL, which leads to the NULL-only case
        // described above.
        val _tmp: String? = __converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale_1,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact equality on shortcut. Rows with a NULL shortcut never match, because `NULL = ?` is never
   * true.
   */
  public override fun queryShortcut(shortcut: String): List<UserDictionaryEntry> = performBlocking(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM words WHERE shortcut = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, shortcut)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Shortcut equality plus the same locale rule as the locale-aware query: rows with the given
   * locale or with a NULL locale. A null locale leaves only rows with a NULL locale.
   */
  public override fun queryShortcut(shortcut: String, locale: FlorisLocale?): List<UserDictionaryEntry> =
      performBlocking(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM words WHERE shortcut = ? AND (locale = ? OR locale IS NULL)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, shortcut)
        _argIndex = 2
        val _tmp: String? = __converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale_1,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The select list names and aliases every column, so the positions are fixed at 0 to 4 and no
   * lookup by name is needed.
   */
  public override fun queryAll(): List<UserDictionaryEntry> = performBlocking(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT `words`.`_id` AS `_id`, `words`.`word` AS `word`, `words`.`frequency` AS `frequency`, `words`.`locale` AS `locale`, `words`.`shortcut` AS `shortcut` FROM words"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        // These positions must follow the order of the select list above; reordering the SQL
        // without changing these would misread the columns.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfWord: Int = 1
        val _columnIndexOfFrequency: Int = 2
        val _columnIndexOfLocale: Int = 3
        val _columnIndexOfShortcut: Int = 4
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact locale partition. A non-null locale returns only rows with that locale, excluding rows
   * with a NULL locale. A null locale returns only rows whose locale is NULL. Example: "de" gives
   * `locale = 'de' AND 'de' IS NOT NULL`, which is true for "de" rows, while the second branch
   * fails.
   */
  public override fun queryAll(locale: FlorisLocale?): List<UserDictionaryEntry> = performBlocking(__db, true, false) {
      _connection ->
    val _sql: String =
        "SELECT * FROM words WHERE (locale = ? AND ? IS NOT NULL) OR (locale IS NULL AND ? IS NULL)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        // The three `?` placeholders are separate positional parameters, so the same converted
        // value is bound to each one. The converter runs three times with the same input.
        val _tmp: String? = __converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 2
        val _tmp_1: String? = __converters.localeToString(locale)
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        _argIndex = 3
        val _tmp_2: String? = __converters.localeToString(locale)
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_2)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale_1,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Whole-word equality, unlike the LIKE substring match in query; wildcard characters in word are
   * compared literally.
   */
  public override fun queryExact(word: String): List<UserDictionaryEntry> = performBlocking(__db, true, false) {
      _connection ->
    val _sql: String = "SELECT * FROM words WHERE word = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, word)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale = null
          } else {
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A non-null locale matches only rows with exactly that locale, because the NULL branch needs
   * the parameter to be NULL. A null locale matches only rows with a NULL locale, because `locale
   * = NULL` is never true. Unlike queryExactFuzzyLocale, rows with a NULL locale are excluded when
   * a locale is given.
   */
  public override fun queryExact(word: String, locale: FlorisLocale?): List<UserDictionaryEntry> =
      performBlocking(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM words WHERE word = ? AND (locale = ? OR (locale IS NULL AND ? IS NULL))"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        // The locale is bound twice, to parameters 2 and 3, since each placeholder in the SQL is
        // numbered separately.
        _stmt.bindText(_argIndex, word)
        _argIndex = 2
        val _tmp: String? = __converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 3
        val _tmp_1: String? = __converters.localeToString(locale)
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale_1,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact word, but with the looser locale rule: a given locale also returns rows whose locale is
   * NULL. A null locale returns only rows with a NULL locale.
   */
  public override fun queryExactFuzzyLocale(word: String, locale: FlorisLocale?): List<UserDictionaryEntry> =
      performBlocking(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM words WHERE word = ? AND (locale = ? OR locale IS NULL)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, word)
        _argIndex = 2
        val _tmp: String? = __converters.localeToString(locale)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "_id")
        val _columnIndexOfWord: Int = getColumnIndexOrThrow(_stmt, "word")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
        val _columnIndexOfShortcut: Int = getColumnIndexOrThrow(_stmt, "shortcut")
        while (_stmt.step()) {
          val _item: UserDictionaryEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpWord: String
          _tmpWord = _stmt.getText(_columnIndexOfWord)
          val _tmpFrequency: Int
          _tmpFrequency = _stmt.getLong(_columnIndexOfFrequency).toInt()
          val _tmpLocale_1: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmpLocale_1 = null
          } else {
            _tmpLocale_1 = _stmt.getText(_columnIndexOfLocale)
          }
          val _tmpShortcut: String?
          if (_stmt.isNull(_columnIndexOfShortcut)) {
            _tmpShortcut = null
          } else {
            _tmpShortcut = _stmt.getText(_columnIndexOfShortcut)
          }
          _item = UserDictionaryEntry(_tmpId,_tmpWord,_tmpFrequency,_tmpLocale_1,_tmpShortcut)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * DISTINCT folds repeated locales, and all NULL locales collapse into one row, which is passed
   * to stringToLocale as null. The list type therefore allows null items, and the row order is
   * left to SQLite.
   */
  public override fun queryLanguageList(): List<FlorisLocale?> = performBlocking(__db, true, false) { _connection ->
    val _sql: String = "SELECT DISTINCT locale FROM words"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    buildList {
      try {
        val _columnIndexOfLocale: Int = 0
        while (_stmt.step()) {
          // Each distinct stored text goes back through the shared converter, the reverse of the
          // localeToString calls used when binding.
          val _item: FlorisLocale?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLocale)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLocale)
          }
          _item = __converters.stringToLocale(_tmp)
          add(_item)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step runs the DELETE against every row in `words`; it returns no rows, so the result
   * of step is ignored.
   */
  public override fun deleteAll(): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM words"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * An empty list means no converter instances are supplied from outside; __converters is
   * constructed directly in this class.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
