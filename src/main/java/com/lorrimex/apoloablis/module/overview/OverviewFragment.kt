/*
 * Shows a list of flare overview rows under two tabs: "My Flares(s)", for my contacts who are
 * nearby, and "Flares(s) me", for nearby people who have my number among their contacts. When the
 * view is created it reads my stored phone number, builds the tabs and the adapter, asks the
 * presenter for the rows, then checks GPS before taking one location fix. The fix is saved to
 * AppPreferences and given to the presenter. Later callbacks deliver my contacts and then nearby
 * contacts one at a time; each nearby contact is matched for the current tab and pushed into the
 * adapter. mLatLang must be set before onRenderContacts runs, and myContacts must be set before
 * onInsertContact or a tab change uses it.
 */
package com.lorrimex.apoloablis.module.overview

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.PhoneUtil
import com.lorrimex.apoloablis.common.ProgressBarHandler
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.model.Overview
import com.lorrimex.apoloablis.module.main.MainActivity

import io.nlopez.smartlocation.SmartLocation
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider

class OverviewFragment: BaseFragment(), OverviewView {
    companion object {
        val TAG = "OverviewFragment"

        /**
         * Request code that onActivityResult uses to recognise the return from the location
         * settings screen.
         */
        val REQ_GPS = 501
        fun newInstance() = OverviewFragment()
    }

    private lateinit var mPresenter: OverviewPresenter

    private lateinit var mAppPreferences: AppPreferences

    private lateinit var mAdapter: OverviewAdapter
    private lateinit var mProgressBarHandler: ProgressBarHandler

    /**
     * Set only by getGeoLocation; onRenderContacts reads it with !!, so it throws if contacts
     * arrive before a fix.
     */
    private var mLatLang: LatLng? = null
    /**
     * Collects every contact passed to onInsertContact, duplicates included, so that a tab change
     * can run the whole set again through the other tab's matcher.
     */
    private val vicinityContacts:ArrayList<Contact> = ArrayList()
    /**
     * Assigned in onRenderContacts; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myContacts:ArrayList<Contact>
    private lateinit var myPhoneNumber:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAppPreferences = AppPreferences.instance(context!!)
        mProgressBarHandler = ProgressBarHandler(context!!)
        mPresenter = OverviewPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first because getContactExistForFlareMe reads myPhoneNumber; the !! in
        // getPhoneNumber throws if no number is stored.
        getPhoneNumber()
        initTabs()
        initAdapter()
        checkGps()
    }

    private fun initAdapter() {
        mAdapter = OverviewAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvCategory).layoutManager =
            LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rvCategory).adapter = mAdapter

        // Rows come back through onRenderOverview, which uses mAdapter, so the adapter has to
        // exist before this request.
        mPresenter.updateOverview()
    }


    private fun initTabs(){
        requireView().findViewById<TabLayout>(R.id.tab).addTab(requireView().findViewById<TabLayout>(R.id.tab).newTab().setText("My Flares(s)"))
        requireView().findViewById<TabLayout>(R.id.tab).addTab(requireView().findViewById<TabLayout>(R.id.tab).newTab().setText("Flares(s) me"))

        // When a tab is selected, the overview is reloaded and vicinityContacts is run again
        // through the matcher for that tab; position 0 is "My Flares(s)".
        requireView().findViewById<TabLayout>(R.id.tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mPresenter.updateOverview()
                if(requireView().findViewById<TabLayout>(R.id.tab).selectedTabPosition==0){
                    updateMyFlareAdapter()
                }else{
                    updateFlareMeAdapter()
                }
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun checkGps() {
        LocationGooglePlayServicesProvider().setCheckLocationSettings(true)
        // check if GPS enabled
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // If GPS is off, a dialog that cannot be dismissed by tapping outside it is shown. "Yes"
        // opens the location settings with REQ_GPS. "No" only closes the dialog, so no fix is
        // taken in that case.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage("To continue, please turn on your GPS.")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, id ->
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(myIntent, REQ_GPS)
                }
                .setNegativeButton("No") { dialog, id -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }else{
            getGeoLocation()
        }
    }

    private fun getGeoLocation(){
        showLoading()
        // oneFix asks SmartLocation for a single location update. The callback returns early if
        // the view has been destroyed before the fix arrives, because the steps after it touch the
        // view.
        SmartLocation.with(context!!).location().oneFix().start { location ->
            if (view == null) return@start
            hideLoading()
            val latitude = location.latitude
            val longitude = location.longitude
            mLatLang = LatLng(latitude, longitude)
            mLatLang?.let {latLang ->
                mAppPreferences.latitude(latLang.latitude.toString())
                mAppPreferences.longitude(latLang.longitude.toString())
                mPresenter.updateLocation(latLang.latitude, latLang.longitude)
            }
        }
    }

    private fun getPhoneNumber(){
        myPhoneNumber = mAppPreferences.myPhoneNumber()!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After the user comes back from the settings screen, GPS is checked again: if it is still
        // off, a message is shown; if it is on, a fix is taken.
        if (requestCode == REQ_GPS) {
            val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                DialogUtil.showMessage(context!!, "GPS is disabled")
            else
                getGeoLocation()
        }
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.show()
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.hide()
    }

    override fun onRenderOverview(overviews: List<Overview>) {
        // The second argument tells the adapter whether the "My Flares(s)" tab is the one showing.
        mAdapter.initialize(overviews, requireView().findViewById<TabLayout>(R.id.tab)?.selectedTabPosition == 0 )
        updateLabelFlare()
    }

    override fun onRenderContacts(contactList: ArrayList<Contact>) {
        this.myContacts = contactList
        // Asks for the locations around the saved fix; the results arrive one by one through
        // onInsertContact.
        mPresenter.queryLocations(mLatLang!!.latitude,  mLatLang!!.longitude)
    }

    override fun onInsertContact(contact: Contact) {
        vicinityContacts.add(contact)

        // On "My Flares(s)" the nearby contact's number is looked up in my contacts. On the other
        // tab my own number is looked up in that contact's contactList. Only a match reaches the
        // adapter and the label.
        val isMyFlares = requireView().findViewById<TabLayout>(R.id.tab).selectedTabPosition == 0
        (if (isMyFlares) getContactExist(contact.contactNumber) else getContactExistForFlareMe(contact))?.let { contactExist ->
            mAdapter.updateOverview(contactExist)
            updateLabelFlare()
        }
    }

    override fun onError(message: String) {
        DialogUtil.showMessage(context!!, message)
    }

    /**
     * The cast throws ClassCastException if this fragment is hosted by any activity other than
     * MainActivity.
     */
    override fun goToMap(category: String) {
        (activity as MainActivity).goToMapByCategory(category)
    }

