/*
 * Gives a screen two loading indicators. The first is an indeterminate spinner that is centred in
 * a full-size layout and added to the activity's root view. The second is a modal dialog that
 * shows a message and cannot be cancelled. The constructor attaches the spinner right away and
 * leaves it invisible, so it appears only after show is called.
 */
package com.lorrimex.apoloablis.common

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

class ProgressBarHandler(private val mContext: Context) {
    private val mProgressBar: ProgressBar = ProgressBar(mContext, null, android.R.attr.progressBarStyle)
    private var progressDialog = ProgressDialog(mContext)

    init {
        mProgressBar.isIndeterminate = true
        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        val rl = RelativeLayout(mContext)
        rl.gravity = Gravity.CENTER
        rl.addView(mProgressBar)
        // Casting the context to Activity throws ClassCastException for any other Context, so this
        // class must be built with an Activity.
        val rootView = (mContext as Activity).findViewById<View>(android.R.id.content).rootView as ViewGroup
        rootView.addView(rl, params)
        hide()
    }

    fun show() {
        mProgressBar.visibility = View.VISIBLE
    }

    fun hide() {
        mProgressBar.visibility = View.INVISIBLE
    }

    fun showProgressDialog() {
        // Nothing happens while the dialog is already showing, so a second call keeps the first
        // message; changeProgressDialogMessage is the way to update it.
        if (!progressDialog.isShowing) {
            progressDialog.setMessage("Loading...")
            progressDialog.setCancelable(false)
            progressDialog.show()
        }
    }

    fun showProgressDialog(message: String) {
        if (!progressDialog.isShowing) {
            progressDialog.setMessage(message)
            progressDialog.setCancelable(false)
            progressDialog.show()
        }
    }

    fun hideProgressDialog() {
        try {
            // Any exception thrown by dismiss is caught and dropped, so this call never passes an
            // error on to its caller.
            progressDialog?.dismiss()
        } catch (e: Exception) {
            e
        }
    }

    /**
     * Unlike showProgressDialog, this replaces the message on a dialog that is already visible,
     * and shows the dialog if it is hidden.
     */
    fun changeProgressDialogMessage(message: String) {
        if (!progressDialog.isShowing) {
            progressDialog.setMessage(message)
            progressDialog.setCancelable(false)
            progressDialog.show()
        } else {
            progressDialog.setMessage(message)
            progressDialog.setCancelable(false)
        }
    }

}
