/*
 * Keeps the signed-in user's location, timestamp and profile fields in the Realtime Database and
 * finds nearby users through GeoFire for an overview screen. Every read and write is keyed by the
 * preference user id, under the Users and UserGeopoints paths set up in init. Results return
 * asynchronously through the view: the user's own contacts through onRenderContacts, and each
 * nearby user with their contact list through onInsertContact. A loading indicator is shown before
 * each query and hidden in its ready, error or cancel callback.
 */
package com.lorrimex.apoloablis.module.overview

import android.content.Context
import android.util.Log
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.model.Overview

class OverviewPresenter(view: OverviewView) {

    private val TAG = "OverviewPresenter"

    private val categories: Array<String> = arrayOf("Friends", "Love Ones", "Acquaintances",
        "Relatives", "Encourager", "Special Someone", "Secretly Admire")

    private lateinit var mView: OverviewView
    private lateinit var mAppPreference: AppPreferences

    private lateinit var userReference: DatabaseReference
    private lateinit var geoRef: DatabaseReference
    private lateinit var geoFire: GeoFire

    init {
        mView = view

        userReference = Firebase.database.getReference("develop/Users")
        userReference.keepSynced(true)

        geoRef = FirebaseDatabase.getInstance().getReference("develop/UserGeopoints")
        geoRef.keepSynced(true)
        geoFire = GeoFire(geoRef)

        // The !! makes construction throw when the view has no context yet.
        mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    fun getLocation(){
    }


    fun updateLocation(latitude: Double, longitude: Double) {
        geoFire.setLocation(mAppPreference.userId(), GeoLocation(latitude, longitude)
        ) { key, error ->
            if (error != null) {
            Log.e(TAG, "There was an error saving the location to GeoFire: " + error.message);
            }
        }

        // setLocation completes asynchronously, so these two calls run without waiting for the
        // location write to finish.
        findContacts()
        updateLocationTime()
    }

    fun updateLocationTime() {
       // ServerValue.TIMESTAMP is replaced by the server's clock when the write lands, so
       // lastUpdate does not depend on the device's time.
       val userValues = mutableMapOf<String, Any>().apply {
           put ("lastUpdate",ServerValue.TIMESTAMP)
       }
        // updateChildren merges only lastUpdate, leaving the user's other fields in place.
        userReference.child(mAppPreference.userId()).updateChildren(userValues)

    }

    fun findContacts() {

        mView.showLoading()
        // The single-value listener fires once and then detaches. Each child key is a contact
        // number, with name and category stored beneath it.
        userReference.child(mAppPreference.userId()).child("contacts").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mView.hideLoading()
                val users = dataSnapshot.children
                val contacts = ArrayList<Contact>()
                for (snapshot in users) {
                    val contact =  Contact()
                    contact.contactNumber = snapshot.key!!
                    contact.name = snapshot.child("name").value as String
                    contact.category = snapshot.child("category").value as String
                    contacts.add(contact)
                }
                mView.onRenderContacts(contacts)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                mView.hideLoading()
                Log.w(TAG, "Failed to read value.", databaseError.toException())
            }
        })
    }

    /**
     * Loads one nearby user's record and passes it to the view together with that user's own
     * contacts.
     */
    private fun callUser(key: String) {
        userReference.child(key).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or non-string field makes a cast throw here, so that user is skipped
                // and onInsertContact is not called for it.
                try {
                    val contact = Contact()
                    contact.id = key
                    contact.contactNumber = snapshot.child("contactNumber").value as String
                    contact.name = snapshot.child("name").value as String

                    val contactList = ArrayList<Contact>()
                    // A user with no contacts node gets an empty list rather than none.
                    if (snapshot.child("contacts").exists()) {
                        val userData: DataSnapshot = snapshot.child("contacts")
                        val users = userData.children

                        for (snapshot in users) {
                            val mContact =  Contact()
                            mContact.contactNumber = snapshot.key!!
                            mContact.name = snapshot.child("name").value as String
                            mContact.category = snapshot.child("category").value as String
                            contactList.add(mContact)
                        }
                    }

                    contact.contactList = contactList

                    mView.onInsertContact(contact)
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                mView.onError(databaseError.message)
            }
        })
    }


    fun queryLocations(latitude: Double, longitude: Double) {
        mView.showLoading()

        val center = GeoLocation(latitude, longitude)
        // The radius comes from the stored range; GeoFire treats it as kilometres.
        val geoQuery = geoFire.queryAtLocation(center, mAppPreference.range().toDouble())

        geoQuery.addGeoQueryEventListener(object : GeoQueryEventListener {

            override fun onKeyEntered(key: String, location: GeoLocation) {

                // The current user's own geopoint is inside every query centred on them, so it is
                // skipped.
                if (key != mAppPreference.userId()) {
                    callUser(key)
                }
            }

            override fun onKeyExited(key: String) {
            }

            override fun onKeyMoved(key: String, location: GeoLocation) {
            }

            // Ready fires once the initial matches are reported. Removing the listener stops later
            // entries, so only users in range at that moment are fetched, and their callUser
            // results may still arrive after loading is hidden.
            override fun onGeoQueryReady() {
                mView.hideLoading()
                geoQuery.removeGeoQueryEventListener(this)
            }

            override fun onGeoQueryError(error: DatabaseError) {
                Log.e(TAG, "There was an error with this query: $error")
                mView.hideLoading()
                geoQuery.removeGeoQueryEventListener(this)
            }
        })
    }

    /**
     * Builds one entry per category, seven in all, and every size is always 0 because no counts
     * are computed.
     */
    fun updateOverview() {
        val overviews = ArrayList<Overview>()
        for (c in categories) {
            val overview = Overview()
            overview.category = c
            overview.size = 0
            overviews.add(overview)
        }
        mView.onRenderOverview(overviews)
    }

    fun updateNumber(myPhoneNumber: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["contactNumber"] = myPhoneNumber
        // The !! throws before any write if the stored first name or email is null.
        map["name"] = mAppPreference.firstName()!!
        map["email"] = mAppPreference.email()!!
        userReference.child(mAppPreference.userId()).updateChildren(map).addOnSuccessListener {

        }.addOnFailureListener { exception -> Log.e(TAG, "Failed Saving " + exception.localizedMessage) }

    }

}
