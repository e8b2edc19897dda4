/*
 * Robolectric tests of the profile tab and the screens reached from it: editing the profile, the
 * upgrade dialog with billing, the referral form shown after a purchase, phone verification, and a
 * layout check of SampleTestActivity. Tests drive views by id, then read back both preferences and
 * records under develop/Users/me. Purchases are simulated by calling onPurchasesUpdated on the
 * upgrade dialog with a built BillingResult, so no store flow runs. Fragments are found in the
 * container or by the tags "upgrade_pro" and "referral".
 */
package com.lorrimex.apoloablis

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.lorrimex.apoloablis.module.main.MainActivity
import com.lorrimex.apoloablis.module.privacypolicy.PrivacyPolicyFragment
import com.lorrimex.apoloablis.module.profile.ProfileFragment
import com.lorrimex.apoloablis.module.profile.UpdateProfileFragment
import com.lorrimex.apoloablis.module.referral.ReferralFragment
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment
import com.lorrimex.apoloablis.module.verification.PhoneVerificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() = resetServer()

    private fun openProfile(activity: MainActivity): ProfileFragment {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.myProfile
        idle()
        // The cast fails the test if selecting the tab left any other fragment in the container.
        return activity.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment
    }

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Returns null when no fragment has the tag, which the tests use to check that the dialog was
     * closed.
     */
    private fun upgradeDialog(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("upgrade_pro") as UpgradeProFragment?

    private fun referralForm(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("referral") as ReferralFragment?

    private fun numberPicker(view: View): NumberPicker? = view as? NumberPicker
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { numberPicker(group.getChildAt(it)) } }

    // Learn more, then the purchase the store would report
    private fun purchase(activity: MainActivity, code: Int = BillingResponseCode.OK) {
        click(openProfile(activity).requireView(), R.id.buttonLearnMore)
        // The upgrade test expects the token "tok" to be written as
        // develop/Users/me/purchaseToken.
        val purchase = Purchase("{\"purchaseToken\":\"tok\",\"acknowledged\":true}", "sig")
        // The response code defaults to OK. Passing USER_CANCELED exercises the path where the
        // purchase is refused.
        upgradeDialog(activity)!!.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), mutableListOf(purchase))
        idle()
    }

    @Test
    fun profileShowsTheUserAndItsActions() {
        signedInUser(range = 3)
        val activity = startMain()
        val view = openProfile(activity).requireView()
        assertEquals("Me", text(view, R.id.tvUsername))
        assertEquals("me@example.com", text(view, R.id.tvEmail))
        assertEquals("3 Km", text(view, R.id.tvRange))

        click(view, R.id.tvChangeMapRadius)
        assertNotNull(upgradeDialog(activity))
        upgradeDialog(activity)!!.dismiss()
        idle()
        click(view, R.id.buttonLearnMore)
        assertNotNull(upgradeDialog(activity))
        upgradeDialog(activity)!!.dismiss()
        idle()

        click(view, R.id.tvShareApp)
        // The shared intent is read from EXTRA_INTENT because the started activity is a chooser
        // wrapping it.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Download Flares(s) from the Google Play Store"))

        click(view, R.id.tvTermsAndPrivacy)
        val privacy = activity.supportFragmentManager.findFragmentById(R.id.container) as PrivacyPolicyFragment
        val webView = privacy.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("file:///android_asset/flares_privacy_policy.html", shadowOf(webView).lastLoadedUrl)

        // A premium user picks the radius instead
        signedInUser(premium = true, range = 3)
        // A second activity is started so that the premium flag applies from launch.
        val premium = startMain()
        val premiumView = openProfile(premium).requireView()
        assertEquals(View.GONE, premiumView.findViewById<View>(R.id.containerLearnMore).visibility)
        click(premiumView, R.id.tvChangeMapRadius)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // numberPicker searches the dialog's view tree depth-first and returns the first
        // NumberPicker it finds.
        numberPicker(picker.window!!.decorView)!!.value = 5
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(5, prefs.range())
        assertEquals("5 Km", text(premiumView, R.id.tvRange))
    }

    @Test
    fun editProfileFillsTheFieldsAndSavesWithThePickedPicture() {
        signedInUser()
        put("develop/Users/me", mapOf("motto" to "Carpe diem", "link" to "me.example.com"))
        val activity = startMain()
        click(openProfile(activity).requireView(), R.id.btnProfile)
        val edit = activity.supportFragmentManager.findFragmentById(R.id.container) as UpdateProfileFragment
        val view = edit.requireView()
        assertEquals("Me", text(view, R.id.etName))
        assertEquals("Carpe diem", text(view, R.id.etMotto))
        assertEquals("me.example.com", text(view, R.id.etLink))

        view.findViewById<EditText>(R.id.etName).setText("New Me")
        click(view, R.id.ivProfile)
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picture = Uri.parse("content://media/external/images/1")
        shadowOf(app.contentResolver).registerInputStream(picture, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture))
        idle()

        // Without a network nothing is saved
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network info is kept so it can be restored after the offline check.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        click(view, R.id.btnSave)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals("Me", read("develop/Users/me/name"))

        connectivity.setActiveNetworkInfo(network)
        click(view, R.id.btnSave)
        val user = read("develop/Users/me") as Map<*, *>
        assertEquals("New Me", user["name"])
        assertEquals("Carpe diem", user["motto"])
        assertEquals("me.example.com", user["link"])
        val url = user["pictureUrl"] as String
        // The saved pictureUrl must be a file URI whose contents equal the picked picture's bytes.
        assertEquals(listOf<Byte>(1, 2, 3), File(Uri.parse(url).path!!).readBytes().toList())
        assertEquals("New Me", prefs.firstName())
        assertEquals(url, prefs.pictureUrl())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Saved, it goes back to Profile
        val profile = activity.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment
        assertEquals("New Me", text(profile.requireView(), R.id.tvUsername))
    }

    @Test
    fun upgradeIsUnavailableWithoutAProductAndAPurchaseMakesThePremiumUser() {
        signedInUser()
        val activity = startMain()
        click(openProfile(activity).requireView(), R.id.buttonLearnMore)
        val dialog = upgradeDialog(activity)!!.requireView()
        assertEquals("Php 0.0 one-time payment", text(dialog, R.id.labelPayment))
        assertEquals("Upgrade for Php 0.0", text(dialog, R.id.buttonUpgrade))
        click(dialog, R.id.buttonUpgrade)
        assertEquals("Purchase is not yet available. Try again later.", ShadowToast.getTextOfLatestToast())
        assertNull(upgradeDialog(activity))
        assertFalse(prefs.isPremiumUser())

        // A purchase the store does not confirm leaves the user free
        purchase(activity, BillingResponseCode.USER_CANCELED)
        assertFalse(prefs.isPremiumUser())
        assertNull(read("develop/Users/me/isPremium"))
        // purchase() reopens the dialog through Learn more, so the one left by the refused
        // purchase is dismissed first.
        upgradeDialog(activity)!!.dismiss()

        purchase(activity)
        assertEquals(true, read("develop/Users/me/isPremium"))
        assertEquals("tok", read("develop/Users/me/purchaseToken"))
        assertTrue(prefs.isPremiumUser())
        assertNotNull(referralForm(activity))

        // Closing the form, confirmed, ends the upgrade; Profile no longer offers Pro
        click(referralForm(activity)!!.requireView(), R.id.btnClose)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(referralForm(activity))
        assertNull(upgradeDialog(activity))
        val profile = activity.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment
        assertEquals(View.GONE, profile.requireView().findViewById<View>(R.id.containerLearnMore).visibility)
    }

    @Test
    fun referralAsksForAValidEmailAndStoresIt() {
        signedInUser()
        val activity = startMain()
        purchase(activity)
        val form = referralForm(activity)!!.requireView()

        click(form, R.id.btnClose)
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure? You cannot go back once you close the referral form.", shadowOf(warning).message)
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNotNull(referralForm(activity))

        val email = form.findViewById<EditText>(R.id.etEmail)
        click(form, R.id.btnSubmit)
        assertEquals("Email is required", email.error)
        email.setText("friend@")
        click(form, R.id.btnSubmit)
        assertEquals("Invalid email address", email.error)
        assertNull(read("develop/Users/me/referredBy"))

        email.setText("friend@example.com")
        click(form, R.id.btnSubmit)
        val referredBy = read("develop/Users/me/referredBy") as Map<*, *>
        assertEquals("friend@example.com", referredBy["email"])
        assertTrue(referredBy["timestamp"] is Long)
        assertTrue(Regex("\\d\\d-\\d\\d-\\d{4}").matches(referredBy["dateStr"] as String))
        assertNull(referralForm(activity))
        assertNull(upgradeDialog(activity))
    }

    @Test
    fun phoneVerificationGetsAnIdAndTheCodeIsRefused() {
        signedInUser()
        val activity = startMain()
        activity.addFragment(PhoneVerificationFragment.newInstance())
        idle()
        val view = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        click(view, R.id.btnVerifyCode)
        assertEquals("Verify your phone number first", ShadowToast.getTextOfLatestToast())
        // Verify code needs the verification id that Verify got
        click(view, R.id.btnVerify)
        view.findViewById<EditText>(R.id.etPhoneNumber).setText("123456")
        click(view, R.id.btnVerifyCode)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(ShadowLog.getLogsForTag(PhoneVerificationFragment.TAG).any { it.msg == "signInWithCredential:failure invalid code" })
    }

    @Test
    fun sampleTestActivityShowsTheOverviewLayout() {
        val activity = Robolectric.buildActivity(SampleTestActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<View>(R.id.labelFlares))
        assertNotNull(activity.findViewById<View>(R.id.rvCategory))
    }
}
