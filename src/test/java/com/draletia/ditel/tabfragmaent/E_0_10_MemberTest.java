/*
 * Robolectric tests for the member-number screen E_0_10_Member, run against the backend
 * replacement. Each screen is opened through MyDataStart from the dealer-number row of a
 * MainActivity built for a given phone number. The first test shows a valid number being posted to
 * /v2/tiweMemberships, saved in the Account_Data preferences and then locked, with the confirm
 * button hidden, and shown again when the screen is reopened. The second test checks the refusals
 * raised on the screen and the refusal that comes from the backend.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class E_0_10_MemberTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Returns only after MyDataStart.loaded(), so each test starts from the screen once its load
     * has been waited on.
     */
    private static E_0_10_Member open(MainActivity main) {
        E_0_10_Member screen = MyDataStart.open(main, R.id.e_0_mydata_dealer_number_clayout, E_0_10_Member.class);
        MyDataStart.loaded();
        return screen;
    }

    /**
     * Types the number and presses confirm; checks made on the screen answer at once, while
     * backend replies must be waited for.
     */
    private static void confirm(E_0_10_Member screen, String number) {
        ((EditText) screen.findViewById(R.id.e_0_10_membernumber_edit)).setText(number);
        screen.findViewById(R.id.btn_e_0_10_confirm).performClick();
    }

    @Test
    public void memberNumberIsStoredAndShownOnceSet() {
        // The screen sends this phone number as phone_number.
        MainActivity main = MyDataStart.main("886911110021").get();
        E_0_10_Member screen = open(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_e_0_10_confirm).getVisibility());

        // Eight letters and digits pass the screen's checks, so the number is sent to the backend.
        confirm(screen, "TW110021");
        // the reply's toast is posted just before the view changes
        TestSupport.waitUntil("the reply", () -> "ok".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && screen.findViewById(R.id.btn_e_0_10_confirm).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.e_0_10_member_status_txw).getVisibility());
        // The accepted number is saved under member_number_tiwe.
        assertEquals("TW110021", main.getSharedPreferences("Account_Data", 0).getString("member_number_tiwe", ""));
        assertTrue(BackendServer.requests().stream().anyMatch(r -> "/v2/tiweMemberships".equals(r.path)
                && "886911110021".equals(r.params.get("phone_number"))
                && "TW110021".equals(r.params.get("membership_number"))));

        // opened again, the list check finds the number and shows it
        E_0_10_Member again = open(main);
        assertEquals("TW110021", ((EditText) again.findViewById(R.id.e_0_10_membernumber_edit)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.btn_e_0_10_confirm).getVisibility());
    }

    @Test
    public void emptyShortAndTakenNumbersAreRefused() throws Exception {
        MainActivity main = MyDataStart.main("886911110022").get();
        // Another phone registers TW110023 first, so the backend refuses it for this account.
        MyDataStart.post("/v2/tiweMemberships", "phone_number", "886911110023", "membership_number", "TW110023");
        E_0_10_Member screen = open(main);

        // An empty number is refused at once, with no wait.
        confirm(screen, "");
        assertEquals(main.getString(R.string.e_0_10_dealer_no_membernumber), ShadowToast.getTextOfLatestToast());
        // Seven characters fail the rule of eight letters and digits and are refused before any
        // request is sent.
        confirm(screen, "TW11002");
        assertEquals(main.getString(R.string.e_0_10_dealer_input_onlyenglishandnumber_in8digits),
                ShadowToast.getTextOfLatestToast());

        // The backend's refusal text is shown as the toast. The button stays visible and nothing
        // is saved.
        confirm(screen, "TW110023");
        TestSupport.waitUntil("the refusal", () -> "membership_number has already been taken"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_e_0_10_confirm).getVisibility());
        assertEquals("", main.getSharedPreferences("Account_Data", 0).getString("member_number_tiwe", ""));

        // With the account's mobile number cleared, even a valid number is refused with the
        // no-phone-number message.
        main.getSharedPreferences("Account_Data", 0).edit().putString("mobile_Number", "").commit();
        confirm(screen, "TW110022");
        assertEquals(main.getString(R.string.e_0_10_dealer_no_phonenumber), ShadowToast.getTextOfLatestToast());
    }
}
