/*
 * Stores contact objects as rows of the `contacts` table and reads them back, working on the
 * RoomDatabase passed to the constructor. The constructor builds three statement adapters: one
 * inserts, one deletes by mId, and one rewrites every column of the row matched by mId. Each
 * copies the object's fields into numbered placeholders. The three write methods each run one
 * adapter inside its own transaction. The three read methods run a fixed SELECT, turn each cursor
 * row into a new object, and then free the cursor and query. The column order in the SQL, the bind
 * indices and the order of the object's constructor arguments must all match.
 */
package com.draletia.ditel.Room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ContactDao_Impl implements ContactDao {
  /**
   * Shared by every adapter and query here; all reads and writes and the transactions around the
   * writes go through this one database.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every addContact call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfContactRoomObject;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfContactRoomObject;

  /**
   * Separate from the deletion adapter although it has the same type: the same base class runs a
   * DELETE here and an UPDATE there, depending only on the SQL each returns.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfContactRoomObject;

  public ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT means a constraint violation, such as a duplicate key, makes the insert throw
    // instead of replacing or skipping the row.
    this.__insertionAdapterOfContactRoomObject = new EntityInsertionAdapter<ContactRoomObject>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n takes the nth listed column, so bind index 1 is mId and index 13 is
        // image_filepath; adding a column means changing this list, the bind indices and the
        // update adapter together.
        return "INSERT OR ABORT INTO `contacts`(`mId`,`device_id`,`friend_device_id`,`state`,`approved_at`,`created_at`,`update_at`,`contactname`,`phone_number`,`is_favorite`,`action_mode`,`image_url`,`image_filepath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactRoomObject value) {
        // Every String field is checked first so that a null field is stored as SQL NULL rather
        // than being handed to bindString.
        if (value.getMId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getFriendDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFriendDeviceId());
        }
        if (value.getState() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getState());
        }
        if (value.getApprovedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApprovedAt());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedAt());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContactName());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhoneNum());
        }
        if (value.getIsFavorite() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIsFavorite());
        }
        // action_mode is the only column bound as a number and with no null check; the read
        // methods take it back with getInt.
        stmt.bindLong(11, value.getActionMode());
        if (value.getImageURL() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageURL());
        }
        if (value.getImageFilePath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageFilePath());
        }
      }
    };
    // Deletes by mId alone and ignores the other fields. If mId is null it binds NULL, and since
    // `mId = NULL` is never true in SQL, no row is deleted.
    this.__deletionAdapterOfContactRoomObject = new EntityDeletionOrUpdateAdapter<ContactRoomObject>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contacts` WHERE `mId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactRoomObject value) {
        if (value.getMId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMId());
        }
      }
    };
    // Fourteen placeholders: 1 to 13 are the new values in the same order as the insert, and 14 is
    // the WHERE key.
    this.__updateAdapterOfContactRoomObject = new EntityDeletionOrUpdateAdapter<ContactRoomObject>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `contacts` SET `mId` = ?,`device_id` = ?,`friend_device_id` = ?,`state` = ?,`approved_at` = ?,`created_at` = ?,`update_at` = ?,`contactname` = ?,`phone_number` = ?,`is_favorite` = ?,`action_mode` = ?,`image_url` = ?,`image_filepath` = ? WHERE `mId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactRoomObject value) {
        if (value.getMId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getFriendDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFriendDeviceId());
        }
        if (value.getState() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getState());
        }
        if (value.getApprovedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApprovedAt());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpdatedAt());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContactName());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhoneNum());
        }
        if (value.getIsFavorite() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIsFavorite());
        }
        stmt.bindLong(11, value.getActionMode());
        if (value.getImageURL() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageURL());
        }
        if (value.getImageFilePath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageFilePath());
        }
        // mId is bound a second time for the WHERE clause. Both copies come from the same getter,
        // so an update rewrites the row that already has this mId and cannot move it to a new key.
        if (value.getMId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMId());
        }
      }
    };
  }

  /**
   * If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally block
   * rolls the insert back and the exception reaches the caller.
   */
  @Override
  public void addContact(ContactRoomObject contactData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactRoomObject.insert(contactData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The row count from handle is thrown away, so deleting a contact that has no stored row
   * finishes quietly.
   */
  @Override
  public void deleteContact(ContactRoomObject contactData) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactRoomObject.handle(contactData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as addContact. An object whose mId matches no row changes nothing and
   * raises no error.
   */
  @Override
  public void updateContactData(ContactRoomObject contactData) {
    __db.beginTransaction();
    try {
      __updateAdapterOfContactRoomObject.handle(contactData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The query has no placeholders, so it is acquired with zero arguments. Rows come back in
   * whatever order SQLite returns them, since there is no ORDER BY.
   */
  @Override
  public List<ContactRoomObject> getAllContacts() {
    final String _sql = "SELECT * FROM contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // at once if the table lacks a column that this mapping expects.
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfFriendDeviceId = _cursor.getColumnIndexOrThrow("friend_device_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfApprovedAt = _cursor.getColumnIndexOrThrow("approved_at");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("update_at");
      final int _cursorIndexOfContactName = _cursor.getColumnIndexOrThrow("contactname");
      final int _cursorIndexOfPhoneNum = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfActionMode = _cursor.getColumnIndexOrThrow("action_mode");
      final int _cursorIndexOfImageURL = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfImageFilePath = _cursor.getColumnIndexOrThrow("image_filepath");
      // The list is presized to the cursor's row count. An empty table gives an empty list, never
      // null.
      final List<ContactRoomObject> _result = new ArrayList<ContactRoomObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactRoomObject _item;
        final String _tmpMId;
        // getString yields null for a NULL column, so fields stored as null by the adapters come
        // back as null.
        _tmpMId = _cursor.getString(_cursorIndexOfMId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpFriendDeviceId;
        _tmpFriendDeviceId = _cursor.getString(_cursorIndexOfFriendDeviceId);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final String _tmpApprovedAt;
        _tmpApprovedAt = _cursor.getString(_cursorIndexOfApprovedAt);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final String _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getString(_cursorIndexOfIsFavorite);
        final int _tmpActionMode;
        _tmpActionMode = _cursor.getInt(_cursorIndexOfActionMode);
        final String _tmpImageURL;
        _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        final String _tmpImageFilePath;
        _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
        // Arguments go in the same order as the table columns; two swapped String arguments would
        // still compile but would put values in the wrong fields.
        _item = new ContactRoomObject(_tmpMId,_tmpDeviceId,_tmpFriendDeviceId,_tmpState,_tmpApprovedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpContactName,_tmpPhoneNum,_tmpIsFavorite,_tmpActionMode,_tmpImageURL,_tmpImageFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block runs on both the return and an exception. It closes the cursor, then
      // releases the statement back to RoomSQLiteQuery so it can be reused. Neither may be touched
      // after this.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the list the same way as getAllContacts, keeping only the rows that pass the
   * is_favorite filter below.
   */
  @Override
  public List<ContactRoomObject> getNormalList() {
    // LIKE with `%` on both sides matches any is_favorite text that contains `false`, in any letter
    // case for ASCII. Rows whose is_favorite is NULL match neither this query nor the `true` one
    // below.
    final String _sql = "SELECT * FROM contacts WHERE is_favorite like '%false%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfFriendDeviceId = _cursor.getColumnIndexOrThrow("friend_device_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfApprovedAt = _cursor.getColumnIndexOrThrow("approved_at");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("update_at");
      final int _cursorIndexOfContactName = _cursor.getColumnIndexOrThrow("contactname");
      final int _cursorIndexOfPhoneNum = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfActionMode = _cursor.getColumnIndexOrThrow("action_mode");
      final int _cursorIndexOfImageURL = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfImageFilePath = _cursor.getColumnIndexOrThrow("image_filepath");
      // For example, three stored rows with is_favorite "false", "true" and NULL give a
      // one-element list here.
      final List<ContactRoomObject> _result = new ArrayList<ContactRoomObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactRoomObject _item;
        final String _tmpMId;
        _tmpMId = _cursor.getString(_cursorIndexOfMId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpFriendDeviceId;
        _tmpFriendDeviceId = _cursor.getString(_cursorIndexOfFriendDeviceId);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final String _tmpApprovedAt;
        _tmpApprovedAt = _cursor.getString(_cursorIndexOfApprovedAt);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final String _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getString(_cursorIndexOfIsFavorite);
        final int _tmpActionMode;
        _tmpActionMode = _cursor.getInt(_cursorIndexOfActionMode);
        final String _tmpImageURL;
        _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        final String _tmpImageFilePath;
        _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
        _item = new ContactRoomObject(_tmpMId,_tmpDeviceId,_tmpFriendDeviceId,_tmpState,_tmpApprovedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpContactName,_tmpPhoneNum,_tmpIsFavorite,_tmpActionMode,_tmpImageURL,_tmpImageFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the list the same way as getAllContacts with a different WHERE clause. The substring
   * match means a stored value of "TRUE" or "untrue" is also returned.
   */
  @Override
  public List<ContactRoomObject> getFavoriteList() {
    // This is the same substring rule as the query above, with `true`. A value containing both
    // words would appear in both lists.
    final String _sql = "SELECT * FROM contacts WHERE is_favorite like '%true%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfFriendDeviceId = _cursor.getColumnIndexOrThrow("friend_device_id");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfApprovedAt = _cursor.getColumnIndexOrThrow("approved_at");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("update_at");
      final int _cursorIndexOfContactName = _cursor.getColumnIndexOrThrow("contactname");
      final int _cursorIndexOfPhoneNum = _cursor.getColumnIndexOrThrow("phone_number");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("is_favorite");
      final int _cursorIndexOfActionMode = _cursor.getColumnIndexOrThrow("action_mode");
      final int _cursorIndexOfImageURL = _cursor.getColumnIndexOrThrow("image_url");
      final int _cursorIndexOfImageFilePath = _cursor.getColumnIndexOrThrow("image_filepath");
      final List<ContactRoomObject> _result = new ArrayList<ContactRoomObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactRoomObject _item;
        final String _tmpMId;
        _tmpMId = _cursor.getString(_cursorIndexOfMId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpFriendDeviceId;
        _tmpFriendDeviceId = _cursor.getString(_cursorIndexOfFriendDeviceId);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final String _tmpApprovedAt;
        _tmpApprovedAt = _cursor.getString(_cursorIndexOfApprovedAt);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final String _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getString(_cursorIndexOfIsFavorite);
        final int _tmpActionMode;
        _tmpActionMode = _cursor.getInt(_cursorIndexOfActionMode);
        final String _tmpImageURL;
        _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        final String _tmpImageFilePath;
        _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
        _item = new ContactRoomObject(_tmpMId,_tmpDeviceId,_tmpFriendDeviceId,_tmpState,_tmpApprovedAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpContactName,_tmpPhoneNum,_tmpIsFavorite,_tmpActionMode,_tmpImageURL,_tmpImageFilePath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
