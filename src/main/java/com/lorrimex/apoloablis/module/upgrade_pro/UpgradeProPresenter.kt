/*
 * Writes a user's premium status to Firebase Realtime Database. The constructor sets a reference
 * to "develop/Users" and loads AppPreferences for the current user id. upgradeToPremium then
 * writes three fields into that user's child node.
 */
package com.lorrimex.apoloablis.module.upgrade_pro

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.data.AppPreferences

class UpgradeProPresenter(view: UpgradeProView) {

    private val TAG = "OverviewPresenter"

    private var mView: UpgradeProView = view
    private lateinit var userReference : DatabaseReference

    private lateinit var mAppPreference: AppPreferences

    init {
        userReference = Firebase.database.getReference("develop/Users")
        // Throws if the view returns a null context.
        mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    fun getLocation() {

    }

    /**
     * updateChildren merges only these three keys, so other fields of the user node stay
     * untouched, and ServerValue.TIMESTAMP is filled in by the server with its own time.
     */
    fun upgradeToPremium(purchaseToken: String) {
        val data = HashMap<String, Any>()
        data["isPremium"] = true
        data["purchaseToken"] = purchaseToken
        data["dateUpgraded"] = ServerValue.TIMESTAMP

        userReference.child(mAppPreference.userId())
            .updateChildren(data)
            .addOnSuccessListener {

            }.addOnFailureListener {

            }
    }
}
