// Stand-in for Firebase Realtime Database (no server here): an error, which the in-memory tree never gives.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
