// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served): the
// process's database is one JSON tree kept in memory (see Repo); nothing is stored on disk.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Collections;

public class FirebaseDatabase {
    private final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.getInstance().get(FirebaseDatabase.class);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Collections.<String>emptyList());
    }

    /** Kept for the callers: this database lives in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
