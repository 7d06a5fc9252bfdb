package com.draletia.ditel.RecordUtilis;

/**
 * One recorded voice message: its length in whole seconds, the file it was recorded to, and
 * whether it has been played.
 */
public class Record {

    private int second;
    private String path;
    private boolean played;

    public void setSecond(int second) {
        this.second = second;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
