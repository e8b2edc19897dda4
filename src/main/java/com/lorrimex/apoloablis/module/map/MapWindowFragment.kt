/*
 * Shows one map contact's details in a transparent, top-aligned dialog, masking name and photo for
 * free users unless the contact is a non-flare acquaintance. newInstance stores the Contact in the
 * arguments, onCreate reads it along with the target fragment, and onViewCreated runs initUser and
 * then initActions. The buttons dial the number, open the link after a confirmation, or move the
 * map to the next or previous contact and dismiss. Locked contacts open an upgrade dialog aimed
 * back at this fragment, and a successful upgrade is passed on to this fragment's own target.
 */
package com.lorrimex.apoloablis.module.map

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.common.CommonListener
import com.lorrimex.apoloablis.common.DateUtil
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.constant.PinUtil
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.invisible
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import de.hdodenhof.circleimageview.CircleImageView

class MapWindowFragment : DialogFragment() {
    private lateinit var mAppPreferences: AppPreferences
    private var mapFragment: MapFragment? = null


    private lateinit var mContact: Contact

    /**
     * These getters call findViewById on every access, so they work only while the view exists,
     * from onViewCreated until the view is destroyed.
     */
    private val tvMotto: TextView get() = requireView().findViewById(R.id.tvMotto)
    private val tvLocationUpdate: TextView get() = requireView().findViewById(R.id.tvLocationUpdate)
    private val tvLink: TextView get() = requireView().findViewById(R.id.tvLink)
    private val tvUserName: TextView get() = requireView().findViewById(R.id.tvUserName)
    private val tvCategory: TextView get() = requireView().findViewById(R.id.tvCategory)
    private val buttonContact: Button get() = requireView().findViewById(R.id.buttonContact)
    private val profileImage: CircleImageView get() = requireView().findViewById(R.id.profileImage)
    private val imageBadge: ImageView get() = requireView().findViewById(R.id.imageBadge)
    private val btnNext: Button get() = requireView().findViewById(R.id.btnNext)
    private val btnPrevious: Button get() = requireView().findViewById(R.id.btnPrevious)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the fragment has no context at this point.
        mAppPreferences = AppPreferences.instance(context!!)

        // The cast throws if CONTACT is missing, so instances must be built through newInstance.
        mContact = arguments?.getSerializable(CONTACT) as Contact

