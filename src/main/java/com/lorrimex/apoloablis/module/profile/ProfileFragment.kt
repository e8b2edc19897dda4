/*
 * Profile screen showing the stored name, email, picture and map range from AppPreferences, with
 * actions for logout, sharing, map radius, privacy policy, profile editing and upgrading.
 * Preferences and the presenter are created in onCreate, and every later callback relies on them.
 * The view is filled in onViewCreated and refreshed in onResume. Only premium users get the radius
 * dialog; others get the upgrade dialog, whose result returns through onActivityResult and re-runs
 * initActions.
 */
package com.lorrimex.apoloablis.module.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.login.LoginActivity
import com.lorrimex.apoloablis.module.privacypolicy.PrivacyPolicyFragment
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment
import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : BaseFragment(),
    ProfileView {


    companion object {

        val TAG = "ProfileFragment"

        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    private lateinit var mAppPreferences: AppPreferences
    private lateinit var mPresenter: ProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The `!!` throws if the fragment is not attached, so this must run after onAttach.
        mAppPreferences = AppPreferences.instance(context!!)
        mPresenter = ProfilePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUser()
        initActions()
    }

    override fun onResume() {
        super.onResume()

        // This refresh lets values edited in UpdateProfileFragment appear on return. On first
        // display, initUser runs twice: once from onViewCreated and once here.
        initUser()
    }

    private fun initUser() {
        requireView().findViewById<TextView>(R.id.tvUsername).text = mAppPreferences.firstName()
        requireView().findViewById<TextView>(R.id.tvEmail).text = mAppPreferences.email()

        Glide.with(requireView().context).load(mAppPreferences.pictureUrl()).into(requireView().findViewById<CircleImageView>(
            R.id.ivProfileIcon
        ))

        initRange()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    private fun initRange() {
        // For example, a stored range of 3 shows as "3 Km".
        requireView().findViewById<TextView>(R.id.tvRange).text = "${mAppPreferences.range()} Km"
    }

    private fun initActions() {
        // Action when log out
        requireView().findViewById<TextView>(R.id.tvLogout).setOnClickListener {

            signOutGoogle()
        }


        // Action when share app
        requireView().findViewById<TextView>(R.id.tvShareApp).setOnClickListener {

            shareApp()
        }


        // Action when change map radius
        requireView().findViewById<TextView>(R.id.tvChangeMapRadius).setOnClickListener {
            // Premium status is read on each click, so an upgrade takes effect without rebuilding
            // the listener.
            if (mAppPreferences.isPremiumUser()){
                updateMapRadiusDialog()
            } else {

                showPremiumDialog()
            }
        }


        // Action when open terms and privacy
        requireView().findViewById<TextView>(R.id.tvTermsAndPrivacy).setOnClickListener {

            showFragment(PrivacyPolicyFragment.newInstance())
        }

        // Action when edit profile
        requireView().findViewById<Button>(R.id.btnProfile).setOnClickListener {

            startFragment(UpdateProfileFragment.newInstance())
        }

        // Show the learn more banner only for non-premium users
        if (mAppPreferences.isPremiumUser()){

            // Banner visibility is decided only when initActions runs, which is why
            // onActivityResult calls it again after an upgrade.
            requireView().findViewById<ConstraintLayout>(R.id.containerLearnMore).hide()
        } else {

            requireView().findViewById<ConstraintLayout>(R.id.containerLearnMore).show()
        }

        // Action when learn more
        requireView().findViewById<Button>(R.id.buttonLearnMore).setOnClickListener {

            showPremiumDialog()
        }
    }

    private fun showPremiumDialog() {
        val fragment = UpgradeProFragment.newInstance()
        // Setting this fragment as the target with PREMIUM_REQ routes the dialog's result to
        // onActivityResult here.
        fragment.setTargetFragment(this, ContactsFragment.PREMIUM_REQ)
        // The `!!` throws if the fragment has been detached.
        fragment.show(fragmentManager!!.beginTransaction(), "upgrade_pro")
    }


    private fun signOutGoogle() {
        // The sign-out order is the presenter first, then Firebase, then the local logged-in flag,
        // before the Google client is signed out.
        mPresenter.logout()
        FirebaseAuth.getInstance().signOut()
        mAppPreferences.isLoggedIn(false)

        // Google sign out
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        // Builds a Google client with the default sign-in options, ID token and email scope so
        // that signOut can be called on it.
        val googleSignInClient = GoogleSignIn.getClient(context!!, gso)

        googleSignInClient
            .signOut()
        // The returned signOut task is not awaited, so LoginActivity starts right away. This
        // fragment's activity is not finished here.
        startActivity(LoginActivity.getLaunchIntent(context!!))
    }

    private fun shareApp() {

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, "You're important to me, I hope I will be too. Download Flares(s) from the Google Play Store now: https://play.google.com/store/apps/details?id=com.apolo.flares")
            type = "text/plain"
        }

        // A null title gives the system chooser its default heading.
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)


    }

    /**
     * These ProfileView callbacks are empty, so nothing the presenter reports changes this screen.
     */
    override fun onRenderProfile(contact: Contact) {

    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onError(message: String) {

    }

    override fun onSaved() {
    }

    fun updateMapRadiusDialog(){

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater: LayoutInflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.layout_number_picker, null)

        builder.setTitle("Change Map Radius")
        builder.setMessage("Maximum radius is 5")
        builder.setView(dialogView)
        // The inflated layout's root is cast directly, so layout_number_picker must have a
        // NumberPicker as its root, or this throws ClassCastException.
        val picker = dialogView as NumberPicker
        // Limits choices to 1 through 5, matching the dialog message.
        picker.maxValue = 5
        picker.minValue = 1
        picker.value = mAppPreferences.range()
        picker.wrapSelectorWheel = false
        picker.setOnValueChangedListener({ picker, oldVal, newVal ->
            println("onValueChange: ")
        })

        // Done stores the picker value as the new range and refreshes the label. Cancel closes the
        // dialog without saving.
        builder.setPositiveButton(
            "Done"
        ) { dialog, which ->
            mAppPreferences.range(picker.value)
            println("onClick: ${picker.value}")
            initRange()
        }
        builder.setNegativeButton("Cancel", { dialog, which ->  })

        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any request and result code. It reattaches every click listener and
        // re-evaluates the learn-more banner from the current premium flag.
        initActions()
    }

}
