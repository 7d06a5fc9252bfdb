/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase.database):
 * called on the main thread by the in-process FirebaseDatabase stand-in.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
