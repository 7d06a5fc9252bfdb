/*
 * Runs when Firebase issues a new registration token. It saves the token and instance ID in the
 * FCM preferences file, under keys named by string resources, and passes the token to the
 * DeviceConf singleton.
 */
package com.draletia.ditel.Service;

import android.content.SharedPreferences;
import android.util.Log;

import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Called whenever Firebase rotates the token, so each run overwrites the token stored
        // earlier.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Ditel", "Refreshed token");

        String instanceID = FirebaseInstanceId.getInstance().getId();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getString(R.string.FCM_ID), instanceID);
        editor.putString(getString(R.string.FCM_TOKEN), refreshedToken);
        Log.i("FCM_TOKEN", "token stored");
        editor.apply();
        DeviceConf deviceConf = DeviceConf.getInstance();
        deviceConf.setFcm_token(refreshedToken);
    }
}
