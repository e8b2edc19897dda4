/*
 * Reads, imports and recategorizes the signed-in user's contacts under
 * develop/Users/<userId>/contacts in the Firebase Realtime Database, where each child is keyed by
 * phone number. findContacts(false) reads the stored list, adds unknown numbers from the device
 * phone book, and then calls findContacts(true), which renders the list. moveContacts rewrites
 * only categories. Every path starts with showLoading and calls hideLoading before telling the
 * view of success or error.
 */
package com.lorrimex.apoloablis.module.contacts

import android.provider.ContactsContract
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.common.PhoneUtil
import com.lorrimex.apoloablis.constant.Category
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.model.Contact

class ContactsPresenter(view: ContactsView) {

    private val TAG = "ContactsPresenter"

    private var mView: ContactsView = view
    private var userReference: DatabaseReference
    private var mAppPreference: AppPreferences

    init {
        userReference = Firebase.database.getReference("develop/Users")
        // Reads the view's context once, here, so the view must already have one when the
        // presenter is built.
        mAppPreference = AppPreferences.instance(view.getContext()!!)
    }

    /**
     * The reference is built on each call, so it uses whatever user id is stored at that moment.
     */
    private fun contactsReference() = userReference.child(mAppPreference.userId()).child("contacts")

    /**
     * With isRefresh true, the stored list is rendered. With false, the phone book import runs
     * first and ends by calling this again with true, so loading stays shown across both reads.
     */
    fun findContacts(isRefresh: Boolean) {
        mView.showLoading()
        contactsReference().addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val contacts = readContacts(dataSnapshot)
                if (isRefresh) {
                    mView.hideLoading()
                    mView.onRenderContacts(contacts)
                } else {
                    importPhoneBook(contacts)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                mView.hideLoading()
                mView.onError(databaseError.message)
            }
        })
    }

    // Adds the phone book's numbers that aren't stored yet as Acquaintances, then reads the list again
    private fun importPhoneBook(storedContacts: List<Contact>) {
        val newContacts = HashMap<String, Any>()
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        mView.getContext()!!.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(0) ?: ""
                // Keeps only digits and plus signs, so "+1 (555) 010-2000" becomes "+15550102000".
                // An entry left with no characters is skipped.
                val number = (cursor.getString(1) ?: "").replace(Regex("[^+0-9]"), "")
                // Skips numbers already stored or already queued in this pass. PhoneUtil.isTheSame
                // decides the match rather than exact text, so a number seen twice in one pass is
                // queued once.
                if (number.isEmpty() || storedContacts.any { PhoneUtil.isTheSame(it.contactNumber, number) }
                    || newContacts.keys.any { PhoneUtil.isTheSame(it, number) }) continue
                // Keyed by the cleaned number, since readContacts takes each child's key as the
                // contact's number.
                newContacts[number] = hashMapOf("name" to name, "category" to Category.ACQUAINTANCES)
            }
        }
        contactsReference().updateChildren(newContacts)
            .addOnSuccessListener { findContacts(true) }
            .addOnFailureListener {
                mView.hideLoading()
                mView.onError(it.localizedMessage)
            }
    }

    fun moveContacts(contacts: List<Contact>, category: String) {
        mView.showLoading()
        val updates = HashMap<String, Any>()
        for (contact in contacts) {
            // Each path points at the category child only, so the contact's stored name is left as
            // it is.
            updates["${contact.contactNumber}/category"] = category
        }
        contactsReference().updateChildren(updates)
            .addOnSuccessListener {
                mView.hideLoading()
                mView.onMoved(category)
            }
            .addOnFailureListener {
                mView.hideLoading()
                mView.onError(it.localizedMessage)
            }
    }

    companion object {
        // Stored contacts: key = number, with name and category
        fun readContacts(snapshot: DataSnapshot): ArrayList<Contact> {
            val contacts = ArrayList<Contact>()
            for (child in snapshot.children) {
                val contact = Contact()
                contact.contactNumber = child.key!!
                // Each stored contact must hold string name and category values, or the cast
                // throws.
                contact.name = child.child("name").value as String
                contact.category = child.child("category").value as String
                contacts.add(contact)
            }
            return contacts
        }
    }
}
