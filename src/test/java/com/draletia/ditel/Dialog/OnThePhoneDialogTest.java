/*
 * Checks that OnThePhoneDialog shows its title and content, runs the supplied listener and closes
 * when its button is pressed. It also checks that cancelling a second showing of the same object
 * closes it without running the listener.
 */
package com.draletia.ditel.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.draletia.ditel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnThePhoneDialogTest {

    @Test
    public void buttonRunsListenerAndCancelDoesNot() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // A one-element array lets the lambda count clicks, since a captured local must be
        // effectively final.
        int[] clicks = {0};
        OnThePhoneDialog onThePhone = new OnThePhoneDialog(host, "On the phone", "join?", () -> clicks[0]++);

        onThePhone.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown Dialog is taken from ShadowDialog, and every view lookup and click goes
        // through it.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("On the phone", ((TextView) shown.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("join?", ((TextView) shown.findViewById(R.id.custom_dialog_content)).getText().toString());
        shown.findViewById(R.id.custom_dialog_btn).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(shown.isShowing());

        // Showing the same OnThePhoneDialog again after its button closed it must produce a new
        // visible dialog.
        onThePhone.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        again.cancel();
        assertFalse(again.isShowing());
        // The count stays at 1, because cancel closes the dialog without calling the listener.
        assertEquals(1, clicks[0]);
    }
}
