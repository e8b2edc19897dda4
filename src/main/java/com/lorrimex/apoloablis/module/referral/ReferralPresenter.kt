/*
 * Writes a referral record under the current user's node in Firebase Realtime Database and reports
 * the outcome through ReferralView. The constructor resolves the "develop/Users" reference and the
 * preferences from the view's context. submitReferral checks connectivity, shows loading, builds
 * the record and calls updateChildren. Loading is hidden on both success and failure before
 * onSubmitted or onError runs.
 */
package com.lorrimex.apoloablis.module.referral

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.common.DateUtil
import com.lorrimex.apoloablis.common.NetworkUtils
import com.lorrimex.apoloablis.data.AppPreferences

import java.util.Date

class ReferralPresenter(view: ReferralView) {
    private val TAG: String = "OverviewPresenter"
    private var userReference: DatabaseReference
    private var mView: ReferralView
    private var mAppPreference: AppPreferences

    init {
        mView = view
        userReference = Firebase.database.getReference("develop/Users")
        mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    fun submitReferral(email: String) {
        // Returns before showLoading, so no hideLoading call is needed on this path.
        if (!NetworkUtils.isInternetAvailable(mView.getContext()!!)) {
            mView.onError("No internet connection")
            return
        }
        mView.showLoading()

        // The server replaces this placeholder with its own epoch-millisecond time, while dateStr
        // below comes from the device clock.
        val timeData: MutableMap<String, String> =
            ServerValue.TIMESTAMP
        val referredBy: MutableMap<String, Any> = HashMap()
        referredBy["email"] = email
        referredBy["timestamp"] = timeData
        referredBy["dateStr"] = DateUtil.formatDate(Date(), DateUtil.MMDDYYYY)

        // updateChildren replaces only the referredBy child, leaving the user's other fields
        // untouched; a second submit overwrites the whole earlier referredBy object.
        val map: MutableMap<String, Any> = HashMap()
        map["referredBy"] = referredBy

        // Throws if userId() returns null, before any write or listener is set up.
        userReference.child(mAppPreference.userId()!!).updateChildren(map)
            .addOnSuccessListener {
                mView.hideLoading()
                mView.onSubmitted()
            }
            .addOnFailureListener {
                mView.hideLoading()
                mView.onError(it.localizedMessage)
            }

    }

    fun getLocation() {

    }

}
