/*
 * Saves the user's phone number to their record in the Realtime Database and reports the outcome
 * to a PhoneAuthView. The constructor resolves the users reference and the preferences.
 * updateNumber then shows loading and writes the number. On success it caches the number locally
 * and calls onSaved; on failure it reports the error, hides loading and logs.
 */
package com.lorrimex.apoloablis.module.phone_auth

import android.util.Log
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.data.AppPreferences

class PhoneAuthPresenter(view: PhoneAuthView) {

    private val TAG: String = "OverviewPresenter"
    private var mView = view
    private lateinit var userReference: DatabaseReference
    private lateinit var mAppPreference: AppPreferences

    init {

        userReference = Firebase.database.getReference("develop/Users")
        // The `!!` throws if the view has no context when the presenter is built.
        mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    fun getLocation(){

    }

    fun updateNumber(myPhoneNumber: String) {

        val map = HashMap<String, kotlin.Any>()
        map["contactNumber"] = myPhoneNumber
        mView.showLoading()

        // updateChildren writes only the contactNumber key, so the user node's other fields are
        // left as they are.
        userReference.child(mAppPreference.userId()).updateChildren(map)
            .addOnSuccessListener {
                mView.hideLoading()
                // The local copy is only updated after the server confirms the write.
                mAppPreference.myPhoneNumber(myPhoneNumber)
                mView.onSaved()
            }.addOnFailureListener {
                mView.onError(it.localizedMessage)
                mView.hideLoading()
                Log.e(TAG, "Failed Saving ${it.localizedMessage}")
            }
    }
}
