/*
 * Keeps one lazily created set of call and chat state: speaker, audio, loudspeaker, video and
 * publisher-creation flags, all false at start, plus the number currently in chat and whether the
 * text dialog is showing. Every accessor reads or writes the single instance, so a change made by
 * one caller is seen by every other.
 */
package com.draletia.ditel.Conf;

public class GlobalValue {

    private static GlobalValue globalValue;

    private boolean speakerOn = false;

    private boolean audioOff = false;

    private boolean loudSpeakerOn = false;

    private boolean videoOn = false;

    private boolean publisherCreate = false;

    /**
     * Public as well as exposed through accessors, so callers may write it directly; it starts as
     * an empty string rather than null.
     */
    public String nowInChatNumber = "";

    public boolean inTextDialogFragment = false;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static GlobalValue getInstance() {

        if (globalValue == null)
            globalValue = new GlobalValue();

        return globalValue;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    public void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public boolean isLoudSpeakerOn() {
        return loudSpeakerOn;
    }

    public void setLoudSpeakerOn(boolean loudSpeakerOn) {
        this.loudSpeakerOn = loudSpeakerOn;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    public boolean isPublisherCreate() {
        return publisherCreate;
    }

    public void setPublisherCreate(boolean publisherCreate) {
        this.publisherCreate = publisherCreate;
    }

    public String getNowInChatNumber() {
        return nowInChatNumber;
    }

    public void setNowInChatNumber(String nowInChatNumber) {
        this.nowInChatNumber = nowInChatNumber;
    }

    public boolean isInTextDialogFragment() {
        return inTextDialogFragment;
    }

    public void setInTextDialogFragment(boolean inTextDialogFragment) {
        this.inTextDialogFragment = inTextDialogFragment;
    }
}
