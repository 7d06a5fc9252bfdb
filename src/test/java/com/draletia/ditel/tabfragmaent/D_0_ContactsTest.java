/*
 * Robolectric tests that drive the Contacts tab of MainActivity against the backend replacement
 * whose base URL is read from the "ditel.backend" system property. They check that the favourites
 * and others lists follow the backend, the search box, adding, editing and deleting, and the
 * contact action dialog. setUp stores the account preferences for ME and empties both the
 * backend's contacts of ME and the Realm tables, so no test sees data left by another. Helpers
 * seed backend contacts through api, write Realm rows with store, answer the add/edit screen with
 * addEdit and read list rows with shown. Replies that come back on other threads are awaited with
 * TestSupport.waitUntil, while the tab's 5-second poll is fired by moving the main looper's clock.
 */
package com.draletia.ditel.tabfragmaent;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.draletia.ditel.ContactData.ContactFunction;
import com.draletia.ditel.Dialog.ShowContactActionDialog;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.TestSupport;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Contacts tab as the user reaches it from MainActivity, synced with the backend. */
@RunWith(RobolectricTestRunner.class)
public class D_0_ContactsTest {

    /**
     * The account's own number; every backend call here passes it as phone_number, so each seeded
     * contact belongs to this account.
     */
    static final String ME = "886900000700";

    /**
     * Set by openContactsTab and null until a test calls it.
     */
    private MainActivity main;
    /**
     * Header-topped list of contacts marked favourite.
     */
    private ListView favourites;
    /**
     * Header-topped list of all contacts that are not favourites.
     */
    private ListView others;

