package com.draletia.ditel.API;

import android.content.Context;
import android.util.Log;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asks the backend to clear an unread count of this phone number: the unread messages of one
 * chat room, or the missed calls. The backend answers with the counts left,
 * {"unread_messages": n, "missed_calls": n}.
 */
public class ClearUnReadCountAPI {

    public static final String TAG = ClearUnReadCountAPI.class.getCanonicalName();

    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_MISSED_CALL = "missed_call";

    /**
     * roomName is sent for TYPE_MESSAGE only.
     */
    public void clearUnReadCount(Context context, String phoneNumber, String type, String roomName, JsonHttpResponseHandler handler) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", phoneNumber);
        rParams.put("type", type);
        if (TYPE_MESSAGE.equals(type)) {
            rParams.put("room_name", roomName);
        }
        Log.i(TAG, "clearUnReadCount: " + Conf.api_url + "/unread/clear?" + rParams.toString());

        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if (!"Ditel".equals(context.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.post(Conf.api_url + "/unread/clear", rParams, handler);
    }
}
