// Stand-in for Firebase Auth (firebase-auth), which is not served. Signs in locally: a Google credential is checked against the
// tokens the Google Sign-In stand-in issued (GoogleTokenServer); no SMS is sent here, so a phone credential never signs in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A failed Firebase Auth call, with its error code. */
public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