    fun updateMyFlareAdapter(){
        for(contact in vicinityContacts){
            getContactExist(contact.contactNumber)?.let {
                mAdapter.updateOverview(it)
            }
        }
        updateLabelFlare()
    }

    fun updateFlareMeAdapter(){
        for(contact in vicinityContacts){
            getContactExistForFlareMe(contact)?.let {
                mAdapter.updateOverview(it)
            }
        }
        updateLabelFlare()
    }

    /**
     * Scans myContacts in order and returns the first entry whose number PhoneUtil.isTheSame
     * judges equal, or null if none matches. For example, with three contacts where only the
     * second matches, the second one is returned.
     */
    fun getContactExist(contactNumber:String): Contact?{
        myContacts.forEach{it->
            if(PhoneUtil.isTheSame(it.contactNumber, contactNumber)){
                return it
            }
        }
        return null
    }

    /**
     * Returns the first entry in the nearby person's contactList that matches my phone number,
     * which is their record of me, or null if none matches.
     */
    fun getContactExistForFlareMe(vc: Contact): Contact?{
        vc.contactList.forEach{it->
            if(PhoneUtil.isTheSame(myPhoneNumber, it.contactNumber)){
                return it
            }
        }
        return null
    }

    fun updateLabelFlare(){
        // The label depends on the tab and mAdapter.contactsCount. On tab 0, a count of 3 gives
        // "You have 3 flares within the vicinity"; a count of 1 replaces the plural text with the
        // singular; a count of 0 gives the "no flares" text. The second tab uses the same "no
        // flares" text when its count is 0.
        if(requireView().findViewById<TabLayout>(R.id.tab)!=null && requireView().findViewById<TabLayout>(R.id.tab)?.selectedTabPosition == 0){
            if(mAdapter.contactsCount > 0){
                requireView().findViewById<TextView>(R.id.labelFlares)?.text = "You have ${mAdapter.contactsCount} flares within the vicinity"
                if(mAdapter.contactsCount==1){
                    requireView().findViewById<TextView>(R.id.labelFlares)?.text = "You have ${mAdapter.contactsCount} flare within the vicinity"
                }
            }else{
                requireView().findViewById<TextView>(R.id.labelFlares)?.text = "You have no flares within the vicinity."
            }
        }else{
            if(mAdapter.contactsCount > 0){
                requireView().findViewById<TextView>(R.id.labelFlares)?.text = "You are a flare to these ${mAdapter.contactsCount} people within the vicinity"
                if(mAdapter.contactsCount==1){
                    requireView().findViewById<TextView>(R.id.labelFlares)?.text = "You are a flare to 1 person  within the vicinity"
                }
            }else{
                requireView().findViewById<TextView>(R.id.labelFlares)?.text = "You have no flares within the vicinity."
            }
        }
    }

}
