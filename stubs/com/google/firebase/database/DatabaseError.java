/*
 * Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase.database). The
 * in-process tree has no access rules or network, so it never cancels a listener.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
