// Stand-in for Google Sign-In (play-services-auth): its account picker and token server are Google Play services', which aren't here.
// The picker is played by the caller (a test): it answers the sign-in intent with an Intent carrying the chosen account as
// string extras GoogleSignIn.EXTRA_ID ("id"), EXTRA_EMAIL ("email"), EXTRA_DISPLAY_NAME ("displayName") and EXTRA_PHOTO_URL
// ("photoUrl"). Id tokens are issued and checked here by GoogleTokenServer.
package com.google.android.gms.auth.api.signin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Not part of the real library: stands for Google's token server. Issues the id tokens of
 * signed-in accounts and tells Firebase Auth (another package, hence public) whose a token is.
 */
public final class GoogleTokenServer {
    private static final Map<String, GoogleSignInAccount> ACCOUNTS = new ConcurrentHashMap<>();

    private GoogleTokenServer() {
    }

    /** The account with a newly issued id token, remembered for verify. */
    static GoogleSignInAccount issue(GoogleSignInAccount account) {
        GoogleSignInAccount signedIn = account.withIdToken(UUID.randomUUID().toString());
        ACCOUNTS.put(signedIn.getIdToken(), signedIn);
        return signedIn;
    }

    /** The account an id token was issued to, or null for a token never issued here. */
    public static GoogleSignInAccount verify(String idToken) {
        return idToken == null ? null : ACCOUNTS.get(idToken);
    }
}
