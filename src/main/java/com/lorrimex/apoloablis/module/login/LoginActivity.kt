/*
 * Signs the user in with a Google account and then with Firebase Auth using that account's id
 * token. The button starts the Google picker, onActivityResult turns its answer into an account,
 * and firebaseAuthWithGoogle exchanges the token. On success the Firebase uid and email go into
 * AppPreferences before LoginPresenter, which holds this activity as its view, is asked for the
 * profile. onLoggedIn then marks the user as logged in and replaces this screen with MainActivity.
 */
package com.lorrimex.apoloablis.module.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.ProgressBarHandler
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.module.main.MainActivity

class LoginActivity : AppCompatActivity(), LoginView {

    /**
     * Sent with the picker intent and checked in onActivityResult to recognise its answer.
     */
    private val RC_SIGN_IN = 9001

    private lateinit var mPresenter: LoginPresenter
    private lateinit var mAppPreferences: AppPreferences
    private lateinit var mProgressBarHandler: ProgressBarHandler
    private lateinit var googleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mAppPreferences = AppPreferences.instance(this)
        mPresenter = LoginPresenter(this)
        mProgressBarHandler = ProgressBarHandler(this)

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        findViewById<Button>(R.id.btnGoogleSignIn).setOnClickListener {
            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored here.
        if (requestCode == RC_SIGN_IN) {
            try {
                // A user who backs out of the picker also lands in the catch below, as an
                // ApiException.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!
                firebaseAuthWithGoogle(account)
            } catch (e: ApiException) {
                onError("Google sign in failed")
            }
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        showLoading()
        // Only the id token is passed; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = FirebaseAuth.getInstance().currentUser!!
                    // The uid and email are saved before the profile request, so the presenter can
                    // already read them. A missing email is stored as an empty string.
                    mAppPreferences.userId(user.uid)
                    mAppPreferences.email(user.email ?: "")
                    mPresenter.getMyProfile(user.displayName ?: "", user.photoUrl?.toString())
                } else {
                    // The dialog is hidden before the error is shown; success leaves it up until
                    // onLoggedIn.
                    hideLoading()
                    onError(task.exception?.localizedMessage ?: "Authentication failed")
                }
            }
    }

    override fun onLoggedIn() {
        hideLoading()
        // The logged-in flag is set only here, once the profile step has reported back.
        mAppPreferences.isLoggedIn(true)
        startActivity(MainActivity.getLaunchIntent(this))
        // Finishing stops Back on the main screen from returning to the login screen.
        finish()
    }

    override fun getContext(): Context = this

    override fun showLoading() {
        mProgressBarHandler.showProgressDialog()
    }

    override fun hideLoading() {
        mProgressBarHandler.hideProgressDialog()
    }

    override fun onError(message: String) {
        DialogUtil.showMessage(this, message)
    }

    companion object {
        fun getLaunchIntent(from: Context) = Intent(from, LoginActivity::class.java).apply {
            // These flags clear the existing task, so LoginActivity becomes its only activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }
}
