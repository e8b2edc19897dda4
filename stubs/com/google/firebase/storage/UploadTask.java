// Stand-in for the Firebase Cloud Storage client (firebase-storage), which is not served here:
// holds the result type of StorageReference.putFile.
package com.google.firebase.storage;

public final class UploadTask {

    private UploadTask() {
    }

    /** What a finished upload reports. */
    public static final class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
