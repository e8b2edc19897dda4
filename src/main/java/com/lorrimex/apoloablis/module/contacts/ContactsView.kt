/*
 * Callbacks a contacts presenter drives on its screen: render a contact list, report a selection,
 * and report a move to a named category.
 */
package com.lorrimex.apoloablis.module.contacts

import com.lorrimex.apoloablis.base.BaseMvpView
import com.lorrimex.apoloablis.model.Contact

interface ContactsView : BaseMvpView {

    fun onRenderContacts(contacts: List<Contact>)

    fun onSelectedContact()

    fun onMoved(category: String)
}
