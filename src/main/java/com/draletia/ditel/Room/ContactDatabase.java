/*
 * Declares a Room database whose one entity type is the contact object, at schema version 1, and
 * hands out a single shared instance.
 */
package com.draletia.ditel.Room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = ContactRoomObject.class,version = 1)
public abstract class ContactDatabase extends RoomDatabase {

    private static ContactDatabase INSTANCE;
    private static final Object sLock = new Object();

    public abstract ContactDao contactDao();

    public static ContactDatabase getInstance(Context context) {
        synchronized (sLock) {
            if (INSTANCE == null) {
                // The database is built once, on the first call, from the application context.
                // Later calls return the same instance and ignore their context.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(), ContactDatabase.class, "contacts.db")
                        .build();
            }
            return INSTANCE;
        }
    }
}
