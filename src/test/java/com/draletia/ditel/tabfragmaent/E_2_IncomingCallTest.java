/*
 * Robolectric tests of the incoming-call settings screen and how FcmMessageHandler follows those
 * settings. Five preference keys in Account_Data, holding ON or OFF, are matched by index to five
 * switches. The tests seed the keys, start the screen, check each switch, and click switches to
 * change the stored values. Between clicks, textPush runs a message push through the handler to
 * see whether a notification is posted and whether it carries sound or vibration.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.draletia.ditel.R;
import com.draletia.ditel.Service.FcmMessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class E_2_IncomingCallTest {

    /**
     * Index i of KEYS belongs to index i of SWITCHES; store and both tests rely on this order.
     */
    private static final String[] KEYS = {"Setting_Notify", "Setting_Ring", "Setting_Vibrate",
            "Setting_WebhookAlarm", "Setting_LED"};
    private static final int[] SWITCHES = {R.id.e_2_incomingcallsetting_notifyswitch,
            R.id.e_2_incomingcallsetting_ringswitch, R.id.e_2_incomingcallsetting_vibrateswitch,
            R.id.e_2_incomingcallsetting_alarmswitch, R.id.e_2_incomingcallsetting_ledswitch};

    private SharedPreferences settings;

    @Before
    public void setUp() {
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
    }

    @Test
    public void switchesShowAndChangeSettingsThatPushFollows() {
        store("OFF", "ON", "OFF", "ON", "ON");
        E_2_IncomingCall screen = Robolectric.setupActivity(E_2_IncomingCall.class);
        boolean[] shown = {false, true, false, true, true};
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], shown[i], ((Switch) screen.findViewById(SWITCHES[i])).isChecked());
        }
        // Showing the stored states at startup must not raise any toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Notify OFF while the app is in the foreground: a text push posts nothing
        assertNull(textPush());

        // Ring goes from ON to OFF, which is stored and announced with the ring-off toast.
        screen.findViewById(R.id.e_2_incomingcallsetting_ringswitch).performClick();
        assertEquals("OFF", settings.getString("Setting_Ring", ""));
        assertEquals(screen.getString(R.string.e_2_incomingcallsetting_ringoff), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.e_2_incomingcallsetting_ledswitch).performClick();
        assertEquals("OFF", settings.getString("Setting_LED", ""));
        // Turning LED off must not add a toast, so the count stays at the single ring toast.
        assertEquals(1, ShadowToast.shownToastCount());
        screen.findViewById(R.id.e_2_incomingcallsetting_notifyswitch).performClick();
        assertEquals("ON", settings.getString("Setting_Notify", ""));
        assertEquals(screen.getString(R.string.e_2_incomingcallsetting_notifyon), ShadowToast.getTextOfLatestToast());

        // Notify is now ON, while Ring and Vibrate are OFF, so the push must post a notification
        // with no sound and no vibration pattern.
        Notification silent = textPush();
        assertNotNull(silent);
        assertNull(silent.sound);
        assertNull(silent.vibrate);

        screen.findViewById(R.id.e_2_incomingcallsetting_ringswitch).performClick();
        assertEquals("ON", settings.getString("Setting_Ring", ""));
        // With Ring back ON, the next push's notification must carry a sound.
        assertNotNull(textPush().sound);
    }

    @Test
    public void switchesShowEachStoredChoiceBeforeAllFiveAreStored() {
        store(null, "ON", null, null, null);
        E_2_IncomingCall screen = Robolectric.setupActivity(E_2_IncomingCall.class);
        // Keys left unset show as unchecked, so only Ring, stored as ON, is checked.
        boolean[] shown = {false, true, false, false, false};
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(KEYS[i], shown[i], ((Switch) screen.findViewById(SWITCHES[i])).isChecked());
        }
    }

    /**
     * Values line up with KEYS by index. A null leaves that key unset rather than storing a value.
     */
    private void store(String... values) {
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i < KEYS.length; i++) {
            if (values[i] != null) {
                editor.putString(KEYS[i], values[i]);
            }
        }
        editor.commit();
    }

    /** Runs a text-message push through FcmMessageHandler; returns the notification it posted, if any. */
    private static Notification textPush() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means that notification id 1 can only come from this push.
        manager.cancelAll();
        Intent push = new Intent()
                .putExtra("action", "send_message")
                .putExtra("body", "hello")
                .putExtra("phone_number", "886912120021")
                .putExtra("room_name", "i12_room");
        // The intent service is created and its handleIntent is called directly on the test
        // thread, so any notification is posted before the next line.
        Robolectric.buildIntentService(FcmMessageHandler.class, push).create().handleIntent();
        // Returns null when the handler posted nothing under id 1.
        return shadowOf(manager).getNotification(1);
    }
}
