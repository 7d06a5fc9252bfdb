package com.draletia.ditel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void withNetworkReachesMainActivityWithFourTabs() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        int[] names = {R.string.activity_main_tab01, R.string.activity_main_tab02,
                R.string.activity_main_tab04, R.string.activity_main_tab05};
        assertEquals(4, tabHost.getTabWidget().getChildCount());
        for (int i = 0; i < names.length; i++) {
        
            TextView label = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.custom_tab_text_id);
            assertEquals(main.getString(names[i]), label.getText().toString());
        }
    }
}
