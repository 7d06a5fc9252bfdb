/*
 * Robolectric tests of the My data tab in MainActivity. One test checks that the coin count comes
 * from the points server, is refreshed on a five-second interval, and is stored in preferences,
 * and that the avatar placeholder is shown when no photo is stored. The other clicks each row and
 * checks the activity it starts. For the six store rows, the started intent is also run in
 * E_0_WebViewActivity to check the URL, the title and the close button.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class E_0_MyDataTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void pointsComeFromThePointsServerEveryFiveSeconds() {
        // 1200 points are set before MainActivity starts, so the first fetch must show 1200.
        BackendServer.setPoints("886911110001", 1200);
        MainActivity main = MyDataStart.main("886911110001").get();
        TextView coins = main.findViewById(R.id.e_0_mydata_coin_number_txw);
        TestSupport.waitUntil("the points", () -> "1200".equals(coins.getText().toString()));

        BackendServer.setPoints("886911110001", 1500);
        // Moving the main looper on by five seconds lets the next refresh run, which picks up the
        // 1500 set just above.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestSupport.waitUntil("the refreshed points", () -> "1500".equals(coins.getText().toString()));
        assertEquals("1500", main.getSharedPreferences("Account_Data", 0).getString("reward_points", ""));
        // The phone 886911110001 is requested as /api/points/886/911110001, split into the 886
        // prefix and the remaining digits.
        assertTrue(BackendServer.requests().stream().anyMatch(r -> "/api/points/886/911110001".equals(r.path)));
        // no stored photo: the placeholder
        ImageView photo = main.findViewById(R.id.e_0_mydata_user_img);
        assertEquals(R.mipmap.placeholder_avatar, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void storeRowsOpenTheirPagesAndOtherRowsTheirScreens() {
        MainActivity main = MyDataStart.main("886911110002").get();
        int[] stores = {R.id.e_0_mydata_IE_health_care_clayout, R.id.e_0_mydata_getee_group_clayout,
                R.id.e_0_mydata_god_shop_clayout, R.id.e_0_mydata_HB_spa_clayout,
                R.id.e_0_mydata_meet_tiwe_clayout, R.id.e_0_mydata_latest_news_clayout};
        int[] titles = {R.string.e_0_mydata_store01, R.string.e_0_mydata_store02, R.string.e_0_mydata_store03,
                R.string.e_0_mydata_store04, R.string.e_0_mydata_store05, R.string.e_0_mydata_store06};
        for (int i = 0; i < stores.length; i++) {
            main.findViewById(stores[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            // The captured intent is replayed into a real E_0_WebViewActivity, so the loaded URL
            // and title come from that activity's handling of the extras.
            E_0_WebViewActivity web = Robolectric.buildActivity(E_0_WebViewActivity.class, page).setup().get();
            assertEquals("https://store0" + (i + 1) + ".example/",
                    shadowOf((WebView) web.findViewById(R.id.e_0_webview)).getLastLoadedUrl());
            assertEquals(main.getString(titles[i]),
                    ((TextView) web.findViewById(R.id.e_0_webview_title_txv)).getText().toString());
            web.findViewById(R.id.e_0_webview_close).performClick();
            assertTrue(web.isFinishing());
        }
        // Paired with screens by index. The user photo opens E_7_PersonalInfo, as the settings row
        // does.
        int[] rows = {R.id.e_0_mydata_setting_clayout, R.id.e_0_mydata_input_recommend_clayout,
                R.id.e_0_mydata_bonus_ticket_clayout, R.id.e_0_mydata_dealer_number_clayout,
                R.id.e_0_mydata_change_language_clayout, R.id.e_0_mydata_tiwe_version_clayout,
                R.id.e_0_mydata_user_img};
        Class<?>[] screens = {E_1_Setting_Tiwe.class, E_0_11_Recommender.class, E_0_12_voucher.class,
                E_0_10_Member.class, E_0_13_Meet_Tiwe.class, E_0_6_LatestNews.class, E_7_PersonalInfo.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
