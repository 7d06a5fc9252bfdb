/*
 * Shows an alert dialog as soon as it is constructed, with the given title and message and one
 * button labelled with the confirm string. Pressing that button finishes the Activity that was
 * passed in as the context.
 */
package com.draletia.ditel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.draletia.ditel.R;

public class DialogUtil {

    private static String btnText = "";//for determining btn name
    private Context dialogContext;
    private static int acMode = 0;

    public DialogUtil(Context context, String title, String message, int actionMode)  {
        dialogContext = context;
        acMode = actionMode;
        btnText = context.getString(R.string.confirm);
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(title);
        builder.setMessage(message);
        // onClick is a field initializer, so it is already assigned before the constructor body
        // reaches this line.
        builder.setNegativeButton(btnText, onClick);
        builder.show();
    }

    /**
     * Finishes the context this dialog was shown from.
     */
    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()  {
        @Override
        public void onClick(DialogInterface dialog, int whichButton){

            // The context must be an Activity, or the cast below throws ClassCastException.
            Log.i("Commissioner Leave", "Commissioner Leave");
                ((Activity) dialogContext).finish();
    }};
}