        // The target must be a MapFragment or null. With null, next and previous only dismiss, and
        // the single-marker check never hides them.
        mapFragment = targetFragment as MapFragment?

    }

    private fun initUser() {
        tvMotto.text = " \"${mContact.motto}\" "
        tvLocationUpdate.apply {
            // A null lastUpdate hides the field instead of showing an empty timestamp.
            mContact.lastUpdate?.let {
                tvLocationUpdate.show()
                text =
                    "Last seen ${DateUtil.formatLastOnline(it)}"
            } ?: tvLocationUpdate.hide()
        }
        if (mContact.link.isBlank()) {
            tvLink.hide()
        }
        if (mContact.motto.isEmpty()) {
            tvMotto.hide()
        }


        // Free users only see the identity of non-flare acquaintances
        if (!mAppPreferences.isPremiumUser() && ((mContact.category != "Acquaintances" || mContact.isFlareMe))) {
            buttonContact.text = "Reveal identity"
            tvUserName.text = "Anonymous"
            tvCategory.text = mContact.getCategorizeText()

        } else {
            // An empty picture skips Glide and keeps the layout's default image. A failed load
            // shows upgrade_1 instead.
            if (mContact.profilePicture.isNotEmpty()) {
                Glide.with(view!!.context)
                    .load(mContact.profilePicture)
                    .error(R.drawable.upgrade_1)
                    .into(profileImage)
            }


            buttonContact.text = "Contact"
            tvUserName.text = mContact.name
            // Free users reach this branch only for non-flare acquaintances, so they get the
            // reduced category text.
            if (mAppPreferences.isPremiumUser())
                tvCategory.text = mContact.getCategorizeText()
            else
                tvCategory.text = mContact.getCategorizeTextForFreeAcquaintance()

        }

        // The badge uses flareMeCategory only for premium users when it is non-empty. Free users
        // always get the plain category's badge.
        var cat = mContact.category
        if (mContact.flareMeCategory.length > 0) {
            if (mAppPreferences.isPremiumUser()) {
                cat = mContact.flareMeCategory
            }
        }
        imageBadge.setImageResource(
            PinUtil.getBadge(cat)
        )


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_contact_info, container, false)

        dialog?.apply {
            window?.apply {
                setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                // requestFeature must be called before the window's content is set, which is why
                // it runs here rather than after the view exists.
                requestFeature(Window.FEATURE_NO_TITLE)
                setGravity(Gravity.TOP)
            }
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUser must run first because initActions can overwrite the button text that initUser
        // sets.
        initUser()
        initActions()
    }

    private fun initActions() {
        buttonContact.setOnClickListener {
            // Locked contacts open the upgrade prompt. Otherwise ACTION_DIAL opens the dialer with
            // the number filled in, without placing the call.
            if (!mAppPreferences.isPremiumUser() && ((mContact.category != "Acquaintances" || mContact.isFlareMe))) {
                showPremiumDialog()
            } else {
                if (mContact.contactNumber.isNotEmpty()) {
                    startActivity(
                        Intent(
                            Intent.ACTION_DIAL,
                            Uri.fromParts("tel", mContact.contactNumber, null)
                        )
                    )
                }
            }
        }

        // For a premium user with no number, the button is dimmed and relabelled, but clicks still
        // reach the listener, which then does nothing.
        if (mAppPreferences.isPremiumUser()) {
            if (mContact.contactNumber.isEmpty()) {
                buttonContact.text = "No Contact Info"
                buttonContact.alpha = .5f
            }
        }

        tvLink.setOnClickListener {
            if (mContact.link.isEmpty()) {
                DialogUtil.showMessage(requireContext(), "Link not available")
            } else {
                DialogUtil.showConfirmationDialog(requireContext(),
                    "Would you like to redirect to the link below?",
                    mContact.link,
                    object : CommonListener {
                        override fun onResponse(`object`: Any?) {
                            // goToLink runs only when the listener passes a non-null object,
                            // meaning the dialog was confirmed.
                            `object`?.let {
                                goToLink()
                            }
                        }
                    })
            }

        }

        // With a single marker there is nothing to step through, so both navigation buttons are
        // hidden.
        if (mapFragment?.markersSize == 1) {
            btnNext.invisible()
            btnPrevious.invisible()
        }

        btnNext.setOnClickListener {

            mapFragment?.nextContact()
            dismiss()

        }

        btnPrevious.setOnClickListener {
            mapFragment?.previousContact()
            dismiss()

        }

    }

    internal fun goToLink() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            var link = mContact.link
            if (!link.startsWith("http", true)) {
                link = "https://$link"
            }
            intent.data = Uri.parse(link)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtil.showMessage(requireContext(), "An error occurred.")
        }
    }



    private fun showPremiumDialog() {
        val manager = fragmentManager
        val premiumDialog = UpgradeProFragment.newInstance()
        // Setting the target with PREMIUM_REQ routes the upgrade dialog's result to
        // onActivityResult below.
        premiumDialog.setTargetFragment(this, ContactsFragment.PREMIUM_REQ)
        premiumDialog.show(manager!!.beginTransaction(), "upgrade_pro")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK)
            return
        if (requestCode == ContactsFragment.PREMIUM_REQ) {
            // Premium status is read again from preferences, so the map is notified only if the
            // upgrade actually took effect. The result goes to the map fragment under its own
            // request code, with an empty intent.
            if (mAppPreferences.isPremiumUser()) {
                dismiss()
                val intent = Intent()
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
        }
    }

    companion object {
        const val CONTACT = "Contact"

        private var TAG = "MapWindowFragment"

        fun getTAG(): String {
            return TAG
        }

        /**
         * Only the contact is packed into the arguments. The caller sets the target fragment
         * separately, and onCreate relies on that target.
         */
        fun newInstance(contact: Contact): MapWindowFragment {
            return MapWindowFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(CONTACT, contact)
                }
            }
        }


    }
}
