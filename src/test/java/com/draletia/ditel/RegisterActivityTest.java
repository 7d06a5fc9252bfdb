/*
 * Drives RegisterActivity's two screens against the test backend. Entering a number shows the code
 * screen and makes the backend issue a code, read back with BackendServer.lastCode. Submitting
 * that code saves the number, starts MainActivity and finishes. The tests check the number rules
 * for the default locale (886 prefix) and for vi_VN (84 prefix), the toasts for bad input, and
 * that an empty or wrong code saves nothing. The default locale is restored after each test.
 */
package com.draletia.ditel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Captured before any test changes it, so tearDown can restore it.
     */
    private final Locale locale = Locale.getDefault();
    private RegisterActivity register;

    @Before
    public void setUp() {
        TestSupport.backend();
        // A fresh activity per test, created after the backend is ready.
        register = Robolectric.setupActivity(RegisterActivity.class);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void sendNumber(String typed) {
        ((EditText) register.findViewById(R.id.register_self_number)).setText(typed);
        register.findViewById(R.id.register_verification).performClick();
    }

    private void login(String code) {
        ((EditText) register.findViewById(R.id.login_input_verification_edit)).setText(code);
        register.findViewById(R.id.login_btn_Login).performClick();
    }

    /**
     * The code screen counts as shown only when its layout is visible and the number-entry layout
     * is GONE.
     */
    private boolean onCodeScreen() {
        return register.findViewById(R.id.login_input_verifyCode_clayout).getVisibility() == View.VISIBLE
                && register.findViewById(R.id.register_input_mobilenum_clayout).getVisibility() == View.GONE;
    }

    private String savedNumber() {
        // null means nothing has been saved, which emptyOrWrongCodeGoesNoFurther relies on.
        return register.getSharedPreferences("Account_Data", 0).getString("mobile_Number", null);
    }

    @Test
    public void typedNumberAndBackendCodeRegisterAndOpenMainActivity() {
        sendNumber("0961000001");
        assertTrue(onCodeScreen());
        // The backend keys codes by the prefixed number: the typed "0961000001" becomes
        // "886961000001".
        TestSupport.waitUntil("the code", () -> BackendServer.lastCode("886961000001") != null);
        login(BackendServer.lastCode("886961000001"));
        // peek rather than get, so the wait does not consume the intent that is read next.
        TestSupport.waitUntil("MainActivity", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("886961000001", savedNumber());
        assertTrue(register.isFinishing());
    }

    @Test
    public void numberRulesFollowTheDeviceLanguage() {
        // Each pair is typed input and expected toast: under the default locale, empty input, a
        // leading 08, nine digits and eleven digits are refused.
        String[][] refused = {{"", "Null CellPhoneNumber"}, {"0861000002", "Wrong CellPhoneNumber"},
                {"096100000", "Wrong CellPhoneNumber"}, {"09610000021", "Wrong CellPhoneNumber"}};
        for (String[] c : refused) {
            sendNumber(c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(c[0], onCodeScreen());
        }

        // Under vi_VN, a 10-digit 03 number and an 11-digit 01 number are both accepted with the
        // 84 prefix, e.g. "0361000003" becomes "84361000003".
        Locale.setDefault(new Locale("vi", "VN"));
        for (String[] c : new String[][] {{"0361000003", "84361000003"}, {"01610000034", "841610000034"}}) {
            sendNumber(c[0]);
            assertTrue(c[0], onCodeScreen());
            TestSupport.waitUntil("the code for " + c[1], () -> BackendServer.lastCode(c[1]) != null);
            // Resend is pressed after each code arrives, before the next number is typed.
            register.findViewById(R.id.login_resend_verification).performClick();
        }
        // Under vi_VN, a number without its leading 0, nine digits and twelve digits are each
        // refused.
        for (String typed : new String[] {"361000003", "036100000", "036100000345"}) {
            sendNumber(typed);
            assertEquals(typed, "Wrong CellPhoneNumber", ShadowToast.getTextOfLatestToast());
            assertFalse(typed, onCodeScreen());
        }
    }

    @Test
    public void emptyOrWrongCodeGoesNoFurther() {
        sendNumber("0961000004");
        TestSupport.waitUntil("the code", () -> BackendServer.lastCode("886961000004") != null);
        // An empty code gives its toast at once, with no wait; "000000" must be answered with the
        // toast text waited for below.
        login("");
        assertEquals("Null verification code", ShadowToast.getTextOfLatestToast());
        login("000000");
        TestSupport.waitUntil("the refusal", () -> "號碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getNextStartedActivity());
        // No number saved, no activity started and the register screen still open.
        assertNull(savedNumber());
        assertFalse(register.isFinishing());
    }
}
