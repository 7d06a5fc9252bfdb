/*
 * Maps ContactBean objects to rows of the Contacts SQLite table through the database handle that
 * DBHelper shares. insert and update write every column from the bean's getters. getAll and get
 * turn rows back into beans through getRecord, which reads columns by position, so the column
 * order in CREATE_TABLE and the indexes in getRecord must change together. update, delete and get
 * all pick rows by the _id column, and close shuts the shared handle until DBHelper.getDatabase
 * reopens it.
 */
package com.draletia.ditel.SqlDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draletia.ditel.entity.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactData {

  public static final String TABLE_NAME = "Contacts";
  public static final String KEY_ID = "_id";
  public static final String DEVICEID = "deviceId";
  public static final String FRIENDDEVICEID = "friendDeviceId";
  public static final String STATE = "state";
  public static final String APPROVED_AT = "approvedAt";
  public static final String CREATED_AT = "createdAt";
  public static final String UPDATED_AT = "updatedAt";
  public static final String CONTACTNAME = "contactName";
  public static final String PHONENUM = "phoneNum";
  public static final String ISFAVORITE = "isFavorite"; //boolean
  public static final String ACTIONMODE = "actionMode";
  public static final String FRIEND_AVATAR_URL = "friend_avatar_url";
  public static final String FRIEND_AVATAR_FILEPATH = "friend_avatar_filepath";

  /**
   * The first seven columns are NOT NULL, so a bean with null in any of them cannot be stored; _id
   * has no uniqueness constraint, so repeated inserts of one bean give several rows with the same
   * _id.
   */
  public static final String CREATE_TABLE =
      "CREATE TABLE " + TABLE_NAME + " (" +
          KEY_ID + " INTEGER NOT NULL, " +
          DEVICEID + " INTEGER NOT NULL, " +
          FRIENDDEVICEID + " INTEGER NOT NULL, " +
          STATE + " TEXT NOT NULL, " +
          APPROVED_AT + " INTEGER NOT NULL, " +
          CREATED_AT + " INTEGER NOT NULL, " +
          UPDATED_AT + " INTEGER NOT NULL, " +

          CONTACTNAME + " TEXT, " +
          PHONENUM + " INTEGER, " +
          ISFAVORITE + " INTEGER, " + //boolean
          ACTIONMODE + " TEXT, " +

          FRIEND_AVATAR_URL + " TEXT, " +
          FRIEND_AVATAR_FILEPATH + " TEXT)";


  /**
   * Obtained from DBHelper's static handle, so every ContactData instance shares the same
   * connection.
   */
  private SQLiteDatabase db;

  public ContactData(Context context) {
    db = DBHelper.getDatabase(context);
  }

  public void close() {
    // This closes the handle shared by all instances; later calls fail until a new ContactData is
    // built, because its constructor goes through DBHelper.getDatabase, which reopens a closed
    // handle.
    db.close();
  }

  /**
   * Returns the same bean it was given, not the new row id, and ignores the -1 that
   * SQLiteDatabase.insert returns when a row cannot be written.
   */
  public ContactBean insert(ContactBean listBean) {

    ContentValues cv = new ContentValues();
    cv.put(KEY_ID, listBean.getId());
    cv.put(DEVICEID, listBean.getDeviceId());
    cv.put(FRIENDDEVICEID, listBean.getFriendDeviceId());
    cv.put(STATE, listBean.getState());
    cv.put(APPROVED_AT, listBean.getApprovedAt());
    cv.put(CREATED_AT, listBean.getCreatedAt());
    cv.put(UPDATED_AT, listBean.getUpdatedAt());

    cv.put(CONTACTNAME, listBean.getContactName());
    cv.put(PHONENUM, listBean.getPhoneNum());
    // A Boolean put into ContentValues is stored as 1 or 0, which integerToBoolean turns back into
    // true or false.
    cv.put(ISFAVORITE, listBean.isFavorite());
    cv.put(ACTIONMODE, listBean.getActionMode());

    cv.put(FRIEND_AVATAR_URL, listBean.getImageURL());
    cv.put(FRIEND_AVATAR_FILEPATH, listBean.getImageFilePath());

    db.insert(TABLE_NAME, null, cv);
    return listBean;
  }

  /**
   * Rewrites every column of the rows whose _id equals the bean's id and returns true when at
   * least one row changed.
   */
  public boolean update(ContactBean listBean) {
    ContentValues cv = new ContentValues();
    cv.put(KEY_ID, listBean.getId());
    cv.put(DEVICEID, listBean.getDeviceId());
    cv.put(FRIENDDEVICEID, listBean.getFriendDeviceId());
    cv.put(STATE, listBean.getState());
    cv.put(APPROVED_AT, listBean.getApprovedAt());
    cv.put(CREATED_AT, listBean.getCreatedAt());
    cv.put(UPDATED_AT, listBean.getUpdatedAt());

    cv.put(CONTACTNAME, listBean.getContactName());
    cv.put(PHONENUM, listBean.getPhoneNum());
    cv.put(ISFAVORITE, listBean.isFavorite());
    cv.put(ACTIONMODE, listBean.getActionMode());

    cv.put(FRIEND_AVATAR_URL, listBean.getImageURL());
    cv.put(FRIEND_AVATAR_FILEPATH, listBean.getImageFilePath());

    String where = KEY_ID + "=?";
    return db.update(TABLE_NAME, cv, where, new String[]{String.valueOf(listBean.getId())}) > 0;
  }


  public boolean delete(long id) {

    // The id is placed directly into the clause as a number, so id 5 gives "_id=5".
    String where = KEY_ID + "=" + id;
    return db.delete(TABLE_NAME, where, null) > 0;
  }

  /**
   * Rows come back in table order with no sort applied; an empty table gives an empty list, never
   * null.
   */
  public List<ContactBean> getAll() {

    List<ContactBean> result = new ArrayList<>();
    Cursor cursor = db.query(
        TABLE_NAME, null, null, null, null, null, null, null);

    while (cursor.moveToNext()) {
      result.add(getRecord(cursor));
    }

    cursor.close();
    return result;
  }

  /**
   * Returns null when no row has this id; when several do, only the first one is used.
   */
  public ContactBean get(long id) {

    ContactBean result = null;
    String where = KEY_ID + "=" + id;
    Cursor cursor = db.query(
        TABLE_NAME, null, where, null, null, null, null, null);

    if (cursor.moveToFirst()) {
      result = getRecord(cursor);
    }

    cursor.close();
    return result;
  }

  /**
   * The queries pass null for the column list, so every column arrives in CREATE_TABLE order and
   * indexes 0 to 12 follow it.
   */
  public ContactBean getRecord(Cursor cursor) {

    ContactBean result = new ContactBean();
    // Numeric columns are read with getString, so an _id stored as 42 arrives as "42".
    result.setId(cursor.getString(0));
    result.setDeviceId(cursor.getString(1));
    result.setFriendDeviceId(cursor.getString(2));
    result.setState(cursor.getString(3));
    result.setApprovedAt(cursor.getString(4));
    result.setCreatedAt(cursor.getString(5));
    result.setUpdatedAt(cursor.getString(6));

    result.setContactName(cursor.getString(7));
    result.setPhoneNum(cursor.getString(8));
    // A NULL isFavorite reads as 0 through getInt, which gives false.
    result.setFavorite(integerToBoolean(cursor.getInt(9)));
    result.setActionMode(cursor.getInt(10));

    result.setImageURL(cursor.getString(11));
    result.setImageFilePath(cursor.getString(12));

    return result;
  }

  public int getCount() {

    int result = 0;
    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);

    // COUNT(*) always yields one row; the 0 default covers only a cursor that returns none.
    if (cursor.moveToNext()) {
      result = cursor.getInt(0);
    }

    cursor.close();
    return result;
  }

  private boolean integerToBoolean(int i) {
    // Only exactly 1 counts as true, so 0, 2 or -1 all give false.
    return i == 1;
  }

}
