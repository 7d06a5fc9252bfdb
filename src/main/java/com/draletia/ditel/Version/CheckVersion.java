/*
 * Checks the app version once, off the main thread. doInBackground sends a GET to the backend's
 * app_version endpoint and returns the "version" string, or null on any failure. onPostExecute
 * then runs on the main thread, compares that string with BuildConfig.VERSION_NAME through
 * VersionUtil, and broadcasts need_update only when the online version is greater.
 */
package com.draletia.ditel.Version;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.draletia.ditel.BuildConfig;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.R;
import com.draletia.ditel.util.VersionUtil;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the current app version from the backend and, when it is newer than this build's,
 * sends MainActivity's "need_update" broadcast with the "onlineVersion" extra.
 */
public class CheckVersion extends AsyncTask<Void, Void, String> {

    public static final String TAG = CheckVersion.class.getCanonicalName();
    private static final String NEED_UPDATE = "need_update";

    private Context context;

    public CheckVersion(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Builds a URL such as Conf.api_url + "/app_version?platform=android".
        HttpUrl url = HttpUrl.parse(Conf.api_url + "/app_version").newBuilder()
                .addQueryParameter("platform", "android")
                .build();

        Headers.Builder headerBuilder = new Headers.Builder();
        // The apn_sandbox header is sent only when the base URL contains "staging".
        if (Conf.api_url.contains("staging")) {
            headerBuilder.add("apn_sandbox", "mobile");
        }
        // The org header is added for every build whose app_name resource is not exactly "Ditel".
        if (!"Ditel".equals(context.getString(R.string.app_name))) {
            headerBuilder.add("org", "tiwe");
        }

        Request req = new Request.Builder()
                .headers(headerBuilder.build())
                .url(url)
                .get()
                .build();

        // try-with-resources closes the response on every path. The body is read before the status
        // check so that a failing response's body can be logged.
        try (Response response = new OkHttpClient().newCall(req).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                Log.i(TAG, "checkVersion failed: " + response.code() + " " + body);
                return null;
            }
            // With null as the fallback, a body without "version" yields null, which onPostExecute
            // treats as "no update".
            return new JSONObject(body).optString("version", null);
        } catch (Exception e) {
            // Network errors, an unreadable JSON body and a missing body all end here and yield
            // null.
            Log.i(TAG, "checkVersion failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
        if (onlineVersion == null) {
            return;
        }
        try {
            // Only a strictly greater online version broadcasts. If VersionUtil rejects a version
            // string with IllegalArgumentException, the catch below logs it and nothing is sent.
            if (new VersionUtil(onlineVersion).compareTo(new VersionUtil(BuildConfig.VERSION_NAME)) > 0) {
                Intent intent = new Intent(NEED_UPDATE);
                intent.putExtra("onlineVersion", onlineVersion);
                context.sendBroadcast(intent);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "invalid online version: " + onlineVersion, e);
        }
    }
}
