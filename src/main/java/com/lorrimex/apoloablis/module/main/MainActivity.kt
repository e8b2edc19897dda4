/*
 * Hosts the app's main screens behind a bottom navigation bar, and lets a user reach them only
 * once a phone number is stored and contacts permission is granted. onCreate starts a Play Billing
 * connection, clamps the stored range, then either hands off to PhoneAuthActivity or runs
 * checkPermissions. checkPermissions and onRequestPermissionsResult loop until the permission is
 * granted, then initNavigation wires the tabs and selects the overview tab. Each tab swaps a
 * fragment into R.id.container through addFragmentNoBackStack. mapCategory carries a category from
 * goToMapByCategory to the map tab's listener.
 */
package com.lorrimex.apoloablis.module.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.NetworkUtils
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.map.MapFragment
import com.lorrimex.apoloablis.module.overview.OverviewFragment
import com.lorrimex.apoloablis.module.phone_auth.PhoneAuthActivity
import com.lorrimex.apoloablis.module.profile.ProfileFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Registered as the purchases listener in setUpBillingClient through setListener(this), so
 * purchase results arrive at onPurchasesUpdated.
 */
class MainActivity : AppCompatActivity(), PurchasesUpdatedListener {

    /**
     * Stays null until setUpBillingClient builds it, which is why every use goes through a safe
     * call.
     */
    private var billingClient: BillingClient? = null

    /**
     * Assigned by each of the three fragment methods before its transaction; reading it before any
     * of them runs throws UninitializedPropertyAccessException.
     */
    private lateinit var currentFragment: BaseFragment
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's permission
     * dialog.
     */
    private val PERMISSIONS_REQ = 501

    val TAG = "MainActivity"

    private lateinit var mAppPreferences: AppPreferences

    /**
     * Category for the next map fragment; for example goToMapByCategory("Food") makes the map tab
     * open with "Food", after which the listener resets it so a plain tab tap shows "All".
     */
    var mapCategory = "All"

    /**
     * Looks the view up on every access, so it works only after setContentView.
     */
    private val navigation: BottomNavigationView get() = findViewById(R.id.navigation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppPreferences = AppPreferences.instance(this)
        setContentView(R.layout.activity_main)

        // A null tint list draws the menu icons in their own colours instead of a uniform tint.
        navigation.setItemIconTintList(null)

        // Runs before the phone-number check, so the billing connection starts even when the
        // activity is about to finish.
        setUpBillingClient()

        // Keeps the stored range at least 1; a stored 0 or a negative value becomes 1.
        if (mAppPreferences.range() < 1) {
            mAppPreferences.range(1)
        }

        // Without a stored number the user goes to phone authentication, and finish() keeps Back
        // from returning here.
        if (mAppPreferences.myPhoneNumber().isNullOrEmpty()) {
            startActivity(Intent(this, PhoneAuthActivity::class.java))
            finish()
        } else {
            checkPermissions()
        }
    }

    fun checkPermissions() {
        val permissionCheck = StringBuilder()

        // Only contacts permission decides the branch; the location permissions are requested
        // together with it but never checked.
        val readContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)

        if (readContactsPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    PERMISSIONS_REQ
            )
        } else {
            initNavigation()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_REQ -> {
                // grantResults[0] is the READ_CONTACTS answer because it is first in the requested
                // array. On a grant, checkPermissions runs again and now reaches initNavigation.
                // An empty array, as from a cancelled dialog, counts as a denial and closes the
                // activity.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions()
                } else {
                    Toast.makeText(this, "Read contacts permission is required.", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    fun initNavigation() {
        // Being offline only shows a message; the tab still switches, and returning true marks the
        // item as selected.
        navigation.setOnNavigationItemSelectedListener {
            if (!NetworkUtils.isInternetAvailable(this)) {
                DialogUtil.showMessage(this, "You are offline")
            }

            when (it.itemId) {
                R.id.contacts -> {
                    addFragmentNoBackStack(ContactsFragment())
                }

                R.id.map -> {
                    addFragmentNoBackStack(MapFragment.newInstance(mapCategory))
                    mapCategory = "All"
                }

                R.id.myProfile -> {
                    addFragmentNoBackStack(ProfileFragment())
                }

                R.id.overview -> {
                    addFragmentNoBackStack(OverviewFragment.newInstance())
                }
            }
            true
        }

        // Setting selectedItemId fires the listener registered above, which loads the overview
        // fragment as the first screen.
        navigation.selectedItemId = R.id.overview
    }

    fun goToMapByCategory(category: String) {
        mapCategory = category
        // Triggers the listener from initNavigation; if initNavigation has not run, only the
        // selected item changes and no fragment is loaded.
        navigation.selectedItemId = R.id.map
    }

    fun showNavigation() {
        navigation.show()
    }

    fun hideNavigation() {
        navigation.hide()
    }

    /**
     * Replaces the container's content and records a back-stack entry, so Back restores the
     * previous fragment.
     */
    fun replaceFragment(fragment: BaseFragment) {
        currentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, currentFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Adds on top of the existing fragment, which stays in the container, and records a back-stack
     * entry.
     */
    fun addFragment(fragment: BaseFragment) {
        currentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, currentFragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Used by the tabs: it replaces without a back-stack entry, so Back does not step through
     * earlier tabs.
     */
    fun addFragmentNoBackStack(fragment: BaseFragment) {
        currentFragment = fragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, currentFragment)
        transaction.commit()
    }

    private fun setUpBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        // The connection is asynchronous; the purchase and product queries run only once setup
        // reports OK.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    checkPurchases()
                    getPurchase()
                }
            }

        })
    }

    private fun checkPurchases() {
        // Queries the in-app purchase history and logs the response code and records.
        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, object : PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(result: BillingResult, listOf: MutableList<PurchaseHistoryRecord>?) {
                Log.d(TAG, "Result ${result.responseCode} ${listOf!!}")
                if (listOf.isEmpty()) {

                } else {

                }
            }
        })
    }

    private fun getPurchase() {
        val skuList = listOf("upgrade_pro")
        // The product-details query runs only when the client reports a ready connection.
        if (billingClient?.isReady!!) {
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build()

            // The result is only printed; the returned details are not kept.
            billingClient?.querySkuDetailsAsync(params) { responseCode, skuDetailsList ->
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                    println("querySkuDetailsAsync, responseCode: $responseCode ${skuDetailsList?.size}")
                } else {
                    println("Can't querySkuDetailsAsync, responseCode: $responseCode")
                }
            }
        }
    }

    /**
     * Opens the purchase screen for the given product; its outcome is delivered to
     * onPurchasesUpdated.
     */
    private fun launchBillingPro(it: SkuDetails) {
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(it)
                .build()
        billingClient?.launchBillingFlow(this, flowParams)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

    companion object {
        fun getLaunchIntent(from: Context) = Intent(from, MainActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes the existing task's activities, so MainActivity
            // becomes the task's only activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

}
