/*
 * Sets up the Room database for the single `contacts` table. createOpenHelper wraps a
 * RoomOpenHelper whose delegate creates or drops the table, stores the SQLite handle on open and
 * starts change tracking. clearAllTables empties the table inside one transaction. contactDao
 * builds at most one DAO per database instance and shares it across threads. The table name given
 * to the InvalidationTracker must match the one in CREATE_CONTACTS, or observers of queries on
 * `contacts` hear no writes.
 */
package com.draletia.ditel.Room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * The ContactDatabase that Room.databaseBuilder loads by name: it opens contacts.db, creates the
 * `contacts` table with the columns ContactDao_Impl's statements name, and hands out one
 * ContactDao_Impl.
 */
public class ContactDatabase_Impl extends ContactDatabase {

    /**
     * Stored by RoomOpenHelper in room_master_table when the file is created and compared on every
     * open: the MD5 of CREATE_CONTACTS, so a changed schema is not opened as this one.
     */
    private static final String IDENTITY_HASH = "2fa7747f5cf9cedeb476c95e8e7db815";

    /**
     * Each column name and NOT NULL flag must match a ContactRoomObject field: mId is its non-null
     * primary key, and action_mode backs a primitive int, so both are NOT NULL while every other
     * column may hold null.
     */
    private static final String CREATE_CONTACTS = "CREATE TABLE IF NOT EXISTS `contacts` ("
            + "`mId` TEXT NOT NULL, `device_id` TEXT, `friend_device_id` TEXT, `state` TEXT, "
            + "`approved_at` TEXT, `created_at` TEXT, `update_at` TEXT, `contactname` TEXT, "
            + "`phone_number` TEXT, `is_favorite` TEXT, `action_mode` INTEGER NOT NULL, "
            + "`image_url` TEXT, `image_filepath` TEXT, PRIMARY KEY(`mId`))";

    /**
     * volatile so that a thread taking the unsynchronized fast path in contactDao sees a fully
     * constructed DAO published by another thread.
     */
    private volatile ContactDao _contactDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to the Delegate is the schema version that RoomOpenHelper compares against
        // the version stored in the database file.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL(CREATE_CONTACTS);
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `contacts`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds the callbacks registered on the builder and may be null when
                // none were added, hence the check before looping.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onCreate(_db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the tracker is initialised and before any callback
                // runs, so whatever they trigger already goes through this connection.
                mDatabase = _db;
                // Installs change tracking on this connection, so later writes to `contacts` reach
                // the tracker created in createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Version 1 is the only version, so no migration ever runs to be checked.
            }
        }, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // Only builds the helper; the database file is opened, and createAllTables or onOpen run,
        // on the first request for a readable or writable database.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `contacts` is tracked, so any table added to the schema must also be listed here to
        // notify observers.
        return new InvalidationTracker(this, "contacts");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE runs in a transaction; if it throws, setTransactionSuccessful is skipped
            // and endTransaction in the finally block rolls it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `contacts`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public ContactDao contactDao() {
        // Double-checked locking: the lock is taken only while the DAO has not yet been built, and
        // the second check stops two racing threads from each creating one.
        if (_contactDao != null) {
            return _contactDao;
        }
        synchronized (this) {
            if (_contactDao == null) {
                _contactDao = new ContactDao_Impl(this);
            }
            return _contactDao;
        }
    }
}
