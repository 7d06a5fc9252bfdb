package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TabHost;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The My data tab as a registered user reaches it: MainActivity, then the fourth tab. */
final class MyDataStart {

    private MyDataStart() {
    }

    static ActivityController<MainActivity> main(String phone) {
        TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a11e0d7a" + phone);
        app.getSharedPreferences("Account_Data", 0).edit().putString("mobile_Number", phone).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabHost tabHost = controller.get().findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Taps a row (or any view) of the tab and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Another user's request, sent straight to the backend (form params as name, value, ...). */
    static void post(String path, String... params) throws java.io.IOException {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(System.getProperty("ditel.backend") + path).post(form.build()).build();
        new okhttp3.OkHttpClient().newCall(request).execute().close();
    }

    /** Waits until the screen's loading dialog has closed. */
    static void loaded() {
        TestSupport.waitUntil("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
