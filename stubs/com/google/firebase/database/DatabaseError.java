// Stand-in for the Firebase Realtime Database client (firebase-database), which is not served here:
// the error handed to listeners when a read or write of the in-memory tree fails.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    /**
     * The library has no public constructor.
     */
    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
