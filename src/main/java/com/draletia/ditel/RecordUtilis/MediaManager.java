package com.draletia.ditel.RecordUtilis;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one voice message at a time through a single shared MediaPlayer.
 */
public class MediaManager {

    private static final String TAG = MediaManager.class.getSimpleName();

    private static MediaPlayer mMediaPlayer;

    /**
     * Plays the file or URL at path from the start. onCompletionListener is called when the clip
     * ends, and also at once when the clip cannot be opened, so the caller's playing state ends.
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    return false;
                }
            });
        } else {
            mMediaPlayer.reset();
        }

        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "playSound: " + path, e);
            mMediaPlayer.reset();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    /**
     * Stops playback and frees the player. The next playSound creates a new one.
     */
    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
