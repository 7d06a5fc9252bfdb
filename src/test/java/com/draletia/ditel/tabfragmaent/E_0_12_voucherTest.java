/*
 * Robolectric tests of the coupon screen. BackendServer is seeded with coupons and infos, the
 * screen is opened from My data, and each of its three pager pages is checked. The page helper
 * selects a page, waits until the page fragment has a view, and lays out its RecyclerView so that
 * item views exist. The tests cover which coupons land on which page, the card texts and barcode,
 * the link a card opens, the self-advancing banner, a run with no stored number, and the banner
 * timer thread ending once the screen is destroyed.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import backend.BackendServer;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class E_0_12_voucherTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The page's coupon list, laid out. */
    private static RecyclerView page(ViewPager pager, int index, int listId) {
        // The page is switched without smooth scrolling. The wait then polls instantiateItem until
        // that index's fragment has a non-null view, because the list is only looked up inside
        // that view.
        pager.setCurrentItem(index, false);
        TestSupport.waitUntil("page " + index, () -> {
            Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, index);
            return f.getView() != null;
        });
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        RecyclerView list = f.getView().findViewById(listId);
        // Measuring and laying out the list at a fixed 480 by 1600 px makes RecyclerView create
        // its item views, so getChildAt(0) has a card to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void couponsSplitIntoPagesWithBarcodeDatesAndLink() {
        String phone = "886911110031";
        // The two infos feed the banner pager that is checked at the end of this test.
        BackendServer.addInfo("info", "Banner one", "https://banner1.example/", "");
        BackendServer.addInfo("info", "Banner two", "https://banner2.example/", "");
        // The last argument false keeps TW0031A unused and its end date lies in 2030, so it lands
        // on page 0. TW0031B, added with true, lands on page 1.
        String unused = BackendServer.addCoupon(phone, "TW0031A", "Lunch", 1500, "2030-05-31T12:00:00.000Z", false);
        // The coupon note holds a URL, and clicking the card opens it with ACTION_VIEW, as checked
        // below.
        BackendServer.setCouponNote(unused, "https://coupon.example/a");
        BackendServer.addCoupon(phone, "TW0031B", "Dinner", 200, "2030-06-30T12:00:00.000Z", true);
        MainActivity main = MyDataStart.main(phone).get();
        E_0_12_voucher screen = MyDataStart.open(main, R.id.e_0_mydata_bonus_ticket_clayout, E_0_12_voucher.class);
        MyDataStart.loaded();

        ViewPager pager = screen.findViewById(R.id.e_0_12_voucher_viewpager);
        TestSupport.waitUntil("the coupon pages", () -> pager.getAdapter() != null);
        TabLayout tabs = screen.findViewById(R.id.e_0_12_voucher_main_tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(screen.getString(R.string.e_0_12_voucher_thirdpage), tabs.getTabAt(2).getText().toString());

        RecyclerView first = page(pager, 0, R.id.e_0_12_1_recycleview);
        assertEquals(1, first.getAdapter().getItemCount());
        View card = first.getChildAt(0);
        assertEquals("TW0031A", ((TextView) card.findViewById(R.id.e_0_12_voucher_bd_barcode_txw)).getText().toString());
        // An amount of 1500 is shown with a thousands separator as 1,500. The end date
        // 2030-05-31T12:00:00.000Z appears after the end-time label as 31/05/2030.
        assertEquals("1,500", ((TextView) card.findViewById(R.id.e_0_12_voucher_bd_discountamount_txw)).getText().toString());
        assertEquals(screen.getString(R.string.e_0_12_voucher_endtime_txw) + "31/05/2030",
                ((TextView) card.findViewById(R.id.e_0_12_voucher_bd_endtime_txw)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.e_0_12_voucher_bd_barcode_img)).getDrawable()).getBitmap();
        // The barcode bitmap must be at least 600 px wide, with an opaque white pixel at (0, 50).
        assertTrue(barcode.getWidth() >= 600 && barcode.getPixel(0, 50) == 0xFFFFFFFF);
        card.findViewById(R.id.e_0_12_voucher_item_main_clayout).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://coupon.example/a", link.getDataString());

        RecyclerView second = page(pager, 1, R.id.e_0_12_2_recycleview);
        assertEquals(1, second.getAdapter().getItemCount());
        assertEquals("TW0031B", ((TextView) second.getChildAt(0).findViewById(R.id.e_0_12_voucher_bd_barcode_txw)).getText().toString());
        // Page 2 lists expired coupons. Both coupons here end in 2030, so it is empty.
        assertEquals(0, page(pager, 2, R.id.e_0_12_3_recycleview).getAdapter().getItemCount());

        // the banner shows the infos, newest first, and moves on by itself
        ViewPager banner = screen.findViewById(R.id.e_0_12_voucher_ad_viewpager);
        assertNotNull(banner.getAdapter());
        assertTrue(banner.getAdapter().getCount() >= 2);
        // Passes only once the banner moves from item 0 to item 1 with no user input.
        TestSupport.waitUntil("the banner to advance", () -> banner.getCurrentItem() == 1);
    }

    @Test
    public void withoutAStoredNumberTheLoadingDialogStillCloses() {
        MainActivity main = MyDataStart.main("886911110033").get();
        // With mobile_Number emptied, the test passes as long as MyDataStart.loaded() still
        // returns; it makes no other assertion.
        main.getSharedPreferences("Account_Data", 0).edit().putString("mobile_Number", "").commit();
        MyDataStart.open(main, R.id.e_0_mydata_bonus_ticket_clayout, E_0_12_voucher.class);
        MyDataStart.loaded();
    }

    @Test
    public void closingTheScreenStopsTheBannerTimer() {
        MainActivity main = MyDataStart.main("886911110034").get();
        // The thread set is taken before the screen opens, so the banner's java.util.Timer thread,
        // named Timer-N, can be told apart from threads that already existed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main.findViewById(R.id.e_0_mydata_bonus_ticket_clayout).performClick();
        // The screen is built with an ActivityController rather than MyDataStart.open, so its
        // lifecycle can be driven through to destroy.
        ActivityController<E_0_12_voucher> screen = Robolectric.buildActivity(E_0_12_voucher.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyDataStart.loaded();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        // After pause, stop and destroy the timer thread has to die; waitUntil fails if it stays
        // alive.
        screen.pause().stop().destroy();
        TestSupport.waitUntil("the banner timer to stop", () -> !timer.isAlive());
    }

    @Test
    public void expiredCouponShowsOnTheExpiredPage() {
        String phone = "886911110032";
        // An unused coupon whose end date, 2020-01-31, lies in the past belongs on the expired
        // page, index 2. It still shows its barcode image.
        BackendServer.addCoupon(phone, "TW0032E", "Breakfast", 300, "2020-01-31T12:00:00.000Z", false);
        MainActivity main = MyDataStart.main(phone).get();
        E_0_12_voucher screen = MyDataStart.open(main, R.id.e_0_mydata_bonus_ticket_clayout, E_0_12_voucher.class);
        MyDataStart.loaded();
        ViewPager pager = screen.findViewById(R.id.e_0_12_voucher_viewpager);
        TestSupport.waitUntil("the coupon pages", () -> pager.getAdapter() != null);

        RecyclerView expired = page(pager, 2, R.id.e_0_12_3_recycleview);
        assertEquals(1, expired.getAdapter().getItemCount());
        View card = expired.getChildAt(0);
        assertEquals("TW0032E", ((TextView) card.findViewById(R.id.e_0_12_voucher_bd_barcode_txw)).getText().toString());
        assertEquals(screen.getString(R.string.e_0_12_voucher_endtime_txw) + "31/01/2020",
                ((TextView) card.findViewById(R.id.e_0_12_voucher_bd_endtime_txw)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.e_0_12_voucher_bd_barcode_img)).getDrawable());
    }
}
