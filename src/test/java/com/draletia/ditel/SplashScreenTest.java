/*
 * Runs the splash screen under different launch conditions and checks where it leads once two
 * seconds of main-looper time have passed. With a network it records the Android id, starts
 * MainActivity and finishes, and call extras are passed on unchanged. Without an active network it
 * shows the reconnect toast and stays. Launched with the diwork extra, it hands the stored phone
 * number to that package's launcher activity, or shows a toast when no such activity exists. setUp
 * fixes the Android id, so the id seen in DeviceConf and in the forwarded intent can be compared
 * against a known value.
 */
package com.draletia.ditel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TabHost;
import android.widget.TextView;

import com.draletia.ditel.Conf.DeviceConf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        // A known value lets the tests compare DeviceConf and the deviceUDID extra against it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void withNetworkReachesMainActivityWithFourTabs() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals("a1b2c3d4e5f60718", DeviceConf.getInstance().getAndroid_udid());
        // Advancing the clock two seconds runs the delayed step that starts the next screen;
        // checking earlier would find nothing started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1b2c3d4e5f60718", next.getStringExtra("deviceUDID"));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // The labels skip tab03, so tab widget children 0 to 3 map to tab01, tab02, tab04 and
        // tab05.
        int[] names = {R.string.activity_main_tab01, R.string.activity_main_tab02,
                R.string.activity_main_tab04, R.string.activity_main_tab05};
        assertEquals(4, tabHost.getTabWidget().getChildCount());
        for (int i = 0; i < names.length; i++) {
        
            // Each tab view holds its own custom text view, so the label is looked up inside that
            // child, not in the activity.
            TextView label = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.custom_tab_text_id);
            assertEquals(main.getString(names[i]), label.getText().toString());
        }
    }

    @Test
    public void forwardsCallExtrasToMainActivity() {
        // Either extra, when present on the splash intent, must reach MainActivity with the same
        // value.
        for (String extra : new String[] {"callFromDiwork", "callFromCornSoup"}) {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                    new Intent().putExtra(extra, "0961000099")).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("0961000099", next.getStringExtra(extra));
        }
    }

    @Test
    public void withoutNetworkShowsToastAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(splash.getString(R.string.error_internet_reconnect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void diworkHandsStoredNumberToThatAppOrShowsToast() {
        // commit writes synchronously, so the number is stored before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Account_Data", 0).edit()
                .putString("User_PhoneNumber", "886961000098").commit();
        // The same diwork extra, with an empty value, drives both halves; only the installed
        // packages differ.
        Intent fromDiwork = new Intent().putExtra("diwork", "");

        SplashScreen alone = Robolectric.buildActivity(SplashScreen.class, fromDiwork).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With no such package installed nothing starts, the splash stays open and the latest
        // toast reads the text null.
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alone).getNextStartedActivity());
        assertFalse(alone.isFinishing());

        ComponentName diwork = new ComponentName("com.draletia.diwork", "com.draletia.diwork.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN and LAUNCHER filter gives the package a launch entry the splash
        // can resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(diwork);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(diwork, launcher);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, fromDiwork).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(diwork, next.getComponent());
        // The stored number is handed over under the ditel extra, and the splash finishes after
        // starting that activity.
        assertEquals("886961000098", next.getStringExtra("ditel"));
        assertTrue(splash.isFinishing());
    }
}
