/*
 * Opens the app's SQLite file and keeps one handle in a static field for all callers, creating the
 * Contacts table from ContactData.CREATE_TABLE on first open. Because onUpgrade drops and
 * recreates that table, raising VERSION deletes every stored contact.
 */
package com.draletia.ditel.SqlDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
  // 資料庫名稱
  private static final String DATABASE_NAME = "ditel.db";
  // 資料庫版本，資料結構改變的時候要更動這個數字
  private static final int VERSION = 1;
  private static SQLiteDatabase database;

  public DBHelper(Context context, String name,
                  SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public static SQLiteDatabase getDatabase(Context context) {
    // Also rebuilds the handle after it has been closed, for example by ContactData.close.
    if (database == null || !database.isOpen()) {
      database = new DBHelper(context, DATABASE_NAME,
          null, VERSION).getWritableDatabase();
    }
    return database;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // 建立資料庫表格
    db.execSQL(ContactData.CREATE_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // 刪除原有的資料表格後重新建立
    db.execSQL("DROP TABLE IF EXISTS " + ContactData.TABLE_NAME);
    onCreate(db);
  }
}
