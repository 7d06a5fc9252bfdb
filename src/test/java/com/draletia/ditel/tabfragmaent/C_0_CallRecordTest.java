/*
 * Robolectric tests for the call records fragment. They check which record is newest, the name or
 * unknown-number label each row shows, the action dialog's call and edit, deleting a row with a
 * long press, and editing contacts from a record. Records and contacts are stored through the
 * contact test's helpers before `openCallRecords` runs, so the fragment finds them when it first
 * builds its list. `row` and `openActions` use the `list` field, so they only work after
 * `openCallRecords`.
 */
package com.draletia.ditel.tabfragmaent;

import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.ME;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.addEdit;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.contact;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.record;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.recordOf;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.seed;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.store;
import static com.draletia.ditel.tabfragmaent.D_0_ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.draletia.ditel.Dialog.ShowContactActionDialog;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.TestSupport;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The call records fragment, hosted by a plain activity as no screen of this build hosts it. */
@RunWith(RobolectricTestRunner.class)
public class C_0_CallRecordTest {

    /**
     * Bare activity that holds the fragment. It is set by `openCallRecords` and asked for the
     * activity that each call action starts.
     */
    private AppCompatActivity host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Starts the shared test backend before any account data or contacts are written.
        TestSupport.backend();
        // what the app's start has stored by the time the records are shown
        RuntimeEnvironment.getApplication().getSharedPreferences("Account_Data", 0).edit()
                .putString("User_PhoneNumber", ME).putString("uuid", "uuid-7").putString("udid", "udid-7").commit();
        // Clears contacts and records left by an earlier test, so the row counts below start from
        // only what each test stores.
        D_0_ContactsTest.resetContacts();
    }

    private void openCallRecords() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // `commitNow` runs the transaction at once, so the fragment's view exists when the next
        // line looks up its list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new C_0_CallRecord()).commitNow();
        list = host.findViewById(R.id.c_0_callrecord_callrecordlv);
    }

    /**
     * Builds a fresh row view, with no view to reuse, and returns the text of one child view, so
     * rows can be read without laying out the list.
     */
    private String row(int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private ShowContactActionDialog openActions(int position) {
        // The click with no view still goes to the list's item click listener. That listener is
        // expected to show the contact action dialog, which is then taken as the latest dialog.
        list.performItemClick(null, position, position);
        return (ShowContactActionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordsNewestFirstWithTheirActions() throws Exception {
        String ivy = seed("886900000771", "Ivy");
        store(contact(ivy, "886900000771", "Ivy", false));
        store(record("886900000779", "", "", "10/01 09:00 AM"));
        store(record("886900000771", "", "", "10/02 09:00 AM"));
        openCallRecords();
        // Both stored records are listed. The one dated 10/02 comes first, and its number matches
        // the stored contact, so that contact's name is shown.
        assertEquals(2, list.getCount());
        assertEquals("Ivy", row(0, R.id.c_customlistview_name));
        assertEquals("10/02 09:00 AM", row(0, R.id.c_customlistview_calltime));
        // The 10/01 record's number has no contact, so its row shows the unknown-number label and
        // the bare number.
        assertEquals(host.getString(R.string.c_0_unknown_number), row(1, R.id.c_customlistview_name));
        assertEquals("886900000779", row(1, R.id.c_customlistview_number));

        ShowContactActionDialog actions = openActions(1);
        assertEquals("886900000779", text(actions.getWindow().getDecorView(), R.id.cd_0_contactdialog_name_txw));
        actions.findViewById(R.id.cd_0_contactdialog_call_clayout).performClick();
        assertEquals(A_1_VideoConnect.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Runs the queued main-thread work so the list can reload after the call adds its record.
        shadowOf(Looper.getMainLooper()).idle();
        // The call just placed stored a third record. It is the newest, so it sits in row 0.
        assertEquals(3, list.getCount());
        assertEquals("886900000779", row(0, R.id.c_customlistview_number));

        // a long press deletes the row's record: here the call just made
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete and the list reload finish before both are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Realm.getDefaultInstance().where(CallRecordRealmObject.class).findAll().size());
        assertEquals(2, list.getCount());
        // What is left for that number is the older 10/01 record, which shows that only the row-0
        // record was removed.
        assertEquals("10/01 09:00 AM", recordOf("886900000779").getTime());
    }

    @Test
    public void editResultsRefreshTheRecords() throws Exception {
        String ivy = seed("886900000781", "Ivy");
        store(contact(ivy, "886900000781", "Ivy", false));
        store(record("886900000781", "Ivy", ivy, "10/01 09:00 AM"));
        openCallRecords();
        openActions(0).findViewById(R.id.cd_0_contactdialog_edit_imgbtn).performClick();
        // `addEdit` completes the edit screen with the new name. The fragment must then reload, so
        // the poll waits for row 0 to show it.
        addEdit(host, "Ivy Lee", null, null);
        TestSupport.waitUntil("the renamed record", () -> "Ivy Lee".equals(row(0, R.id.c_customlistview_name)));

        // no change (result 2) still shows the records again: here one stored meanwhile
        openActions(0).findViewById(R.id.cd_0_contactdialog_edit_imgbtn).performClick();
        // Idles first so the edit screen is fully open before the new record is stored. The reload
        // that follows must pick up that record.
        shadowOf(Looper.getMainLooper()).idle();
        store(record("886900000782", "", "", "10/03 09:00 AM"));
        addEdit(host, null, null, null);
        // Count is the first record plus the one stored while editing. The 10/03 record is the
        // newest, so it is listed first.
        assertEquals(2, list.getCount());
        assertEquals("886900000782", row(0, R.id.c_customlistview_number));
    }

    @Test
    public void recordOfAGoneContactIsEditedWithoutACrash() {
        // This record points at a contact id that no stored contact has.
        store(record("886900000795", "Leo", "gone-795", "10/01 09:00 AM"));
        openCallRecords();
        openActions(0).findViewById(R.id.cd_0_contactdialog_edit_imgbtn).performClick();
        // The edit screen ends with result code 0 instead of throwing.
        assertEquals(0, shadowOf(addEdit(host, "Leo Wu", null, true)).getResultCode());
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog shown last has to close on its own, which shows the refused edit finished its
        // work.
        TestSupport.waitUntil("the refused edit", () -> !progress.isShowing());
    }

    @Test
    public void unknownNumberIsAddedFromItsRecord() {
        // Record with an empty name and contact id, which is how a number with no contact is
        // stored in these tests.
        store(record("886900000791", "", "", "10/01 09:00 AM"));
        openCallRecords();
        openActions(0).findViewById(R.id.cd_0_contactdialog_edit_imgbtn).performClick();
        D_1_AddEditNewContacts screen = addEdit(host, "Kim", null, null);
        // Edit screen is filled in from the record in local form. For example, 886900000791
        // appears as 0900000791, with the leading 886 replaced by 0.
        assertEquals("0900000791", text(screen.getWindow().getDecorView(), R.id.d_1_addeditnewcontacts_contactnumber_edit));
        // Saving the new contact also writes its name into the existing record. The save is
        // asynchronous, so the test polls for it.
        TestSupport.waitUntil("the named record", () -> "Kim".equals(recordOf("886900000791").getContactName()));
        assertEquals("Kim", row(0, R.id.c_customlistview_name));
    }
}
