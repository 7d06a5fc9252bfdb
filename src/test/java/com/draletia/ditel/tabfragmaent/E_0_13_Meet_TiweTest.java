/*
 * Robolectric test of the three-page intro screen opened from My data. It checks that each pager
 * page shows its own graphic in order, that the page indicator measures wider than two single-dot
 * indicators, and that the close image finishes the activity.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E_0_13_Meet_TiweTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void threeIntroPagesWithDotsAndClose() {
        MainActivity main = MyDataStart.main("886911110051").get();
        E_0_13_Meet_Tiwe screen = MyDataStart.open(main, R.id.e_0_mydata_change_language_clayout, E_0_13_Meet_Tiwe.class);
        ViewPager pager = screen.findViewById(R.id.e_0_13_meet_tiwe_banner_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page i must show graphics[i]. Robolectric reports which drawable resource the page's
        // ImageView was created from, so graphic01 is expected on page 0, and so on.
        int[] graphics = {R.drawable.graphic01, R.drawable.graphic02, R.drawable.graphic03};
        for (int i = 0; i < graphics.length; i++) {
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            ImageView image = page.findViewById(R.id.e_0_13_meet_tiwe_pager_item_imageview);
            assertEquals(graphics[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        View dots = screen.findViewById(R.id.e_0_13_meet_tiwe_pageIndicatorView);
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A separate indicator with one dot, measured the same unspecified way, serves as the
        // unit. The screen's indicator must measure more than twice that width.
        View oneDot = new com.rd.PageIndicatorView(screen);
        ((com.rd.PageIndicatorView) oneDot).setCount(1);
        oneDot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(dots.getMeasuredWidth() > 2 * oneDot.getMeasuredWidth());

        screen.findViewById(R.id.e_0_13_meet_tiwe_close_img).performClick();
        assertTrue(screen.isFinishing());
    }
}
