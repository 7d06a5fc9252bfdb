/*
 * Stand-in for OpenTok's OpentokError (com.opentok.android), a video service that cannot run
 * here: an error reported to a listener by the in-process OpenTok stand-in.
 */
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
