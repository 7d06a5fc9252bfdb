/*
 * Runs the call's audio in 10 ms steps on two worker threads, one recording and one playing. The
 * base class's lifecycle calls drive it in the order init, start, stop, destroy, separately for
 * the capturer and the renderer. Each start launches a loop thread guarded by a volatile flag, and
 * each stop clears that flag and joins the thread before touching the Android audio object. Both
 * loops share the static pacing helper, so each moves one 320-byte chunk per tick.
 * initCustomAudioDevice must run before initRenderer for the phone's audio mode and speaker
 * setting to be changed at all.
 */
package com.draletia.ditel.OpenTokSetting;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.opentok.android.BaseAudioDevice;

import java.nio.ByteBuffer;

/**
 * The call's audio device, one for the whole app. The capturer records the microphone into the
 * audio bus and the renderer plays the bus on the voice-call stream, both as 16 kHz mono 16-bit
 * PCM in 10 ms chunks. While the renderer is set up the phone is in communication mode, and the
 * output mode sends the call's sound to the loudspeaker or to the earpiece.
 */
public class CustomAudioDevice extends BaseAudioDevice {

    private static final String TAG = CustomAudioDevice.class.getSimpleName();

    private static final int SAMPLING_RATE = 16000;
    private static final int NUM_CHANNELS = 1;
    /**
     * 16000 samples per second divided by 100 gives 160 samples, which is one 10 ms chunk.
     */
    private static final int CHUNK_SAMPLES = SAMPLING_RATE / 100;
    /**
     * Each 16-bit sample takes two bytes, so one chunk is 160 * 2 = 320 bytes.
     */
    private static final int CHUNK_BYTES = CHUNK_SAMPLES * 2;
    /**
     * 10,000,000 ns is 10 ms, which matches the 1/100 second used for CHUNK_SAMPLES; changing one
     * requires changing the other.
     */
    private static final long CHUNK_NANOS = 10000000L;

    /**
     * getInstance creates the single instance on its first call, and that check takes no lock.
     */
    private static CustomAudioDevice customAudioDevice;

    private final AudioSettings captureSettings = new AudioSettings(SAMPLING_RATE, NUM_CHANNELS);
    private final AudioSettings renderSettings = new AudioSettings(SAMPLING_RATE, NUM_CHANNELS);

    /**
     * Stays null until initCustomAudioDevice runs; every use checks for null, so mode and speaker
     * changes are skipped until then.
     */
    private AudioManager audioManager;

    private AudioRecord audioRecord;
    private Thread captureThread;
    /**
     * volatile so the capture thread sees the false value that stopCapturer writes from another
     * thread and leaves its loop.
     */
    private volatile boolean capturing = false;

    private AudioTrack audioTrack;
    private Thread renderThread;
    private volatile boolean rendering = false;

    public static CustomAudioDevice getInstance() {
        if (customAudioDevice == null) {
            customAudioDevice = new CustomAudioDevice();
        }
        return customAudioDevice;
    }

