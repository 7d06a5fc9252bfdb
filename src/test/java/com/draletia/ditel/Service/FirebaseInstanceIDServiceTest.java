/*
 * Checks that the token-refresh service writes the current instance token and id to the FCM
 * preferences and the DeviceConf singleton. It then checks that a later MainActivity launch sends
 * that token to the backend, together with the stored mobile number. The backend's recorded
 * requests are polled until a matching POST appears.
 */
package com.draletia.ditel.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {

    @Test
    public void refreshedTokenIsStoredAndSentToTheBackend() {
        TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        // The INSTANCE_ID_EVENT intent starts the service as a token refresh would; startCommand
        // runs its refresh handling synchronously before the checks.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences fcm = app.getSharedPreferences(app.getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        // The stored token and id must match what FirebaseInstanceId returns now, not a value
        // cached earlier.
        assertEquals(token, fcm.getString(app.getString(R.string.FCM_TOKEN), null));
        assertEquals(FirebaseInstanceId.getInstance().getId(), fcm.getString(app.getString(R.string.FCM_ID), null));
        assertEquals(token, DeviceConf.getInstance().getFcm_token());

        // The number stored here is the phone_number the POST must carry, paired with the
        // refreshed token as device_token.
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("mobile_Number", "0910100020").apply();
        // Phone-state access and a fixed Android id are supplied before MainActivity is set up, so
        // its start path runs through to the device save.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "i10a0b1c2d3e4f5");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The save is sent asynchronously, so the test waits for a POST with both matching params
        // instead of checking right after setup.
        TestSupport.waitUntil("the device saved with the token", () -> BackendServer.requests().stream().anyMatch(r ->
                "POST".equals(r.method) && "0910100020".equals(r.params.get("phone_number"))
                        && token.equals(r.params.get("device_token"))));
    }
}
