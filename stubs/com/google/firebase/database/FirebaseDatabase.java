// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database is not served): the
// process's database is one JSON tree kept in memory (see Repo); nothing is stored on disk. References
// find the tree of the current process (FirebaseApp) at each use, so one kept in a static field from an
// earlier Robolectric test reads and writes the current test's tree.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    static Repo repo() {
        return FirebaseApp.getInstance().get(Repo.class);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** Kept for the callers: this database lives in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
