// Stand-in for Google Sign-In (play-services-auth): its account picker and token server are Google Play services', which aren't here.
// The picker is played by the caller (a test): it answers the sign-in intent with an Intent carrying the chosen account as
// string extras GoogleSignIn.EXTRA_ID ("id"), EXTRA_EMAIL ("email"), EXTRA_DISPLAY_NAME ("displayName") and EXTRA_PHOTO_URL
// ("photoUrl"). Id tokens are issued and checked here by GoogleTokenServer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Starts a sign-in and signs out. */
public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    /** The intent that opens the account picker; the picker is not here, a test answers it. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Nothing is kept signed in on the Google side here, so signing out just succeeds. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
