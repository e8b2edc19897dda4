/*
 * Robolectric tests of the overview screen and the map. The overview tests cover the counts of
 * nearby flares in both directions, the prompt to turn on GPS, and tapping a category. The map
 * tests cover pins per category and the info window for free and premium users. setUp builds a
 * fixed world of users and geopoints. Ann and Cid are within about 0.2 km of the user's position,
 * while Dan is 0.4505 degrees of latitude north, roughly 50 km. Tests either send a location
 * report after startMain or seed the last position in preferences before opening the map.
 */
package com.lorrimex.apoloablis

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.lorrimex.apoloablis.constant.Category
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.main.MainActivity
import com.lorrimex.apoloablis.module.map.MapFragment
import com.lorrimex.apoloablis.module.map.MapWindowFragment
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OverviewMapTest {

    // Me at 14.5995, 120.9842; Ann (my friend) and Cid (who keeps me as a relative) nearby; Dan, my friend, 50 km away
    @Before
    fun setUp() {
        resetServer()
        // Ann and Dan are in my list, but neither of them lists me. That lets the first overview
        // tab, which counts my contacts nearby, differ from the second, which counts people who
        // list me.
        signedInUser(contacts = mapOf("09171111111" to contact("Ann", Category.FRIENDS), "09174444444" to contact("Dan", Category.FRIENDS)))
        otherUser("ann", "Ann", "09171111111", 14.6010, 120.9850)
        otherUser("cid", "Cid", "09173333333", 14.5980, 120.9830, mapOf("09170000001" to contact("Me", Category.RELATIVES)))
        otherUser("dan", "Dan", "09174444444", 15.0500, 120.9842)
    }

    /**
     * Maps each visible category row's label to its badge text. Only laid-out rows are included.
     */
    private fun badges(main: MainActivity): Map<String, String> {
        val list = main.findViewById<RecyclerView>(R.id.rvCategory)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associate { it.findViewById<TextView>(R.id.tvCategory).text.toString() to it.findViewById<TextView>(R.id.badge).text.toString() }
    }

    private fun label(main: MainActivity) = main.findViewById<TextView>(R.id.labelFlares).text.toString()

    @Test
    fun overviewCountsNearbyFlaresBothWays() {
        gps(true)
        val main = startMain()
        fix(14.5995, 120.9842)
        assertEquals(listOf(14.5995, 120.9842), read("develop/UserGeopoints/me/l"))
        assertTrue(read("develop/Users/me/lastUpdate") is Long)
        assertEquals("14.5995" to "120.9842", prefs.latitude() to prefs.longitude())
        assertEquals("You have 1 flare within the vicinity", label(main))
        assertEquals("1", badges(main)[Category.FRIENDS])
        assertEquals("0", badges(main)[Category.RELATIVES])

        main.findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.select()
        idle()
        // The label text is matched exactly, including its double space.
        assertEquals("You are a flare to 1 person  within the vicinity", label(main))
        assertEquals("1", badges(main)[Category.RELATIVES])
        assertEquals("0", badges(main)[Category.FRIENDS])

        main.findViewById<RecyclerView>(R.id.rvCategory).getChildAt(3).performClick()
        idle()
        val map = main.supportFragmentManager.findFragmentById(R.id.container) as MapFragment
        assertEquals(Category.RELATIVES, map.requireView().findViewById<Button>(R.id.btnCategory).text)
    }

    @Test
    fun overviewAsksToTurnOnGps() {
        gps(false)
        startMain()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("To continue, please turn on your GPS.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun overviewLeftBeforeTheFixStaysClosed() {
        gps(true)
        val main = startMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.contacts
        idle()
        fix(14.5995, 120.9842)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is ContactsFragment)
    }

    @Test
    fun mapLoadsOnceGpsIsTurnedOnInSettings() {
        gps(false)
        val main = startMain()
        main.goToMapByCategory(Category.ALL)
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The settings screen answers RESULT_CANCELED even when the user turned GPS on
        gps(true)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
        fix(14.5995, 120.9842)
        val map = main.supportFragmentManager.findFragmentById(R.id.container) as MapFragment
        // Three pins are expected: the user, Ann as a friend, and Cid with the relatives pin. Dan
        // is absent because he is outside the range.
        assertEquals(listOf(R.drawable.me_map, R.drawable.pin_friends, R.drawable.pin_special_relatives).sorted(), pins(googleMap(map)))
    }

    /**
     * The map callback only runs once idle is called, and the !! fails the test if the map never
     * becomes ready.
     */
    private fun googleMap(map: MapFragment): GoogleMap {
        var googleMap: GoogleMap? = null
        (map.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { googleMap = it }
        idle()
        return googleMap!!
    }

    private fun openMap(): Pair<MapFragment, GoogleMap> {
        // The position is seeded as strings, the same form the overview test reads back from
        // preferences.
        prefs.latitude("14.5995")
        prefs.longitude("120.9842")
        val main = startMain()
        main.goToMapByCategory(Category.ALL)
        idle()
        val map = main.supportFragmentManager.findFragmentById(R.id.container) as MapFragment
        return map to googleMap(map)
    }

    /**
     * Icons are sorted so that the comparison does not depend on the order the markers were added.
     */
    private fun pins(googleMap: GoogleMap) = googleMap.markers.map { it.icon.resourceId }.sorted()

    /**
     * Takes the last MapWindowFragment, which is the most recently shown info window.
     */
    private fun window(map: MapFragment) = map.parentFragmentManager.fragments.filterIsInstance<MapWindowFragment>().last().requireView()

    @Test
    fun mapShowsNearbyContactsAndFiltersByCategory() {
        val (map, googleMap) = openMap()
        assertEquals(listOf(R.drawable.me_map, R.drawable.pin_friends, R.drawable.pin_special_relatives).sorted(), pins(googleMap))

        map.requireView().findViewById<Button>(R.id.btnCategory).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The index comes from categoryArrayAll, not categoryArray, because this picker includes
        // an All entry.
        shadowOf(dialog).clickOnItem(Category.categoryArrayAll.indexOf(Category.FRIENDS))
        idle()
        assertEquals(listOf(R.drawable.me_map, R.drawable.pin_friends).sorted(), pins(googleMap))
    }

    @Test
    fun freeUserSeesAnonymousContactsAndNextPrevious() {
        val (map, googleMap) = openMap()
        val ann = googleMap.markers.first { it.icon.resourceId == R.drawable.pin_friends }
        googleMap.clickMarker(ann)
        idle()
        assertEquals("Anonymous", window(map).findViewById<TextView>(R.id.tvUserName).text)
        assertEquals("Reveal identity", window(map).findViewById<Button>(R.id.buttonContact).text)
        assertEquals("You consider as your Friends", window(map).findViewById<TextView>(R.id.tvCategory).text)

        window(map).findViewById<Button>(R.id.btnNext).performClick()
        idle()
        assertEquals("Considers you as his/her Relatives", window(map).findViewById<TextView>(R.id.tvCategory).text)
        window(map).findViewById<Button>(R.id.btnPrevious).performClick()
        idle()
        assertEquals("You consider as your Friends", window(map).findViewById<TextView>(R.id.tvCategory).text)

        window(map).findViewById<Button>(R.id.buttonContact).performClick()
        idle()
        assertNotNull(map.parentFragmentManager.fragments.filterIsInstance<UpgradeProFragment>().firstOrNull())
    }

    @Test
    fun premiumUserContactsAndOpensTheLink() {
        prefs.isPremiumUser(true)
        val (map, googleMap) = openMap()
        googleMap.clickMarker(googleMap.markers.first { it.icon.resourceId == R.drawable.pin_friends })
        idle()
        assertEquals("Ann", window(map).findViewById<TextView>(R.id.tvUserName).text)
        window(map).findViewById<Button>(R.id.buttonContact).performClick()
        val dial = shadowOf(map.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:09171111111"), dial.action to dial.data)

        window(map).findViewById<TextView>(R.id.tvLink).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val link = shadowOf(map.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com"), link.action to link.data)
    }
}
