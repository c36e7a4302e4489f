// Stand-in for Firebase Storage's FirebaseStorage (firebase-storage is not served): the files of this
// process are kept in memory, by bucket and path. Each upload is also served by the HTTP stand-in
// (stubserver.StubServer) at its download URL, https://firebasestorage.googleapis.com/v0/b/<bucket>/o/
// <path, URL-encoded>?alt=media&token=<token>, as long as that server is running. The files belong to
// the current process (FirebaseApp): each Robolectric test starts with none.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final String DOWNLOAD_PREFIX = "https://firebasestorage.googleapis.com/v0/b/";

    /** What is stored at one bucket/path: the bytes and the token of their download URL. */
    static final class StoredObject {
        final byte[] bytes;
        final String token;

        StoredObject(byte[] bytes, String token) {
            this.bytes = bytes;
            this.token = token;
        }
    }

    /** The stored files of one process, by "bucket/path". */
    static final class Objects {
        final Map<String, StoredObject> byPath = new HashMap<>();

        private Objects() {
        }
    }

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    static Objects objects() {
        return FirebaseApp.getInstance().get(Objects.class);
    }

    /** Takes gs://bucket/path locations and the https download URLs this stand-in hands out. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl != null && fullUrl.startsWith("gs://")) {
            String rest = fullUrl.substring(5);
            int slash = rest.indexOf('/');
            String bucket = slash < 0 ? rest : rest.substring(0, slash);
            if (!bucket.isEmpty()) {
                return new StorageReference(this, bucket, slash < 0 ? "" : rest.substring(slash + 1));
            }
        } else if (fullUrl != null && fullUrl.startsWith(DOWNLOAD_PREFIX)) {
            android.net.Uri uri = android.net.Uri.parse(fullUrl);
            java.util.List<String> segments = uri.getPathSegments();
            if (segments.size() == 5 && segments.get(3).equals("o")) {
                return new StorageReference(this, segments.get(2), segments.get(4));
            }
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }

    static String downloadUrl(String bucket, String path, String token) {
        return DOWNLOAD_PREFIX + bucket + "/o/" + android.net.Uri.encode(path) + "?alt=media&token=" + token;
    }
}
