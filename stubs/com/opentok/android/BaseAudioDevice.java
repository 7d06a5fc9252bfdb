/*
 * Stand-in for OpenTok's BaseAudioDevice (com.opentok.android), a video service that cannot run
 * here: the base of an app's own audio device, set with AudioDeviceManager.setAudioDevice().
 *
 * A device implements:
 * - initCapturer / startCapturer / stopCapturer / destroyCapturer: the microphone side. The
 *   Session stand-in calls init and start when the first Publisher is published, stop and
 *   destroy on disconnect. A started capturer writes what it records into getAudioBus().
 * - initRenderer / startRenderer / stopRenderer / destroyRenderer: the speaker side. The app
 *   calls init (and destroy) itself; the Session stand-in calls start when the first Subscriber
 *   is subscribed and stop on disconnect. A started renderer plays what it reads from
 *   getAudioBus().
 * - getCaptureSettings / getRenderSettings: sample rate and channel count of each side.
 * - setOutputMode(OutputMode): overridden to route the sound to the speakerphone or the handset;
 *   call super so that getOutputMode() tells the mode.
 * The stand-in service has no far end: the bus hands the captured 16-bit samples to the renderer
 * of the same process, and silence when there are none.
 */
package com.opentok.android;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public abstract class BaseAudioDevice {

    public enum OutputMode { SpeakerPhone, Handset }

    public static class AudioSettings {
        private final int sampleRate;
        private final int numChannels;

        public AudioSettings(int sampleRate, int numChannels) {
            this.sampleRate = sampleRate;
            this.numChannels = numChannels;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getNumChannels() {
            return numChannels;
        }
    }

    /** Carries 16-bit PCM samples (native byte order) from the capturer to the renderer. */
    public static class AudioBus {
        private static final int MAX_SAMPLES = 48000;
        private final ArrayDeque<Short> samples = new ArrayDeque<>();

        /** Takes count samples from data; the oldest are dropped past one second at 48 kHz. */
        public synchronized void writeCaptureData(ByteBuffer data, int count) {
            ByteBuffer in = data.duplicate().order(java.nio.ByteOrder.nativeOrder());
            for (int i = 0; i < count && in.remaining() >= 2; i++) {
                if (samples.size() == MAX_SAMPLES) samples.removeFirst();
                samples.addLast(in.getShort());
            }
        }

        /** Fills count samples into data, silence where none are waiting; returns count. */
        public synchronized int readRenderData(ByteBuffer data, int count) {
            ByteBuffer out = data.duplicate().order(java.nio.ByteOrder.nativeOrder());
            for (int i = 0; i < count && out.remaining() >= 2; i++) {
                Short s = samples.pollFirst();
                out.putShort(s != null ? s : 0);
            }
            return count;
        }
    }

    private final AudioBus audioBus = new AudioBus();
    private OutputMode outputMode = OutputMode.Handset;

    public abstract boolean initCapturer();

    public abstract boolean startCapturer();

    public abstract boolean stopCapturer();

    public abstract boolean destroyCapturer();

    public abstract boolean initRenderer();

    public abstract boolean startRenderer();

    public abstract boolean stopRenderer();

    public abstract boolean destroyRenderer();

    public abstract AudioSettings getCaptureSettings();

    public abstract AudioSettings getRenderSettings();

    public boolean setOutputMode(OutputMode mode) {
        outputMode = mode;
        return true;
    }

    public OutputMode getOutputMode() {
        return outputMode;
    }

    public AudioBus getAudioBus() {
        return audioBus;
    }
}
