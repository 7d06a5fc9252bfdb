package com.draletia.ditel.OpenTokSetting;

import android.content.Context;
import android.media.AudioManager;

import com.opentok.android.BaseAudioDevice;

/**
 * The call's audio device, one for the whole app. It holds the phone's AudioManager: while its
 * renderer is up the phone is in communication mode, and the output mode sends the call's sound
 * to the loudspeaker or to the earpiece.
 */
public class CustomAudioDevice extends BaseAudioDevice {

    private static CustomAudioDevice customAudioDevice;

    private AudioManager audioManager;
    private OutputMode outputMode = OutputMode.Handset;
    private boolean rendererInitialized = false;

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

    /**
     * Puts the phone into communication mode and applies the current output mode.
     */
    @Override
    public boolean initRenderer() {
        if (audioManager == null) {
            return false;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        rendererInitialized = true;
        applyOutputMode();
        return true;
    }

    /**
     * Returns the phone to normal mode with the loudspeaker off; the next call starts on the
     * earpiece. Calling it again does nothing.
     */
    @Override
    public boolean destroyRenderer() {
        if (audioManager != null && rendererInitialized) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        rendererInitialized = false;
        outputMode = OutputMode.Handset;
        return true;
    }

    /**
     * SpeakerPhone plays the call through the loudspeaker, Handset through the earpiece.
     */
    @Override
    public boolean setOutputMode(OutputMode mode) {
        outputMode = mode;
        applyOutputMode();
        return true;
    }

    private void applyOutputMode() {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(outputMode == OutputMode.SpeakerPhone);
        }
    }
}
