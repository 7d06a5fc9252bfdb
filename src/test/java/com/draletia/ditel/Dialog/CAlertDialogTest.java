/*
 * Drives CAlertDialog under Robolectric through the show helper, which builds the dialog on an
 * AppCompatActivity host, shows it, drains the main looper and checks that it is the latest dialog
 * with its message set. Each test presses the confirm button and checks the side effects for a
 * status code. The statuses in the first test dismiss without finishing the host or starting an
 * activity. "4444" hides the title row and finishes the host. "6006" with an https URL starts
 * ACTION_VIEW for that URL.
 */
package com.draletia.ditel.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.draletia.ditel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CAlertDialogTest {

    @Test
    public void eachStatusButtonClosesAndOnlyItsOwnExtraHappens() {
        // "6006" is paired here with a file: URL, so this loop shows the big-notify status opens
        // nothing for that link, unlike the https case in the second test.
        String[] statuses = {"1000", "1001", "6006", "7777"};
        for (String status : statuses) {
            // A fresh host per status keeps a finishing host or a queued started activity from one
            // iteration out of the next.
            AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
            CAlertDialog dialog = show(host, "Title", "file://not-web", status);
            dialog.findViewById(R.id.calertdialog_confirm_btn).performClick();
            assertFalse(status, dialog.isShowing());
            assertFalse(status, host.isFinishing());
            assertNull(status, shadowOf(host).getNextStartedActivity());
        }
    }

    @Test
    public void blacklistFinishesHostAndBigNotifyOpensItsWebLink() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // With an empty title and URL, the title text and split line are expected to be GONE.
        CAlertDialog blacklist = show(host, "", "", "4444");
        assertEquals(View.GONE, blacklist.findViewById(R.id.calertdialog_title_txw).getVisibility());
        assertEquals(View.GONE, blacklist.findViewById(R.id.calertdialog_splitline_clayout).getVisibility());
        blacklist.findViewById(R.id.calertdialog_confirm_btn).performClick();
        assertFalse(blacklist.isShowing());
        assertTrue(host.isFinishing());

        // A second host is needed because the first one is already finishing after the blacklist
        // button.
        AppCompatActivity main = Robolectric.setupActivity(AppCompatActivity.class);
        CAlertDialog notify = show(main, "News", "https://news.example/item", "6006");
        assertEquals("News", ((TextView) notify.findViewById(R.id.calertdialog_title_txw)).getText().toString());
        assertEquals("OK", ((TextView) notify.findViewById(R.id.calertdialog_confirm_btn)).getText().toString());
        notify.findViewById(R.id.calertdialog_confirm_btn).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/item", opened.getDataString());
        assertFalse(notify.isShowing());
    }

    /**
     * The host is passed for both of the first two constructor parameters, with the fixed message
     * "message" and button text "OK".
     */
    private static CAlertDialog show(AppCompatActivity host, String title, String url, String status) {
        CAlertDialog dialog = new CAlertDialog(host, host, title, "message", url, "OK", status);
        dialog.show();
        // Idling the main looper runs anything show() posted before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("message", ((TextView) dialog.findViewById(R.id.calertdialog_message_txw)).getText().toString());
        return dialog;
    }
}
