package com.lorrimex.apoloablis.base

import android.content.Context

interface BaseMvpView {

    val context: Context
    fun showLoading()
    fun hideLoading()
    fun onError(message: String)
}
