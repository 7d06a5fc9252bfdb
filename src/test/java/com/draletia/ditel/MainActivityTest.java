/*
 * Exercises MainActivity under Robolectric against the backend that TestSupport.backend() sets up,
 * observing it through BackendServer's recorded requests. startMain stores the phone number and
 * Android ID, launches the activity, and blocks until that number's device-registration chain has
 * made at least three /v2/devices calls ending in a GET. Most tests start from that point. The
 * tests cover tabs, device registration and its retry, the blacklist and big-notification dialogs,
 * the version check, the connectivity banner, the missed-call badge, the back-key prompt, intent
 * routing and the new-message refresh. settle() and shownCAlerts let a test prove that a later
 * answer added no dialog.
 */
package com.draletia.ditel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;
import com.draletia.ditel.Dialog.CAlertDialog;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.Version.CheckVersion;
import com.draletia.ditel.tabfragmaent.A_1_VideoConnect;
import com.draletia.ditel.tabfragmaent.B_0_Textdialog;
import com.draletia.ditel.tabfragmaent.B_1_MessageVIew;
import com.draletia.ditel.tabfragmaent.E_0_MyData;

import io.realm.Realm;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The shared Robolectric application, used both to reach preferences and settings and to grant
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the "Account_Data" preferences (mode 0 is MODE_PRIVATE): tests write mobile_Number
     * here before launching and read the registration results back.
     */
    private final SharedPreferences account = app.getSharedPreferences("Account_Data", 0);

    @Before
    public void setUp() {
        // The backend is set up before each test, so every activity launched afterwards talks to
        // it.
        TestSupport.backend();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The /v2/devices calls made for the number since the given request index. */
    private static List<String> deviceCalls(String phone, int from) {
        List<String> calls = new ArrayList<>();
        List<BackendServer.Received> all = BackendServer.requests();
        // Only requests from index from onward are scanned, so calls from earlier launches or
        // tests are ignored.
        for (BackendServer.Received r : all.subList(from, all.size())) {
            // Matching both the path prefix and the phone parameter keeps another number's
            // registration out of the list; entries read like "PATCH
            // /v2/devices/update_phone_number".
            if (r.path.startsWith("/v2/devices") && phone.equals(r.params.get("phone_number"))) {
                calls.add(r.method + " " + r.path);
            }
        }
        return calls;
    }

    /** Opens MainActivity for the registered number and device and waits for the registration chain. */
    private ActivityController<MainActivity> startMain(String phone, String udid, Intent intent) {
        // commit() writes synchronously, so the number is stored before the activity is built.
        account.edit().putString("mobile_Number", phone).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
        // Taking the request count before setup limits the wait to calls this launch makes.
        int from = BackendServer.requests().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.waitUntil("the device registration", () -> {
            List<String> calls = deviceCalls(phone, from);
            // The chain counts as done once there are at least three device calls and the last is
            // a GET. For a new device that is GET, POST, GET; when the update falls back to
            // saving, it is GET, PATCH, POST, GET.
            return calls.size() >= 3 && calls.get(calls.size() - 1).startsWith("GET");
        });
        return main;
    }

    private ActivityController<MainActivity> startMain(String phone, String udid) {
        return startMain(phone, udid, new Intent());
    }

    /** Runs the main looper a little longer, for answers that must change nothing. */
    private static void settle() {
        // The condition turns true only after 500 ms of wall time, so waitUntil keeps handling
        // pending backend answers for that long.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitUntil("a moment", () -> System.currentTimeMillis() > end);
    }

    private static int shownCAlerts(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts every CAlertDialog that ShadowDialog recorded as shown whose title or message
            // equals the text; the blacklist check matches on the title, the big notification on
            // its text.
            if (d instanceof CAlertDialog && (text.equals(((TextView) d.findViewById(R.id.calertdialog_title_txw)).getText().toString())
                    || text.equals(((TextView) d.findViewById(R.id.calertdialog_message_txw)).getText().toString()))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void tabsShowIconsAndSwitchFragments() {
        // This launch and every other one uses its own number and udid, so deviceCalls never mixes
        // one test's registration with another's.
        MainActivity main = startMain("886961000011", "udid-11").get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // These are the selectors expected for the first four tab positions, in order.
        int[] icons = {R.drawable.mainfragment_tab01_selector, R.drawable.mainfragment_tab02_selector,
                R.drawable.mainfragment_tab04_selector, R.drawable.mainfragment_tab05_selector};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.custom_tab_icon_id);
            // getCreatedFromResId confirms which drawable resource each tab icon was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Clicking tab 1 should show B_0_Textdialog; the looper is idled so the fragment change
        // completes before the lookup.
        tabHost.getTabWidget().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof B_0_Textdialog);
        // onPageSelected(3) is called directly, as a page change would call it, and must move the
        // TabHost to tab 3 and show E_0_MyData.
        main.onPageSelected(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, tabHost.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent) instanceof E_0_MyData);
    }

    @Test
    public void registersNewDeviceUpdatesKnownOneAndRetriesWithSave() {
        String phone = "886961000021";
        // Stores an FCM token under the app's FCM preference file and key, so that registration is
        // expected to copy it into "uuid".
        app.getSharedPreferences(app.getString(R.string.FCM_PREF), 0).edit()
                .putString(app.getString(R.string.FCM_TOKEN), "token-21").commit();
        // The backend will report 21 reward points for this number, which are checked later as
        // "21".
        BackendServer.setPoints(phone, 21);
        int from = BackendServer.requests().size();
        // First launch with a new udid: the expected sequence is GET, then POST to create the
        // device, then GET. pause, stop and destroy end the activity before the next launch.
        startMain(phone, "udid-21a").pause().stop().destroy();
        assertEquals(Arrays.asList("GET /v2/devices/" + phone, "POST /v2/devices", "GET /v2/devices/" + phone),
                deviceCalls(phone, from));
        assertEquals(phone, account.getString("User_PhoneNumber", ""));
        assertEquals("token-21", account.getString("uuid", ""));
        assertEquals("udid-21a", account.getString("udid", ""));
        // reward_points may be written after the chain finishes, so it is waited for separately;
        // the five setting keys must then read "ON".
        TestSupport.waitUntil("the user data", () -> "21".equals(account.getString("reward_points", "")));
        for (String key : new String[] {"Setting_Notify", "Setting_Ring", "Setting_Vibrate", "Setting_WebhookAlarm", "Setting_LED"}) {
            assertEquals(key, "ON", account.getString(key, ""));
        }

        from = BackendServer.requests().size();
        // Same number and same udid again: the known device is updated with PATCH instead of a
        // second POST.
        startMain(phone, "udid-21a").pause().stop().destroy();
        assertEquals(Arrays.asList("GET /v2/devices/" + phone, "PATCH /v2/devices/update_phone_number",
                "GET /v2/devices/" + phone), deviceCalls(phone, from));

        // the same number on another device: the update finds no device with this udid, the retry saves
        from = BackendServer.requests().size();
        // This activity is left running, and udid-21b is reused as the device moved in the last
        // step.
        startMain(phone, "udid-21b");
        assertEquals(Arrays.asList("GET /v2/devices/" + phone, "PATCH /v2/devices/update_phone_number",
                "POST /v2/devices", "GET /v2/devices/" + phone), deviceCalls(phone, from));
        assertEquals("udid-21b", account.getString("udid", ""));

        // this device's udid moving to a number another device holds: refused, and no retry
        String other = "886961000022";
        // The other number is registered first on its own device, so the backend already holds it.
        startMain(other, "udid-22").pause().stop().destroy();
        account.edit().putString("mobile_Number", other).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "udid-21b");
        int last = BackendServer.requests().size();
        // Launched without startMain, because startMain waits for a final GET that this refused
        // update never reaches.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the GET and PATCH and then settles, so a late POST or GET would show up in the
        // comparison below.
        TestSupport.waitUntil("the update", () -> deviceCalls(other, last).size() == 2);
        settle();
        assertEquals(Arrays.asList("GET /v2/devices/" + other, "PATCH /v2/devices/update_phone_number"),
                deviceCalls(other, last));
    }

    @Test
    public void blockedNumberGetsExitDialogOthersNone() {
        String title = app.getString(R.string.calertdialog_blacklist_title);
        // Only ...031 is blocked, so ...032 must pass its check without causing a second exit
        // dialog.
        BackendServer.block("886961000031");
        startMain("886961000031", "udid-31");
        TestSupport.waitUntil("the exit dialog", () -> shownCAlerts(title) == 1);
        startMain("886961000032", "udid-32");
        // Waits until the /v2/tiweBlocks request for the second number has gone out, then settles
        // so its answer is handled before counting.
        TestSupport.waitUntil("the block check", () -> BackendServer.requests().stream().anyMatch(r ->
                r.path.equals("/v2/tiweBlocks") && "886961000032".equals(r.params.get("phone_number"))));
        settle();
        // The count spans both launches, so an exit dialog for the unblocked number would make it
        // 2.
        assertEquals(1, shownCAlerts(title));
    }

    @Test
    public void newBigNotificationShowsOnce() {
        // Adds a "notification" info titled "Big news 41"; the returned id is removed in finally
        // so later tests never see it.
        String id = BackendServer.addInfo("notification", "Big news 41", "", "");
        try {
            // The activity is paused and stopped but not destroyed; the dialog is still found
            // through ShadowDialog.
            startMain("886961000041", "udid-41").pause().stop();
            TestSupport.waitUntil("the big notification", () -> shownCAlerts("Big news 41") == 1);
            // The shown notification's id is stored under BIG_NOTIFY_ID, and the second launch
            // below starts with it saved.
            assertEquals(id, account.getString("BIG_NOTIFY_ID", ""));
            // Counts the /v2/infos requests made so far, so the wait below can tell when the
            // second launch has asked again.
            int asked = (int) BackendServer.requests().stream().filter(r -> r.path.equals("/v2/infos")).count();
            startMain("886961000041", "udid-41");
            TestSupport.waitUntil("the second look", () ->
                    BackendServer.requests().stream().filter(r -> r.path.equals("/v2/infos")).count() > asked);
            settle();
            assertEquals(1, shownCAlerts("Big news 41"));
        } finally {
            BackendServer.removeInfo(id);
        }
    }

    @Test
    public void newerVersionShowsUpdateDialog() {
        MainActivity main = startMain("886961000051", "udid-51").get();
        BackendServer.setVersion("99.0.0.1");
        try {
            // CheckVersion is run directly against the started activity, and the wait ends when an
            // AlertDialog is the latest dialog.
            new CheckVersion(main).execute();
            TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        } finally {
            BackendServer.setVersion(BuildConfig.VERSION_NAME);
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected message is the two notify strings with the server's version between them.
        assertEquals(main.getString(R.string.activity_main_newversion_notify_msg1) + "99.0.0.1"
                + main.getString(R.string.activity_main_newversion_notify_msg2), message.getText().toString());
    }

    @Test
    public void internetBroadcastsShowAndHideBanner() {
        MainActivity main = startMain("886961000061", "udid-61").get();
        View banner = main.findViewById(R.id.main_nointernet_clayout);
        // Broadcasts are delivered through the main looper, so it is idled before each visibility
        // check.
        main.sendBroadcast(new Intent("no_internet"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.sendBroadcast(new Intent("has_internet"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        main.sendBroadcast(new Intent("no_internet"));
        ShadowLooper.idleMainLooper();
        // The close image hides the banner even though "no_internet" was the last broadcast.
        main.findViewById(R.id.main_nointernet_close_img).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void missedCallBadgeShowsAmountAndClears() {
        // The first launch is ended before missedCallAmount is written, so the second launch reads
        // "3" when it builds its tabs.
        startMain("886961000071", "udid-71").pause().stop().destroy();
        account.edit().putString("missedCallAmount", "3").commit();
        MainActivity main = startMain("886961000071", "udid-71").get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Tab 2 carries the missed-call badge.
        TextView badge = tabHost.getTabWidget().getChildAt(2).findViewById(R.id.custom_tab_unread_txw);
        assertEquals("3", badge.getText().toString());
        tabHost.getTabWidget().getChildAt(2).performClick();
        // Clicking that tab empties the badge and resets the stored amount to "0".
        assertEquals("", badge.getText().toString());
        assertEquals("0", account.getString("missedCallAmount", ""));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = startMain("886961000081", "udid-81").get();
        // BACK opens a confirmation AlertDialog instead of finishing straight away.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_leave),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the activity open; the positive button on a second prompt
        // finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void intentExtrasOpenCallScreenOrChatRoom() {
        // The launch intent's calling_detail and roomName extras must be forwarded to
        // A_1_VideoConnect.
        ActivityController<MainActivity> main = startMain("886961000091", "udid-91",
                new Intent().putExtra("calling_detail", "886961000092").putExtra("roomName", "room-91"));
        Intent call = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(A_1_VideoConnect.class.getName(), call.getComponent().getClassName());
        assertEquals("886961000092", call.getStringExtra("calling_detail"));
        assertEquals("room-91", call.getStringExtra("roomName"));

        // newIntent delivers chatRoomName and contactName to the running activity, which must open
        // B_1_MessageVIew with the room name.
        main.newIntent(new Intent().putExtra("chatRoomName", "chat-91").putExtra("contactName", "Amy"));
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(B_1_MessageVIew.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat-91", chat.getStringExtra("chatRoomName"));
    }

    @Test
    public void newMessageFetchesRoomsAndRefreshes() throws Exception {
        MainActivity main = startMain("886961000101", "udid-101").get();
        String room;
        // Creates a chat room directly over HTTP, at the base URL in the ditel.backend system
        // property, with 101 as a member, and reads back the name the backend gave it.
        Request open = new Request.Builder().url(System.getProperty("ditel.backend") + "/v2/chat_rooms")
                .post(new FormBody.Builder().add("phone_number", "886961000102").add("members", "886961000101").build())
                .build();
        try (Response r = new OkHttpClient().newCall(open).execute()) {
            room = new JSONObject(r.body().string()).getJSONObject("chat_room").getString("name");
        }
        boolean[] refreshed = {false};
        // The listener flags whether the activity asked its fragment to refresh.
        main.setFragmentRefreshListener(() -> refreshed[0] = true);
        main.sendBroadcast(new Intent("newMessage"));
        // The "newMessage" broadcast must lead the activity to fetch rooms and store this room in
        // Realm.
        TestSupport.waitUntil("the room in Realm", () -> Realm.getDefaultInstance()
                .where(ChatRoomRealmObject.class).equalTo("roomName", room).findFirst() != null);
        // Idling up to 3 seconds of looper time lets a delayed refresh run before the flag is
        // checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(refreshed[0]);
    }
}
