/*
 * Checks the screen that picks contacts for a group call or group chat, run under Robolectric
 * against the backend replacement and a Realm seeded with three contacts. setUp resets the own
 * number and the Realm tables before each test. Each test builds the picker, clicks the add button
 * on list rows, presses the screen's add button to move the picks into the added list, and then
 * reads the intent that the group-call or group-chat button starts. The tests also cover recycled
 * rows while scrolling and a contact stored with an empty name.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.TestSupport;
import com.skyfishjy.library.RippleBackground;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class A_0_MultiChat_selectTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        // The own number; commit writes it before any screen reads it, unlike apply.
        RuntimeEnvironment.getApplication().getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit()
                .putString("mobile_Number", "886955019050").putString("User_PhoneNumber", "886955019050").commit();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Both tables are emptied, so row counts and findFirst see only what this test stores.
        realm.where(ContactRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(CallRecordRealmObject.class).findAll().deleteAllFromRealm();
        String[] names = {"Ann", "Bob", "Cid"};
        for (int i = 0; i < names.length; i++) {
            ContactRealmObject c = new ContactRealmObject();
            c.setId("c" + i);
            c.setContactName(names[i]);
            // i + 1 gives Ann, Bob and Cid the numbers 886955019051, 886955019052 and
            // 886955019053.
            c.setPhoneNum("88695501905" + (i + 1));
            realm.copyToRealm(c);
        }
        realm.commitTransaction();
    }

    @Test
    public void pickedContactsStartAGroupCallOrAGroupChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.a_0_call_multichat_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ((RippleBackground) main.findViewById(R.id.a_0_call_lgbg)).stopRippleAnimation();
        A_0_MultiChat_select select = Robolectric.buildActivity(A_0_MultiChat_select.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // Dropped so that the null check below sees only what the group-call button starts.
        shadowOf(select).clearNextStartedActivities();

        // With nobody picked, the button shows a toast and starts nothing.
        select.findViewById(R.id.a_0_multichat_select_groupcall_btn).performClick();
        assertEquals(select.getString(R.string.a_0_multichat_select_nobody_added), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        ListView contacts = select.findViewById(R.id.a_0_multichat_select_contacts_listview);
        assertEquals(3, contacts.getChildCount());
        // The add button toggles. Row 0 is clicked once, row 1 twice and row 2 once, so Ann and
        // Cid stay picked and Bob is picked and then dropped again.
        for (int row : new int[] {0, 1, 1, 2}) {
            contacts.getChildAt(row).findViewById(R.id.a_0_multi_chat_fromlist_add_imgbtn).performClick();
        }
        select.findViewById(R.id.a_0_multichat_select_add_btn).performClick();

        select.findViewById(R.id.a_0_multichat_select_groupcall_btn).performClick();
        Intent call = shadowOf(select).getNextStartedActivity();
        assertEquals(A_1_VideoConnect.class.getName(), call.getComponent().getClassName());
        // The picked numbers are joined with commas in list order, without the own number.
        assertEquals("886955019051,886955019053", call.getStringExtra("otherPhoneNumber"));
        // The group call is logged as one call record holding the joined numbers.
        assertEquals("886955019051,886955019053", Realm.getDefaultInstance()
                .where(CallRecordRealmObject.class).findFirst().getPhoneNum());

        select.findViewById(R.id.a_0_multichat_select_groupchat_btn).performClick();
        Intent[] chat = new Intent[1];
        // The chat screen starts only after an answer arrives on another thread, so the looper
        // runs until an intent shows up. The array carries that intent out of the lambda.
        TestSupport.waitUntil("the group chat room", () -> (chat[0] = shadowOf(select).getNextStartedActivity()) != null);
        assertEquals(B_1_MessageVIew.class.getName(), chat[0].getComponent().getClassName());
        assertTrue(chat[0].getStringExtra("chatRoomName").length() > 0);
    }

    /**
     * Stores one contact with no id, in its own transaction.
     */
    private static void contact(String name, String phone) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ContactRealmObject c = new ContactRealmObject();
        c.setContactName(name);
        c.setPhoneNum(phone);
        realm.copyToRealm(c);
        realm.commitTransaction();
    }

    @Test
    public void scrolledRowsShowAndAddTheirOwnContacts() {
        // Numbers 886955019010 to 886955019029 give 23 rows in all, more than fit on screen, so
        // scrolling reuses row views.
        for (int i = 10; i < 30; i++) {
            contact("Name" + i, "8869550190" + i);
        }
        A_0_MultiChat_select select = Robolectric.buildActivity(A_0_MultiChat_select.class).setup().get();
        ListView contacts = select.findViewById(R.id.a_0_multichat_select_contacts_listview);
        // Picks Ann in row 0 before the list is scrolled.
        contacts.getChildAt(0).findViewById(R.id.a_0_multi_chat_fromlist_add_imgbtn).performClick();
        // Scrolling to 22 and back to 10 recycles the row views. None of the rows now shown
        // belongs to the picked contact, so none may show as activated.
        for (int position : new int[] {22, 10}) {
            contacts.setSelection(position);
            ShadowLooper.idleMainLooper();
        }
        for (int row = 0; row < contacts.getChildCount(); row++) {
            assertFalse(contacts.getChildAt(row).findViewById(R.id.a_0_multi_chat_fromlist_add_imgbtn).isActivated());
        }
        View row = contacts.getChildAt(0);
        row.findViewById(R.id.a_0_multi_chat_fromlist_add_imgbtn).performClick();
        select.findViewById(R.id.a_0_multichat_select_add_btn).performClick();
        select.findViewById(R.id.a_0_multichat_select_groupcall_btn).performClick();
        // The first row now shown is picked, and its own number must follow Ann's, so each row
        // adds the contact it displays.
        assertEquals("886955019051," + ((TextView) row.findViewById(R.id.a_0_multi_chat_fromlist_number)).getText(),
                shadowOf(select).getNextStartedActivity().getStringExtra("otherPhoneNumber"));
    }

    @Test
    public void aContactWithoutNameOrPhotoIsListedAndAdded() {
        // The empty name takes the place of a real one. This gives four contacts, and scrolling to
        // position 3 brings this one into the last shown row.
        contact("", "886955019054");
        A_0_MultiChat_select select = Robolectric.buildActivity(A_0_MultiChat_select.class).setup().get();
        ListView contacts = select.findViewById(R.id.a_0_multichat_select_contacts_listview);
        contacts.setSelection(3);
        ShadowLooper.idleMainLooper();
        contacts.getChildAt(contacts.getChildCount() - 1).findViewById(R.id.a_0_multi_chat_fromlist_add_imgbtn).performClick();
        select.findViewById(R.id.a_0_multichat_select_add_btn).performClick();
        // Runs the looper so the added list lays out its children before they are read.
        ShadowLooper.idleMainLooper();
        ExpandableListView added = select.findViewById(R.id.a_0_multichat_select_added_expandlistview);
        assertEquals("886955019054", ((TextView) added.getChildAt(1).findViewById(R.id.a_0_multi_chat_number)).getText().toString());
    }
}
