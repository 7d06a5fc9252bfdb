/*
 * Robolectric tests of the latest-news screen. Infos are added to BackendServer, and the screen is
 * opened from My data for a given phone. The open helper waits until the list has an adapter, then
 * lays the list out so its cards exist. One test checks the card order, the visibility of each
 * card's image and description, and the link opened by a click. The other checks that an info with
 * a null image is still listed.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E_0_6_LatestNewsTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void newsFromInfosShownAsCardsNewestFirstThatOpenTheirLinks() {
        // Infos are added oldest first, so news 42 is the newer one and must come first in the
        // list.
        BackendServer.addInfo("info", "Older news 41", "https://news41.example/", "");
        BackendServer.addInfo("info", "Newer news 42", "https://news42.example/", "");
        E_0_6_LatestNews screen = open("886911110041");
        RecyclerView list = screen.findViewById(R.id.e_0_6_latestnews_news_recycleview);
        String[] expected = {"Newer news 42", "Older news 41"};
        for (int i = 0; i < expected.length; i++) {
            View card = list.getChildAt(i);
            assertEquals(expected[i], ((TextView) card.findViewById(R.id.e_0_6_latestnews_item_title_txw)).getText().toString());
            // Each card must show its ad image and hide its description text.
            assertEquals(View.VISIBLE, card.findViewById(R.id.e_0_6_latestnews_item_ad_img).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.e_0_6_latestnews_item_descrip_txw).getVisibility());
        }
        list.getChildAt(0).findViewById(R.id.e_0_6_latestnews_item_main_cardview).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news42.example/", opened.getDataString());
    }

    @Test
    public void newsWithoutAnImageIsListedToo() {
        // Unlike the empty strings above, the image argument here is null. The info is removed
        // again at the end of the test.
        String id = BackendServer.addInfo("info", "Plain news 43", "https://news43.example/", null);
        RecyclerView list = open("886911110043").findViewById(R.id.e_0_6_latestnews_news_recycleview);
        assertEquals("Plain news 43", ((TextView) list.getChildAt(0).findViewById(R.id.e_0_6_latestnews_item_title_txw)).getText().toString());
        BackendServer.removeInfo(id);
    }

    /** The news screen of a registered number, opened from My data, with its list laid out. */
    private static E_0_6_LatestNews open(String phone) {
        MainActivity main = MyDataStart.main(phone).get();
        E_0_6_LatestNews screen = MyDataStart.open(main, R.id.e_0_mydata_tiwe_version_clayout, E_0_6_LatestNews.class);
        MyDataStart.loaded();
        RecyclerView list = screen.findViewById(R.id.e_0_6_latestnews_news_recycleview);
        TestSupport.waitUntil("the news list", () -> list.getAdapter() != null);
        // The list is laid out at a fixed 480 by 1600 px so that RecyclerView creates the cards
        // that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return screen;
    }
}
