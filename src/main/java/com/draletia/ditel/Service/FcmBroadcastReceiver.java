package com.draletia.ditel.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives FCM's RECEIVE broadcast and hands its extras to FcmMessageHandler under a wake lock;
 * FcmMessageHandler releases the lock through completeWakefulIntent when it is done.
 */
public class FcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent handlerIntent = new Intent(context, FcmMessageHandler.class);
        handlerIntent.putExtras(intent);
        startWakefulService(context, handlerIntent);
        setResultCode(Activity.RESULT_OK);
    }
}