    /**
     * TestSupport.backend() runs before resetContacts, because resetContacts sends requests to the
     * backend.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Granted ahead of time, so nothing that checks READ_PHONE_STATE is refused while
        // MainActivity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Gives Settings.Secure a fixed ANDROID_ID for the app to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7c0a7ac7c0a7ac70");
        // commit() writes synchronously, so these account values exist before any activity is
        // built.
        app.getSharedPreferences("Account_Data", 0).edit().putString("mobile_Number", ME)
                .putString("User_PhoneNumber", ME).putString("uuid", "uuid-7").putString("udid", "udid-7").commit();
        resetContacts();
    }

    /** Empties the contact store of ME in the backend and the contacts, records and rooms in Realm. */
    static void resetContacts() throws Exception {
        // Lists the account's backend contacts and deletes them one by one by id; with none, the
        // loop does nothing.
        JSONArray contacts = api("GET", "contacts", "phone_number", ME).getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            api("DELETE", "contacts/" + contacts.getJSONObject(i).getString("id"), "phone_number", ME);
        }
        // All three tables are cleared in one transaction on the default Realm.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(ContactRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(CallRecordRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(ChatRoomRealmObject.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // listeners left by screens of earlier tests (a fresh process has none)
        ContactFunction.getInstance().setB1Listener(null);
        // Cleared like the B1 listener above, so only the screens of the current test are
        // registered.
        ContactFunction.getInstance().setC0Listener(null);
        ContactFunction.getInstance().setD0Listener(null);
    }

    /** A request to the backend replacement, its parameters in the query; the JSON answer. */
    static JSONObject api(String method, String path, String... params) throws Exception {
        // Example: api("GET", "contacts", "phone_number", ME) requests
        // <base>/v2/contacts?phone_number=886900000700. params must come in name/value pairs,
        // because an odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
        HttpUrl.Builder url = HttpUrl.parse(System.getProperty("ditel.backend") + "/v2/" + path).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        // OkHttp refuses a body on GET and requires one for POST, so GET and DELETE send none and
        // every other method sends an empty body.
        RequestBody body = "GET".equals(method) || "DELETE".equals(method) ? null : RequestBody.create(null, new byte[0]);
        // The status code is not checked; any reply that is not a JSON object makes the JSONObject
        // constructor throw. try-with-resources closes the response after the body is read.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url.build()).method(method, body).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** A contact of ME in the backend, as another phone's friend request makes it; its id. */
    static String seed(String friend, String alias) throws Exception {
        // Returns the id the backend gives the new contact, so tests can compare it with the id
        // the app stores in Realm.
        return api("POST", "contacts/send_friend_request", "phone_number", ME, "friend_phone_number", friend,
                "friend_alias", alias).getJSONObject("contact").getString("id");
    }

    /**
     * The objects built by contact and record are unmanaged until they are copied here, each in
     * its own transaction.
     */
    static void store(RealmObject object) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(object);
        realm.commitTransaction();
    }

    /**
     * Builds a Realm contact without storing it; the test passes it to store.
     */
    static ContactRealmObject contact(String id, String phone, String name, boolean favourite) {
        ContactRealmObject c = new ContactRealmObject();
        c.setId(id);
        c.setPhoneNum(phone);
        c.setContactName(name);
        c.setFavorite(favourite);
        return c;
    }

    /**
     * Builds a call record without storing it; an empty name and id stand for a number that is not
     * yet a contact.
     */
    static CallRecordRealmObject record(String phone, String name, String id, String time) {
        CallRecordRealmObject r = new CallRecordRealmObject();
        r.setPhoneNum(phone);
        r.setContactName(name);
        r.setId(id);
        r.setTime(time);
        return r;
    }

    /**
     * findFirst gives null when no record has this number.
     */
    static CallRecordRealmObject recordOf(String phone) {
        return Realm.getDefaultInstance().where(CallRecordRealmObject.class).equalTo("phoneNum", phone).findFirst();
    }

    /**
     * Null when no contact has this number, which is how tests confirm a deletion.
     */
    static ContactRealmObject contactOf(String phone) {
        return Realm.getDefaultInstance().where(ContactRealmObject.class).equalTo("phoneNum", phone).findFirst();
    }

    /**
     * Answers the add / edit screen that the host started: types what is given (null leaves a
     * field as the screen filled it), confirms, and hands the result back to the host.
     */
    static D_1_AddEditNewContacts addEdit(Activity host, String name, String number, Boolean favourite) {
        // Takes the next activity the host started for a result. If the host started none, request
        // is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(D_1_AddEditNewContacts.class.getName(), request.intent.getComponent().getClassName());
        // Built from the host's own intent, so the extras the host set (for example for an edit)
        // reach the screen.
        D_1_AddEditNewContacts screen = Robolectric.buildActivity(D_1_AddEditNewContacts.class, request.intent).setup().get();
        // Only the fields given are typed, so an edit can keep the name or number the screen was
        // filled with.
        if (name != null) {
            ((EditText) screen.findViewById(R.id.d_1_addeditnewcontacts_contactname_edit)).setText(name);
        }
        if (number != null) {
            ((EditText) screen.findViewById(R.id.d_1_addeditnewcontacts_contactnumber_edit)).setText(number);
        }
        if (favourite != null) {
            ((Switch) screen.findViewById(R.id.d_1_addeditnewcontacts_addfavorite_siwtch)).setChecked(favourite);
        }
        // The confirm click must finish the screen; its result code and intent are then delivered
        // to the host as if the screen had returned.
        screen.findViewById(R.id.d_1_addeditnewcontacts_confirm_btn).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /**
     * The view found by id must be a TextView, or the cast throws ClassCastException.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names the list shows under its header. */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        // Positions start after the header rows. Example: with one header and two contacts,
        // getCount() is 3 and positions 1 and 2 are read. Each row is built fresh through getView
        // with no view to reuse.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.d_customlistview_Contact));
        }
        return names;
    }

    private void openContactsTab() {
        // setup() takes the activity through create, start and resume before the third tab (child
        // 2) is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // Runs the posted tab switch, so the Contacts fragment has its view before the lists are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent).getView();
        favourites = view.findViewById(R.id.d_contacts_listview_group);
        others = view.findViewById(R.id.d_contacts_listview_contacts_name);
    }

    /** Lets the tab's 5-second poll run and waits until the other contacts are the given ones. */
    private void pollUntil(String... otherNames) {
        // Moves the looper clock past the poll interval. The poll's reply arrives on another
        // thread, so the list is checked again until it matches.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestSupport.waitUntil("the poll", () -> shown(others).equals(asList(otherNames)));
    }

    private ShowContactActionDialog openActions(ListView list, int row) {
        // The adapter position is shifted by the header count, while the id passed is the row
        // among the contacts.
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        return (ShowContactActionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listFollowsTheBackendAndSearch() throws Exception {
        // The backend holds Alice and Bob. Realm holds a stale favourite "Old Alice" and "Gone",
        // which the backend lacks; before the first poll the lists show Realm as it is.
        String alice = seed("886900000711", "Alice");
        seed("886900000712", "Bob");
        store(contact(alice, "886900000711", "Old Alice", true));
        store(contact("gone-7", "886900000719", "Gone", false));
        openContactsTab();
        assertEquals(asList("Old Alice"), shown(favourites));
        assertEquals(asList("Gone"), shown(others));

        // After the poll the backend wins: Alice keeps her favourite flag under the backend alias,
        // and Gone is removed from Realm as well as from the list.
        pollUntil("Bob");
        assertEquals(asList("Alice"), shown(favourites));
        assertNull(contactOf("886900000719"));

        EditText search = main.findViewById(R.id.search_contact_edtext);
        // "BOB" still finds Bob, so the name search ignores case.
        search.setText("BOB");
        TestSupport.waitUntil("the name search", () -> shown(favourites).isEmpty() && shown(others).equals(asList("Bob")));
        // "0711" matches part of Alice's number, so the search also covers numbers.
        search.setText("0711");
        TestSupport.waitUntil("the number search", () -> shown(others).isEmpty() && shown(favourites).equals(asList("Alice")));

        // Each click on the arrow swaps the top menu and the user header; two clicks return to the
        // first state.
        View arrow = main.findViewById(R.id.d_0_contact_detail_show);
        arrow.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.d_0_top_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.d_0_header_user_content).getVisibility());
        arrow.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.d_0_top_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.d_0_header_user_content).getVisibility());
    }

    @Test
    public void tabShownAgainPollsOnce() throws Exception {
        // Leaving the tab and coming back must not add a second poll timer.
        openContactsTab();
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(2).performClick();
        // idle() can move the clock on to a poll already due; let that request land first
        shadowOf(Looper.getMainLooper()).idle();
        // The pauses let requests already sent reach the backend before the count is taken and
        // after the poll, so exactly one new GET is seen.
        Thread.sleep(500);
        int before = polls();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestSupport.waitUntil("the poll", () -> polls() > before);
        Thread.sleep(500);
        assertEquals(before + 1, polls());
    }

    /**
     * Counts requests for the contact list that the backend has received.
     */
    private static int polls() {
        int n = 0;
        for (backend.BackendServer.Received r : backend.BackendServer.requests()) {
            // The space after "contacts" keeps paths such as /v2/contacts/send_friend_request out
            // of the count.
            n += r.toString().startsWith("GET /v2/contacts ") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void addedContactShowsAndNamesItsCallRecords() {
        // A call record with no name or id stands for a number that is not yet a contact.
        store(record("886900000721", "", "", "10/01 09:00 AM"));
        openContactsTab();
        shadowOf(main).clickMenuItem(R.id.d_0_contacts_add_item);
        // The number is typed as 0900000721 but stored as 886900000721, as contactOf below shows;
        // the leading 0 becomes the 886 prefix.
        addEdit(main, "Carol", "0900000721", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the added contact", () -> shown(others).equals(asList("Carol")));
        ContactRealmObject carol = contactOf("886900000721");
        // Adding the contact fills in the name and id of the existing call record for its number.
        assertEquals("Carol", recordOf("886900000721").getContactName());
        assertEquals(carol.getId(), recordOf("886900000721").getId());
        assertFalse(progress.isShowing());
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addRepliesAndEmptyFields() throws Exception {
        // Dana is already a contact on the backend, so adding her again is answered with the
        // already-added toast.
        seed("886900000722", "Dana");
        openContactsTab();
        shadowOf(main).clickMenuItem(R.id.d_0_contacts_add_item);
        addEdit(main, "Dana", "0900000722", null);
        Dialog already = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the already-added reply", () -> !already.isShowing());
        assertEquals("該聯絡人已經加入", ShadowToast.getTextOfLatestToast());

        // a name without a number reaches the backend, which refuses it
        shadowOf(main).clickMenuItem(R.id.d_0_contacts_add_item);
        addEdit(main, "Nobody", "", null);
        Dialog refused = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the refusal", () -> !refused.isShowing());
        assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());

        // both fields empty: the screen closes with no change and nothing is sent
        int requests = backend.BackendServer.requests().size();
        // With both fields empty, the screen returns result code 2 instead of sending anything.
        shadowOf(main).clickMenuItem(R.id.d_0_contacts_add_item);
        assertEquals(2, shadowOf(addEdit(main, "", "", null)).getResultCode());
        // Runs anything the host posted on the result before the backend's requests are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only requests received after the count taken above are checked; none of them may be a
        // friend request.
        for (backend.BackendServer.Received r : backend.BackendServer.requests().subList(requests, backend.BackendServer.requests().size())) {
            assertFalse(r.toString(), r.path.startsWith("/v2/contacts/send_friend_request"));
        }
    }

    @Test
    public void numberWithoutNameIsRefusedAndTheListStays() throws Exception {
        // Kim is seeded so the test can show that a refused add leaves the contact list as it was.
        seed("886900000725", "Kim");
        openContactsTab();
        pollUntil("Kim");
        shadowOf(main).clickMenuItem(R.id.d_0_contacts_add_item);
        // A number without a name is sent to the backend, which refuses it; the app then shows its
        // network error toast.
        addEdit(main, "", "0988123456", null);
        Dialog refused = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the refusal", () -> !refused.isShowing());
        assertEquals(main.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        // The backend still holds only Kim.
        assertEquals(1, api("GET", "contacts", "phone_number", ME).getJSONArray("contacts").length());
        pollUntil("Kim");
    }

    @Test
    public void editRenamesTheContact() throws Exception {
        // The id the backend gives Dave must still be the Realm id after he is renamed.
        String dave = seed("886900000731", "Dave");
        openContactsTab();
        pollUntil("Dave");
        openActions(others, 0).findViewById(R.id.cd_0_contactdialog_edit_imgbtn).performClick();
        D_1_AddEditNewContacts screen = addEdit(main, "David", null, null);
        // The number field is filled in local form, 0900000731, from the stored 886900000731, and
        // addEdit left it untouched.
        assertEquals("0900000731", text(screen.getWindow().getDecorView(), R.id.d_1_addeditnewcontacts_contactnumber_edit));
        TestSupport.waitUntil("the new name", () -> shown(others).equals(asList("David")));
        // The new name reaches the backend as the contact's friend_alias.
        assertEquals("David", api("GET", "contacts", "phone_number", ME).getJSONArray("contacts")
                .getJSONObject(0).getString("friend_alias"));
        assertEquals(dave, contactOf("886900000731").getId());
    }

    @Test
    public void deleteDropsTheContactAndUnnamesItsRecords() throws Exception {
        // The record carries Erin's name and id, so the test can show that deleting her clears
        // both.
        String erin = seed("886900000741", "Erin");
        store(record("886900000741", "Erin", erin, "10/01 09:00 AM"));
        openContactsTab();
        pollUntil("Erin");
        // Position 1 is the first contact after the single header; a confirm dialog opens before
        // anything is deleted.
        others.getOnItemLongClickListener().onItemLongClick(others, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog after confirming is the progress dialog, which must close once the
        // deletion is done.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the deletion", () -> shown(others).isEmpty() && !progress.isShowing());
        assertNull(contactOf("886900000741"));
        assertEquals(0, api("GET", "contacts", "phone_number", ME).getJSONArray("contacts").length());
        CallRecordRealmObject record = recordOf("886900000741");
        // The call record is kept, but its name and id are set to empty strings.
        assertEquals("", record.getContactName());
        assertEquals("", record.getId());
    }

    @Test
    public void searchedRowActsOnTheContactItShows() throws Exception {
        // Three contacts are seeded so that, once the list is filtered, the first row is no longer
        // the first contact overall.
        seed("886900000771", "Mei Lin");
        seed("886900000772", "Priya Nair");
        seed("886900000773", "Tom Ruiz");
        openContactsTab();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestSupport.waitUntil("the poll", () -> shown(others).size() == 3);
        ((EditText) main.findViewById(R.id.search_contact_edtext)).setText("Priya");
        TestSupport.waitUntil("the search", () -> shown(others).equals(asList("Priya Nair")));

        // Row 0 of the filtered list must open Priya, not the contact first in the full list.
        assertEquals("Priya Nair", text(openActions(others, 0).getWindow().getDecorView(), R.id.cd_0_contactdialog_name_txw));
        // The long-click at position 1 must delete the filtered row, so the other two contacts
        // stay on the backend.
        others.getOnItemLongClickListener().onItemLongClick(others, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the deletion", () -> contactOf("886900000772") == null && !progress.isShowing());
        JSONArray left = api("GET", "contacts", "phone_number", ME).getJSONArray("contacts");
        assertEquals(2, left.length());
        assertFalse(left.toString().contains("Priya Nair"));
    }

    @Test
    public void favouriteFromTheEditScreenAndFromAdding() throws Exception {
        // Frank becomes a favourite from the edit screen; pollUntil() with no names waits until
        // the others list is empty.
        seed("886900000751", "Frank");
        openContactsTab();
        pollUntil("Frank");
        openActions(others, 0).findViewById(R.id.cd_0_contactdialog_edit_imgbtn).performClick();
        addEdit(main, null, null, true);
        pollUntil();
        assertEquals(asList("Frank"), shown(favourites));

        shadowOf(main).clickMenuItem(R.id.d_0_contacts_add_item);
        // A contact added as a favourite joins the favourites after Frank and leaves the others
        // list empty.
        addEdit(main, "Gina", "0900000752", true);
        TestSupport.waitUntil("the new favourite", () -> shown(favourites).equals(asList("Frank", "Gina")));
        assertTrue(shown(others).isEmpty());
    }

    @Test
    public void securePictureIsShownWithoutAnInitial() {
        // A contact with an image URL shows no initial letter, in either the list row or the
        // action dialog.
        ContactRealmObject nina = contact("pic-7", "886900000765", "Nina", false);
        nina.setImageURL("https://127.0.0.1:1/nina.png");
        store(nina);
        openContactsTab();
        assertEquals("", text(others.getAdapter().getView(1, null, others), R.id.cd_0_contactdialog_profile_txw));
        assertEquals("", text(openActions(others, 0).getWindow().getDecorView(), R.id.cd_0_contactdialog_profile_txw));
    }

    @Test
    public void contactWithoutNameOrPictureShowsNoInitial() {
        // An empty name and no picture also leave the initial empty in the row and in the dialog.
        store(contact("noname-8", "886900000768", "", false));
        openContactsTab();
        assertEquals("", text(others.getAdapter().getView(1, null, others), R.id.cd_0_contactdialog_profile_txw));
        assertEquals("", text(openActions(others, 0).getWindow().getDecorView(), R.id.cd_0_contactdialog_profile_txw));
    }

    @Test
    public void editScreenWithoutAnIdAdds() {
        // Started with an empty phoneNumber extra and no id, the screen handles confirm as an add
        // and returns result code 1.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), D_1_AddEditNewContacts.class).putExtra("phoneNumber", "");
        D_1_AddEditNewContacts screen = Robolectric.buildActivity(D_1_AddEditNewContacts.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.d_1_addeditnewcontacts_contactname_edit)).setText("Omar");
        ((EditText) screen.findViewById(R.id.d_1_addeditnewcontacts_contactnumber_edit)).setText("0900000766");
        screen.findViewById(R.id.d_1_addeditnewcontacts_confirm_btn).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void actionDialogCallsAndMessages() throws Exception {
        // Hank's backend id must reach the call record written when he is called.
        String hank = seed("886900000761", "Hank");
        openContactsTab();
        pollUntil("Hank");
        ShowContactActionDialog actions = openActions(others, 0);
        assertEquals("Hank", text(actions.getWindow().getDecorView(), R.id.cd_0_contactdialog_name_txw));
        // Calling closes the dialog and starts A_1_VideoConnect with his number. With no openVideo
        // extra it is a voice call, and a record with his name and id is written.
        actions.findViewById(R.id.cd_0_contactdialog_call_clayout).performClick();
        assertFalse(actions.isShowing());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(A_1_VideoConnect.class.getName(), call.getComponent().getClassName());
        assertEquals("886900000761", call.getStringExtra("otherPhoneNumber"));
        assertNull(call.getStringExtra("openVideo"));
        assertEquals("Hank", recordOf("886900000761").getContactName());
        assertEquals(hank, recordOf("886900000761").getId());

        // A video call sets openVideo to "true" and writes a second call record.
        openActions(others, 0).findViewById(R.id.cd_0_contactdialog_videocall_clayout).performClick();
        assertEquals("true", shadowOf(main).getNextStartedActivity().getStringExtra("openVideo"));
        assertEquals(2, Realm.getDefaultInstance().where(CallRecordRealmObject.class).findAll().size());

        // no room yet: the backend makes one and the room opens
        openActions(others, 0).findViewById(R.id.cd_0_contactdialog_msg_clayout).performClick();
        // An array lets the lambda keep the intent it finds, because captured locals must be
        // effectively final.
        Intent[] opened = new Intent[1];
        // With no room stored, the room is created through the backend, so the room screen opens
        // only after that reply.
        TestSupport.waitUntil("the new room", () -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(B_1_MessageVIew.class.getName(), opened[0].getComponent().getClassName());
        String room = opened[0].getStringExtra("chatRoomName");
        // The new room is stored in Realm with Hank as its member.
        assertEquals("886900000761", Realm.getDefaultInstance().where(ChatRoomRealmObject.class)
                .equalTo("roomName", room).findFirst().getMemberPhoneNumber());
        // the room is known now: it opens at once
        openActions(others, 0).findViewById(R.id.cd_0_contactdialog_msg_clayout).performClick();
        // With the room stored, the message action opens the same room name at once.
        assertEquals(room, shadowOf(main).getNextStartedActivity().getStringExtra("chatRoomName"));
    }
}
