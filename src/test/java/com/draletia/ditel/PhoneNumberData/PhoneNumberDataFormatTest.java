/*
 * Checks PhoneNumberDataFormat under different default locales. checkInputNumber turns a leading 0
 * into the locale's country code (886 for Taiwan, 84 for vi_VN) and leaves a prefixed number as it
 * is. checkOutputNumber strips either prefix back to a leading 0.
 */
package com.draletia.ditel.PhoneNumberData;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class PhoneNumberDataFormatTest {

    /**
     * Captured when the test object is built, before the test changes it, so restore() can put it
     * back.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void leadingZeroBecomesCountryCodeByLanguageAndBack() {
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("886912345678", PhoneNumberDataFormat.checkInputNumber("0912345678"));
        assertEquals("886912345678", PhoneNumberDataFormat.checkInputNumber("886912345678"));
        Locale.setDefault(new Locale("vi", "VN"));
        assertEquals("84912345678", PhoneNumberDataFormat.checkInputNumber("0912345678"));

        // Output conversion is checked only after the locale has been switched to vi_VN, and it
        // still strips the 886 prefix.
        assertEquals("0912345678", PhoneNumberDataFormat.checkOutputNumber("84912345678"));
        assertEquals("0912345678", PhoneNumberDataFormat.checkOutputNumber("886912345678"));
        // A number without either prefix comes back unchanged.
        assertEquals("123456", PhoneNumberDataFormat.checkOutputNumber("123456"));
    }
}
