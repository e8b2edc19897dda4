// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// the exception for a rejected write or a failed read of the in-memory tree.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }
}
