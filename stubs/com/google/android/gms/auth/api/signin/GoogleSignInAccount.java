// Stand-in for Google Sign-In (play-services-auth): its account picker and token server are Google Play services', which aren't here.
// The picker is played by the caller (a test): it answers the sign-in intent with an Intent carrying the chosen account as
// string extras GoogleSignIn.EXTRA_ID ("id"), EXTRA_EMAIL ("email"), EXTRA_DISPLAY_NAME ("displayName") and EXTRA_PHOTO_URL
// ("photoUrl"). Id tokens are issued and checked here by GoogleTokenServer.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account. */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this(id, email, displayName, photoUrl, null);
    }

    private GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    GoogleSignInAccount withIdToken(String token) {
        return new GoogleSignInAccount(id, email, displayName, photoUrl, token);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
