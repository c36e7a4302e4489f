// Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served): a path
// in the in-memory tree. Writes change the tree at once, tell the listeners later on the main looper and
// complete after that. Paths are split on '/', with empty segments and a trailing '/' dropped.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(List<String> path) {
        super(path, false, null, false, null);
    }

    /**
     * The path is not checked here, unlike Firebase, whose child() throws DatabaseException for a
     * path containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Repo.join(path, Repo.parsePath(pathString)));
    }

    /** A child with a new key: 8 characters of time then 12 random ones, so keys sort by creation. */
    public DatabaseReference push() {
        return child(nextPushId(System.currentTimeMillis()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Repo repo = FirebaseDatabase.repo();
        repo.write(Collections.singletonMap(path, CustomClassMapper.serialize(value)));
        return completed(repo);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Repo repo = FirebaseDatabase.repo();
        repo.write(updates(update));
        return completed(repo);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Repo repo = FirebaseDatabase.repo();
        repo.write(updates(update));
        repo.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(null, DatabaseReference.this);
                }
            }
        });
    }

    private Map<List<String>, Object> updates(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Repo.join(path, Repo.parsePath(entry.getKey())), CustomClassMapper.serialize(entry.getValue()));
        }
        return writes;
    }

    private static Task<Void> completed(Repo repo) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        repo.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private static synchronized String nextPushId(long now) {
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        StringBuilder id = new StringBuilder(20).append(timeChars);
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandomChars[i] == 63; i--) {
                lastRandomChars[i] = 0;
            }
            lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id.append(PUSH_CHARS.charAt(lastRandomChars[i]));
        }
        return id.toString();
    }

    @Override
    public String toString() {
        // Firebase gives the database's own URL here, with each key URL-encoded; this stub uses a
        // fixed host and appends the segments unencoded.
        StringBuilder url = new StringBuilder("https://stand-in.firebaseio.com");
        for (String segment : path) {
            url.append('/').append(segment);
        }
        return url.toString();
    }
}
