// Stand-in for Google Sign-In (play-services-auth): its account picker and token server are Google Play services', which aren't here.
// The picker is played by the caller (a test): it answers the sign-in intent with an Intent carrying the chosen account as
// string extras GoogleSignIn.EXTRA_ID ("id"), EXTRA_EMAIL ("email"), EXTRA_DISPLAY_NAME ("displayName") and EXTRA_PHOTO_URL
// ("photoUrl"). Id tokens are issued and checked here by GoogleTokenServer.
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for; kept, not used: the picker (the test) decides what the account carries. */
public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    /** Builds options starting from others. */
    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
