/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase.auth): the account
 * signed in through the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
