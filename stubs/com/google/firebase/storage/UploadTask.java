// Stand-in for Firebase Storage's UploadTask (firebase-storage is not served).
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    public class TaskSnapshot {
        private final StorageReference storage;
        private final Uri downloadUrl;
        private final long bytesTransferred;

        TaskSnapshot(StorageReference storage, Uri downloadUrl, long bytesTransferred) {
            this.storage = storage;
            this.downloadUrl = downloadUrl;
            this.bytesTransferred = bytesTransferred;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
