/*
 * Runs a two-step phone sign-in with Firebase Auth. One button asks PhoneAuthProvider to send a
 * code, and the callback object stores the returned verification id in mVerificationId. A second
 * button pairs that id with the text the user typed and signs in with the resulting credential.
 * The code step works only after onCodeSent has run; before that it shows a dialog instead. Send
 * failures appear in a dialog, while sign-in failures are only logged.
 */
package com.lorrimex.apoloablis.module.verification

import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.module.main.MainActivity
import java.util.concurrent.TimeUnit

class PhoneVerificationFragment() : BaseFragment() {

    companion object {
        val TAG = "PhoneVerification"
        const val CATEGORY = "category"

        val PREMIUM_REQ = 101

        fun newInstance(): PhoneVerificationFragment {
            var fragment = PhoneVerificationFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private lateinit var mAppPreferences: AppPreferences
    /**
     * Stays null until onCodeSent delivers an id, and verifyCode checks that null to refuse early;
     * a later send overwrites it.
     */
    private var mVerificationId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the fragment is attached, so context is set here; the !! would throw if it
        // were not.
        mAppPreferences = AppPreferences.instance(this.context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initActions()
    }

    private fun initActions() {
        requireView().findViewById<Button>(R.id.btnVerify).setOnClickListener {
            verifyPhoneNumber()
        }

        requireView().findViewById<Button>(R.id.btnVerifyCode).setOnClickListener {
            verifyCode()
        }
    }

    private fun verifyPhoneNumber() {
        // The 60-second value bounds automatic code retrieval. Results come back through
        // mCallbacks rather than a return value, and the activity argument ties the request to
        // that activity's lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            "+15555550123",
            60,
            TimeUnit.SECONDS,
            requireActivity(),
            mCallbacks
        )
    }

    private fun verifyCode() {
        var code = requireView().findViewById<EditText>(R.id.etPhoneNumber).text.toString()
        // The Elvis branch shows the dialog and returns from verifyCode, so no credential is built
        // without an id.
        val verificationId = mVerificationId ?: return DialogUtil.showMessage(context!!, "Verify your phone number first")
        val credential = PhoneAuthProvider.getCredential(verificationId, code)
        // Sign-in completes asynchronously, and the listener is scoped to the activity. A failed
        // task is logged, with a second log line when the exception marks the code itself as
        // invalid.
        Firebase.auth.signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "signInWithCredential:failure " + task.exception?.localizedMessage)
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        Log.w(TAG, "signInWithCredential:failure invalid code")
                    }
                }
            }
    }

    /**
     * Being an instance property, the callback object belongs to this fragment and writes into
     * this fragment's mVerificationId.
     */
    var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            }

            override fun onVerificationFailed(e: FirebaseException) {
                DialogUtil.showMessage(context!!, e.localizedMessage)
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                super.onCodeSent(verificationId, token)
                mVerificationId = verificationId
            }

            override fun onCodeAutoRetrievalTimeOut(verificationId: String) {
                super.onCodeAutoRetrievalTimeOut(verificationId)
            }
        }

    /**
     * The cast assumes the host is MainActivity and would throw with any other host activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as MainActivity).showNavigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
