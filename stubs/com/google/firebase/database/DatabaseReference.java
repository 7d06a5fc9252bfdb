/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database):
 * a path into the in-process tree kept by the FirebaseDatabase stand-in.
 */
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference {

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.split(path, pathString));
    }

    /** A child with a new key that sorts after all keys pushed before; nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes a String, Boolean, number or Map (its entries become children); null removes. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }
}
