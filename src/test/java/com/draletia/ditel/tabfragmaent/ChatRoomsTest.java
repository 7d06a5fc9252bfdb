/*
 * End-to-end Robolectric tests of chatting. `MainActivity` is started through `SplashScreen`,
 * rooms are opened from the Call tab's number field, and each result is checked in three places:
 * the Realm store, the chat database's nodes, and the requests recorded by
 * `backend.BackendServer`. `setUp` empties the chat, contact and call-record tables, resets the
 * chat database, and stores the account number, the FCM token, the device id and the granted
 * permissions. Each test must call `startMain` before `roomIntent` or `openRoom`, because those
 * helpers work through `main`. `say` and `postToBackend` act as the other side of a chat: they
 * write the same nodes and requests another client would. Voice tests rely on the `Microphone`
 * shadow and the 3500 ms clip length that `setUp` gives every media player.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.RealmObject.MessageRealmObject;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;
import com.draletia.ditel.SplashScreen;
import com.draletia.ditel.TestSupport;
import com.draletia.ditel.util.DateUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Chat rooms and messages (issue 8), each job from MainActivity's Call or Text tab as the user
 * reaches it, against the backend and chat database replacements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatRoomsTest.Microphone.class)
public class ChatRoomsTest {

    /**
     * Own account number in international form. Typing 0988008001 in the Call tab names this same
     * number, so that number is refused.
     */
    private static final String ME = "886988008001";

    /** The phone's microphone: a stopped recording leaves its sound in the output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Replaces `stop` so that each stopped recording leaves a real, non-empty file for the
         * room to upload.
         */
        @Implementation
        @Override
        protected void stop() {
            // Runs the shadow's own stop first so its state changes as usual before the file is
            // written.
            super.stop();
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                // 2048 zero bytes are enough to give the upload a file with content; what the
                // bytes hold is never read.
                out.write(new byte[2048]);
            } catch (Exception e) {
                // `stop` declares no checked exceptions, so a write failure is rethrown unchecked
                // and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    private Application app;
    /**
     * Main screen started by `startMain`. Room helpers read its Call tab and take the room intents
     * it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Drops the chat database's data and registered listeners from the previous test.
        // `listeners()` counts those listeners.
        FirebaseDatabase.reset();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // All five tables are cleared in one transaction, so each test starts with no rooms,
        // messages, members, contacts or call records.
        realm.where(ChatRoomRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(MessageRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(RoomMemberRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(ContactRealmObject.class).findAll().deleteAllFromRealm();
        realm.where(CallRecordRealmObject.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Account_Data", 0).edit().putString("mobile_Number", ME).apply();
        // FCM token of this device. `say` uses the same token as `SenderID` for messages from
        // `ME`, which is how those messages count as the user's own.
        app.getSharedPreferences(app.getString(R.string.FCM_PREF), 0).edit()
                .putString(app.getString(R.string.FCM_TOKEN), "token-8001").apply();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a8b8c8d8e8f80001");
        // Grants the phone, microphone, storage and camera permissions up front, so recording,
        // picking and camera flows go ahead without a request dialog.
        // `refusedMicrophoneGivesItsToast` takes two of them back.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Every media player reports 3500 ms. The voice rows show this as 3'' (whole seconds), and
        // playback ends within the 4 s idle used later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3500, 0));
    }

    // ---- job 1: start a chat from the Call tab ----

    @Test
    public void startChatFromCallTab() {
        startMain();
        EditText number = main.findViewById(R.id.a_0_call_inputroomnumber_edit);
        // Empty number field: the Text button only shows a toast.
        main.findViewById(R.id.a_0_call_textmessage_btn).performClick();
        assertEquals(main.getString(R.string.a_0_enter_the_number), ShadowToast.getTextOfLatestToast());
        number.setText("0988008001");
        main.findViewById(R.id.a_0_call_textmessage_btn).performClick();
        // Own number refused with an error toast, and no room is opened.
        assertEquals(main.getString(R.string.a_0_error_must_other_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        B_1_MessageVIew room = openRoom("0988008002");
        String roomName = room.getIntent().getStringExtra("chatRoomName");
        ChatRoomRealmObject stored = Realm.getDefaultInstance().where(ChatRoomRealmObject.class)
                .equalTo("roomName", roomName).findFirst();
        // Typed 0988008002 is stored in international form, 886988008002, as the room's other
        // member.
        assertEquals("886988008002", stored.getMemberPhoneNumber());
        // Room's `Members` node lists the own number first, then the other one, joined by a comma.
        assertEquals(ME + ",886988008002", readNode(roomName, "Members"));
        // No contact exists for the number, so the toolbar shows it exactly as typed.
        assertEquals("0988008002", ((TextView) room.findViewById(R.id.b_1_messageview_toolbar_txw)).getText().toString());
    }

    // ---- job 2: the room list of the Text tab ----

    @Test
    public void roomListFollowsChatDatabase() throws Exception {
        startMain();
        String quiet = roomIntent("0988008003").getStringExtra("chatRoomName");
        String voice = roomIntent("0988008004").getStringExtra("chatRoomName");
        // A room made directly at the backend, with `ME` as a member and no messages. It has to
        // reach Realm but must not be listed.
        postToBackend("/v2/chat_rooms", "phone_number=886988008005&members=" + ME);
        say(quiet, "886988008003", "1700000100", "Text", "hi there");
        // Voice message from the other side, one second of Unix time later than the text.
        say(voice, "886988008004", "1700000200", "mimeType", "audio/mp4", "url", "http://127.0.0.1/a.m4a", "fileName", "a.m4a");

        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 1 is the Text tab, which holds the room list.
        tabs.getTabWidget().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.b_textdialog_listview1);
        // Rooms arrive through asynchronous listeners, so the test polls until both rows are
        // there.
        TestSupport.waitUntil("two rooms listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Room with the later `LastDate` (…200) is listed first. A voice message from someone else
        // is previewed as the received-voice text around the sender's number.
        assertRow(list, 0, "0988008004", main.getString(R.string.b_0_you_received) + "0988008004"
                + main.getString(R.string.b_0_someones_voice_message), DateUtil.formatUnixTimeToSDF("1700000200"));
        assertRow(list, 1, "0988008003", "hi there", DateUtil.formatUnixTimeToSDF("1700000100"));
        // the backend's room with no messages comes into Realm, and stays off the list
        TestSupport.waitUntil("the backend's room", () -> Realm.getDefaultInstance().where(ChatRoomRealmObject.class)
                .equalTo("memberPhoneNumber", "886988008005").findFirst() != null);

        // Own newer message in the older room has to move that room to row 0 with the new preview.
        say(quiet, ME, "1700000300", "Text", "later");
        TestSupport.waitUntil("the newer room first", () -> "later".equals(rowText(list, 0, R.id.b_customlistview_content)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping a row opens that room, identified by its room name extra.
        assertEquals(quiet, shadowOf(main).getNextStartedActivity().getStringExtra("chatRoomName"));
    }

    @Test
    public void roomListPreviewsOwnFilesAsSent() {
        startMain();
        String room = roomIntent("0988008013").getStringExtra("chatRoomName");
        // Own picture message. Because the sender is `ME`, the preview must read as a sent
        // picture.
        say(room, ME, "1700000400", "mimeType", "image/jpeg", "url", "http://127.0.0.1/p.jpeg", "fileName", "p.jpeg");
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.b_textdialog_listview1);
        TestSupport.waitUntil("the room listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(main.getString(R.string.b_0_picture_sent), rowText(list, 0, R.id.b_customlistview_content));
    }

    @Test
    public void textTabListensOnceToEachRoomWhileShown() {
        startMain();
        say(roomIntent("0988008016").getStringExtra("chatRoomName"), "886988008016", "1700000500", "Text", "hi");
        // Listener count taken before the Text tab is shown. After two refreshes and a switch back
        // to the Call tab it must be the same again, so refreshes do not add listeners and leaving
        // the tab removes them.
        int before = listeners();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        main.getFragmentRefreshListener().onRefresh();
        main.getFragmentRefreshListener().onRefresh();
        tabs.getTabWidget().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, listeners());
    }

    // ---- job 3: send a text ----

    @Test
    public void sendText() {
        startMain();
        B_1_MessageVIew room = openRoom("0988008006");
        String roomName = room.getIntent().getStringExtra("chatRoomName");
        EditText field = room.findViewById(R.id.b_1_messageview_msgedit);
        // Whitespace only counts as empty. The send only shows a toast and does not clear the
        // field.
        field.setText("   ");
        room.findViewById(R.id.b_1_messageview_sendimg).performClick();
        assertEquals(room.getString(R.string.b_1_please_enter_content), ShadowToast.getTextOfLatestToast());

        field.setText("hello eight");
        room.findViewById(R.id.b_1_messageview_sendimg).performClick();
        // Accepted send clears the field right away, before the backend and the database confirm
        // it.
        assertEquals("", field.getText().toString());
        // Backend must get a POST to `/v2/messages` carrying this room, text and the own number.
        TestSupport.waitUntil("the message at the backend", () -> sentToBackend("/v2/messages", roomName, "hello eight"));
        ListView list = room.findViewById(R.id.b_1_messageview_listview);
        TestSupport.waitUntil("the message listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View mine = list.getAdapter().getView(0, null, list);
        // Own message is drawn in the own-bubble layout.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.b_1_customdialogmsg_mydialog).getVisibility());
        assertEquals("hello eight", ((TextView) mine.findViewById(R.id.b_1_customdialogmsg_mymsg)).getText().toString());

        // Reply is dated five seconds ahead, so its `Date` is after the own message and it is
        // listed second.
        say(roomName, "886988008006", Long.toString(System.currentTimeMillis() / 1000 + 5), "Text", "hi back");
        TestSupport.waitUntil("the reply listed", () -> list.getAdapter().getCount() == 2);
        View theirs = list.getAdapter().getView(1, null, list);
        // Other side's message hides the own-bubble layout and shows the text in the other bubble.
        assertEquals(View.GONE, theirs.findViewById(R.id.b_1_customdialogmsg_mydialog).getVisibility());
        assertEquals("hi back", ((TextView) theirs.findViewById(R.id.b_1_customdialogmsg_yourmsg)).getText().toString());
    }

    // ---- job 4: voice messages ----

    @Test
    public void recordAndPlayVoiceMessages() {
        startMain();
        B_1_MessageVIew room = openRoom("0988008007");
        String roomName = room.getIntent().getStringExtra("chatRoomName");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every media player created from here on, so the test can check
        // that each one was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Record button opens the recording panel, which holds the hold-to-talk button.
        room.findViewById(R.id.b_1_audiomsg_record).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.b_1_recordview_colayout).getVisibility());

        View button = room.findViewById(R.id.mEmTvBtn);
        // Pressing the hold-to-talk button starts recording and changes its label.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(room.getString(R.string.record_button_recording), ((TextView) button).getText().toString());
        // the timer reads the recorder's time, which is real time
        TextView timing = room.findViewById(R.id.b_1_timing_txv);
        TestSupport.waitUntil("the timer running", () -> {
            // Each poll advances the looper by one second, so the timer's handler runs while real
            // time passes.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !"00:00".equals(timing.getText().toString());
        });
        // Timer has moved past 00:00 but is still within the first ten seconds, which is 00:01 to
        // 00:09.
        assertTrue(timing.getText().toString().matches("00:0[1-9]"));
        assertEquals(room.getString(R.string.b_1_record_status_start),
                ((TextView) room.findViewById(R.id.b_1_record_status_textView)).getText().toString());
        assertTrue(((AnimationDrawable) ((ImageView) room.findViewById(R.id.b_1_record_left_img)).getDrawable()).isRunning());
        // Releasing the button stops the recorder. The `Microphone` shadow then writes the file
        // that gets sent.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));

        ListView list = room.findViewById(R.id.b_1_messageview_listview);
        // Right after the release, row 0 shows a loading spinner while the upload is still
        // running.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.b_1_loading_progressbar).getVisibility());
        // Waits for the database entry, the listed row and the 3'' length, which comes from the
        // 3500 ms media info.
        TestSupport.waitUntil("the voice message", () -> readNode(roomName, "Messages") != null
                && list.getAdapter().getCount() == 1 && rowText(list, 0, R.id.my_tv_voicetime1).equals("3''"));
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) ((Map<String, Object>) readNode(roomName, "Messages")).values().iterator().next();
        assertEquals("audio/mp4", sent.get("mimeType"));
        // Uploaded clip is served from the backend's `/files/` path, and the reply below reuses
        // that same URL.
        assertTrue(((String) sent.get("url")).startsWith(System.getProperty("ditel.backend") + "/files/"));

        say(roomName, "886988008007", Long.toString(System.currentTimeMillis() / 1000 + 5),
                "mimeType", "audio/mp4", "url", sent.get("url"), "fileName", "b.m4a");
        TestSupport.waitUntil("the received voice message", () -> list.getAdapter().getCount() == 2);
        View theirs = list.getAdapter().getView(1, null, list);
        // each bound row lets go of the player it read the clip's length with
        assertFalse(players.isEmpty());
        // Every player created to read a clip's length has been released (state `END`).
        assertTrue(players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END));
        // Tapping the other side's clip starts playback and the speaker animation.
        theirs.findViewById(R.id.b_1_customdialogmsg_yourmsg).performClick();
        AnimationDrawable playing = (AnimationDrawable) theirs.findViewById(R.id.iea_your_singer).getBackground();
        assertTrue(playing.isRunning());
        // Four idle seconds pass the 3.5 s clip, so playback ends and the animation stops.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(playing.isRunning());
    }

    @Test
    public void recordingTimerRunsAgainAfterAPauseAndAClosedRoomStopsListening() {
        startMain();
        // Controller kept so the room can be paused, resumed and destroyed step by step.
        ActivityController<B_1_MessageVIew> screen = Robolectric.buildActivity(B_1_MessageVIew.class, roomIntent("0988008015")).setup();
        // Listener count while the room is open. Destroying the room must remove exactly one
        // listener.
        int open = listeners();
        // Pause and resume before recording. The timer must still run after the room comes back.
        screen.pause().resume();
        View button = screen.get().findViewById(R.id.mEmTvBtn);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        TextView timing = screen.get().findViewById(R.id.b_1_timing_txv);
        TestSupport.waitUntil("the timer running", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !"00:00".equals(timing.getText().toString());
        });
        // Cancel ends the touch without the normal release.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
        screen.pause().stop().destroy();
        assertEquals(open - 1, listeners());
    }

    @Test
    public void refusedMicrophoneGivesItsToast() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        B_1_MessageVIew room = openRoom("0988008014");
        // Request code 20 with both results denied is the answer the room gets after asking for
        // the microphone and storage.
        room.onRequestPermissionsResult(20, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(room.getString(R.string.b_1_error_permission_denied), ShadowToast.getTextOfLatestToast());
        View button = room.findViewById(R.id.mEmTvBtn);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // With the microphone refused, pressing the button does not start recording, so the label
        // stays the plain record text.
        assertEquals(room.getString(R.string.b_1_record), ((TextView) button).getText().toString());
    }

    // ---- job 5: photo and file messages ----

    @Test
    public void sendFileAndPhoto() throws Exception {
        startMain();
        B_1_MessageVIew room = openRoom("0988008008");
        String roomName = room.getIntent().getStringExtra("chatRoomName");
        room.findViewById(R.id.b_1_messageview_upload_btn).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.b_1_uploadview_colayout).getVisibility());

        File big = new File(app.getCacheDir(), "big.zip");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 31457281 bytes is 30 × 1024 × 1024 + 1, one byte over the 30 MB limit that the alert
            // names.
            f.setLength(31457281L);
        }
        pickFile(room, big);
        assertEquals(room.getString(R.string.b_1_file_cannot_over_30MB),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // File is deleted so it does not stay in the cache directory.
        big.delete();

        File pdf = new File(app.getCacheDir(), "report.pdf");
        try (OutputStream out = new FileOutputStream(pdf)) {
            // A few bytes with a PDF header. The message is expected to be typed `application/pdf`
            // and keep the file's name.
            out.write("%PDF-1.4 eight".getBytes(StandardCharsets.US_ASCII));
        }
        pickFile(room, pdf);
        TestSupport.waitUntil("the file message", () -> messageWith(roomName, "application/pdf") != null);
        Map<String, Object> file = messageWith(roomName, "application/pdf");
        assertEquals("report.pdf", file.get("fileName"));
        assertTrue(((String) file.get("url")).startsWith(System.getProperty("ditel.backend") + "/files/"));

        // a picture from the album, in a later second: the room keys its messages by their Date
        long fileSecond = Long.parseLong(file.get("Date").toString());
        // Polls wall-clock seconds until the second after the file message's `Date`, so the
        // picture message gets a different key.
        TestSupport.waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > fileSecond);
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/8008");
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG-encoded 300×400 image served for the picked URI. The room is expected to send it as
        // `image/jpeg`.
        ImageIO.write(image, "png", png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        room.findViewById(R.id.b_1_openalbum_btn).performClick();
        // Album dialog's first item starts the gallery pick, and its result carries the picked
        // URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(room).getNextStartedActivity();
        shadowOf(room).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.waitUntil("the picture message", () -> messageWith(roomName, "image/jpeg") != null);
        ListView list = room.findViewById(R.id.b_1_messageview_listview);
        TestSupport.waitUntil("both listed", () -> list.getAdapter().getCount() == 2);
        View picture = list.getAdapter().getView(1, null, list);
        // A picture row shows the own picture view and hides the own text bubble.
        assertEquals(View.VISIBLE, picture.findViewById(R.id.b_1_message_mypicture).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.b_1_customdialogmsg_mymsg).getVisibility());

        // a video from the camera
        TestSupport.phoneStorage();
        room.findViewById(R.id.b_1_uploadvideo_btn).performClick();
        // Camera intent names the file to record into through `EXTRA_OUTPUT`. The test writes 4096
        // bytes to that name under DCIM and then returns OK with no data.
        Intent camera = shadowOf(room).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitUntil("the video message", () -> messageWith(roomName, "video/mp4") != null);
        // Video is named after the own number, an underscore and digits.
        assertTrue(((String) messageWith(roomName, "video/mp4").get("fileName")).matches(ME + "_\\d+\\.mp4"));
    }

    // ---- job 6: calls from a room ----

    @Test
    public void callFromRoom() {
        startMain();
        B_1_MessageVIew room = openRoom("0988008009");
        String roomName = room.getIntent().getStringExtra("chatRoomName");
        // Call menu opens a panel with voice and video choices.
        shadowOf(room).clickMenuItem(R.id.call_other_people_item);
        assertEquals(View.VISIBLE, room.findViewById(R.id.b_1_call_menu_colayout).getVisibility());
        room.findViewById(R.id.b_1_call_menu_voice_colayout).performClick();
        Intent call = shadowOf(room).getNextStartedActivity();
        assertEquals(A_1_VideoConnect.class.getName(), call.getComponent().getClassName());
        assertEquals("886988008009", call.getStringExtra("otherPhoneNumber"));
        assertEquals(roomName, call.getStringExtra("chatRoomName"));
        // Voice call carries no `openVideo` extra. A video call carries it as the string "true".
        assertFalse(call.hasExtra("openVideo"));
        // One-to-one call stores a call record for the other number and posts no message to the
        // room.
        assertNotNull(Realm.getDefaultInstance().where(CallRecordRealmObject.class).equalTo("phoneNum", "886988008009").findFirst());
        assertNull(readNode(roomName, "Messages"));
        room.findViewById(R.id.b_1_call_menu_video_colayout).performClick();
        assertEquals("true", shadowOf(room).getNextStartedActivity().getStringExtra("openVideo"));
    }

    @Test
    public void groupCallTellsTheRoomAndOffersToRejoin() {
        startMain();
        // Two full numbers, comma-separated, open a group room.
        B_1_MessageVIew room = openRoom("886988008010,886988008011");
        String roomName = room.getIntent().getStringExtra("chatRoomName");
        shadowOf(room).clickMenuItem(R.id.call_other_people_item);
        room.findViewById(R.id.b_1_call_menu_video_colayout).performClick();
        String onThePhone = room.getString(R.string.b_1_group_on_the_phone);
        // A null mimeType finds the text message. The group call posts the on-the-phone text to
        // the room and also sends it to the backend.
        assertNotNull(messageWith(roomName, null));
        assertEquals(onThePhone, messageWith(roomName, null).get("Text"));
        assertEquals("886988008010,886988008011", shadowOf(room).getNextStartedActivity().getStringExtra("otherPhoneNumber"));
        TestSupport.waitUntil("the message at the backend", () -> sentToBackend("/v2/messages", roomName, onThePhone));

        // These account values mark a group call as running for this room. With them set, the call
        // menu offers to rejoin instead of showing the call panel.
        app.getSharedPreferences("Account_Data", 0).edit().putString("group_calling_number", "callroom8")
                .putString("room_name", roomName).apply();
        shadowOf(room).clickMenuItem(R.id.call_other_people_item);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(onThePhone, ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_btn).performClick();
        Intent rejoin = shadowOf(room).getNextStartedActivity();
        // Rejoin intent carries the running call's room and the group's numbers.
        assertEquals("callroom8", rejoin.getStringExtra("dialog_voice_room_name"));
        assertEquals("886988008010,886988008011", rejoin.getStringExtra("dialog_other_phone_numbers"));
    }

    // ---- job 7: add the other number as a contact; unread count cleared on resume ----

    @Test
    public void addContactFromRoomAndClearUnread() throws Exception {
        startMain();
        Intent open = roomIntent("0988008012");
        String roomName = open.getStringExtra("chatRoomName");
        // Message posted at the backend before the room opens, so the room has something unread to
        // clear.
        postToBackend("/v2/messages", "phone_number=886988008012&room_name=" + roomName + "&message=hey");
        B_1_MessageVIew room = Robolectric.buildActivity(B_1_MessageVIew.class, open).setup().get();
        // Opening the room must ask the backend to clear the unread count for this room and the
        // own number.
        TestSupport.waitUntil("the unread count cleared", () -> backend.BackendServer.requests().stream().anyMatch(r ->
                r.path.equals("/v2/unread/clear") && roomName.equals(r.params.get("room_name")) && ME.equals(r.params.get("phone_number"))));

        Toolbar toolbar = room.findViewById(R.id.b_1_messageview_toolbar);
        // Idles so the toolbar menu is built before its items are checked.
        ShadowLooper.idleMainLooper();
        // Number has no contact, so the add-contact item is shown.
        assertTrue(toolbar.getMenu().findItem(R.id.add_contact_item).isVisible());
        shadowOf(room).clickMenuItem(R.id.add_contact_item);
        Intent add = shadowOf(room).getNextStartedActivity();
        assertEquals(D_1_AddEditNewContacts.class.getName(), add.getComponent().getClassName());
        assertEquals("886988008012", add.getStringExtra("phoneNumber"));
        // Result code 1 with the new contact's name and number updates the title. The add item is
        // then hidden.
        shadowOf(room).receiveResult(add, 1, new Intent().putExtra("afterContactName", "Lan")
                .putExtra("afterContactNumber", "886988008012"));
        TextView title = room.findViewById(R.id.b_1_messageview_toolbar_txw);
        TestSupport.waitUntil("the contact's name", () -> "Lan".equals(title.getText().toString()));
        ShadowLooper.idleMainLooper();
        assertFalse(toolbar.getMenu().findItem(R.id.add_contact_item).isVisible());
    }

    // ---- helpers ----

    private void startMain() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Two idle seconds let the splash screen start `MainActivity`. Its intent is then used to
        // build the main screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Waits for registration to store a uuid, because the room steps below need it.
        TestSupport.waitUntil("the device registration", () ->
                !"".equals(main.getSharedPreferences("Account_Data", 0).getString("uuid", "")));
    }

    /** Types the number in the Call tab and taps Text; answers the intent that opens the room. */
    private Intent roomIntent(String typed) {
        ((EditText) main.findViewById(R.id.a_0_call_inputroomnumber_edit)).setText(typed);
        main.findViewById(R.id.a_0_call_textmessage_btn).performClick();
        // Room creation is asynchronous, so the helper waits until an activity has been started
        // before taking it.
        TestSupport.waitUntil("the room to open", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(B_1_MessageVIew.class.getName(), open.getComponent().getClassName());
        return open;
    }

    private B_1_MessageVIew openRoom(String typed) {
        B_1_MessageVIew room = Robolectric.buildActivity(B_1_MessageVIew.class, roomIntent(typed)).setup().get();
        // Runs queued main-thread work so the room's first load has happened before the test uses
        // it.
        ShadowLooper.idleMainLooper();
        return room;
    }

    /** A message from the sender's app: a new push key under Messages, then LastDate. */
    private static void say(String room, String sender, String date, Object... fields) {
        Map<String, Object> message = new HashMap<>();
        // `ME` gets the device's own FCM token as `SenderID`. Any other sender gets a token built
        // from its number.
        message.put("SenderID", ME.equals(sender) ? "token-8001" : "token-" + sender);
        message.put("SenderName", sender);
        message.put("Date", date);
        // Extra fields come as key/value pairs, so an odd count throws
        // `ArrayIndexOutOfBoundsException` on the last key.
        for (int i = 0; i < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1]);
        }
        DatabaseReference node = FirebaseDatabase.getInstance().getReference("UsersChat/" + room);
        node.child("Messages").push().setValue(message);
        node.child("LastDate").setValue(date);
        // Idles so listeners that are already registered get both writes before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private static Object readNode(String room, String child) {
        // One-element array so the anonymous listener can hand back the value it receives.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("UsersChat/" + room + "/" + child)
                .addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        ShadowLooper.idleMainLooper();
        // Null when the node does not exist, or when no value arrived while idling.
        return value[0];
    }

    /** The room's message of that mimeType (null: a text message), or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> messageWith(String room, String mimeType) {
        Object messages = readNode(room, "Messages");
        if (messages == null) {
            return null;
        }
        for (Object m : ((Map<String, Object>) messages).values()) {
            Object type = ((Map<String, Object>) m).get("mimeType");
            // A null mimeType matches only messages with no mimeType, which are the text messages.
            // The first match in the map's iteration order is returned.
            if (mimeType == null ? type == null : mimeType.equals(type)) {
                return (Map<String, Object>) m;
            }
        }
        return null;
    }

    private static boolean sentToBackend(String path, String room, String message) {
        // Matches a POST to the path with the given room, message and the own number. Any matching
        // request recorded so far counts.
        return backend.BackendServer.requests().stream().anyMatch(r -> r.method.equals("POST") && r.path.equals(path)
                && room.equals(r.params.get("room_name")) && message.equals(r.params.get("message"))
                && ME.equals(r.params.get("phone_number")));
    }

    /**
     * Posts form-encoded data straight to the backend, the way another client would. Any status of
     * 300 or above fails the test.
     */
    private static void postToBackend(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ditel.backend") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertTrue(c.getResponseCode() < 300);
    }

    private static void pickFile(B_1_MessageVIew room, File file) {
        // Upload button must start the file picker. Its result returns the file in the list extra
        // "ResultPickFILE".
        room.findViewById(R.id.b_1_uploadPDF_btn).performClick();
        Intent pick = shadowOf(room).getNextStartedActivity();
        assertEquals(NormalFilePickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<NormalFile> files = new ArrayList<>();
        files.add(new NormalFile(file));
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickFILE", files));
    }

    private static String rowText(ListView list, int row, int id) {
        ListAdapter adapter = list.getAdapter();
        // Returns "" for a row that does not exist yet, so `waitUntil` polls can keep checking
        // instead of throwing.
        return row < adapter.getCount()
                ? ((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString() : "";
    }

    private static void assertRow(ListView list, int row, String name, String preview, String time) {
        assertEquals(name, rowText(list, row, R.id.b_customlistview_contactName));
        assertEquals(preview, rowText(list, row, R.id.b_customlistview_content));
        assertEquals(time, rowText(list, row, R.id.b_customlistview_date));
    }

    /** The chat database's value listeners, of every path. */
    private static int listeners() {
        // Size of the chat database's static list of registered listeners, read by reflection.
        return ((List<?>) ReflectionHelpers.getStaticField(FirebaseDatabase.class, "registrations")).size();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Touch at (10, 10), with down time and event time both set to the current uptime.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
