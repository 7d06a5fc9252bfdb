/*
 * Stand-in for OpenTok's Stream (com.opentok.android), a video service that cannot run here: what
 * one publisher sends into a session of the in-process OpenTok stand-in.
 */
package com.opentok.android;

import java.util.ArrayList;
import java.util.List;

public class Stream {

    private final String streamId;
    final PublisherKit publisher;
    final List<SubscriberKit> subscribers = new ArrayList<>();

    Stream(String streamId, PublisherKit publisher) {
        this.streamId = streamId;
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }
}
