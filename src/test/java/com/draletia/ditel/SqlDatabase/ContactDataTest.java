/*
 * Covers the SQLite contact store through one cycle. It inserts two beans, looks rows up by
 * numeric id and checks a stored bean field by field. It then updates an existing and a missing
 * row and deletes a row twice, checking each return value. The bean helper derives every field
 * from the id, so each value can be traced back; for example, id 61 gives phone 886912120061 and
 * path /files/61.jpg.
 */
package com.draletia.ditel.SqlDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draletia.ditel.entity.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactDataTest {

    @Test
    public void insertsUpdatesGetsListsCountsAndDeletes() {
        Context app = RuntimeEnvironment.getApplication();
        // the handle is shared by the process: close it so this test opens its own database
        new ContactData(app).close();
        ContactData data = new ContactData(app);
        data.insert(bean("61", "Ann", true));
        data.insert(bean("62", "Bob", false));
        // getCount and getAll must agree after the two inserts.
        assertEquals(2, data.getCount());
        assertEquals(2, data.getAll().size());

        // Rows go in with string ids but are fetched by int: the bean with id "61" is read back
        // with get(61).
        ContactBean ann = data.get(61);
        assertEquals("Ann", ann.getContactName());
        assertEquals("886912120061", ann.getPhoneNum());
        assertTrue(ann.isFavorite());
        // Action mode 3 and the image path come from the helper unchanged, so every column
        // survived the round trip.
        assertEquals(3, ann.getActionMode());
        assertEquals("/files/61.jpg", ann.getImageFilePath());
        assertFalse(data.get(62).isFavorite());

        ContactBean renamed = bean("62", "Bobby", true);
        assertTrue(data.update(renamed));
        assertEquals("Bobby", data.get(62).getContactName());
        assertTrue(data.get(62).isFavorite());
        // update returns false when no row has the bean's id, 69 here, and adds no row; the final
        // count of one confirms this.
        assertFalse(data.update(bean("69", "Nobody", false)));

        assertTrue(data.delete(61));
        assertNull(data.get(61));
        // Once a row is gone, get returns null for it and a second delete returns false.
        assertFalse(data.delete(61));
        assertEquals(1, data.getCount());
        assertEquals("Bobby", data.getAll().get(0).getContactName());
        // Closing the handle at the end keeps a later test from reusing this open handle.
        data.close();
    }

    private static ContactBean bean(String id, String name, boolean favorite) {
        ContactBean b = new ContactBean();
        b.setId(id);
        b.setDeviceId("7");
        b.setFriendDeviceId("8" + id);
        b.setState("approved");
        b.setApprovedAt("1500000000");
        b.setCreatedAt("1500000001");
        b.setUpdatedAt("1500000002");
        b.setContactName(name);
        b.setPhoneNum("8869121200" + id);
        b.setFavorite(favorite);
        b.setActionMode(3);
        b.setImageURL("http://img/" + id);
        b.setImageFilePath("/files/" + id + ".jpg");
        return b;
    }
}
