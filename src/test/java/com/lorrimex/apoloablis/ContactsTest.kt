/*
 * Robolectric tests of the contacts tab inside MainActivity. The device phone book is a content
 * provider registered under the contacts authority, and it serves fixed name and number rows. Each
 * test seeds the user, fills the phone book, and opens the tab, then checks what was imported
 * under develop/Users/me/contacts and what the list shows. The tests go on to the category picker,
 * manage mode with select-all and search, and moving contacts, which is gated on premium. Every
 * helper that acts calls idle before the test asserts.
 */
package com.lorrimex.apoloablis

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorrimex.apoloablis.constant.Category
import com.lorrimex.apoloablis.module.main.MainActivity
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    @Before
    fun setUp() = resetServer()

    // The device's phone book, served as its contacts provider serves it: (name, number) rows
    class PhoneBook : ContentProvider() {
        // Each pair is a display name and a number that may be null. It is assigned right after
        // Robolectric creates the provider.
        var entries = listOf<Pair<String, String?>>()

        // Only Phone.CONTENT_URI yields rows, and any other URI gets an empty cursor with the
        // requested columns. Values follow the order of the projection, and columns other than
        // DISPLAY_NAME and NUMBER come back null. For example, projection [NUMBER, DISPLAY_NAME]
        // and the pair ("Carl", "0917 000 0003") give the row ["0917 000 0003", "Carl"].
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply {
                if (uri == Phone.CONTENT_URI) entries.forEach { (name, number) ->
                    addRow(projection!!.map { mapOf(Phone.DISPLAY_NAME to name, Phone.NUMBER to number)[it] })
                }
            }

        // Writes are accepted and ignored, so only the query path matters to these tests.
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun phoneBook(vararg entries: Pair<String, String?>) {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries here. The
        // test must call this before openContacts, because the import reads the rows when the tab
        // opens.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY).entries = entries.toList()
    }

    private fun openContacts() = startMain().apply {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.contacts
        idle()
    }

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.shown(id: Int) = findViewById<View>(id).isShown

    /**
     * Only laid-out children are counted, so the result is what the RecyclerView currently shows
     * rather than its full adapter data.
     */
    private fun MainActivity.rows(): List<View> {
        idleFor(100)
        val list = findViewById<RecyclerView>(R.id.rvContacts)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun MainActivity.names() = rows().map { it.findViewById<TextView>(R.id.tvName).text.toString() }

    private fun MainActivity.pickCategory(category: String) {
        click(R.id.btnCategory)
        // The item index is looked up in Category.categoryArray, so the picker's item order must
        // match that array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Category.categoryArray.indexOf(category))
        idle()
    }

    private fun MainActivity.search(text: String) {
        // Search text is typed into btnCategory itself, which the test treats as an EditText while
        // manage mode is on.
        findViewById<EditText>(R.id.btnCategory).setText(text)
        idle()
    }

    private fun stored() = read("develop/Users/me/contacts")

    @Test
    fun listsPhoneBookUnderAcquaintancesAndEachCategoryItsOwn() {
        signedInUser(contacts = mapOf("09170000002" to contact("Bea", "Friends")))
        phoneBook("Carl" to "0917 000 0003", "ann" to "(0917) 000-0004", "Bea" to "09170000002")
        val activity = openContacts()

        assertEquals(mapOf("09170000002" to contact("Bea", "Friends"), "09170000003" to contact("Carl", "Acquaintances"),
            "09170000004" to contact("ann", "Acquaintances")), stored())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals("Acquaintances", activity.text(R.id.btnCategory))
        assertEquals(listOf("ann", "Carl"), activity.names())
        assertEquals("09170000004", activity.rows()[0].findViewById<TextView>(R.id.tvNumber).text.toString())

        activity.pickCategory("Friends")
        assertEquals("Friends", activity.text(R.id.btnCategory))
        assertEquals(listOf("Bea"), activity.names())
        assertFalse(activity.shown(R.id.emptyPlaceholder))

        activity.pickCategory("Relatives")
        assertEquals(emptyList<String>(), activity.names())
        // An empty category shows the placeholder with its own message, which differs from the "No
        // result" text shown for an empty search.
        assertTrue(activity.shown(R.id.emptyPlaceholder))
        assertEquals("You have no contacts under this category", activity.text(R.id.emptyPlaceholder))
    }

    @Test
    fun managesSelectsAllSearchesAndCancels() {
        signedInUser()
        phoneBook("Dana" to "09170000005", "Bob" to "09170000006", "Ann" to "09170000007")
        val activity = openContacts()

        activity.pickCategory("Relatives")
        activity.click(R.id.btnManage)
        assertEquals("Contact list under Relatives category is empty. Manage contact is not allowed", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.shown(R.id.btnCancel))

        activity.pickCategory("Acquaintances")
        activity.click(R.id.btnManage)
        activity.click(R.id.tvSelectAll)
        assertEquals(listOf(true, true, true), activity.rows().map { it.findViewById<CheckBox>(R.id.cbSelect).isChecked })
        assertEquals("3", activity.text(R.id.tvCountBadge))
        assertEquals("Deselect all", activity.text(R.id.tvSelectAll))

        activity.click(R.id.btnCategory)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        activity.search("aN")
        assertEquals(listOf("Ann", "Dana"), activity.names())
        activity.search("zz")
        assertEquals(emptyList<String>(), activity.names())
        assertTrue(activity.shown(R.id.emptyPlaceholder))
        assertEquals("No result", activity.text(R.id.emptyPlaceholder))

        activity.click(R.id.btnCancel)
        assertEquals("Acquaintances", activity.text(R.id.btnCategory))
        assertEquals(listOf("Ann", "Bob", "Dana"), activity.names())
        assertFalse(activity.shown(R.id.emptyPlaceholder))
        assertTrue(activity.rows().none { it.findViewById<CheckBox>(R.id.cbSelect).isShown })
    }

    @Test
    fun movesSelectedContactsForPremiumUsersOnly() {
        signedInUser()
        phoneBook("Ann" to "09170000003", "Bob" to "09170000006")
        val activity = openContacts()

        activity.click(R.id.btnManage)
        activity.click(R.id.btnMove)
        assertEquals("You should select contact/s to move first", ShadowToast.getTextOfLatestToast())

        // Row 0 is Ann, because the list is sorted by name.
        activity.rows()[0].findViewById<CheckBox>(R.id.cbSelect).performClick()
        assertEquals("1", activity.text(R.id.tvCountBadge))
        activity.click(R.id.btnMove)
        activity.click(R.id.tvFriends)
        val upgrade = activity.supportFragmentManager.findFragmentByTag("upgrade_pro") as UpgradeProFragment
        assertTrue(upgrade.dialog!!.isShowing)
        assertEquals(contact("Ann", "Acquaintances"), read("develop/Users/me/contacts/09170000003"))

        // The user upgrades and picks again
        upgrade.requireView().findViewById<View>(R.id.buttonLater).performClick()
        // The target options stay on screen after the dialog is dismissed, so tvFriends is clicked
        // again without reopening Move.
        prefs.isPremiumUser(true)
        activity.click(R.id.tvFriends)
        assertEquals(mapOf("09170000003" to contact("Ann", "Friends"), "09170000006" to contact("Bob", "Acquaintances")), stored())
        assertEquals("Successfully moved to Friends", ShadowToast.getTextOfLatestToast())
        // An empty back stack shows that the move screen was popped after the move succeeded.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals("Friends", activity.text(R.id.btnCategory))
        assertEquals(listOf("Ann"), activity.names())
    }

    @Test
    fun importsEachPhoneNumberOnceWhateverItsForm() {
        signedInUser(contacts = mapOf("+639170000002" to contact("Bea", "Friends")))
        phoneBook("Bea" to "0917-000-0002", "Ann" to "09170000003", "Ann" to "+63 917 000 0003", "No number" to null)
        openContacts()

        assertEquals(mapOf("+639170000002" to contact("Bea", "Friends"), "09170000003" to contact("Ann", "Acquaintances")), stored())
    }
}
