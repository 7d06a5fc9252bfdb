/*
 * Robolectric tests of the referral-code screen reached from My data, run against the backend set
 * up by TestSupport.backend() before each test. The open helper opens the screen and waits for its
 * loading step. The confirm helper types a code and presses confirm. One test follows an accepted
 * code through the backend request, the stored preference and the view changes, then reopens the
 * screen. The other checks the refusals for an empty field, for a number that already refers this
 * account, and for a missing stored phone number.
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
public class E_0_11_RecommenderTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Opens the screen through its My data row and returns only after MyDataStart.loaded(), so the
     * assertions see the views as they stand after loading.
     */
    private static E_0_11_Recommender open(MainActivity main) {
        E_0_11_Recommender screen = MyDataStart.open(main, R.id.e_0_mydata_input_recommend_clayout, E_0_11_Recommender.class);
        MyDataStart.loaded();
        return screen;
    }

    /**
     * Replaces the input text and clicks confirm. The test below checks the empty-code toast right
     * after the click, so that refusal has to happen within the click itself.
     */
    private static void confirm(E_0_11_Recommender screen, String code) {
        ((EditText) screen.findViewById(R.id.e_0_11_ptext_input)).setText(code);
        screen.findViewById(R.id.btn_e_0_11_confirm).performClick();
    }

    @Test
    public void referralCodeIsSentAndShownOnceSet() {
        MainActivity main = MyDataStart.main("886911110011").get();
        E_0_11_Recommender screen = open(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_e_0_11_confirm).getVisibility());

        // The code is typed in local form. The backend request must carry it as 886911110012, with
        // the leading 0 replaced by 886, while the preference keeps 0911110012 exactly as typed.
        confirm(screen, "0911110012");
        // the reply's toast is posted just before the view changes
        TestSupport.waitUntil("the reply", () -> "ok".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))
                && screen.findViewById(R.id.btn_e_0_11_confirm).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.e_0_11_recommender_status_txw).getVisibility());
        assertEquals("0911110012", main.getSharedPreferences("Account_Data", 0).getString("recommender_number_tiwe", ""));
        assertTrue(BackendServer.requests().stream().anyMatch(r -> "/v2/tiweReferrals".equals(r.path)
                && "886911110011".equals(r.params.get("phone_number"))
                && "886911110012".equals(r.params.get("referral_code"))));

        // opened again, the check finds the code and shows it
        E_0_11_Recommender again = open(main);
        assertEquals("0911110012", ((EditText) again.findViewById(R.id.e_0_11_ptext_input)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.btn_e_0_11_confirm).getVisibility());
    }

    @Test
    public void emptyFieldsAndAReferredNumberAreRefused() throws Exception {
        MainActivity main = MyDataStart.main("886911110013").get();
        // 886911110014 already named this number as its recommender
        MyDataStart.post("/v2/tiweReferrals", "phone_number", "886911110014", "referral_code", "886911110013");
        E_0_11_Recommender screen = open(main);

        confirm(screen, "");
        assertEquals(main.getString(R.string.e_0_11_recommender_no_recommendernumber), ShadowToast.getTextOfLatestToast());

        // The backend already holds 886911110014 with this account as its referral code, so the
        // code is refused: the confirm button stays visible and recommender_number_tiwe stays
        // empty.
        confirm(screen, "0911110014");
        TestSupport.waitUntil("the refusal", () -> main.getString(R.string.error_the_number_is_reference)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_e_0_11_confirm).getVisibility());
        assertEquals("", main.getSharedPreferences("Account_Data", 0).getString("recommender_number_tiwe", ""));

        // With the stored mobile_Number cleared, the no-phone-number toast is checked straight
        // after the click, with no waiting.
        main.getSharedPreferences("Account_Data", 0).edit().putString("mobile_Number", "").commit();
        confirm(screen, "0911110014");
        assertEquals(main.getString(R.string.e_0_11_recommender_no_phonenumber), ShadowToast.getTextOfLatestToast());
    }
}
