/*
 * Robolectric test of the account settings screen opened from My data. Each of its nine rows must
 * answer a click with its own toast text, and the close menu item must finish the activity.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class E_1_Setting_TiweTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void eachRowRepliesAndCloseCloses() {
        MainActivity main = MyDataStart.main("886911110061").get();
        E_1_Setting_Tiwe screen = MyDataStart.open(main, R.id.e_0_mydata_setting_clayout, E_1_Setting_Tiwe.class);
        // Rows and replies are paired by index. For example, the photo-and-video row must toast
        // "photo & video".
        int[] rows = {R.id.e_1_setting_personal_detail_clayout, R.id.e_1_setting_my_acc_clayout,
                R.id.e_1_setting_mywallet_clayout, R.id.e_1_setting_chat_clayout, R.id.e_1_setting_friend_clayout,
                R.id.e_1_setting_group_clayout, R.id.e_1_setting_photo_video_clayout,
                R.id.e_1_setting_question_clayout, R.id.e_1_setting_about_tiwe_clayout};
        String[] replies = {"personalDetail", "myAccount", "myWallet", "chat", "friend", "group",
                "photo & video", "question", "about Tiwe"};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertEquals(replies[i], ShadowToast.getTextOfLatestToast());
        }
        // The close action is a menu item, so it is triggered through the shadow's clickMenuItem
        // rather than a view click.
        shadowOf(screen).clickMenuItem(R.id.e_1_setting_close_item);
        assertTrue(screen.isFinishing());
    }
}
