// Stand-in for the Firebase Cloud Storage client (firebase-storage), which is not served here:
// the bucket is a folder of the app's files (see StorageReference).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
