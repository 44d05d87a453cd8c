// Stand-in for Firebase Realtime Database (no server here): owner of the one in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The whole database, process-wide: branches are TreeMaps, anything else is a leaf value.
    final TreeMap<String, Object> root = new TreeMap<>();
    // Every registered ChildEventListener, with the children it last saw.
    final List<DatabaseReference.Watch> watches = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }
}
