/*
 * Callbacks that ProfilePresenter invokes with a loaded profile and after a successful save.
 */
package com.lorrimex.apoloablis.module.profile

import com.lorrimex.apoloablis.base.BaseMvpView
import com.lorrimex.apoloablis.model.Contact

interface ProfileView : BaseMvpView {
    fun onRenderProfile(contact: Contact)
    fun onSaved()
}
