/*
 * Robolectric tests of the settings menu fragment and four of the settings screens it leads to.
 * The fragment is hosted in a bare AppCompatActivity, and each of its eight rows must start its
 * matching activity. Each screen is then set up alone and must show its toolbar title and its
 * Switch views, and must finish when the toolbar's back arrow is clicked. The clickNavigation
 * helper is package-visible, so other tests in this package can use it.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import com.draletia.ditel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E_0_SettingTest {

    @Test
    public void eachRowOpensItsScreen() {
        // The fragment is hosted in a plain AppCompatActivity. commitNow attaches it
        // synchronously, so its rows can be found straight away.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new E_0_Setting()).commitNow();
        // Each row pairs a view id with the activity class that its click must start.
        Object[][] rows = {
                {R.id.e_0_setting_personalinfo_clayout, E_7_PersonalInfo.class},
                {R.id.e_0_setting_number_clayout, E_1_NumberSetting.class},
                {R.id.e_0_setting_showversion_clayout, E_8_ShowVersion.class},
                {R.id.e_0_setting_incomingcall_clayout, E_2_IncomingCall.class},
                {R.id.e_0_setting_voice_clayout, E_4_Voice.class},
                {R.id.e_0_setting_msgnotify_clayout, E_3_MessageNotify.class},
                {R.id.e_0_setting_msgrecord_clayout, E_5_messageRecord.class},
                {R.id.e_0_setting_privacy_clayout, E_6_1_Privacy.class},
        };
        for (Object[] row : rows) {
            host.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(),
                    shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void otherScreensShowToolbarSwitchesAndGoBack() {
        // Each entry lists the activity class, toolbar id, title string id and the ids that must
        // be Switch views. E_4_Voice has no switches, so its array is empty.
        Object[][] screens = {
                {E_4_Voice.class, R.id.e_4_voicesetting_toolbar, R.string.e_4_voicesetting_title, new int[0]},
                {E_3_MessageNotify.class, R.id.e_3_msgnotifysetting_toolbar, R.string.e_3_msgnotifysetting_title,
                        new int[]{R.id.e_3_msgnotifysetting_offscreennotifyswitch,
                                R.id.e_3_msgnotifysetting_onscreennotifyswitch,
                                R.id.e_3_msgnotifysetting_msgpreviewswitch}},
                {E_5_messageRecord.class, R.id.e_5_msgrecordsetting_toolbar, R.string.e_5_msgrecordsetting_title,
                        new int[]{R.id.e_5_msgrecordsetting_deletemsgrecordswitch,
                                R.id.e_5_msgrecordsetting_deletefileswitch}},
                {E_6_1_Privacy.class, R.id.e_6_1_privacysetting_toolbar, R.string.e_6_1_privacy_title,
                        new int[]{R.id.e_6_1_privacysetting_pwdlockswitch,
                                R.id.e_6_1_privacysetting_newnumbernotifyswitch}},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.setupActivity((Class<? extends Activity>) s[0]);
            Toolbar toolbar = screen.findViewById((Integer) s[1]);
            assertEquals(screen.getString((Integer) s[2]), toolbar.getTitle().toString());
            for (int id : (int[]) s[3]) {
                assertTrue(screen.findViewById(id) instanceof Switch);
            }
            clickNavigation(toolbar);
            assertTrue(s[0] + " closes on its back arrow", screen.isFinishing());
        }
    }

    /** Clicks the toolbar's navigation (back arrow) button. */
    static void clickNavigation(Toolbar toolbar) {
        assertNotNull(toolbar.getNavigationIcon());
        // The first ImageButton child of the toolbar is taken as the navigation button and
        // clicked. If the toolbar has no ImageButton child, the test fails with an AssertionError.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }
}
