/*
 * Shows a non-cancelable referral dialog that collects an email and hands it to ReferralPresenter,
 * then reflects the presenter's callbacks back to the user. onCreate builds the preferences,
 * presenter and progress handler before any view exists. onViewCreated wires the submit and close
 * buttons. Both exits, a confirmed close warning or a successful submit, go through closeDialog,
 * which reports RESULT_OK to the target fragment and dismisses.
 */
package com.lorrimex.apoloablis.module.referral

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.common.CommonListener
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.ProgressBarHandler
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.isValidEmail

class ReferralFragment() : DialogFragment(), ReferralView {

    private lateinit var mPresenter: ReferralPresenter
    private lateinit var mAppPreferences: AppPreferences
    private var skuDetail: SkuDetails? = null
    private var billingClient: BillingClient? = null

    private lateinit var mProgress: ProgressBarHandler

    /**
     * Runs before onCreateView, so the presenter and progress handler already exist when a button
     * can first be clicked; context!! and requireActivity throw if the fragment is not attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppPreferences = AppPreferences.instance(context!!)
        mPresenter = ReferralPresenter(this)
        mProgress = ProgressBarHandler(requireActivity())
    }


    companion object {
        /**
         * Readable from outside, but it can only be reassigned inside the companion.
         */
        var TAG: String = "UpgradeProFragment"
            private set

        fun newInstance(): ReferralFragment {
            return ReferralFragment()
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        val rootView: View = inflater.inflate(R.layout.layout_referral, container, false)

        if (getDialog() != null) {
            if (dialog?.window != null) {
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // requestFeature must run before the dialog's content is set, which is why this
                // happens here rather than later.
                dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                // Back presses and outside taps no longer dismiss the dialog, so the close button
                // and a successful submit are the only ways out.
                setCancelable(false)

            }
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * requireView only works once onCreateView has returned the view, so the listeners are
     * attached here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initActions()
    }

    /**
     * The form closes only when the listener receives a non-null response; a null response leaves
     * it open.
     */
    private fun showWarning() {
        DialogUtil.showConfirmationDialog(requireContext(),
            "Warning",
            "Are you sure? You cannot go back once you close the referral form.",
            object: CommonListener {
                override fun onResponse(obj: Any?) {
                    if(obj != null) {
                        closeDialog()
                    }
                }
            }
        )
    }

    /**
     * Any exception raised while reading the field or calling the presenter is printed and the
     * submission is dropped without a message to the user.
     */
    private fun submitReferral() {
        try {
            requireView().findViewById<EditText>(R.id.etEmail).isValidEmail()
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            mPresenter.submitReferral(email)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initActions() {
        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener { submitReferral() }
        requireView().findViewById<ImageButton>(R.id.btnClose).setOnClickListener { showWarning() }
    }

    /**
     * Passes targetRequestCode, RESULT_OK and an empty Intent to the fragment set as target; with
     * no target set, only dismiss runs.
     */
    private fun closeDialog() {

        val intent = Intent()
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        dismiss()
    }

    override fun onError(message: String) {
        DialogUtil.showMessage(requireContext(), message)
    }

    /**
     * Shows the success text through the same message dialog used for errors, then closes the
     * form.
     */
    override fun onSubmitted() {
        onError("Successfully Submitted!")
        closeDialog()
    }

    /**
     * The presenter calls this pair around the network write.
     */
    override fun showLoading() {
        mProgress.showProgressDialog()
    }

    override fun hideLoading() {
        mProgress.hideProgressDialog()
    }
}
