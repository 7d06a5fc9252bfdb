package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draletia.ditel.MainActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class A_1_VideoConnectTest {

    private static final String CALLER = "886955019001";
    private static final String CALLEE = "886955019002";

    private Application app;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.incomingcall), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(CallRecordRealmObject.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        me(CALLER);
    }

    private void me(String phone) {
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit()
                .putString("mobile_Number", phone).putString("User_PhoneNumber", phone).commit();
    }

    /** The room of the latest invite the backend got from the caller. */
    private static String invitedRoom(String caller) {
        String room = null;
        for (BackendServer.Received r : BackendServer.requests()) {
            if (r.path.endsWith("/invite") && caller.equals(r.params.get("phone_number"))) {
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
        main.findViewById(R.id.a_0_call_audiocall_btn).performClick();
        assertEquals(main.getString(R.string.a_0_enter_the_number), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.a_0_call_inputroomnumber_edit)).setText("0955019002");
        main.findViewById(R.id.a_0_call_audiocall_btn).performClick();
        assertEquals("0955019002", Realm.getDefaultInstance().where(CallRecordRealmObject.class)
                .findFirst().getPhoneNum());
        Intent dial = shadowOf(main).getNextStartedActivity();
        // the call screen covers the tab; its endless ripple would drive the idle clock on
        ((RippleBackground) main.findViewById(R.id.a_0_call_lgbg)).stopRippleAnimation();
        assertEquals(CALLEE, dial.getStringExtra("otherPhoneNumber"));

        A_1_VideoConnect caller = Robolectric.buildActivity(A_1_VideoConnect.class, dial).setup().get();
        TestSupport.waitUntil("the invite", () -> text(caller, R.id.a_1_videoconnect_status).startsWith("Calling"));
        assertEquals("Calling " + CALLEE, text(caller, R.id.a_1_videoconnect_status));

        me(CALLEE);
        Intent ring = new Intent(app, A_1_VideoConnect.class)
                .putExtra("calling_detail", "call:" + CALLER + ":" + invitedRoom(CALLER));
        A_1_VideoConnect callee = Robolectric.buildActivity(A_1_VideoConnect.class, ring).setup().get();
        assertEquals("0955019001", text(callee, R.id.a_1_videoconnect_number));
        callee.findViewById(R.id.a_1_videoconnect_interface_answer).performClick();
        // connected: the call timer runs (its ripple animation moves the idle clock on)
        TestSupport.waitUntil("the caller's call timer", () ->
                text(caller, R.id.a_1_videoconnect_status).startsWith(caller.getString(R.string.a_1_videoconnect_callingtime)));
        assertTrue(caller.findViewById(R.id.a_1_videoconnect_video).isEnabled());
        assertTrue(caller.isFinishing() == false);
    }
}
