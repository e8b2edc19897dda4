/*
 * Loads map data from Firebase Realtime Database for a MapView: the signed-in user's own contact
 * list, and the other users GeoFire finds within the stored range of a given point. Each public
 * call shows loading first and hides it when the read or query completes or fails, passing any
 * database error message to onError. Every nearby key other than the user's own goes to callUser,
 * which reads that user's record once and hands the view one Contact at a time through
 * onInsertContact. Because those reads are separate and asynchronous, contacts can still arrive
 * after the query reports ready and loading is hidden. The view must already have a context when
 * the presenter is constructed.
 */
package com.lorrimex.apoloablis.module.map

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.module.contacts.ContactsPresenter
import java.util.Date

class MapPresenter(view: MapView) {

    private val TAG = "MapPresenter"

    private var mView: MapView = view
    private var mAppPreference: AppPreferences
    private var userReference: DatabaseReference
    private var geoFire: GeoFire

    init {
        // keepSynced(true) asks the Firebase client to keep both the user records and the geopoint
        // index cached and refreshed locally, so the single reads below can be answered from that
        // local copy.
        userReference = Firebase.database.getReference("develop/Users")
        userReference.keepSynced(true)
        val geoRef = FirebaseDatabase.getInstance().getReference("develop/UserGeopoints")
        geoRef.keepSynced(true)
        geoFire = GeoFire(geoRef)
        // The !! throws at construction if the view has no context yet, so the presenter cannot be
        // built before its view is attached.
        mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    fun findContacts() {
        mView.showLoading()
        // A single-value read, not a live listener: later edits to the contact list are not pushed
        // to the view until findContacts is called again. The path is keyed by the user id held in
        // preferences.
        userReference.child(mAppPreference.userId()).child("contacts").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mView.hideLoading()
                mView.onRenderContacts(ContactsPresenter.readContacts(dataSnapshot))
            }

            override fun onCancelled(databaseError: DatabaseError) {
                mView.hideLoading()
                mView.onError(databaseError.message)
            }
        })
    }

    fun queryLocations(latitude: Double, longitude: Double) {
        mView.showLoading()
        // GeoFire takes its radius in kilometres, so a stored range of 3 searches a 3 km circle
        // around the given coordinates.
        val geoQuery = geoFire.queryAtLocation(GeoLocation(latitude, longitude), mAppPreference.range().toDouble())
        geoQuery.addGeoQueryEventListener(object : GeoQueryEventListener {

            override fun onKeyEntered(key: String, location: GeoLocation) {
                // The user's own geopoint sits in the same index and would otherwise be reported
                // as a nearby contact.
                if (key != mAppPreference.userId()) {
                    callUser(key, location)
                }
            }

            // Exits and moves are ignored: the view only ever receives the users found in the
            // initial pass.
            override fun onKeyExited(key: String) {
            }

            override fun onKeyMoved(key: String, location: GeoLocation) {
            }

            // Removing the listener once the initial keys are reported makes this a one-shot
            // search, and it also means later events are never delivered to this object.
            override fun onGeoQueryReady() {
                mView.hideLoading()
                geoQuery.removeGeoQueryEventListener(this)
            }

            // The same cleanup as the ready path runs before the error is reported, so loading
            // never stays on screen after a failed query.
            override fun onGeoQueryError(error: DatabaseError) {
                mView.hideLoading()
                geoQuery.removeGeoQueryEventListener(this)
                mView.onError(error.message)
            }
        })
    }

    /**
     * Builds a Contact from one user record. Each missing text field becomes an empty string, a
     * missing lastUpdate stays null, and any other value of lastUpdate is read as epoch
     * milliseconds. The coordinates come from the geo query rather than from the record, and the
     * nested contacts node is parsed by the same reader that findContacts uses.
     */
    private fun callUser(key: String, location: GeoLocation) {
        userReference.child(key).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val contact = Contact()
                contact.id = key
                contact.contactNumber = snapshot.child("contactNumber").value as String? ?: ""
                contact.name = snapshot.child("name").value as String? ?: ""
                contact.motto = snapshot.child("motto").value as String? ?: ""
                contact.link = snapshot.child("link").value as String? ?: ""
                contact.profilePicture = snapshot.child("pictureUrl").value as String? ?: ""
                contact.lastUpdate = (snapshot.child("lastUpdate").value as Long?)?.let { Date(it) }
                contact.latitude = location.latitude
                contact.longitude = location.longitude
                contact.contactList = ContactsPresenter.readContacts(snapshot.child("contacts"))
                mView.onInsertContact(contact)
            }

            // This path hides no loading, because loading belongs to the surrounding query and has
            // already been handled there.
            override fun onCancelled(databaseError: DatabaseError) {
                mView.onError(databaseError.message)
            }
        })
    }
}
