/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), a sign-in service
 * that no registry here serves. Signing in with an e-mail address and a password completes at
 * once and makes that account the current user; the returned Task is a real gms Task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult());
    }

    /** The signed-in user, or null before a sign-in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
