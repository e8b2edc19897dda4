/*
 * Callbacks the overview presenter invokes with its results; the loading and error calls come from
 * BaseMvpView.
 */
package com.lorrimex.apoloablis.module.overview

import com.lorrimex.apoloablis.base.BaseMvpView
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.model.Overview

interface OverviewView: BaseMvpView {

    fun goToMap(category: String)

    fun onRenderOverview(overviews: List<Overview>)

    /**
     * Called once per nearby user found.
     */
    fun onInsertContact(contact: Contact)

    fun onRenderContacts(contactList: ArrayList<Contact>)

}
