/*
 * Stand-in for Firebase Authentication's AuthResult (com.google.firebase.auth): the result of a
 * completed sign-in with the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
