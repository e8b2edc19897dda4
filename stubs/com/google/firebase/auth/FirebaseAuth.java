// Stand-in for Firebase Auth (firebase-auth), which is not served. Signs in locally: a Google credential is checked against the
// tokens the Google Sign-In stand-in issued (GoogleTokenServer); no SMS is sent here, so a phone credential never signs in.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleTokenServer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Signs users in and out; one per process. */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid: no SMS is sent here."));
        }
        GoogleSignInAccount account = GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)
                ? GoogleTokenServer.verify(credential.idToken) : null;
        if (account == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser user = new FirebaseUser(account);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
