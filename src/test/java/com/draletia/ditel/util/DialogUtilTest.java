/*
 * Checks that a DialogUtil built with the title "Call ended", the message "bye" and 1 shows an
 * alert at once. That alert puts the confirm text on its negative button, and pressing it finishes
 * the activity.
 */
package com.draletia.ditel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.draletia.ditel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void confirmFinishesTheActivity() {
        AppCompatActivity second = Robolectric.setupActivity(AppCompatActivity.class);
        // The object is not kept; the constructor alone shows the dialog.
        new DialogUtil(second, "Call ended", "bye", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("bye", shadowOf(dialog).getMessage().toString());
        assertEquals(second.getString(R.string.confirm), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click is delivered as a message on the main looper, so the looper is idled
        // before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }
}
