package com.draletia.ditel.Dial;

import android.content.Context;
import android.util.Log;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The call-room requests of the call screen: create a room, invite, answer, refuse and hang up.
 * Every answer goes back to the DialingFuncCallback given to the constructor.
 */
public class DialingFunction {

    public static final String TAG = DialingFunction.class.getCanonicalName();

    private Context context;
    private DialingFuncCallback callback;

    /**
     * The call screen is both the callback and the context that gives the app name (org header)
     * and the stored own phone number.
     */
    public <T extends Context & DialingFuncCallback> DialingFunction(T callScreen) {
        this.context = callScreen;
        this.callback = callScreen;
    }

    // 開房間: answers {"api_key", "room": {"name", "tokbox_session", "tokbox_token", "voice_chat"}}
    public void getRoomNumber(String phoneNumber) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", phoneNumber);
        post("/rooms", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.getRoomNumberSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.getRoomNumberFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.getRoomNumberFailed(status, t);
            }
        });
    }

    // 邀請對方: otherPhoneNumber may hold several numbers separated by commas (group call)
    public void inviteOtherUsers(String otherPhoneNumber, String roomName, String chatRoomName) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", getMyPhoneNumber());
        rParams.put("other_phone_numbers", otherPhoneNumber);
        rParams.put("chat_room_name", chatRoomName);
        post("/rooms/" + roomName + "/invite", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.inviteOtherUsersSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.inviteOtherUsersFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.inviteOtherUsersFailed(status, t);
            }
        });
    }

    // 接聽
    public void incomingcallAnswer(String phoneNumber, String roomName) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", phoneNumber);
        post("/rooms/" + roomName + "/answer", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.incomingcallAnswerSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.incomingcallAnswerFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.incomingcallAnswerFailed(status, t);
            }
        });
    }

    // 拒接
    public void incomingcallRefuse(String phoneNumber, String roomName) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", phoneNumber);
        post("/rooms/" + roomName + "/refuse", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.incomingcallRefuseSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.incomingcallRefuseFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.incomingcallRefuseFailed(status, t);
            }
        });
    }

    // 群撥加入: answers with the room's session and a new token
    public void incomingcallGroupStartAnswer(String roomName) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", getMyPhoneNumber());
        post("/rooms/" + roomName + "/answer", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.incomingcallGroupStartAnswerSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.incomingcallGroupStartAnswerFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.incomingcallGroupStartAnswerFailed(status, t);
            }
        });
    }

    // 獨聯加入: answers with the room's session and a new token
    public void incomingcallPersonStartAnswer(String roomName) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", getMyPhoneNumber());
        post("/rooms/" + roomName + "/answer", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.incomingcallPersonStartAnswerSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.incomingcallPersonStartAnswerFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.incomingcallPersonStartAnswerFailed(status, t);
            }
        });
    }

    // 掛斷
    public void dialingHangup(String phoneNumber, String roomName) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", phoneNumber);
        post("/rooms/" + roomName + "/hangup", rParams, new DialingResponseHandler() {
            @Override
            void success(JSONObject response) {
                callback.dialingHangupSuccess(response);
            }

            @Override
            void failed(int status, JSONObject object) {
                callback.dialingHangupFailed(status, object);
            }

            @Override
            void failed(int status, Throwable t) {
                callback.dialingHangupFailed(status, t);
            }
        });
    }

    private String getMyPhoneNumber() {
        return context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getString("User_PhoneNumber", "");
    }

    private void post(String path, RequestParams rParams, JsonHttpResponseHandler handler) {
        Log.i(TAG, "post: " + Conf.api_url + path + "?" + rParams.toString());
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if (!"Ditel".equals(context.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setTimeout(Conf.call_time_out);
        client.post(Conf.api_url + path, rParams, handler);
    }

    /**
     * Routes an answer to one of the three results: a JSON object on success, the server's JSON
     * error, or the throwable when no JSON object came back.
     */
    private abstract static class DialingResponseHandler extends JsonHttpResponseHandler {

        abstract void success(JSONObject response);

        abstract void failed(int status, JSONObject object);

        abstract void failed(int status, Throwable t);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            success(response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (errorResponse != null) {
                failed(statusCode, errorResponse);
            } else {
                failed(statusCode, throwable);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            failed(statusCode, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            failed(statusCode, throwable);
        }
    }
}
