/*
 * Declares Room access to the contacts table: insert, update and delete of single
 * ContactRoomObject rows, plus three list queries. The favorite flag is matched as text by
 * substring LIKE, so a row whose is_favorite holds neither word appears only in getAllContacts.
 */
package com.draletia.ditel.Room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ContactDao {
    @Insert
    void addContact(ContactRoomObject contactData);

    @Update
    void updateContactData(ContactRoomObject contactData);

    @Query("SELECT * FROM contacts WHERE is_favorite like '%false%'")
    List<ContactRoomObject> getNormalList();

    @Query("SELECT * FROM contacts WHERE is_favorite like '%true%'")
    List<ContactRoomObject> getFavoriteList();

    @Query("SELECT * FROM contacts")
    List<ContactRoomObject> getAllContacts();

    @Delete
    void deleteContact(ContactRoomObject contactData);

}
