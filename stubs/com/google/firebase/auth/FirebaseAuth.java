// Stand-in for Firebase Auth (no sign-in service here): anonymous sign-in always succeeds locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // Null until signInAnonymously, and again after signOut.
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // The user is set at once; the task's listeners still run later on the main thread.
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        }
        return new Task<>();
    }

    public void signOut() {
        currentUser = null;
    }
}
