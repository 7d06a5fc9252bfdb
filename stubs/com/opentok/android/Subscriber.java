/*
 * Stand-in for OpenTok's Subscriber (com.opentok.android), a video service that cannot run here:
 * a SubscriberKit for a Stream.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
