// Stand-in for Firebase Storage's StorageReference (firebase-storage is not served): a bucket and a
// path ('/'-separated, empty segments dropped). Uploads and lookups complete later on the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

import stubserver.StubServer;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = normalize(path);
    }

    private static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.append(result.length() == 0 ? "" : "/").append(segment);
            }
        }
        return result.toString();
    }

    /**
     * A null or empty pathString is not rejected here, unlike Firebase, which throws
     * IllegalArgumentException.
     */
    public StorageReference child(String pathString) {
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        // A null array throws NullPointerException from clone() here, where Firebase throws
        // IllegalArgumentException.
        final byte[] data = bytes.clone();
        final UploadTask task = new UploadTask();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = UUID.randomUUID().toString();
                FirebaseStorage.Objects objects = FirebaseStorage.objects();
                synchronized (objects) {
                    objects.byPath.put(bucket + "/" + path, new FirebaseStorage.StoredObject(data, token));
                }
                final String type = contentType(data);
                StubServer.route("firebasestorage.googleapis.com", "/v0/b/" + bucket + "/o/" + path,
                        request -> new StubServer.Response(200, type, data));
                Uri url = Uri.parse(FirebaseStorage.downloadUrl(bucket, path, token));
                task.source.setResult(task.new TaskSnapshot(url));
            }
        });
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseStorage.StoredObject object;
                FirebaseStorage.Objects objects = FirebaseStorage.objects();
                synchronized (objects) {
                    object = objects.byPath.get(bucket + "/" + path);
                }
                if (object == null) {
                    source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                            "Object does not exist at location."));
                } else {
                    source.setResult(Uri.parse(FirebaseStorage.downloadUrl(bucket, path, object.token)));
                }
            }
        });
        return source.getTask();
    }

    private static String contentType(byte[] data) {
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