    /**
     * Keeps the application's AudioManager, so the device does not hold the calling screen.
     */
    public void initCustomAudioDevice(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean initCapturer() {
        // A second init keeps the existing recorder and reports success.
        if (audioRecord != null) {
            return true;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The buffer is twice the larger of the platform minimum and one chunk; for a reported
            // minimum of 1280 bytes it is 2560.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_BYTES) * 2);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "initCapturer", e);
            return false;
        }
        // The constructor can return an uninitialized recorder instead of throwing, so it is freed
        // here and the field reset so a later init can retry.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        return true;
    }

    @Override
    public boolean startCapturer() {
        if (audioRecord == null) {
            return false;
        }
        // A second start keeps the running thread instead of starting another reader.
        if (capturing) {
            return true;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "startCapturer", e);
            return false;
        }
        // The flag is set before the thread starts so the loop's first check passes.
        capturing = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] chunk = new byte[CHUNK_BYTES];
                long next = System.nanoTime();
                while (capturing) {
                    int read = audioRecord.read(chunk, 0, CHUNK_BYTES);
                    if (read > 0) {
                        // Only the bytes actually read are passed, counted as samples: 320 bytes
                        // give 160 samples.
                        getAudioBus().writeCaptureData(ByteBuffer.wrap(chunk, 0, read), read / 2);
                    }
                    next = waitForNextChunk(next);
                }
            }
        }, "CustomAudioDevice-capture");
        captureThread.start();
        return true;
    }

    @Override
    public boolean stopCapturer() {
        // The flag is cleared first so the loop ends; the join waits at most 1 s, and the recorder
        // is stopped afterwards even if the thread is still running.
        capturing = false;
        joinThread(captureThread);
        captureThread = null;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopCapturer", e);
            }
        }
        return true;
    }

    @Override
    public boolean destroyCapturer() {
        // Stopping first ends the loop thread before the recorder it reads from is released.
        stopCapturer();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        return true;
    }

    /**
     * Puts the phone into communication mode, applies the current output mode and sets up the
     * player of the call's sound.
     */
    @Override
    public boolean initRenderer() {
        // This runs on every init, even when the player already exists, so the mode and speaker
        // setting are reapplied for each call.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(getOutputMode() == OutputMode.SpeakerPhone);
        }
        if (audioTrack != null) {
            return true;
        }
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_BYTES) * 2, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initRenderer", e);
            return false;
        }
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
            return false;
        }
        return true;
    }

    @Override
    public boolean startRenderer() {
        if (audioTrack == null) {
            return false;
        }
        if (rendering) {
            return true;
        }
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            Log.e(TAG, "startRenderer", e);
            return false;
        }
        rendering = true;
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] chunk = new byte[CHUNK_BYTES];
                long next = System.nanoTime();
                while (rendering) {
                    // The bus fills up to 160 samples; only samples * 2 bytes are written, so when
                    // it returns 0 nothing is played on that tick.
                    int samples = getAudioBus().readRenderData(ByteBuffer.wrap(chunk), CHUNK_SAMPLES);
                    audioTrack.write(chunk, 0, samples * 2);
                    next = waitForNextChunk(next);
                }
            }
        }, "CustomAudioDevice-render");
        renderThread.start();
        return true;
    }

    @Override
    public boolean stopRenderer() {
        // Same order as stopCapturer: clear the flag, join for up to 1 s, then stop the player.
        rendering = false;
        joinThread(renderThread);
        renderThread = null;
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stopRenderer", e);
            }
        }
        return true;
    }

    /**
     * Frees the player and returns the phone to normal mode with the loudspeaker off; the next
     * call starts on the earpiece. Calling it again does no harm.
     */
    @Override
    public boolean destroyRenderer() {
        stopRenderer();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // Calls the base setter directly so the speaker is not switched again; with Handset
        // stored, the next initRenderer turns the speaker off.
        super.setOutputMode(OutputMode.Handset);
        return true;
    }

    @Override
    public AudioSettings getCaptureSettings() {
        return captureSettings;
    }

    @Override
    public AudioSettings getRenderSettings() {
        return renderSettings;
    }

    /**
     * SpeakerPhone plays the call through the loudspeaker, Handset through the earpiece.
     */
    @Override
    public boolean setOutputMode(OutputMode mode) {
        // The mode is stored in the base class even without an AudioManager, so initRenderer
        // applies it at the next call.
        super.setOutputMode(mode);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(mode == OutputMode.SpeakerPhone);
        }
        return true;
    }

    /**
     * Keeps the loops at one chunk per 10 ms where read and write return without waiting.
     */
    private static long waitForNextChunk(long next) {
        // next is the target time of the coming chunk; if it is 4 ms in the past, wait is
        // 6,000,000 ns and the thread sleeps 6 ms.
        next += CHUNK_NANOS;
        long wait = next - System.nanoTime();
        // When the loop is already late it starts again from now instead of catching up, so no
        // burst of chunks follows a delay.
        if (wait <= 0) {
            return System.nanoTime();
        }
        try {
            // The wait is split into milliseconds and leftover nanoseconds: 6,500,000 ns becomes
            // sleep(6, 500000).
            Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
        } catch (InterruptedException e) {
            // the loop's flag, not an interrupt, ends it
        }
        return next;
    }

    private static void joinThread(Thread thread) {
        // A thread cannot wait for itself, so the join is skipped when stop is called from the
        // loop thread.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt status that catching the exception cleared, so the caller
                // still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
