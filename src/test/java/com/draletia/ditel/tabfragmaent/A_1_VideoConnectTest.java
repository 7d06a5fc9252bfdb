/*
 * Runs the call screen through real calls under Robolectric, with both sides in one process.
 * Between building screens, the tests switch the own number with me(). They read the room from the
 * invite that the backend replacement recorded, and they check which backend paths each number
 * asked. setUp resets the state that outlives a test: call records, GlobalValue flags, the player
 * list and the granted permissions. The dial, ring and connectedCall helpers build a caller, a
 * callee or an answered pair. TestSupport.waitUntil runs the main looper until answers arrive from
 * other threads.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletia.ditel.Conf.GlobalValue;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.OpenTokSetting.CustomAudioDevice;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.TestSupport;
import com.skyfishjy.library.RippleBackground;

import backend.BackendServer;
import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.opentok.android.BaseAudioDevice;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class A_1_VideoConnectTest {

    /**
     * The dialled local form 0955019002 must come out as CALLEE, and CALLER is shown as
     * 0955019001, so these are the international forms.
     */
    private static final String CALLER = "886955019001";
    private static final String CALLEE = "886955019002";

    private Application app;
    /**
     * Every MediaPlayer created during the test, in order of creation, so index 0 is the first
     * ring tone. Filled by the create listener in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screen finds its permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_PHONE_STATE);
        // Registers a 60000 ms clip with no preparation delay for the incoming-call sound; without
        // it the shadow player has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.incomingcall), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(CallRecordRealmObject.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // Collects each new player so tests can check whether it plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // GlobalValue is a singleton, so its flags would otherwise carry over from an earlier
        // test; each call starts with speaker, mute and video off.
        GlobalValue.getInstance().setSpeakerOn(false);
        GlobalValue.getInstance().setAudioOff(false);
        GlobalValue.getInstance().setVideoOn(false);
        me(CALLER);
    }

    /**
     * Sets the own number under both keys. A screen built afterwards acts as that number, so
     * callers and callees must each be built right after their own me call.
     */
    private void me(String phone) {
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit()
                .putString("mobile_Number", phone).putString("User_PhoneNumber", phone).commit();
    }

    /** The room of the latest invite the backend got from the caller. */
    private static String invitedRoom(String caller) {
        // The loop keeps the last match, so a later invite from the same caller wins. The result
        // is null when the caller sent none.
        String room = null;
        for (BackendServer.Received r : BackendServer.requests()) {
            if (r.path.endsWith("/invite") && caller.equals(r.params.get("phone_number"))) {
                // Index 3 of the path split on slashes is taken as the room name.
                room = r.path.split("/")[3];
            }
        }
        return room;
    }

    private static String text(A_1_VideoConnect screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dialFromCallTabConnectsWhenTheOtherSideAnswers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With the number field empty, the call button only shows a toast.
        main.findViewById(R.id.a_0_call_audiocall_btn).performClick();
        assertEquals(main.getString(R.string.a_0_enter_the_number), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.a_0_call_inputroomnumber_edit)).setText("0955019002");
        main.findViewById(R.id.a_0_call_audiocall_btn).performClick();
        // The call record keeps the number as typed, before it is turned into the international
        // form.
        assertEquals("0955019002", Realm.getDefaultInstance().where(CallRecordRealmObject.class)
                .findFirst().getPhoneNum());
        Intent dial = shadowOf(main).getNextStartedActivity();
        // the call screen covers the tab; its endless ripple would drive the idle clock on
        ((RippleBackground) main.findViewById(R.id.a_0_call_lgbg)).stopRippleAnimation();
        assertEquals(CALLEE, dial.getStringExtra("otherPhoneNumber"));

        A_1_VideoConnect caller = Robolectric.buildActivity(A_1_VideoConnect.class, dial).setup().get();
        // The status reads Calling once the invite has gone through on another thread.
        TestSupport.waitUntil("the invite", () -> text(caller, R.id.a_1_videoconnect_status).startsWith("Calling"));
        assertEquals("Calling " + CALLEE, text(caller, R.id.a_1_videoconnect_status));

        me(CALLEE);
        // The detail has the form call:caller:room. This is the extra a callee's screen is built
        // from.
        Intent ring = new Intent(app, A_1_VideoConnect.class)
                .putExtra("calling_detail", "call:" + CALLER + ":" + invitedRoom(CALLER));
        A_1_VideoConnect callee = Robolectric.buildActivity(A_1_VideoConnect.class, ring).setup().get();
        // The caller's 886955019001 is shown in local form as 0955019001.
        assertEquals("0955019001", text(callee, R.id.a_1_videoconnect_number));
        callee.findViewById(R.id.a_1_videoconnect_interface_answer).performClick();
        // connected: the call timer runs (its ripple animation moves the idle clock on)
        TestSupport.waitUntil("the caller's call timer", () ->
                text(caller, R.id.a_1_videoconnect_status).startsWith(caller.getString(R.string.a_1_videoconnect_callingtime)));
        // The video button is enabled only once the call is connected.
        assertTrue(caller.findViewById(R.id.a_1_videoconnect_video).isEnabled());
        assertFalse(caller.isFinishing());
    }

    /**
     * One number gives a one-to-one call, and comma-separated numbers give a group call. The
     * method waits until the invite has been sent and the status shows Calling.
     */
    private A_1_VideoConnect dial(String numbers) {
        A_1_VideoConnect caller = Robolectric.buildActivity(A_1_VideoConnect.class,
                new Intent(app, A_1_VideoConnect.class).putExtra("otherPhoneNumber", numbers)).setup().get();
        TestSupport.waitUntil("the invite", () -> text(caller, R.id.a_1_videoconnect_status).startsWith("Calling"));
        return caller;
    }

    /**
     * Returns the controller instead of the activity, so tests can drive further lifecycle steps.
     */
    private ActivityController<A_1_VideoConnect> ring(String detail) {
        return Robolectric.buildActivity(A_1_VideoConnect.class,
                new Intent(app, A_1_VideoConnect.class).putExtra("calling_detail", detail)).setup();
    }

    /**
     * Whether any recorded request whose path ends with the given path came from that phone
     * number.
     */
    private static boolean asked(String path, String phone) {
        for (BackendServer.Received r : BackendServer.requests()) {
            if (r.path.endsWith(path) && phone.equals(r.params.get("phone_number"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noAnswerWithinAMinuteHangsUpAsBusy() {
        me("886955019011");
        A_1_VideoConnect caller = dial("886955019012");
        // The first player created is the tone that plays while waiting for an answer, and a
        // notification shows the outgoing call.
        assertTrue(players.get(0).isPlaying());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // After 59 seconds the screen still waits. Two more seconds, 61 in all, pass the
        // one-minute limit.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(caller.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The hang-up goes to the backend before the screen finishes, so the test waits for it.
        TestSupport.waitUntil("the hang-up", caller::isFinishing);
        assertTrue(asked("/" + invitedRoom("886955019011") + "/hangup", "886955019011"));
        assertEquals(caller.getString(R.string.a_1_videoconnect_other_busy_recall), ShadowToast.getTextOfLatestToast());
        // Ending the call stops the tone and removes the notification.
        assertFalse(players.get(0).isPlaying());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void incomingCallRingsCountsTheMissedCallAndRefuses() {
        me("886955019022");
        // The missed-call count starts at 2, so ringing must raise it to 3.
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Setting_Ring", "ON")
                .putString("Setting_Vibrate", "ON").putString("missedCallAmount", "2").commit();
        A_1_VideoConnect callee = ring("call:886955019021:room_x22").get();
        assertEquals("0955019021", text(callee, R.id.a_1_videoconnect_number));
        assertEquals(callee.getString(R.string.a_1_videoconnect_incomingcall), text(callee, R.id.a_1_videoconnect_status));
        assertEquals(View.VISIBLE, callee.findViewById(R.id.a_1_videoconnect_interface_answer).getVisibility());
        assertEquals("3", app.getSharedPreferences("Account_Data", 0).getString("missedCallAmount", ""));
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Refusing stops the ring at once.
        callee.findViewById(R.id.a_1_videoconnect_interface_hangup).performClick();
        assertFalse(players.get(0).isPlaying());
        // the backend knows no room_x22: the refusal fails and the button can be pressed again
        TestSupport.waitUntil("the refusal's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(callee.findViewById(R.id.a_1_videoconnect_interface_hangup).isClickable());
        assertFalse(callee.isFinishing());
        // A refused call takes back the missed call that ringing counted.
        assertEquals("2", app.getSharedPreferences("Account_Data", 0).getString("missedCallAmount", ""));
        assertTrue(asked("/unread/clear", "886955019022"));

        // Now a real room. The refusal reaches the backend as refuse, and the caller's screen is
        // still open at that moment.
        me("886955019021");
        A_1_VideoConnect caller = dial("886955019022");
        me("886955019022");
        A_1_VideoConnect second = ring("call:886955019021:" + invitedRoom("886955019021")).get();
        second.findViewById(R.id.a_1_videoconnect_interface_hangup).performClick();
        TestSupport.waitUntil("the refusal", second::isFinishing);
        assertTrue(asked("/" + invitedRoom("886955019021") + "/refuse", "886955019022"));
        assertFalse(caller.isFinishing());
    }

    @Test
    public void leavingAndComingBackWhileItRingsCountsTheCallOnce() {
        me("886955019062");
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Setting_Ring", "ON")
                .putString("missedCallAmount", "0").commit();
        // Going through stop and restart while it rings must neither count the call again, so the
        // count goes from 0 to 1 only, nor create a second player.
        ring("call:886955019061:room_x62").pause().stop().restart().start().resume();
        assertEquals("1", app.getSharedPreferences("Account_Data", 0).getString("missedCallAmount", ""));
        assertEquals(1, players.size());
    }

    @Test
    public void theRefuseBroadcastReachesAnOpenCallScreenOnceAndAClosedOneNoMore() {
        me("886955019072");
        // The pause and resume show that the screen still hears the broadcast after it has been
        // paused once.
        ActivityController<A_1_VideoConnect> screen = ring("call:886955019071:room_x72").pause().resume();
        app.sendBroadcast(new Intent(A_1_VideoConnect.ACTION_REFUSE_CALL));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        // After destroy, a second broadcast shows no new toast.
        screen.pause().stop().destroy();
        app.sendBroadcast(new Intent(A_1_VideoConnect.ACTION_REFUSE_CALL));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void alarmShowsItsTextWithoutAnswerAndFollowsTheSettings() {
        me("886955019032");
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Setting_Ring", "OFF")
                .putString("Setting_Vibrate", "OFF").commit();
        // With is_alarm set to YES, text_content is shown in the number field and no answer button
        // appears.
        A_1_VideoConnect alarm = Robolectric.buildActivity(A_1_VideoConnect.class, new Intent(app, A_1_VideoConnect.class)
                .putExtra("calling_detail", "alarm:886955019031:room_a").putExtra("is_alarm", "YES")
                .putExtra("text_content", "Door open")).setup().get();
        assertEquals("Door open", text(alarm, R.id.a_1_videoconnect_number));
        assertEquals(View.INVISIBLE, alarm.findViewById(R.id.a_1_videoconnect_interface_answer).getVisibility());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.a_1_videoconnect_interface_hangup).getVisibility());
        // With ring and vibrate set to OFF, no player is created and the phone does not vibrate.
        assertTrue(players.isEmpty());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** A one-to-one call of CALLER to CALLEE, answered: {caller, callee}. */
    private A_1_VideoConnect[] connectedCall() {
        A_1_VideoConnect caller = dial(CALLEE);
        me(CALLEE);
        A_1_VideoConnect callee = ring("call:" + CALLER + ":" + invitedRoom(CALLER)).get();
        callee.findViewById(R.id.a_1_videoconnect_interface_answer).performClick();
        TestSupport.waitUntil("the call", () -> caller.findViewById(R.id.a_1_videoconnect_video).isEnabled()
                && callee.findViewById(R.id.a_1_videoconnect_video).isEnabled());
        return new A_1_VideoConnect[] {caller, callee};
    }

    @Test
    public void answerJoinsTheRoomAndShowsTheControls() {
        A_1_VideoConnect callee = connectedCall()[1];
        // Answering hides the answer button and shows the in-call controls.
        assertEquals(View.GONE, callee.findViewById(R.id.a_1_videoconnect_interface_answer).getVisibility());
        assertEquals(View.VISIBLE, callee.findViewById(R.id.a_1_videoconnect_hangup).getVisibility());
        assertEquals(View.VISIBLE, callee.findViewById(R.id.a_1_videoconnect_centercLayout).getVisibility());
        // Answering sends answer for the room and unread/clear for the callee. The missed-call
        // count then stands at 0.
        assertTrue(asked("/" + invitedRoom(CALLER) + "/answer", CALLEE));
        assertTrue(asked("/unread/clear", CALLEE));
        assertEquals("0", app.getSharedPreferences("Account_Data", 0).getString("missedCallAmount", ""));
    }

    @Test
    public void inCallControlsAndHangUp() {
        A_1_VideoConnect caller = connectedCall()[0];
        CustomAudioDevice device = CustomAudioDevice.getInstance();
        ImageView mic = caller.findViewById(R.id.a_1_videoconnect_mic);
        ImageView speaker = caller.findViewById(R.id.a_1_videoconnect_speaker);
        ImageView video = caller.findViewById(R.id.a_1_videoconnect_video);

        // Each button toggles. The mic sets GlobalValue's audioOff flag and swaps its icon; a
        // second click turns the flag back off.
        mic.performClick();
        assertTrue(GlobalValue.getInstance().isAudioOff());
        assertEquals(R.mipmap.ls_mic_on, shadowOf(mic.getDrawable()).getCreatedFromResId());
        mic.performClick();
        assertFalse(GlobalValue.getInstance().isAudioOff());

        // The speaker switches the shared audio device between SpeakerPhone and Handset.
        speaker.performClick();
        assertEquals(BaseAudioDevice.OutputMode.SpeakerPhone, device.getOutputMode());
        assertEquals(R.mipmap.ls_audio_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        speaker.performClick();
        assertEquals(BaseAudioDevice.OutputMode.Handset, device.getOutputMode());

        // Turning video on shows the own preview, hides the ripple background and moves audio to
        // SpeakerPhone. Turning it off brings both back.
        video.performClick();
        assertEquals(R.mipmap.ls_video_on, shadowOf(video.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, caller.findViewById(R.id.a_1_videoconnect_publisherView).getVisibility());
        assertEquals(View.GONE, caller.findViewById(R.id.a_1_videoconnect_lgbg).getVisibility());
        assertEquals(BaseAudioDevice.OutputMode.SpeakerPhone, device.getOutputMode());
        video.performClick();
        assertEquals(View.VISIBLE, caller.findViewById(R.id.a_1_videoconnect_lgbg).getVisibility());
        assertEquals(BaseAudioDevice.OutputMode.Handset, device.getOutputMode());

        // the ongoing-call notification brings the call screen back
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is the ongoing call. Its content intent reopens this screen with the
        // resume_activity extra.
        Notification shown = shadowOf(nm).getNotification(0);
        Intent back = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(A_1_VideoConnect.class.getName(), back.getComponent().getClassName());
        assertTrue(back.hasExtra("resume_activity"));

        // Hang-up asks for confirmation first. The negative button keeps the call, and the
        // positive one ends it.
        caller.findViewById(R.id.a_1_videoconnect_hangup).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(caller.getString(R.string.a_1_videoconnect_confirm_end_call), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(caller.isFinishing());
        caller.findViewById(R.id.a_1_videoconnect_hangup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the hang-up", caller::isFinishing);
        assertTrue(asked("/" + invitedRoom(CALLER) + "/hangup", CALLER));
        // Ending the call removes the ongoing-call notification.
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void refuseBroadcastEndsAOneToOneCall() {
        A_1_VideoConnect callee = connectedCall()[1];
        // During a connected one-to-one call, the refuse broadcast ends the screen with the
        // other-side-ended toast.
        app.sendBroadcast(new Intent(A_1_VideoConnect.ACTION_REFUSE_CALL));
        TestSupport.waitUntil("the end of the call", callee::isFinishing);
        assertEquals(callee.getString(R.string.a_1_videoconnect_other_end_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCallTimeStopsWhenTheCallEnds() {
        A_1_VideoConnect caller = connectedCall()[0];
        app.sendBroadcast(new Intent(A_1_VideoConnect.ACTION_REFUSE_CALL));
        TestSupport.waitUntil("the end of the call", caller::isFinishing);
        // Once the call has ended, five more seconds must leave the shown call time unchanged.
        String shown = text(caller, R.id.a_1_videoconnect_status);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(shown, text(caller, R.id.a_1_videoconnect_status));
    }

    @Test
    public void aGroupCallInTheSameProcessLeavesAOneToOneCallOneToOne() {
        A_1_VideoConnect callee = connectedCall()[1];
        me("886955019081");
        // A group call dialled from another number in the same process. The refuse broadcast must
        // end only the one-to-one call.
        A_1_VideoConnect group = dial("886955019082,886955019083");
        app.sendBroadcast(new Intent(A_1_VideoConnect.ACTION_REFUSE_CALL));
        TestSupport.waitUntil("the end of the one-to-one call", callee::isFinishing);
        assertFalse(group.isFinishing());
    }

    /**
     * Tile 0 is the own stream. Tile i for i of 1 or more is the i-th dialled number, so tile 2 is
     * the second number.
     */
    private static View tile(A_1_VideoConnect screen, int i) {
        return ((GridLayout) screen.findViewById(R.id.a_2_groupcall_gridlayout)).getChildAt(i);
    }

    /**
     * A tile counts as joined when it holds exactly one subscriber view and its disconnect label
     * is gone.
     */
    private static boolean joined(View tile) {
        return ((LinearLayout) tile.findViewById(R.id.a_2_subscriber_layout)).getChildCount() == 1
                && tile.findViewById(R.id.a_2_subscriber_disconnect_txv).getVisibility() == View.GONE;
    }

    @Test
    public void groupCallGridSignalsSpeakerDropAndHangUp() {
        me("886955019041");
        A_1_VideoConnect caller = dial("886955019042,886955019043");
        GridLayout grid = caller.findViewById(R.id.a_2_groupcall_gridlayout);
        // Two numbers give three tiles on the group screen: one own tile and one for each member.
        assertEquals(View.VISIBLE, caller.findViewById(R.id.a_2_groupcall_background).getVisibility());
        assertEquals(3, grid.getChildCount());
        assertEquals("886955019043", ((TextView) tile(caller, 2).findViewById(R.id.a_2_subscriber_contact_txv)).getText().toString());
        String room = invitedRoom("886955019041");
        // The room of the ongoing group call is kept in preferences until the call ends.
        assertEquals(room, app.getSharedPreferences("Account_Data", 0).getString("group_calling_number", ""));

        // a member takes the group invite: it answers at once and joins the grid
        me("886955019042");
        // A member takes the invite through the dialog extras. It joins at once with no answer
        // button, and its own grid shows the caller in tile 1.
        A_1_VideoConnect member = Robolectric.buildActivity(A_1_VideoConnect.class, new Intent(app, A_1_VideoConnect.class)
                .putExtra("dialog_voice_room_name", room)
                .putExtra("dialog_other_phone_numbers", "886955019041,886955019043")).setup().get();
        TestSupport.waitUntil("the member's tile", () -> joined(tile(caller, 1)) && joined(tile(member, 1)));
        // 886955019043 never joins, so its tile stays unjoined.
        assertFalse(joined(tile(caller, 2)));
        assertTrue(joined(tile(caller, 0)));

        caller.findViewById(R.id.a_2_groupcall_speaker_img).performClick();
        assertEquals(BaseAudioDevice.OutputMode.SpeakerPhone, CustomAudioDevice.getInstance().getOutputMode());

        // the member leaves: its tile shows as dropped; the caller's hang-up ends the room
        member.findViewById(R.id.a_2_groupcall_hang_up_img).performClick();
        assertTrue(member.isFinishing());
        TestSupport.waitUntil("the dropped tile", () ->
                tile(caller, 1).findViewById(R.id.a_2_subscriber_disconnect_txv).getVisibility() == View.VISIBLE);
        caller.findViewById(R.id.a_2_groupcall_hang_up_img).performClick();
        TestSupport.waitUntil("the group hang-up", caller::isFinishing);
        assertTrue(asked("/" + room + "/hangup", "886955019041"));
        // The default x tells an empty string apart from a missing key, so the room must have been
        // cleared, not removed.
        assertEquals("", app.getSharedPreferences("Account_Data", 0).getString("group_calling_number", "x"));

        // the next one-to-one call uses the single-call screen again
        A_1_VideoConnect next = dial("886955019042");
        // After a group call, the next one-to-one call uses the single-call layout and puts its
        // own stream in the preview again.
        TestSupport.waitUntil("the own stream", () -> GlobalValue.getInstance().isPublisherCreate());
        assertEquals(View.VISIBLE, next.findViewById(R.id.a_1_videoconnect_background).getVisibility());
        assertEquals(1, ((LinearLayout) next.findViewById(R.id.a_1_videoconnect_publisherView)).getChildCount());
    }

    @Test
    public void groupMembersWhoJoinedGetNoMissedCall() throws Exception {
        me("886955019051");
        // Three members are invited. Only the first two open the room, so only the third should be
        // owed a missed call.
        A_1_VideoConnect caller = dial("886955019052,886955019053,886955019054");
        String room = invitedRoom("886955019051");
        List<A_1_VideoConnect> members = new ArrayList<>();
        for (String member : new String[]{"886955019052", "886955019053"}) {
            me(member);
            members.add(Robolectric.buildActivity(A_1_VideoConnect.class, new Intent(app, A_1_VideoConnect.class)
                    .putExtra("dialog_voice_room_name", room)
                    .putExtra("dialog_other_phone_numbers", "886955019051")).setup().get());
        }
        TestSupport.waitUntil("the members' tiles", () -> joined(tile(caller, 1)) && joined(tile(caller, 2)));
        // both members leave, then the owner's hang-up ends the room
        for (A_1_VideoConnect member : members) {
            member.findViewById(R.id.a_2_groupcall_hang_up_img).performClick();
        }
        TestSupport.waitUntil("the dropped tiles", () -> !joined(tile(caller, 1)) && !joined(tile(caller, 2)));
        caller.findViewById(R.id.a_2_groupcall_hang_up_img).performClick();
        TestSupport.waitUntil("the group hang-up", caller::isFinishing);
        assertTrue(asked("/" + room + "/hangup", "886955019051"));
        // Members who joined are counted no missed call, while the one who never joined is counted
        // one.
        assertEquals(0, missedCalls("886955019052"));
        assertEquals(0, missedCalls("886955019053"));
        assertEquals(1, missedCalls("886955019054"));
    }

    /**
     * Reads missed_calls from the backend's answer to an unread/clear request of type message for
     * that number.
     */
    private static int missedCalls(String phone) throws Exception {
        return D_0_ContactsTest.api("POST", "unread/clear", "phone_number", phone, "type", "message",
                "room_name", "none").getInt("missed_calls");
    }
}
