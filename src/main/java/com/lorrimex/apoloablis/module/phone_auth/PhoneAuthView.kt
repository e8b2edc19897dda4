/*
 * Declares the callback a phone-number screen gets once the number has been saved.
 */
package com.lorrimex.apoloablis.module.phone_auth

import com.lorrimex.apoloablis.base.BaseMvpView

interface PhoneAuthView : BaseMvpView {

    fun onSaved()

}
