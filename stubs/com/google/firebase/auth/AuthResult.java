// Stand-in for Firebase Auth (firebase-auth), which is not served. Signs in locally: a Google credential is checked against the
// tokens the Google Sign-In stand-in issued (GoogleTokenServer); no SMS is sent here, so a phone credential never signs in.
package com.google.firebase.auth;

/** What a successful sign-in gives. */
public final class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
