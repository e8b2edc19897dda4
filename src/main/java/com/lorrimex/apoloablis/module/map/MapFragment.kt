/*
 * Shows a map centred on a stored position, with one marker per located contact and a marker for
 * the user, filtered by a category. If a position is already stored, the map loads straight away.
 * Otherwise checkGps and getGeoLocation get a GPS fix, store it and then load the map. onMapReady
 * asks the presenter for contacts, and the MapView callbacks onRenderContacts and onInsertContact
 * take the results and fill mappedContacts. updateMarkers redraws the map from that list. mMap is
 * only set in onMapReady, so any marker or camera method called before it throws.
 */
package com.lorrimex.apoloablis.module.map

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.location.LocationManager
import android.widget.Button
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.PhoneUtil
import com.lorrimex.apoloablis.constant.PinUtil
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment
import com.tomergoldst.tooltips.ToolTip
import com.tomergoldst.tooltips.ToolTipsManager

import io.nlopez.smartlocation.SmartLocation
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider

/**
 * Implements OnMapReadyCallback so each getMapAsync(this) lands in onMapReady, and TipListener so
 * tooltip dismissal reaches onTipDismissed.
 */
class MapFragment : BaseFragment(),
        OnMapReadyCallback,
        MapView,
        ToolTipsManager.TipListener {
    /**
     * Contact whose info window was opened last; nextContact and previousContact use it as the
     * current position, and updateMarkers reopens it after a premium upgrade.
     */
    private var selectedContact: Contact? = null
    /**
     * Set by onRenderContacts; getContactExist dereferences it with !!, so an onInsertContact
     * before that call throws.
     */
    private var myContacts: ArrayList<Contact>? = null
    private var mLatLang: LatLng? = null
    /**
     * Entries are only ever added here; updateMarkers, markersSize and filteredMarkers all read
     * from this list.
     */
    private var mappedContacts = ArrayList<Contact>()
    internal lateinit var mMap: GoogleMap
    /**
     * Set after a premium result so the next updateMarkers reopens the selected contact's window
     * once, then cleared.
     */
    internal var isFromPremium = false
    private lateinit var mPresenter: MapPresenter
    internal lateinit var mapFragment: SupportMapFragment
    internal lateinit var mAppPreferences: AppPreferences
    /**
     * "All" turns filtering off; any other value must equal a contact's category or
     * flareMeCategory for that contact to be shown.
     */
    internal var selectedCategory = "All"
    internal var toolTipView: View? = null
    internal lateinit var mTipsBuilder: ToolTip.Builder
    internal lateinit var mToolTipsManager: ToolTipsManager

    companion object {
        const val TAG = "MapFragment"
        const val PREMIUM_REQ = 101
        const val REQ_GPS = 501
        const val CATEGORY = "category"

        /**
         * The category is stored with putSerializable and read back with getString, which works
         * because a String is Serializable; onCreate's !! requires every instance to be built
         * here.
         */
        fun newInstance(currentCategory: String): MapFragment {
            val fragment =MapFragment()
            val args = Bundle()
            args.putSerializable(CATEGORY, currentCategory)
            fragment.arguments = args
            return fragment

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppPreferences = AppPreferences.instance(context!!)
        mPresenter = MapPresenter(this)
        selectedCategory = arguments?.getString(CATEGORY)!!
        Log.d(TAG, "MY ID: ${mAppPreferences.userId()}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_maps, container, false)
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady parses the stored coordinates with !!, so without a stored latitude a GPS fix
        // must be obtained first.
        if (!mAppPreferences.latitude().isNullOrEmpty()) {
            mapFragment.getMapAsync(this)
        } else {
            checkGps()
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTooltip()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // If stored coordinates are missing or not numeric, the rest of this block is skipped but
        // initAction below still runs.
        try {
            mMap = googleMap
            val latitude = mAppPreferences.latitude()!!.toDouble()
            val longitude = mAppPreferences.longitude()!!.toDouble()
            val latLng = LatLng(latitude, longitude)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.5f))
            mPresenter.findContacts()
            initMyLocation()
            // Returning true consumes the click, so the map's default marker handling is skipped;
            // the untagged own-location marker does nothing.
            mMap.setOnMarkerClickListener { marker ->
                isFromPremium = false
                if (marker.tag != null) {
                    val tag = marker.tag as Contact
                    showContactInfo(tag)
                }
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        initAction()
    }

    /**
     * Uses view!!, so it must run after onCreateView has returned a view.
     */
    fun initAction() {
        val indicatorButton = view!!.findViewById<RelativeLayout>(R.id.buttonLocate)
        indicatorButton.setOnClickListener { v ->
            val latitude = mAppPreferences.latitude()!!.toDouble()
            val longitude = mAppPreferences.longitude()!!.toDouble()
            val latLng = LatLng(latitude, longitude)
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        }
        val share = view!!.findViewById<Button>(R.id.btnShare)
        share.setOnClickListener { v ->
            shareApp()
        }
        val category = view!!.findViewById<Button>(R.id.btnCategory)
        category.setOnClickListener(MapCategoryClickListener(this));

        val categoryBtn = view!!.findViewById<Button>(R.id.btnCategory)
        // The category button shows the current filter value.
        categoryBtn.text = selectedCategory
        val anim = AnimationUtils.loadAnimation(context, R.anim.scan_anim)
        val icon = view!!.findViewById<RelativeLayout>(R.id.buttonScan)
        icon.startAnimation(anim)
    }

    /**
     * Keeps the address-book list first, because onInsertContact matches against it, then asks for
     * locations around the stored position.
     */
    override fun onRenderContacts(contactList: ArrayList<Contact>) {
        myContacts = contactList
        val latitude = mAppPreferences.latitude()!!.toDouble()
        val longitude = mAppPreferences.longitude()!!.toDouble()
        mPresenter.queryLocations(latitude, longitude)
    }

    /**
     * Each located contact is kept only if it is in the user's contacts (vc) or lists the user's
     * own number (flareMe). If it is in both under the same number, one entry gets both
     * categories. If only one applies, one entry gets that category. If neither applies, it is
     * dropped. If both apply with different numbers, two entries are added.
     */
    override fun onInsertContact(contact: Contact) {

        val vc = getContactExist(contact.contactNumber)
        val flareMe = getContactExistForFlareMe(contact)

        var isFlareMe = false
        if (vc != null) {
            contact.category = vc.category
            contact.isFlareMe = false
            // getContactExistForFlareMe has just overwritten flareMe's number with the located
            // contact's number, so this compares vc with the located contact.
            if (PhoneUtil.isTheSame(vc.contactNumber, flareMe?.contactNumber)) {
                contact.flareMeCategory = flareMe!!.category
                isFlareMe = true
            }
            // copyObject() is stored rather than contact itself, since the same contact may be
            // changed below and added a second time.
            mappedContacts.add(contact.copyObject())
            updateMarkers()
        }

        if (flareMe != null && !isFlareMe) {
            contact.category = flareMe.category
            contact.isFlareMe = true
            mappedContacts.add(contact.copyObject())
            updateMarkers()
        }

    }

    /**
     * Linear scan where the first match by PhoneUtil.isTheSame wins; returns null when nothing
     * matches.
     */
    private fun getContactExist(contactNumber: String): Contact? {
        var contact: Contact? = null
        for (myContact in myContacts!!) {
            if (PhoneUtil.isTheSame(myContact.contactNumber, contactNumber)) {
                contact = myContact
                break
            }
        }
        return contact
    }

    /**
     * Looks in the located contact's own list for the user's phone number. As a side effect it
     * replaces that entry's number with the located contact's number, so the caller can compare it
     * with address-book numbers.
     */
    private fun getContactExistForFlareMe(vc: Contact): Contact? {
        var contact: Contact? = null
        for (listedContact in vc.contactList) {
            if (PhoneUtil.isTheSame(mAppPreferences.myPhoneNumber(), listedContact.contactNumber)) {
                contact = listedContact
                listedContact.contactNumber = vc.contactNumber
                break
            }
        }
        return contact
    }

    /**
     * Clears every marker, including the user's, and rebuilds them from mappedContacts. The pin
     * comes from flareMeCategory when it is non-empty. For example, category "Family",
     * flareMeCategory "Friends" and filter "Family" gives a shown marker with the Friends pin.
     */
    fun updateMarkers() {
        mMap.clear()
        for (vc in mappedContacts) {
            if(selectedCategory != "All") {
                if(selectedCategory !=  vc.category && selectedCategory !=  vc.flareMeCategory) continue
            }
            var category = vc.category
            if(vc.flareMeCategory.isNotEmpty()) {
                category = vc.flareMeCategory
            }
            val marker = mMap.addMarker(MarkerOptions().position(LatLng(vc.latitude!!, vc.longitude!!))
                    .icon(BitmapDescriptorFactory.fromResource(PinUtil.getPin(category))))
            marker.tag = vc
            // Only after a premium result does the matching contact's window reopen, matched by
            // phone number, and the flag is cleared so it happens once.
            if(selectedContact != null && isFromPremium) {
                if (PhoneUtil.isTheSame(selectedContact!!.contactNumber!!, vc.contactNumber)) {
                    showContactInfo(vc)
                    isFromPremium = false
                }
            }
        }
        // Re-adds the user's marker, because mMap.clear() above removed it.
        initMyLocation()
    }

    /**
     * Adds no tag, which the marker click listener relies on to ignore this marker.
     */
    fun initMyLocation() {
        val latitude = mAppPreferences.latitude()!!.toDouble()
        val longitude = mAppPreferences.longitude()!!.toDouble()
        val latLng = LatLng(latitude, longitude)
        mMap.addMarker(MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.me_map)))
    }

    private fun shareApp() {
        val msg = """You're important to me, I hope I will be too. Download Flares(s) from the Google Play Store now: https://play.google.com/store/apps/details?id=com.example.app"""
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, msg)
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, null))
    }

    /**
     * The dialog's result comes back through onActivityResult under PREMIUM_REQ.
     */
    private fun showPremiumDialog() {
        val df = UpgradeProFragment.newInstance()
        df.setTargetFragment(this, PREMIUM_REQ)
        df.show(fragmentManager!!.beginTransaction(), "upgrade_pro")
    }


    /**
     * selectedContact is set before the window opens, so next and previous navigation start from
     * this contact.
     */
    private fun showContactInfo(contact: Contact) {
        selectedContact = contact
        val df = MapWindowFragment.newInstance(contact)
        df.isCancelable = true
        df.setTargetFragment(this, PREMIUM_REQ)
        df.show(fragmentManager!!.beginTransaction(), "upgrade_pro")
    }

    /**
     * Left empty, so the calls in getGeoLocation show nothing.
     */
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onError(message: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results are dropped except for REQ_GPS, because the GPS state is read again below
        // instead of trusting the result code.
        if (resultCode != Activity.RESULT_OK && requestCode != REQ_GPS) return
        when (requestCode) {
            ContactsFragment.PREMIUM_REQ ->  // success
                if (mAppPreferences.isPremiumUser()) {
                    isFromPremium = true
                    updateMarkers()
                }
            REQ_GPS -> {
                val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    DialogUtil.showMessage(context!!, "GPS is disabled")
                } else {
                    getGeoLocation()
                }

            }
        }

    }

    /**
     * If GPS is off, a dialog that cannot be cancelled asks the user to enable it. "Yes" opens the
     * location settings for REQ_GPS, whose result onActivityResult checks again. If GPS is on, the
     * fix is requested at once.
     */
    private fun checkGps() {
        LocationGooglePlayServicesProvider().setCheckLocationSettings(true)
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage("To continue, please turn on your GPS.")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialogInterface, i ->
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, REQ_GPS)
                    }
                    .setNegativeButton("No", CancelDialogListener)
            val alertDialog = builder.create()
            alertDialog.show()
        } else {
            getGeoLocation()
        }
    }

    /**
     * Takes one location fix. The callback is ignored once the view is gone. Coordinates are saved
     * as strings before getMapAsync, because onMapReady and the marker code read them back from
     * preferences.
     */
    private fun getGeoLocation() {
        showLoading()
        SmartLocation.with(context!!).location()
                .oneFix()
                .start { location ->
                    if (view == null) return@start
                    hideLoading()
                    mLatLang = LatLng(location.latitude, location.longitude)
                    mLatLang?.let {
                        mAppPreferences.latitude(it.latitude.toString())
                        mAppPreferences.longitude(it.longitude.toString())
                        mapFragment.getMapAsync(this)
                    }
                }
    }

    /**
     * Counts with the same rule as filteredMarkers, so it equals filteredMarkers.size.
     */
    val markersSize: Int
        get() {
            if (selectedCategory == "All") {
                return mappedContacts.size
            } else {
                var count = 0
                for (vc in mappedContacts) {
                    if (selectedCategory == vc.category || selectedCategory == vc.flareMeCategory) {
                        count++
                    }
                }
                return count
            }

        }

    /**
     * For "All" this returns mappedContacts itself; otherwise it returns a new filtered list.
     */
    val filteredMarkers: ArrayList<Contact>
        get() {
            if (selectedCategory == "All") {
                return mappedContacts
            } else {
                val contacts = ArrayList<Contact>()
                for (vc in mappedContacts) {
                    if (selectedCategory == vc.category || selectedCategory == vc.flareMeCategory) {
                        contacts.add(vc)
                    }
                }
                return contacts
            }
        }

    /**
     * Finds the selected contact by id and moves one step forward, wrapping at the end. With three
     * contacts and the selection at index 2, nextIndex is 3, which equals markersSize, so
     * contacts[0] is shown.
     */
    fun nextContact() {
        val contacts = filteredMarkers
        var currentIndex = 0
        for (contact in contacts) {
            if (selectedContact?.id == contact.id) {
                break
            } else {
                currentIndex++
            }
        }
        val nextIndex = currentIndex + 1
        val nextContact: Contact
        if (nextIndex == markersSize) {
            nextContact = contacts[0]
        } else {
            nextContact = contacts[nextIndex]
        }

        showContactInfo(nextContact)
        changeCameraLocation(nextContact.latitude, nextContact.longitude)
    }

    /**
     * Moves one step back, wrapping at the start. With three contacts and the selection at index
     * 0, contacts[markersSize - 1] is contacts[2].
     */
    fun previousContact() {
        val contacts = filteredMarkers
        var currentIndex = 0
        for (contact in contacts) {
            if (selectedContact?.id == contact.id) {
                break
            } else {
                currentIndex++
            }
        }
        val nextIndex = currentIndex - 1
        val nextContact: Contact
        if (currentIndex == 0) {
            nextContact = contacts[markersSize - 1]
        } else {
            nextContact = contacts[nextIndex]
        }

        showContactInfo(nextContact)
        changeCameraLocation(nextContact.latitude, nextContact.longitude)
    }

    /**
     * Both coordinates are dereferenced with !!, so a contact without a position throws here.
     */
    fun changeCameraLocation(latitude: Double?, longitude: Double?) {
        mMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude!!, longitude!!)))
    }


    /**
     * Runs ScanningTooltipInitializer 1000 ms later on the current thread's looper, after the view
     * exists.
     */
    private fun initTooltip() {
        Handler().postDelayed(ScanningTooltipInitializer(this), 1000)
    }

    /**
     * mToolTipsManager and mTipsBuilder are lateinit and not set in this class, so they must be
     * initialised before this call.
     */
    internal fun showToolTip() {
        toolTipView = mToolTipsManager.show(mTipsBuilder.build())
    }

    /**
     * Records in preferences that the scanning tooltip should no longer be shown, whether or not
     * the user dismissed it.
     */
    override fun onTipDismissed(view: View?, anchorViewId: Int, byUser: Boolean) {
        Log.d(TAG, "Tip tool dismiss")
        mAppPreferences.showScanningTooltip(false)

    }

}
