/*
 * Stand-in for OpenTok's Session (com.opentok.android), a video service that cannot run here.
 * Sessions of this process that share a session id meet in one room:
 * - connect(token): onConnected, then onStreamReceived for each stream already in the room;
 * - publish(publisher): the publisher's onStreamCreated, and onStreamReceived in every other
 *   connected session of the room;
 * - subscribe(subscriber): video data when the stream has video;
 * - sendSignal(type, data): onSignalReceived in every connected session of the room, the sender too;
 * - disconnect(): its streams are destroyed (onStreamDestroyed to their publishers, onStreamDropped
 *   in the other sessions), then onDisconnected.
 * The audio device (AudioDeviceManager) captures while any session of the process publishes and
 * renders while any subscribes (see BaseAudioDevice).
 * Every listener is called on the Android main thread. A second participant (another screen or a
 * test) is just another Session on the same session id that connects and publishes.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    /** Connected sessions by session id. Touched on the main thread only. */
    private static final Map<String, List<Session>> rooms = new HashMap<>();

    private final String sessionId;
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;
    private final List<Stream> streams = new ArrayList<>();
    private final List<SubscriberKit> subscribers = new ArrayList<>();
    /** Sessions of this process that publish resp. subscribe: the audio device runs while any do. */
    private static int capturingSessions;
    private static int renderingSessions;
    private boolean capturing;
    private boolean rendering;

    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    public Connection getConnection() {
        return connection;
    }

    public void connect(String token) {
        if (connection != null) return;
        if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
            error("Invalid session id or token");
            return;
        }
        connection = new Connection(UUID.randomUUID().toString());
        List<Session> room = room();
        final List<Stream> present = new ArrayList<>();
        for (Session other : room) present.addAll(other.streams);
        room.add(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener == null) return;
                sessionListener.onConnected(Session.this);
                for (Stream stream : present) {
                    if (connection != null && stream.publisher.stream == stream) {
                        sessionListener.onStreamReceived(Session.this, stream);
                    }
                }
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        if (connection == null) {
            error("Not connected");
            return;
        }
        final Stream stream = new Stream(UUID.randomUUID().toString(), publisher);
        publisher.stream = stream;
        streams.add(stream);
        BaseAudioDevice device = AudioDeviceManager.getAudioDevice();
        if (!capturing && capturingSessions++ == 0 && device != null) {
            device.initCapturer();
            device.startCapturer();
        }
        capturing = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (publisher.listener != null) publisher.listener.onStreamCreated(publisher, stream);
            }
        });
        for (Session other : room()) {
            if (other != this) other.streamEvent(stream, true);
        }
    }

    public void subscribe(final SubscriberKit subscriber) {
        if (connection == null) {
            error("Not connected");
            return;
        }
        if (subscribers.contains(subscriber)) return;
        subscribers.add(subscriber);
        subscriber.stream.subscribers.add(subscriber);
        BaseAudioDevice device = AudioDeviceManager.getAudioDevice();
        if (!rendering && renderingSessions++ == 0 && device != null) {
            device.startRenderer();
        }
        rendering = true;
        post(new Runnable() {
            @Override
            public void run() {
                subscriber.subscribed();
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
        subscribers.remove(subscriber);
        subscriber.stream.subscribers.remove(subscriber);
    }

    public void sendSignal(final String type, final String data) {
        if (connection == null) {
            error("Not connected");
            return;
        }
        final Connection from = connection;
        for (final Session target : room()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (target.connection != null && target.signalListener != null) {
                        target.signalListener.onSignalReceived(target, type, data, from);
                    }
                }
            });
        }
    }

    public void disconnect() {
        if (connection == null) return;
        room().remove(this);
        for (final Stream stream : streams) {
            stream.publisher.stream = null;
            stream.subscribers.clear();
            post(new Runnable() {
                @Override
                public void run() {
                    PublisherKit publisher = stream.publisher;
                    if (publisher.listener != null) publisher.listener.onStreamDestroyed(publisher, stream);
                }
            });
            for (Session other : room()) other.streamEvent(stream, false);
        }
        streams.clear();
        for (SubscriberKit subscriber : subscribers) subscriber.stream.subscribers.remove(subscriber);
        subscribers.clear();
        BaseAudioDevice device = AudioDeviceManager.getAudioDevice();
        if (capturing && --capturingSessions == 0 && device != null) {
            device.stopCapturer();
            device.destroyCapturer();
        }
        if (rendering && --renderingSessions == 0 && device != null) {
            device.stopRenderer();
        }
        capturing = false;
        rendering = false;
        connection = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) sessionListener.onDisconnected(Session.this);
            }
        });
    }

    /** A stream of another session of the room has come (added) or gone. */
    private void streamEvent(final Stream stream, final boolean added) {
        if (!added) subscribers.removeIf(subscriber -> subscriber.stream == stream);
        post(new Runnable() {
            @Override
            public void run() {
                if (connection == null || sessionListener == null) return;
                if (added) sessionListener.onStreamReceived(Session.this, stream);
                else sessionListener.onStreamDropped(Session.this, stream);
            }
        });
    }

    private void error(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) sessionListener.onError(Session.this, new OpentokError(message));
            }
        });
    }

    private List<Session> room() {
        List<Session> room = rooms.get(sessionId);
        if (room == null) {
            room = new ArrayList<>();
            rooms.put(sessionId, room);
        }
        return room;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
