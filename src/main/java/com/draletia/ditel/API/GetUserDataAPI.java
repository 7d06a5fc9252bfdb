package com.draletia.ditel.API;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Fetches the user's device data from the backend and keeps the parts the app shows in the
 * Account_Data preferences: member number (E_7_PersonalInfo), reward points (E_0_MyData) and the
 * profile image URL ("profileImg", shown by E_0_MyData and E_7_PersonalInfo).
 */
public class GetUserDataAPI {

    public static final String TAG = GetUserDataAPI.class.getCanonicalName();

    private static GetUserDataAPI instance;

    public static synchronized GetUserDataAPI getInstance() {
        if (instance == null) {
            instance = new GetUserDataAPI();
        }
        return instance;
    }

    private GetUserDataAPI() {
    }

    public void getUserData(Context context, String phoneNumber, String udid) {
        final SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);

        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", phoneNumber);
        rParams.put("udid", udid);
        Log.d(TAG, "getUserData: " + Conf.api_url + "/devices/" + phoneNumber + "?" + rParams.toString());

        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if (!"Ditel".equals(context.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setTimeout(20000);

        client.get(Conf.api_url + "/devices/" + phoneNumber, rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "getUserData onSuccess: " + statusCode + response);
                JSONObject device = response.optJSONObject("device");
                if (device == null) {
                    return;
                }
                SharedPreferences.Editor editor = settings.edit();
                String memberNumber = device.optString("member_number", "");
                if (!"".equals(memberNumber) && !device.isNull("member_number")) {
                    editor.putString("member_number", memberNumber);
                }
                if (device.has("reward_points") && !device.isNull("reward_points")) {
                    editor.putString("reward_points", device.optString("reward_points"));
                }
                // the screens load "profileImg" by URL only when it holds "http://" or "https://",
                // else as a file
                String profileImageUrl = device.optString("profile_image_url", "");
                if (profileImageUrl.contains("http://") || profileImageUrl.contains("https://")) {
                    editor.putString("profileImg", profileImageUrl);
                }
                editor.apply();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "getUserData onFailure: " + statusCode + errorResponse);
            }
        });
    }
}
