/*
 * Stand-in for OpenTok's Connection (com.opentok.android), a video service that cannot run here:
 * one connected Session of the in-process OpenTok stand-in.
 */
package com.opentok.android;

public class Connection {

    private final String connectionId;

    Connection(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
