/*
 * Stand-in for OpenTok's SubscriberKit (com.opentok.android), a video service that cannot run
 * here: the receiving side of another participant's Stream, shown in a plain View. Its
 * VideoListener hears onVideoDataReceived when it is subscribed to a stream with video on, and
 * onVideoEnabled / onVideoDisabled (then onVideoDataReceived) when the publisher switches video.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final View view;
    final Stream stream;
    private VideoListener videoListener;
    boolean subscribeToAudio = true;

    protected SubscriberKit(Context context, Stream stream) {
        this.view = new View(context);
        this.stream = stream;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public View getView() {
        return view;
    }

    /** Called on the main thread when the stream's video is switched (subscribed only). */
    void videoChanged(boolean on) {
        if (videoListener == null || !stream.subscribers.contains(this)) return;
        if (on) {
            videoListener.onVideoEnabled(this, "publishVideo");
            videoListener.onVideoDataReceived(this);
        } else {
            videoListener.onVideoDisabled(this, "publishVideo");
        }
    }

    /** Called on the main thread after the subscriber has been subscribed. */
    void subscribed() {
        if (videoListener != null && stream.publisher.publishVideo && stream.subscribers.contains(this)) {
            videoListener.onVideoDataReceived(this);
        }
    }
}
