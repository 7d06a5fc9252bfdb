/*
 * Exercises the Room contact DAO on a worker thread through one full cycle: two inserts, a check
 * of how the favorite text splits rows between the normal and favorite lists, an update that moves
 * a row, a delete by key alone, and a duplicate-key insert that must throw without overwriting the
 * stored row. The helpers build complete rows that differ only in key, name and favorite flag.
 * They reduce result lists to sorted id strings, so the assertions do not depend on the order in
 * which the queries return rows.
 */
package com.draletia.ditel.Room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ContactDatabaseTest {

    @Test
    public void addsListsUpdatesAndDeletesContactsAndRejectsAnExistingKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Room refuses its queries on the main thread, as the app's callers would run them
        Executors.newSingleThreadExecutor().submit(() -> {
            ContactDatabase db = ContactDatabase.getInstance(app);
            // getInstance may return a database that already holds rows, so the tables are emptied
            // first and the counts below start from zero.
            db.clearAllTables();
            ContactDao dao = db.contactDao();
            dao.addContact(contact("i12-a", "Ann", "true"));
            dao.addContact(contact("i12-b", "Bob", "false"));
            assertEquals(2, dao.getAllContacts().size());
            // Favorite is passed as the text "true" or "false": i12-b with "false" lands only in
            // the normal list, and i12-a with "true" lands only in the favorite list.
            assertEquals("[i12-b]", ids(dao.getNormalList()));
            assertEquals("[i12-a]", ids(dao.getFavoriteList()));

            // Rewriting i12-b with favorite "true" moves it out of the normal list, which leaves
            // that list empty.
            dao.updateContactData(contact("i12-b", "Bobby", "true"));
            assertEquals("[]", ids(dao.getNormalList()));
            assertEquals("[i12-a, i12-b]", ids(dao.getFavoriteList()));

            // Only the key decides the delete: name and favorite are null here, yet the stored
            // i12-a row is removed.
            dao.deleteContact(contact("i12-a", null, null));
            List<ContactRoomObject> left = dao.getAllContacts();
            assertEquals("[i12-b]", ids(left));
            ContactRoomObject bob = left.get(0);
            assertEquals("Bobby", bob.getContactName());
            // These fields come unchanged from the helper, so the update kept every column it was
            // given, not just name and favorite.
            assertEquals("886912120051", bob.getPhoneNum());
            assertEquals(2, bob.getActionMode());
            assertEquals("http://img/i12-b", bob.getImageURL());

            try {
                dao.addContact(contact("i12-b", "Other", "false"));
                fail("an existing key must not be inserted");
            } catch (SQLiteConstraintException expected) {
                // The rejected insert left the existing row as it was, so the name is still Bobby
                // rather than Other.
                assertEquals("Bobby", dao.getAllContacts().get(0).getContactName());
            }
            assertEquals(1, dao.getAllContacts().size());
            // Returning a value makes this a Callable, so get() blocks until the work ends and
            // rethrows any assertion failure from the worker, wrapped in ExecutionException.
            return null;
        }).get();
    }

    private static ContactRoomObject contact(String id, String name, String favorite) {
        return new ContactRoomObject(id, "dev-1", "dev-" + id, "approved", "t1", "t2", "t3", name,
                "886912120051", favorite, 2, "http://img/" + id, null);
    }

    private static String ids(List<ContactRoomObject> contacts) {
        List<String> ids = new ArrayList<>();
        for (ContactRoomObject c : contacts) {
            ids.add(c.getMId());
        }
        // Sorting makes the text independent of query order; for example, rows returned as i12-b
        // then i12-a still give [i12-a, i12-b].
        java.util.Collections.sort(ids);
        return ids.toString();
    }
}
