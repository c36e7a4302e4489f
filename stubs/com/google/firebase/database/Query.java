// Stand-in for Firebase Realtime Database's Query (firebase-database is not served): a location of the
// in-memory tree, optionally ordered by a (nested) child and filtered with equalTo. Listener events are
// posted to the main looper.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> path;
    final boolean ordered;
    final List<String> orderByChild;
    final boolean hasEqualTo;
    final Object equalTo;

    Query(List<String> path, boolean ordered, List<String> orderByChild, boolean hasEqualTo, Object equalTo) {
        this.path = path;
        this.ordered = ordered;
        this.orderByChild = orderByChild;
        this.hasEqualTo = hasEqualTo;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        if (orderByChild != null) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        return new Query(this.path, true, Repo.parsePath(path), hasEqualTo, equalTo);
    }

    public Query equalTo(String value) {
        return equalToValue(value);
    }

    public Query equalTo(double value) {
        return equalToValue(CustomClassMapper.normalizeNumber(value));
    }

    public Query equalTo(boolean value) {
        return equalToValue(value);
    }

    private Query equalToValue(Object value) {
        if (hasEqualTo) {
            throw new IllegalArgumentException("Query: equalTo was already set.");
        }
        return new Query(path, true, orderByChild, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /**
     * A null listener is not rejected here, unlike Firebase, which throws NullPointerException.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.repo().register(new Repo.Registration(this, listener, null));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Repo repo = FirebaseDatabase.repo();
        repo.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(getRef(), repo.read(Query.this)));
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.repo().register(new Repo.Registration(this, null, listener));
        return listener;
    }

    /**
     * A null listener is not rejected here, unlike Firebase, which throws NullPointerException.
     */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.repo().unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.repo().unregister(this, listener);
    }
}
