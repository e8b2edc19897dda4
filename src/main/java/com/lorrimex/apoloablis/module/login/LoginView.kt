/*
 * Adds to the base MVP view the callback fired once the profile is cached.
 */
package com.lorrimex.apoloablis.module.login

import com.lorrimex.apoloablis.base.BaseMvpView

interface LoginView : BaseMvpView {
    fun onLoggedIn()
}
