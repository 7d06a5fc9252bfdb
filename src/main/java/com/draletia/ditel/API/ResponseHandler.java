package com.draletia.ditel.API;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Takes the answer of a cleared unread count: the app icon badge shows what the backend still
 * counts for this number (unread messages plus missed calls), as the "badge" of a push does.
 */
public class ResponseHandler {

    public static final String TAG = ResponseHandler.class.getCanonicalName();

    private Context context;

    public ResponseHandler(Context context) {
        this.context = context;
    }

    public void unreadCountClearSuccess(JSONObject responseJSON) {
        int badge = responseJSON.optInt("unread_messages", 0) + responseJSON.optInt("missed_calls", 0);
        ShortcutBadger.applyCount(context, badge);
    }

    public void unreadCountClearFailed(int status, JSONObject object) {
        Log.d(TAG, "unreadCountClearFailed: " + status + " " + object);
    }

    public void unreadCountClearFailed(int status, Throwable t) {
        Log.d(TAG, "unreadCountClearFailed: " + status, t);
    }
}
