// Stand-in for Google Sign-In (play-services-auth): its account picker and token server are Google Play services', which aren't here.
// The picker is played by the caller (a test): it answers the sign-in intent with an Intent carrying the chosen account as
// string extras GoogleSignIn.EXTRA_ID ("id"), EXTRA_EMAIL ("email"), EXTRA_DISPLAY_NAME ("displayName") and EXTRA_PHOTO_URL
// ("photoUrl"). Id tokens are issued and checked here by GoogleTokenServer.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Entry point of Google Sign-In. */
public final class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    /** The status code of a sign-in the user backed out of. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account chosen in the picker, or an ApiException (12501) if the user backed out. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled")));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                photo == null ? null : Uri.parse(photo));
        return Tasks.forResult(GoogleTokenServer.issue(account));
    }
}
