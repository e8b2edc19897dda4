// Stand-in for Firebase Auth (firebase-auth), which is not served. Signs in locally: a Google credential is checked against the
// tokens the Google Sign-In stand-in issued (GoogleTokenServer); no SMS is sent here, so a phone credential never signs in.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** A signed-in user: the Google account signed in with. */
public final class FirebaseUser {
    private final GoogleSignInAccount account;

    FirebaseUser(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getUid() {
        return account.getId();
    }

    public String getEmail() {
        return account.getEmail();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    public Uri getPhotoUrl() {
        return account.getPhotoUrl();
    }
}
