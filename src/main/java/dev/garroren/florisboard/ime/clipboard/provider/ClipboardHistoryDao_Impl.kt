/*
 * Stores and reads clipboard history entries as rows of the clipboard_history table through a
 * RoomDatabase, turning each ClipboardItem into nine column values and back. Writes by entity use
 * three adapters built once in init: insert, delete by id and full-row update. Each adapter binds
 * its fields in the column order of its SQL. Reads and the query-based deletes prepare a
 * statement, step it and close it in a finally block. Write calls run through performBlocking
 * inside a transaction, while getAll runs read-only; getAllLive instead re-runs its query whenever
 * the invalidation tracker reports a change to clipboard_history.
 */
package dev.garroren.florisboard.ime.clipboard.provider

import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class ClipboardHistoryDao_Impl(
  `__db`: RoomDatabase,
) : ClipboardHistoryDao {
  private val __db: RoomDatabase

  /**
   * One Converters instance is shared by every adapter and query, so its type, uri and mimeTypes
   * conversions must stay symmetric between the bind and read paths.
   */
  private val __converters: Converters = Converters()

  private val __insertAdapterOfClipboardItem: EntityInsertAdapter<ClipboardItem>

  private val __deleteAdapterOfClipboardItem: EntityDeleteOrUpdateAdapter<ClipboardItem>

  private val __updateAdapterOfClipboardItem: EntityDeleteOrUpdateAdapter<ClipboardItem>
  init {
    this.__db = `__db`
    this.__insertAdapterOfClipboardItem = object : EntityInsertAdapter<ClipboardItem>() {
      // nullif(?, 0) stores NULL instead of 0 in _id, so an item built with id 0 does not insert 0
      // as its key. OR ABORT makes a constraint conflict abort the statement and throw.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `clipboard_history` (`_id`,`type`,`text`,`uri`,`creationTimestampMs`,`isPinned`,`mimeTypes`,`is_sensitive`,`is_remote_device`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Bind indices 1 to 9 follow the column list in createQuery; reordering the columns means
      // reordering these binds too.
      protected override fun bind(statement: SQLiteStatement, entity: ClipboardItem) {
        statement.bindLong(1, entity.id)
        // A null from itemTypeToInt is bound as NULL, but the read path throws on a NULL type, so
        // such a row could be written and then never read back.
        val _tmp: Int? = __converters.itemTypeToInt(entity.type)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmp.toLong())
        }
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpText)
        }
        val _tmp_1: Uri? = entity.uri
        val _tmpUri: String? = __converters.stringFromUri(_tmp_1)
        if (_tmpUri == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpUri)
        }
        statement.bindLong(5, entity.creationTimestampMs)
        // Booleans are stored as 1 or 0, and the read path treats any nonzero value as true.
        val _tmpIsPinned: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmpIsPinned.toLong())
        // mimeTypes is always bound as text with no NULL branch, matching the read side, which
        // calls getText on this column without checking for NULL.
        statement.bindText(7, __converters.mimeTypesToString(entity.mimeTypes))
        val _tmpIsSensitive: Int = if (entity.isSensitive) 1 else 0
        statement.bindLong(8, _tmpIsSensitive.toLong())
        val _tmpIsRemoteDevice: Int = if (entity.isRemoteDevice) 1 else 0
        statement.bindLong(9, _tmpIsRemoteDevice.toLong())
      }
    }
    this.__deleteAdapterOfClipboardItem = object : EntityDeleteOrUpdateAdapter<ClipboardItem>() {
      // Only the id is matched, so a stale copy of an item still deletes the current row with that
      // id.
      protected override fun createQuery(): String = "DELETE FROM `clipboard_history` WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClipboardItem) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfClipboardItem = object : EntityDeleteOrUpdateAdapter<ClipboardItem>() {
      // The SET clause also rewrites _id, but the same entity.id is bound at parameters 1 and 10,
      // so the key does not change. An id with no row updates nothing and raises no error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `clipboard_history` SET `_id` = ?,`type` = ?,`text` = ?,`uri` = ?,`creationTimestampMs` = ?,`isPinned` = ?,`mimeTypes` = ?,`is_sensitive` = ?,`is_remote_device` = ? WHERE `_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClipboardItem) {
        statement.bindLong(1, entity.id)
        val _tmp: Int? = __converters.itemTypeToInt(entity.type)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmp.toLong())
        }
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpText)
        }
        val _tmp_1: Uri? = entity.uri
        val _tmpUri: String? = __converters.stringFromUri(_tmp_1)
        if (_tmpUri == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpUri)
        }
        statement.bindLong(5, entity.creationTimestampMs)
        val _tmpIsPinned: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(6, _tmpIsPinned.toLong())
        statement.bindText(7, __converters.mimeTypesToString(entity.mimeTypes))
        val _tmpIsSensitive: Int = if (entity.isSensitive) 1 else 0
        statement.bindLong(8, _tmpIsSensitive.toLong())
        val _tmpIsRemoteDevice: Int = if (entity.isRemoteDevice) 1 else 0
        statement.bindLong(9, _tmpIsRemoteDevice.toLong())
        // For example, an item with id 42 binds 42 at both positions, so row 42 is rewritten in
        // place with the item's other eight fields.
        statement.bindLong(10, entity.id)
      }
    }
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row; an OR ABORT conflict
   * surfaces as an exception and rolls back the transaction.
   */
  public override fun insert(item: ClipboardItem): Long = performBlocking(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfClipboardItem.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * handleMultiple runs the delete once per item, all inside the one transaction; an empty list
   * changes nothing.
   */
  public override fun delete(items: List<ClipboardItem>) = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfClipboardItem.handleMultiple(_connection, items)
    Unit
  }

  public override fun update(item: ClipboardItem) = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfClipboardItem.handle(_connection, item)
    Unit
  }

  /**
   * Every item in the list is updated inside a single transaction, so an exception partway through
   * rolls back the earlier updates as well.
   */
  public override fun update(items: List<ClipboardItem>) = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfClipboardItem.handleMultiple(_connection, items)
    Unit
  }

  /**
   * Reads every row with no ORDER BY, so callers cannot rely on the order of the returned list.
   */
  public override fun getAll(): List<ClipboardItem> {
    val _sql: String = "SELECT `clipboard_history`.`_id` AS `_id`, `clipboard_history`.`type` AS `type`, `clipboard_history`.`text` AS `text`, `clipboard_history`.`uri` AS `uri`, `clipboard_history`.`creationTimestampMs` AS `creationTimestampMs`, `clipboard_history`.`isPinned` AS `isPinned`, `clipboard_history`.`mimeTypes` AS `mimeTypes`, `clipboard_history`.`is_sensitive` AS `is_sensitive`, `clipboard_history`.`is_remote_device` AS `is_remote_device` FROM clipboard_history"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These fixed indices 0 to 8 match the order of the SELECT list above and must change
        // together with it.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfType: Int = 1
        val _columnIndexOfText: Int = 2
        val _columnIndexOfUri: Int = 3
        val _columnIndexOfCreationTimestampMs: Int = 4
        val _columnIndexOfIsPinned: Int = 5
        val _columnIndexOfMimeTypes: Int = 6
        val _columnIndexOfIsSensitive: Int = 7
        val _columnIndexOfIsRemoteDevice: Int = 8
        val _result: MutableList<ClipboardItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: ClipboardItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpType: ItemType
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfType).toInt()
          }
          val _tmp_1: ItemType? = __converters.intToItemType(_tmp)
          if (_tmp_1 == null) {
            // A type that converts to null throws an IllegalStateException, which abandons the
            // whole read rather than skipping the row.
            error("Expected NON-NULL 'dev.garroren.florisboard.ime.clipboard.provider.ItemType', but it was NULL.")
          } else {
            _tmpType = _tmp_1
          }
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          val _tmpUri: Uri?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfUri)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfUri)
          }
          // A NULL uri column reaches uriFromString as null.
          _tmpUri = __converters.uriFromString(_tmp_2)
          val _tmpCreationTimestampMs: Long
          _tmpCreationTimestampMs = _stmt.getLong(_columnIndexOfCreationTimestampMs)
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          // Any nonzero value counts as pinned, so a stored 2 reads as true.
          _tmpIsPinned = _tmp_3 != 0
          val _tmpMimeTypes: List<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMimeTypes)
          _tmpMimeTypes = __converters.stringToMimeTypes(_tmp_4)
          val _tmpIsSensitive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsSensitive).toInt()
          _tmpIsSensitive = _tmp_5 != 0
          val _tmpIsRemoteDevice: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsRemoteDevice).toInt()
          _tmpIsRemoteDevice = _tmp_6 != 0
          _item = ClipboardItem(_tmpId,_tmpType,_tmpText,_tmpUri,_tmpCreationTimestampMs,_tmpIsPinned,_tmpMimeTypes,_tmpIsSensitive,_tmpIsRemoteDevice)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when the error above is thrown mid-loop.
        _stmt.close()
      }
    }
  }

  public override fun getAllLive(): LiveData<List<ClipboardItem>> {
    val _sql: String = "SELECT `clipboard_history`.`_id` AS `_id`, `clipboard_history`.`type` AS `type`, `clipboard_history`.`text` AS `text`, `clipboard_history`.`uri` AS `uri`, `clipboard_history`.`creationTimestampMs` AS `creationTimestampMs`, `clipboard_history`.`isPinned` AS `isPinned`, `clipboard_history`.`mimeTypes` AS `mimeTypes`, `clipboard_history`.`is_sensitive` AS `is_sensitive`, `clipboard_history`.`is_remote_device` AS `is_remote_device` FROM clipboard_history"
    // The lambda runs again on each invalidation of clipboard_history, and its list is handed to
    // the LiveData observers; the false argument means these reads run outside a transaction.
    return __db.invalidationTracker.createLiveData(arrayOf("clipboard_history"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfType: Int = 1
        val _columnIndexOfText: Int = 2
        val _columnIndexOfUri: Int = 3
        val _columnIndexOfCreationTimestampMs: Int = 4
        val _columnIndexOfIsPinned: Int = 5
        val _columnIndexOfMimeTypes: Int = 6
        val _columnIndexOfIsSensitive: Int = 7
        val _columnIndexOfIsRemoteDevice: Int = 8
        val _result: MutableList<ClipboardItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: ClipboardItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpType: ItemType
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfType).toInt()
          }
          val _tmp_1: ItemType? = __converters.intToItemType(_tmp)
          if (_tmp_1 == null) {
            // Here the same error is thrown inside the live query for a row whose type converts to
            // null.
            error("Expected NON-NULL 'dev.garroren.florisboard.ime.clipboard.provider.ItemType', but it was NULL.")
          } else {
            _tmpType = _tmp_1
          }
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          val _tmpUri: Uri?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfUri)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfUri)
          }
          _tmpUri = __converters.uriFromString(_tmp_2)
          val _tmpCreationTimestampMs: Long
          _tmpCreationTimestampMs = _stmt.getLong(_columnIndexOfCreationTimestampMs)
          val _tmpIsPinned: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_3 != 0
          val _tmpMimeTypes: List<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfMimeTypes)
          _tmpMimeTypes = __converters.stringToMimeTypes(_tmp_4)
          val _tmpIsSensitive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsSensitive).toInt()
          _tmpIsSensitive = _tmp_5 != 0
          val _tmpIsRemoteDevice: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsRemoteDevice).toInt()
          _tmpIsRemoteDevice = _tmp_6 != 0
          _item = ClipboardItem(_tmpId,_tmpType,_tmpText,_tmpUri,_tmpCreationTimestampMs,_tmpIsPinned,_tmpMimeTypes,_tmpIsSensitive,_tmpIsRemoteDevice)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun delete(id: Long) {
    // An id with no matching row simply deletes nothing.
    val _sql: String = "DELETE FROM clipboard_history WHERE _id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteIfUnpinned(id: Long) {
    // Removes the row only when isPinned is 0. For example, if row 7 is pinned,
    // deleteIfUnpinned(7) leaves it in place.
    val _sql: String = "DELETE FROM clipboard_history WHERE _id = ? AND not isPinned "
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteAll() {
    // Deletes every row, pinned ones included, unlike deleteAllUnpinned.
    val _sql: String = "DELETE FROM clipboard_history"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteAllFromType(type: ItemType) {
    val _sql: String = "DELETE FROM clipboard_history WHERE type = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The type goes through the same itemTypeToInt as insert. If it yields null, the
        // comparison type = NULL is never true in SQL, so no row is deleted.
        val _tmp: Int? = __converters.itemTypeToInt(type)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp.toLong())
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteAllUnpinned() {
    // Keeps every row whose isPinned is nonzero and deletes the rest.
    val _sql: String = "DELETE FROM clipboard_history WHERE NOT isPinned"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because Converters is constructed internally rather than supplied by the
     * database builder.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
