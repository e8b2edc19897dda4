/*
 * Callbacks an MVP view exposes: a nullable Context, loading show/hide, and error messages.
 */
package com.lorrimex.apoloablis.base

import android.content.Context

interface BaseMvpView {

    fun getContext(): Context?
    fun showLoading()
    fun hideLoading()
    fun onError(message: String)
}
