/*
 * Drives sign-in screen by screen under Robolectric: the splash routing, Google sign-in answered
 * in place of the account picker, the phone-number screen, the permission check, the bottom tabs
 * and logout. Tests check the marks the flow leaves: the profile under develop/Users/<id>, the
 * stored preferences, the Firebase Auth user and which activity starts next. Each action is
 * followed by idle() so queued work and database callbacks finish before anything is read.
 */
package com.lorrimex.apoloablis

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.login.LoginActivity
import com.lorrimex.apoloablis.module.main.MainActivity
import com.lorrimex.apoloablis.module.map.MapFragment
import com.lorrimex.apoloablis.module.overview.OverviewFragment
import com.lorrimex.apoloablis.module.phone_auth.PhoneAuthActivity
import com.lorrimex.apoloablis.module.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Runs before every test, so no database entries or signed-in user carry over from the test
     * before.
     */
    @Before
    fun setUp() = resetServer()

    /**
     * Gives the class name of the next activity this one started, or null if none. Robolectric
     * removes it from the recorded starts, so a second call sees the one after.
     */
    private fun nextScreen(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    // Google Play services' account picker answers the sign-in intent with the chosen account, or with nothing
    private fun signIn(account: Intent?): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The click starts the sign-in intent for a result, and the test then answers that same
        // request, as cancelled when no account is given.
        login.findViewById<Button>(R.id.btnGoogleSignIn).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).receiveResult(request.intent, if (account == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, account)
        idle()
        return login
    }

    private fun account(id: String) = Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_EMAIL, "$id@example.com")
        .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann").putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://example.com/ann.png")

    @Test
    fun splashRoutesNewUserToLoginAndSignedInUserToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Draws frames until the splash finishes or ten seconds pass, so its next activity is
        // recorded before nextScreen reads it.
        playFrames(splash)
        assertEquals(LoginActivity::class.java.name, nextScreen(splash))

        prefs.isLoggedIn(true)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        playFrames(again)
        assertEquals(MainActivity::class.java.name, nextScreen(again))
    }

    @Test
    fun firstSignInStoresTheProfileAndGoesOn() {
        val login = signIn(account("ann"))
        // A first sign-in writes the profile with an empty contactNumber and the photo as
        // pictureUrl, and the Firebase uid is the picker's id.
        assertEquals(mapOf("name" to "Ann", "email" to "ann@example.com", "contactNumber" to "", "pictureUrl" to "https://example.com/ann.png"),
            read("develop/Users/ann"))
        assertEquals("ann", FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals("Ann", prefs.firstName())
        assertTrue(prefs.isLoggedIn())
        assertEquals(MainActivity::class.java.name, nextScreen(login))
    }

    @Test
    fun returningAccountTakesItsStoredProfile() {
        // An existing profile wins over the picker. The name, number and premium flag come from
        // the database, and the stored name isn't overwritten with "Ann".
        put("develop/Users/bob", mapOf("name" to "Bobby", "email" to "bob@example.com", "contactNumber" to "0917555", "isPremium" to true))
        signIn(account("bob"))
        assertEquals("Bobby", prefs.firstName())
        assertEquals("0917555", prefs.myPhoneNumber())
        assertTrue(prefs.isPremiumUser())
        assertEquals("Bobby", read("develop/Users/bob/name"))
    }

    @Test
    fun backingOutOfThePickerStaysOnLogin() {
        // A null account is answered as RESULT_CANCELED, so sign-in fails with a toast and leaves
        // no user and no logged-in flag.
        val login = signIn(null)
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(prefs.isLoggedIn())
    }

    @Test
    fun userWithoutNumberGivesItOnThePhoneScreen() {
        signedInUser()
        // Clearing the number after signedInUser sends the main screen to the phone screen, and
        // the main screen finishes itself.
        prefs.myPhoneNumber("")
        val main = startMain()
        assertEquals(PhoneAuthActivity::class.java.name, nextScreen(main))
        assertTrue(main.isFinishing)

        val phone = Robolectric.buildActivity(PhoneAuthActivity::class.java).setup().get()
        phone.findViewById<EditText>(R.id.etPhoneNumber).setText("09175550000")
        phone.findViewById<Button>(R.id.btnSave).performClick()
        idle()
        assertEquals("09175550000", read("develop/Users/me/contactNumber"))
        assertEquals("09175550000", prefs.myPhoneNumber())
        assertEquals(MainActivity::class.java.name, nextScreen(phone))
    }

    @Test
    fun mainScreenNeedsThePermissions() {
        signedInUser()
        // Built directly rather than with startMain, so the permissions are not granted before the
        // refusal is answered.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        answerPermissions(main, grant = false)
        assertEquals("Read contacts permission is required.", ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
    }

    @Test
    fun bottomNavigationOpensEachTab() {
        signedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        answerPermissions(main, grant = true)
        fun screen() = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(screen() is OverviewFragment)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        mapOf(R.id.contacts to ContactsFragment::class.java, R.id.map to MapFragment::class.java, R.id.myProfile to ProfileFragment::class.java)
            .forEach { (tab, fragment) ->
                navigation.selectedItemId = tab
                // Lets the fragment transaction for the chosen tab complete before the container
                // is checked.
                idle()
                assertEquals(fragment, screen()!!.javaClass)
            }
    }

    @Test
    fun signOutFromProfile() {
        // signIn leaves a Firebase Auth user, and signedInUser then sets the preferences, so
        // logout has both a user and a logged-in flag to clear.
        signIn(account("ann"))
        signedInUser()
        val main = startMain()
        // The logout control sits on the profile tab, so that tab is opened first.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.myProfile
        idle()
        main.findViewById<TextView>(R.id.tvLogout).performClick()
        idle()
        assertFalse(prefs.isLoggedIn())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, nextScreen(main))
    }
}
