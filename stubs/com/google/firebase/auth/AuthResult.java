// Stand-in for Firebase Auth (no sign-in service here): result type of a sign-in task.
package com.google.firebase.auth;

public interface AuthResult {
}
