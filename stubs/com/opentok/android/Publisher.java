/*
 * Stand-in for OpenTok's Publisher (com.opentok.android), a video service that cannot run here:
 * a PublisherKit made from a Context.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public Publisher(Context context) {
        super(context);
    }
}
