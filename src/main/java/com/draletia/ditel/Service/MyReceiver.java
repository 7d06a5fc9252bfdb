package com.draletia.ditel.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast received here is passed on as a broadcast to FcmBroadcastReceiver, whatever its
 * action.
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localIntent = new Intent(context,FcmBroadcastReceiver.class);
        context.sendBroadcast(localIntent);
    }
}
