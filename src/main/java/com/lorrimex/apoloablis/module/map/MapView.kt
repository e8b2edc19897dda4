/*
 * Extends BaseMvpView with two callbacks: render a whole contact list, or insert one contact.
 */
package com.lorrimex.apoloablis.module.map

import com.lorrimex.apoloablis.base.BaseMvpView
import com.lorrimex.apoloablis.model.Contact

interface MapView : BaseMvpView {

    fun onRenderContacts(contactList: ArrayList<Contact>)

    fun onInsertContact(contact: Contact)
}
