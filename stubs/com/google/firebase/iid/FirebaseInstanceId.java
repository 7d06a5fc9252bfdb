/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), a push-token
 * service that no registry here serves in this form. The id and the token are made at random once
 * per install and kept in the app's SharedPreferences (in memory until the FirebaseInstanceIdService
 * stand-in has given the app's context).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static SharedPreferences prefs;
    private final Map<String, String> memory = new HashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    static void setContext(Context context) {
        prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public String getId() {
        return stored("id", UUID.randomUUID().toString().replace("-", "").substring(0, 11));
    }

    public String getToken() {
        return stored("token", getId() + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    private synchronized String stored(String key, String fresh) {
        String value = prefs != null ? prefs.getString(key, memory.get(key)) : memory.get(key);
        if (value == null) value = fresh;
        memory.put(key, value);
        if (prefs != null) prefs.edit().putString(key, value).apply();
        return value;
    }
}
