/*
 * Stand-in for OpenTok's PublisherKit (com.opentok.android), a video service that cannot run
 * here: the own camera and microphone side of a call. Its view is a plain View; turning video on
 * or off tells the subscribers of its stream (onVideoEnabled / onVideoDisabled).
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final View view;
    PublisherListener listener;
    Stream stream;
    boolean publishVideo = true;
    boolean publishAudio = true;

    protected PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public void setPublishVideo(boolean publishVideo) {
        if (this.publishVideo == publishVideo) return;
        this.publishVideo = publishVideo;
        if (stream == null) return;
        for (final SubscriberKit subscriber : stream.subscribers) {
            Session.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.videoChanged(PublisherKit.this.publishVideo);
                }
            });
        }
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public View getView() {
        return view;
    }
}
