/*
 * Stand-in for OpenTok's AudioDeviceManager (com.opentok.android), a video service that cannot run
 * here: holds the audio device that the Session stand-in drives (none until one is set).
 */
package com.opentok.android;

public class AudioDeviceManager {

    private static BaseAudioDevice audioDevice;

    public static void setAudioDevice(BaseAudioDevice device) {
        audioDevice = device;
    }

    public static BaseAudioDevice getAudioDevice() {
        return audioDevice;
    }
}
