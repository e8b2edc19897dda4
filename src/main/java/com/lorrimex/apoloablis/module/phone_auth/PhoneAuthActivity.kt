/*
 * Lets the user type a phone number and save it through PhoneAuthPresenter, which gets this
 * activity as its view. onSaved then opens the main screen and closes this one. Loading and errors
 * are shown through a progress dialog and a message dialog.
 */
package com.lorrimex.apoloablis.module.phone_auth

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.ProgressBarHandler
import com.lorrimex.apoloablis.module.main.MainActivity

class PhoneAuthActivity : AppCompatActivity(), PhoneAuthView {

    private lateinit var mPresenter: PhoneAuthPresenter
    private lateinit var mProgressBarHandler: ProgressBarHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_auth)
        mPresenter = PhoneAuthPresenter(this)
        mProgressBarHandler = ProgressBarHandler(this)

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // The number goes to the presenter exactly as typed, with no trimming or formatting
            // here.
            mPresenter.updateNumber(findViewById<EditText>(R.id.etPhoneNumber).text.toString())
        }
    }

    override fun onSaved() {
        startActivity(MainActivity.getLaunchIntent(this))
        // Finishing removes this screen, so Back from the main screen does not come back to it.
        finish()
    }

    override fun getContext(): Context = this

    override fun showLoading() {
        mProgressBarHandler.showProgressDialog()
    }

    override fun hideLoading() {
        mProgressBarHandler.hideProgressDialog()
    }

    override fun onError(message: String) {
        DialogUtil.showMessage(this, message)
    }
}
