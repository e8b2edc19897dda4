/*
 * Shows a dialog that sells a single in-app product through Google Play Billing and records a
 * completed purchase. After the view exists, the labels get placeholder prices, the billing client
 * connects and, once setup succeeds, queries the "upgrade_pro" product. The first result is stored
 * in skuDetail and the labels are redrawn with the store price. Tapping upgrade starts the
 * purchase flow, and its outcome comes back through onPurchasesUpdated, which acknowledges the
 * first purchase if needed, hands the token to the presenter, sets the local premium flag and
 * opens a referral dialog whose result is passed on to this dialog's own target fragment.
 */
package com.lorrimex.apoloablis.module.upgrade_pro

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.module.referral.ReferralFragment
import android.widget.Button
import android.widget.TextView

class UpgradeProFragment : DialogFragment(), PurchasesUpdatedListener, UpgradeProView {
    companion object{
        fun newInstance() = UpgradeProFragment()
        val TAG = "UpgradeProFragment"

        /**
         * Request code given to ReferralFragment, so onActivityResult can recognise results coming
         * back from it.
         */
        val REFERRAL_REDIRECT = 110
    }

    private lateinit var mAppPreferences: AppPreferences
    private lateinit var mPresenter: UpgradeProPresenter

    /**
     * Stays null until setUpBillingClient runs in onViewCreated, and this fragment is its purchase
     * listener.
     */
    private var billingClient : BillingClient? = null
    /**
     * Null until the product query returns at least one entry, and while it is null the upgrade
     * button cannot start a purchase.
     */
    private var skuDetail : SkuDetails? = null

    /**
     * These extensions run findViewById on every access, so they must be read on the inflated
     * root, which is why callers go through requireView().
     */
    private val View.labelPayment: TextView get() = findViewById(R.id.labelPayment)
    private val View.buttonUpgrade: Button get() = findViewById(R.id.buttonUpgrade)
    private val View.buttonLater: Button get() = findViewById(R.id.buttonLater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached, because context is null then.
        mAppPreferences = AppPreferences.instance(context!!)
        // The presenter's constructor asks this view for a context, so it is created only once the
        // fragment is attached.
        mPresenter = UpgradeProPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_upgrade_pro, container, false)

        // When the fragment is shown without a dialog, or the dialog has no window yet, window
        // styling is skipped.
        if (dialog == null || dialog?.window == null)
            return view

        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView, so requireView() inside these calls returns the inflated
        // layout, and placeholder prices are shown before billing connects.
        initUser()
        initActions()
        setUpBillingClient()
    }

    private fun initUser() {
        // With no product loaded, both format strings get the currency "Php" and the amount "0.0".
        if(skuDetail == null){
            val price = requireView().labelPayment
            price.text = getString(R.string.payment_label, "Php", "0.0")

            val actionButton = requireView().buttonUpgrade
            actionButton.text = getString(R.string.payment_button, "Php", "0.0")

            return
        }

        val price = requireView().labelPayment
        // SkuDetails.price is already a formatted price string, so the currency argument is left
        // empty.
        price.text = getString(R.string.payment_label, "", skuDetail?.price)

        val actionButton = requireView().buttonUpgrade
        actionButton.text = getString(R.string.payment_button, "", skuDetail?.price)
    }

    private fun setUpBillingClient() {
        // In Play Billing versions that offer enablePendingPurchases, build() refuses to create a
        // client unless it has been called.
        billingClient = BillingClient.newBuilder(requireContext())
                .setListener(this@UpgradeProFragment)
                .enablePendingPurchases()
                .build()

        // The connection is asynchronous, so queries run only after setup reports OK, and a
        // disconnect leaves skuDetail as it was.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    checkPurchases()
                    getPurchase()
                }
            }
        })
    }

    private fun checkPurchases() {
        // The history result is not used yet
        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { _, _ ->
        }
    }

    private fun getPurchase() {
        // This product id has to match the id of the one-time product configured in the Play store
        // listing.
        val skuList = listOf("upgrade_pro")
        if (billingClient?.isReady!!) {

            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build()

            // Only the first entry is kept, and a null or empty list leaves the placeholder labels
            // in place.
            billingClient?.querySkuDetailsAsync(params) { responseCode, list ->

                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    println("querySkuDetailsAsync, responseCode: $responseCode ${list?.size}")
                    if (list != null && list.size > 0) {
                        skuDetail = list[0]
                        initUser()
                    }
                }
                else {
                    println("Can't querySkuDetailsAsync, responseCode: $responseCode")
                }
            }
        }
    }

    /**
     * The purchase result does not come back from this call but arrives later in
     * onPurchasesUpdated.
     */
    private fun launchBillingPro(it: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(it)
                .build()
        billingClient?.launchBillingFlow(requireActivity(), flowParams)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Cancelled or failed purchases are dropped here without any message.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            acknowledgePurchase(purchases)
        }
    }

    /**
     * Only purchases[0] is handled, so with a list of two purchases the second one is ignored.
     */
    private fun acknowledgePurchase(purchases: List<Purchase>?) {
        Log.d(TAG, "Purchases ${purchases?.size}")
        if (!purchases.isNullOrEmpty()) {
            val purchase = purchases[0]
            if (purchase.isAcknowledged) {
                upgradeToPremium(purchase.purchaseToken)
            } else {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The upgrade runs inside the acknowledgement callback, after the acknowledge call
                // has completed.
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) {
                    upgradeToPremium(purchase.purchaseToken)
                }
            }
        }

    }

    /**
     * The local premium flag is set at once, without waiting for the presenter's remote write to
     * finish.
     */
    private fun upgradeToPremium(purchaseToken: String) {
        mPresenter.upgradeToPremium(purchaseToken)
        mAppPreferences.isPremiumUser(true)

        showReferralDialog()
    }

    private fun showReferralDialog() {
        val fm = fragmentManager
        val dialog = ReferralFragment.newInstance()

        // Setting the target routes the referral dialog's result back to this fragment's
        // onActivityResult with REFERRAL_REDIRECT.
        dialog.setTargetFragment(this, REFERRAL_REDIRECT)
        dialog.show(fm!!.beginTransaction(), "referral")
    }

    private fun initActions() {
        requireView().buttonLater.setOnClickListener {
            dismiss()
        }

        requireView().buttonUpgrade.setOnClickListener {
            // With a product loaded the purchase flow starts, and otherwise a message is shown,
            // RESULT_OK goes to the target fragment and the dialog closes.
            if (skuDetail != null) {
                launchBillingPro(skuDetail!!)
                return@setOnClickListener
            }
            DialogUtil.showMessage(requireContext(), "Purchase is not yet available. Try again later.")
            val intent = Intent()
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, and for REFERRAL_REDIRECT an empty intent is
        // passed on to this dialog's own target with its targetRequestCode.
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            REFERRAL_REDIRECT -> {
                val intent = Intent()
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                dismiss()
            }
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onError(message: String) {
    }
}
