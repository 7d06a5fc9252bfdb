/*
 * Drives the push path as the platform does. Each test sends the RECEIVE broadcast with string
 * extras and lets the receiver start FcmMessageHandler, then runs that service until it stops
 * itself. It then checks what the push left behind: started activities, notifications, broadcasts,
 * Account_Data preferences, Realm call records, player state and vibration. setUp resets the state
 * that outlives a test (the foreground tracker, the GlobalValue chat flags and the sound
 * registrations). Helpers put the keyguard into restricted input mode to act as a locked screen,
 * or mark an activity visible to act as the foreground. In these tests refused calls post under
 * notification id 0, text messages under id 1 and alarms under id 2.
 */
package com.draletia.ditel.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.GlobalValue;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.TestSupport;
import com.draletia.ditel.tabfragmaent.A_1_VideoConnect;
import com.draletia.ditel.tabfragmaent.B_1_MessageVIew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Pushes as FCM delivers them: the RECEIVE broadcast, FcmBroadcastReceiver, FcmMessageHandler. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessageHandlerTest {

    /**
     * Resource URIs for the raw ring and message sounds, built from the generated ids;
     * notification sounds and media players are compared against these exact URIs.
     */
    private static final String CALL_SOUND = "android.resource://com.draletia.ditel/" + R.raw.incomingcall;
    private static final String TEXT_SOUND = "android.resource://com.draletia.ditel/" + R.raw.message;

    private Application app;
    /**
     * Account_Data is the file the tests seed with Setting_* switches and read calling_detail,
     * room_name and group_calling_number back from.
     */
    private SharedPreferences settings;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the app's statics outlive a test: start with no visible screen and no open chat
        Field instance = AppForegroundStateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GlobalValue.getInstance().setInTextDialogFragment(false);
        GlobalValue.getInstance().setNowInChatNumber("");
        for (String sound : new String[] {CALL_SOUND, TEXT_SOUND}) {
            // Each sound gets a 1000 ms duration and no preparation delay, so that players the
            // handler creates for these URIs can be prepared and started under the shadow.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Sends FCM's broadcast and runs the service it starts until it has stopped itself. */
    private void push(String... keyValues) {
        // The handler only ever sees this broadcast, so each test's extras are exactly the pairs
        // passed to push.
        Intent fcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // keyValues must hold an even number of strings, as key then value; an odd count would
        // read past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            fcm.putExtra(keyValues[i], keyValues[i + 1]);
        }
        app.sendBroadcast(fcm);
        runStartedService();
    }

    private void runStartedService() {
        // Idling the main looper delivers the broadcast, so the receiver runs and records its
        // start of the service.
        shadowOf(Looper.getMainLooper()).idle();
        // The start is only recorded, not run, so the intent is taken from the queue and used to
        // build the service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        // Fails early if the broadcast started a different service than the handler.
        assertEquals(FcmMessageHandler.class.getName(), started.getComponent().getClassName());
        ServiceController<FcmMessageHandler> service =
                Robolectric.buildService(FcmMessageHandler.class, started).create().startCommand(0, 1);
        // Handling finishes asynchronously, so the test polls until the service has stopped
        // itself; asserting earlier would see partial results.
        TestSupport.waitUntil("the push handled", () -> shadowOf(service.get()).isStoppedBySelf());
        // A second idle runs anything the handler posted to the main looper before the assertions
        // read activities, broadcasts or notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void lock() {
        // Restricted input mode is the KeyguardManager state these tests use as a locked screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
    }

    private void foreground() {
        // Reporting a bare activity as visible puts the freshly reset tracker into the foreground
        // state.
        AppForegroundStateManager.getInstance().onActivityVisible(Robolectric.buildActivity(Activity.class).get());
    }

    private int callRecords(String phone) {
        // Counts stored call records for one number in the default Realm; each invite pushed for
        // that number adds one, so repeated invites accumulate.
        return Realm.getDefaultInstance().where(CallRecordRealmObject.class).equalTo("phoneNum", phone).findAll().size();
    }

    private boolean broadcastSent(String action) {
        // Searches every broadcast recorded so far, not only the latest, so any earlier push can
        // satisfy it unless the list was cleared.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void assertCallScreen(String callingDetail, String isAlarm, String textContent) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // activity started and a second call sees nothing left from this one.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(A_1_VideoConnect.class.getName(), call.getComponent().getClassName());
        assertEquals(callingDetail, call.getStringExtra("calling_detail"));
        assertEquals(isAlarm, call.getStringExtra("is_alarm"));
        assertEquals(textContent, call.getStringExtra("text_content"));
        // The handler also stores calling_detail in preferences, and it must equal the extra on
        // the started screen.
        assertEquals(callingDetail, settings.getString("calling_detail", null));
    }

    private A_1_VideoConnect openCallScreen(Intent call) {
        // The call screen's setup runs with these permissions granted up front, so opening it does
        // not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(A_1_VideoConnect.class, call).setup().get();
    }

    @Test
    public void incomingCallStoresRecordAndOpensCallScreen() {
        push("action", "invite", "room_type", "voice_chat", "phone_number", "0910100001", "room_name", "i10-call-1");

        assertEquals(1, callRecords("0910100001"));
        // peek leaves the intent queued, so assertCallScreen can still take it, and the same
        // intent then opens the screen.
        Intent call = shadowOf(app).peekNextStartedActivity();
        // calling_detail joins action, number and room with colons, for example
        // invite:0910100001:i10-call-1; a call carries is_alarm NO and no text_content.
        assertCallScreen("invite:0910100001:i10-call-1", "NO", null);
        A_1_VideoConnect screen = openCallScreen(call);
        // The opened screen shows the incoming-call status and an answer control, which is how it
        // starts for an invite.
        assertEquals(app.getString(R.string.a_1_videoconnect_incomingcall),
                ((TextView) screen.findViewById(R.id.a_1_videoconnect_status)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.a_1_videoconnect_interface_answer).getVisibility());
    }

    @Test
    public void lockedInviteShowsCallScreenAndGroupInviteOnlyStoresRoom() {
        lock();
        push("action", "invite", "room_type", "voice_chat", "phone_number", "0910100002", "room_name", "i10-call-2");
        Intent call = shadowOf(app).peekNextStartedActivity();
        assertCallScreen("invite:0910100002:i10-call-2", "NO", null);
        // When locked, the same invite also carries roomName set to the caller's number, and its
        // flags are exactly FLAG_ACTIVITY_NEW_TASK.
        assertEquals("0910100002", call.getStringExtra("roomName"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags());

        for (boolean locked : new boolean[] {true, false}) {
            shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
            // An invite that also carries a body is treated as a group invite: in both lock states
            // it starts no screen, stores body as room_name and stores the push's room_name as
            // group_calling_number.
            push("action", "invite", "room_type", "voice_chat", "phone_number", "0910100003",
                    "room_name", "i10-voice-" + locked, "body", "i10-chat-room");
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("i10-chat-room", settings.getString("room_name", ""));
            assertEquals("i10-voice-" + locked, settings.getString("group_calling_number", ""));
        }
        // Both group invites still stored call records, giving two for this number.
        assertEquals(2, callRecords("0910100003"));
    }

    @Test
    public void refusedCallClosesCallScreenAndNotifies() {
        // Seeds group call state, so the refuse below can be seen resetting both values to empty
        // strings.
        settings.edit().putString("room_name", "i10-chat-room").putString("group_calling_number", "i10-voice").apply();
        push("action", "invite", "room_type", "voice_chat", "phone_number", "0910100004", "room_name", "i10-call-4");
        A_1_VideoConnect screen = openCallScreen(shadowOf(app).getNextStartedActivity());

        // A refuse for the same number and room as the open call closes that screen.
        push("action", "refuse", "room_type", "voice_chat", "phone_number", "0910100004", "room_name", "i10-call-4");

        assertEquals("", settings.getString("room_name", null));
        assertEquals("", settings.getString("group_calling_number", null));
        assertTrue(screen.isFinishing());
        // The refused-call notice uses id 0. Its text is the number followed by the canceled-call
        // string, for example 0910100004 plus that string, and it plays the message sound, not the
        // ring sound.
        Notification missed = shadowOf(notifications).getNotification(0);
        assertEquals("0910100004" + app.getString(R.string.fcm_canceled_call),
                shadowOf(missed).getContentText().toString());
        assertEquals(Uri.parse(TEXT_SOUND), missed.sound);
    }

    @Test
    public void refuseNotificationFollowsNotifySettingAndLock() {
        // Every switch except Setting_Notify is ON, so the three pushes differ only in foreground
        // and lock state.
        settings.edit().putString("Setting_Notify", "OFF").putString("Setting_Ring", "ON")
                .putString("Setting_Vibrate", "ON").putString("Setting_LED", "ON").apply();
        // background: posted whatever Setting_Notify says
        push("action", "refuse", "phone_number", "0910100005");
        assertNotNull(shadowOf(notifications).getNotification(0));
        // Removing earlier notifications lets the next check tell whether this push posted a new
        // one.
        notifications.cancelAll();
        // foreground with Setting_Notify OFF: only the broadcast
        foreground();
        push("action", "refuse", "phone_number", "0910100005");
        // The refuse broadcast goes out even when no notification is posted.
        assertTrue(broadcastSent("refuse"));
        assertNull(shadowOf(notifications).getNotification(0));
        // locked: posted again
        lock();
        push("action", "refuse", "phone_number", "0910100005");
        assertNotNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void textMessageNotificationOpensItsRoom() {
        push("action", "send_message", "phone_number", "0910100006", "room_name", "i10-room-6", "body", "hello");

        // Text messages post under id 1 with the message body as content text.
        Notification text = shadowOf(notifications).getNotification(1);
        assertEquals("hello", shadowOf(text).getContentText().toString());
        // The notification's pending intent targets MainActivity; starting MainActivity with that
        // intent makes it open the chat room screen with chatRoomName set to the pushed room.
        Intent open = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // MainActivity is set up with phone-state access granted, so it runs its start path and
        // forwards to the room.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(B_1_MessageVIew.class.getName(), room.getComponent().getClassName());
        assertEquals("i10-room-6", room.getStringExtra("chatRoomName"));
    }

    @Test
    public void textMessageInTextTabRingsAndAsksForAnUnknownRoom() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer built from here on is collected, so the player the push creates can be
        // found and inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A room stored before the push counts as known; the test later pushes once to an unknown
        // room and once to this stored one.
        ChatRoomRealmObject stored = new ChatRoomRealmObject();
        stored.setRoomName("i10-room-stored");
        realm.copyToRealm(stored);
        realm.commitTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Players created while the activity was set up are dropped, so only the one from the push
        // is counted.
        players.clear();

        push("action", "send_message", "phone_number", "0910100007", "room_name", "i10-room-new", "body", "hi");

        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // The vibrator shadow records the last requested duration, which must be 500 ms.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // A message for a room not yet stored sends the newMessage broadcast.
        assertTrue(broadcastSent("newMessage"));

        // Clearing the recorded broadcasts ensures the check below can only see what the second
        // push sends.
        shadowOf(app).clearBroadcastIntents();
        push("action", "send_message", "phone_number", "0910100007", "room_name", "i10-room-stored", "body", "hi");
        // A message for the stored room sends no newMessage broadcast.
        assertFalse(broadcastSent("newMessage"));
    }

    @Test
    public void textMessageRules() {
        // the chat with this number is open: nothing, in the foreground or the background
        GlobalValue.getInstance().setNowInChatNumber("0910100008");
        push("action", "send_message", "phone_number", "0910100008", "room_name", "i10-room-8", "body", "a");
        foreground();
        push("action", "send_message", "phone_number", "0910100008", "room_name", "i10-room-8", "body", "b");
        assertNull(shadowOf(notifications).getNotification(1));
        // foreground with Setting_Notify OFF: nothing for another number either
        settings.edit().putString("Setting_Notify", "OFF").apply();
        push("action", "send_message", "phone_number", "0910100009", "room_name", "i10-room-9", "body", "c");
        assertNull(shadowOf(notifications).getNotification(1));
        // locked: always a notification
        lock();
        push("action", "send_message", "phone_number", "0910100008", "room_name", "i10-room-8", "body", "d");
        // Locked wins over both rules above: message d is posted even though the chat with
        // 0910100008 is open and Setting_Notify is OFF.
        assertEquals("d", shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
    }

    @Test
    public void webhookAlarmOpensAlarmScreenOrNotifies() {
        // call_type alarm with action alarm opens the call screen as an alarm: detail becomes
        // alarm:0910100010:i10-alarm, is_alarm is YES and the body becomes text_content.
        push("call_type", "alarm", "action", "alarm", "phone_number", "0910100010", "room_name", "i10-alarm", "body", "Fire");
        assertCallScreen("alarm:0910100010:i10-alarm", "YES", "Fire");

        lock();
        // The same screen opens while locked, now carrying the new body.
        push("call_type", "alarm", "action", "alarm", "phone_number", "0910100010", "room_name", "i10-alarm", "body", "Smoke");
        assertCallScreen("alarm:0910100010:i10-alarm", "YES", "Smoke");
        // a body with "-" opens nothing
        push("call_type", "alarm", "action", "alarm", "phone_number", "0910100010", "room_name", "i10-alarm", "body", "a-b");
        assertNull(shadowOf(app).getNextStartedActivity());

        // With Setting_WebhookAlarm OFF and no action extra, in both lock states nothing opens and
        // the body is posted as a notification under id 2.
        settings.edit().putString("Setting_WebhookAlarm", "OFF").apply();
        for (boolean locked : new boolean[] {true, false}) {
            shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
            push("call_type", "alarm", "phone_number", "0910100010", "body", "Flood " + locked);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("Flood " + locked, shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
        }
    }

    @Test
    public void badgeIsAppliedAndAlertsFollowRingAndVibrateSettings() {
        // a launcher that shows badges, as on a phone
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "i10.launcher";
        home.activityInfo.name = "i10.launcher.Home";
        // A home activity and a receiver for BADGE_COUNT_UPDATE are registered in the same
        // package, giving the push's badge extra a receiver it can reach.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("i10.launcher", "i10.launcher.Home"));
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(new ComponentName("i10.launcher", "i10.launcher.Badge"));
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(
                new ComponentName("i10.launcher", "i10.launcher.Badge"), new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // only one setting stored: all four are written as ON first
        settings.edit().putString("Setting_Ring", "OFF").apply();

        // The badge arrives as the string 7 and must leave as the integer extra badge_count 7.
        push("action", "send_message", "phone_number", "0910100011", "room_name", "i10-room-11", "body", "x", "badge", "7");

        Intent badge = null;
        // The last matching broadcast is kept, so the assertion reads the most recent badge
        // update.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertEquals(7, badge.getIntExtra("badge_count", -1));
        // All four switches read back as ON, including the Setting_Ring that was stored as OFF
        // before the push.
        for (String key : new String[] {"Setting_Notify", "Setting_Ring", "Setting_Vibrate", "Setting_LED"}) {
            assertEquals("ON", settings.getString(key, ""));
        }
        Notification alert = shadowOf(notifications).getNotification(1);
        assertEquals(Uri.parse(TEXT_SOUND), alert.sound);
        // With vibration ON the notification carries the pattern 100, 500, 200, 750, 250 ms.
        assertArrayEquals(new long[] {100, 500, 200, 750, 250}, alert.vibrate);

        // Turning Ring and Vibrate OFF makes the next message, which replaces the one under id 1,
        // carry neither sound nor vibration.
        settings.edit().putString("Setting_Ring", "OFF").putString("Setting_Vibrate", "OFF").apply();
        push("action", "send_message", "phone_number", "0910100011", "room_name", "i10-room-11", "body", "y");
        alert = shadowOf(notifications).getNotification(1);
        assertNull(alert.sound);
        assertNull(alert.vibrate);
    }

    @Test
    public void myReceiverPassesOnToTheHandler() {
        // MyReceiver is addressed explicitly with an intent carrying no extras; it must still
        // start the handler, which then starts nothing and posts nothing.
        app.sendBroadcast(new Intent(app, MyReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
