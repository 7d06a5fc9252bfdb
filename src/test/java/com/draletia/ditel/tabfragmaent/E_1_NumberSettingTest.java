/*
 * Robolectric tests of the number screen, which keeps its number in Account_Data under
 * User_PhoneNumber. With nothing stored, the screen must make a six-digit number. With a stored
 * number and a device registered in the backend, the renew button and its dialog must replace the
 * number through /v2/devices/update_phone_number. With an unregistered udid, the number must stay
 * and a toast must show the HTTP status. Tests set the device's udid through DeviceConf before the
 * screen starts.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class E_1_NumberSettingTest {

    /**
     * This is the same preference file that the screen reads and writes, so the tests can seed it
     * and inspect it.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() {
        TestSupport.backend();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
    }

    @Test
    public void showsOrMakesNumberAndRenewsItThroughBackend() throws Exception {
        // No number is stored yet, so the screen must make one: six digits, the first being 1-9,
        // stored under User_PhoneNumber.
        E_1_NumberSetting first = Robolectric.setupActivity(E_1_NumberSetting.class);
        String made = number(first);
        assertTrue(made, made.matches("[1-9][0-9]{5}"));
        assertEquals(made, settings.getString("User_PhoneNumber", ""));

        // A ten-digit number is stored and registered with the backend under a udid. The same udid
        // is then given to DeviceConf, so the renew request names a known device.
        settings.edit().putString("User_PhoneNumber", "0912120012").commit();
        registerDevice("0912120012", "i12-udid-renew");
        DeviceConf.getInstance().setAndroid_udid("i12-udid-renew");
        E_1_NumberSetting screen = Robolectric.setupActivity(E_1_NumberSetting.class);
        assertEquals("0912120012", number(screen));

        askForNewNumber(screen);
        TestSupport.waitUntil("new number", () -> !"0912120012".equals(number(screen)));
        String renewed = number(screen);
        assertTrue(renewed, renewed.matches("[1-9][0-9]{5}"));
        assertEquals(renewed, settings.getString("User_PhoneNumber", ""));
        // The update must be the latest backend request, and it must carry the new number as
        // phone_number.
        backend.BackendServer.Received last = backend.BackendServer.requests()
                .get(backend.BackendServer.requests().size() - 1);
        assertEquals("/v2/devices/update_phone_number", last.path);
        assertEquals(renewed, last.params.get("phone_number"));
    }

    @Test
    public void unknownDeviceKeepsNumberAndToasts() {
        // This udid was never registered, so the renew fails. The toast text is error_internet
        // followed by the status code 404, and both the view and the preference keep 0912120013.
        settings.edit().putString("User_PhoneNumber", "0912120013").commit();
        DeviceConf.getInstance().setAndroid_udid("i12-udid-unknown");
        E_1_NumberSetting screen = Robolectric.setupActivity(E_1_NumberSetting.class);
        askForNewNumber(screen);
        String expected = screen.getString(R.string.error_internet) + "404";
        TestSupport.waitUntil("failure toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0912120013", number(screen));
        assertEquals("0912120013", settings.getString("User_PhoneNumber", ""));
    }

    /**
     * Clicks the renew button, then confirms the AlertDialog it opens by pressing the positive
     * button.
     */
    private static void askForNewNumber(E_1_NumberSetting screen) {
        screen.findViewById(R.id.e_1_numbersetting_renewnumbtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String number(E_1_NumberSetting screen) {
        return ((TextView) screen.findViewById(R.id.e_1_numbersetting_numbertxw)).getText().toString();
    }

    /**
     * Posts a form-encoded phone_number and udid to /v2/devices, at the base URL from the
     * ditel.backend system property. Any response status other than 400 passes.
     */
    private static void registerDevice(String phone, String udid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ditel.backend") + "/v2/devices").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone_number=" + phone + "&udid=" + udid).getBytes(StandardCharsets.UTF_8));
        }
        assertNotEquals(400, c.getResponseCode());
        c.disconnect();
    }
}
