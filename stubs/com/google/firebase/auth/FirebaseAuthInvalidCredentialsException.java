// Stand-in for Firebase Auth (firebase-auth), which is not served. Signs in locally: a Google credential is checked against the
// tokens the Google Sign-In stand-in issued (GoogleTokenServer); no SMS is sent here, so a phone credential never signs in.
package com.google.firebase.auth;

/** The credential was wrong: an unknown token or a bad verification code. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
