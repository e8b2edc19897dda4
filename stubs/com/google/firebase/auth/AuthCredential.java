// Stand-in for Firebase Auth (firebase-auth), which is not served. Signs in locally: a Google credential is checked against the
// tokens the Google Sign-In stand-in issued (GoogleTokenServer); no SMS is sent here, so a phone credential never signs in.
package com.google.firebase.auth;

/** Proof of an identity, handed to FirebaseAuth.signInWithCredential. */
public class AuthCredential {
    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
