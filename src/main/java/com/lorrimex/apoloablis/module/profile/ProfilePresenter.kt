/*
 * Loads and saves the profile of the user whose id AppPreferences holds, stored under the
 * develop/Users node of Firebase Realtime Database, and reports loading state, results and errors
 * to a ProfileView. getMyProfile reads the node once and builds a Contact from it. updateProfile
 * checks connectivity first, and when a picture file is given it uploads the file to Firebase
 * Storage and fetches its download URL before calling savetoDatabase. savetoDatabase writes the
 * fields and, once the write succeeds, caches the name and picture URL in AppPreferences. The
 * view's context must be non-null when the presenter is built and when updateProfile runs.
 */
package com.lorrimex.apoloablis.module.profile

import android.net.Uri
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.lorrimex.apoloablis.common.NetworkUtils
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.model.Contact
import java.io.File
import java.util.HashMap

class ProfilePresenter(view: ProfileView) {
    private var mView = view
    private val TAG = "OverviewPresenter"

    private lateinit var userReference: DatabaseReference
    private lateinit var mAppPreference: AppPreferences

    init {
        userReference = Firebase.database.getReference("develop/Users")
        // Keeps this node cached and refreshed locally, so later reads can be served offline;
        // logout turns this off.
        userReference.keepSynced(true)
        mAppPreference = AppPreferences.instance(mView.getContext()!!)
    }

    fun getMyProfile(){
        mView.showLoading()
        val listener = object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mView.hideLoading()
                val contact = Contact()
                // The node must hold name as a string. link is read only when motto exists, so
                // both are expected to exist together.
                contact.name = dataSnapshot.child("name").getValue() as String
                if (dataSnapshot.child("motto").exists()) {
                    contact.motto = dataSnapshot.child("motto").getValue() as String
                    contact.link = dataSnapshot.child("link").getValue() as String
                }
                mView.onRenderProfile(contact)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                mView.hideLoading()
                mView.onError(databaseError.message)
            }
        }
        // A single-value listener fires once and is then removed, so the view is not re-rendered
        // on later changes.
        userReference.child(mAppPreference.userId()).addListenerForSingleValueEvent(listener)
    }

    fun updateProfile(name: String, motto: String, link: String, file: File?){
        if (!NetworkUtils.isInternetAvailable(mView.getContext()!!)) {
            mView.onError("No internet connection")
            return
        }
        mView.showLoading()
        if (file != null) {
            val fileUri = Uri.fromFile(file)
            // The object is named by the file's last path segment, so two uploads with the same
            // file name share one Storage path.
            val storageRef = FirebaseStorage.getInstance().reference.child("develop/UserImages/${fileUri.lastPathSegment}")
            val uploadTask = storageRef.putFile(fileUri)

            // After the upload, fetch the download URL and store it with the profile
            uploadTask.addOnSuccessListener { taskSnapshot ->
                val downloadUrl = storageRef.downloadUrl
                // The URL is requested only after the upload succeeded, and each failure path
                // hides the loading state before reporting.
                downloadUrl.addOnSuccessListener {uri->
                    savetoDatabase(name, motto, link, uri.toString())
                }.addOnFailureListener {
                    mView.hideLoading()
                    mView.onError(it.localizedMessage)
                }
            }.addOnFailureListener {
                mView.hideLoading()
                mView.onError(it.localizedMessage)
            }
        }else{
            // Without a file, pictureUrl is left out, so any stored picture stays unchanged.
            savetoDatabase(name, motto, link,null)
        }
    }

    /**
     * updateChildren merges the map, so it writes only these keys and leaves other children of the
     * user node as they are.
     */
    fun savetoDatabase(name: String, motto: String, link: String, url: String?){
        val userUpdates = HashMap<String, Any>()
        userUpdates["name"] = name
        userUpdates["motto"] = motto
        userUpdates["link"] = link
        if (url != null) {
            userUpdates["pictureUrl"] = url
        }

        userReference.child(mAppPreference.userId())
            .updateChildren(userUpdates)
            .addOnSuccessListener {
                mView.hideLoading()
                // Preferences change only after the server accepts the write, so the local cache
                // never shows unsaved data.
                if (url != null){
                    mAppPreference.pictureUrl(url)
                }
                mAppPreference.firstName(name)
                mView.onSaved()
            }
            .addOnFailureListener {
                Log.e(TAG,"Failed Saving "+it.localizedMessage)
                mView.hideLoading()
                mView.onError(it.localizedMessage)
            }
    }

    fun logout(){
        // Stops keeping the Users node synced.
        userReference.keepSynced(false)
    }
}
