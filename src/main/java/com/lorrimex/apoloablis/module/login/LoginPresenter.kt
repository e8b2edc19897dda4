/*
 * Loads the signed-in user's profile from the Firebase "develop/Users" node, using the stored user
 * id as the key, and caches the name, picture, phone and premium flag in AppPreferences before
 * telling the view the user is logged in. getMyProfile reads the node once. When the node has no
 * email child, it hands off to saveToDatabase, which writes a new profile that includes the device
 * phone number and then caches the same fields. Loading is shown at the start and hidden on errors
 * and after a save.
 */
package com.lorrimex.apoloablis.module.login

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.data.AppPreferences

class LoginPresenter(view: LoginView) {

    private var mView: LoginView
    private var userReference: DatabaseReference
    private var mAppPreference: AppPreferences
    private val TAG = LoginPresenter::class.java.simpleName

    init {
        this.mView = view
        this.userReference = Firebase.database.getReference("develop/Users")
        // The view must return a non-null context at construction time, or the !! throws here.
        this.mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    fun getMyProfile(name: String, url: String?) {
        mView.showLoading()
        val myConstListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The presence of an email child decides whether a profile exists, so a node
                // without one (including a missing node) is treated as new and gets created.
                if (!dataSnapshot.child("email").exists()) {
                    saveToDatabase(name, url)
                } else {
                    if (dataSnapshot.child("pictureUrl").exists()) {
                        mAppPreference.pictureUrl(dataSnapshot.child("pictureUrl").value as String)
                    }
                    if (dataSnapshot.child("contactNumber").exists()) {
                        mAppPreference.myPhoneNumber(dataSnapshot.child("contactNumber").value as String)
                    } else {
                        mAppPreference.myPhoneNumber("")
                    }
                    if (dataSnapshot.child("isPremium").exists()) {
                        mAppPreference.isPremiumUser(dataSnapshot.child("isPremium").value as Boolean)
                    } else {
                        mAppPreference.isPremiumUser(false)
                    }

                    // Unlike the optional fields above, name is read without an existence check.
                    // The defaults ("" phone, not premium) overwrite any values cached earlier.
                    mAppPreference.firstName(dataSnapshot.child("name").value as String)

                    mView.onLoggedIn()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                mView.hideLoading()
                mView.onError(databaseError.message)
            }
        }
        // A single-value listener fires once and then detaches, so later remote edits are not
        // observed.
        userReference.child(mAppPreference.userId()).addListenerForSingleValueEvent(myConstListener)
    }

    fun saveToDatabase(name: String, url: String?) {
        val childUpdates = HashMap<String, Any>()
        childUpdates["name"] = name
        childUpdates["email"] = mAppPreference.email()!!
        childUpdates["contactNumber"] = getPhoneNumber()
        if (url != null) {
            childUpdates["pictureUrl"] = url
        }
        // updateChildren merges only these keys and leaves any other children of the user node
        // untouched.
        userReference.child(mAppPreference.userId()).updateChildren(childUpdates)
            .addOnSuccessListener {
                mView.hideLoading()
                if (url != null) {
                    mAppPreference.pictureUrl(url)
                }
                // The number is queried again here rather than taken from childUpdates.
                mAppPreference.myPhoneNumber(getPhoneNumber())
                mAppPreference.firstName(name)
                mAppPreference.isPremiumUser(false)
                mView.onLoggedIn()
            }
            .addOnFailureListener {
                Log.e(TAG, "Failed Saving " + it.localizedMessage)
                mView.hideLoading()
                mView.onError(it.localizedMessage)
            }
    }

    // Device line number with spaces stripped, or "" when unavailable.
    private fun getPhoneNumber(): String {
        var phone = ""
        try {
            val tMgr = mView.getContext()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            phone = tMgr.line1Number ?: ""
            // Spaces are stripped only from numbers longer than four characters, so "+1 555 0100"
            // becomes "+15550100".
            if (phone.length > 4) {
                phone = phone.replace(" ", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return phone
    }


}
