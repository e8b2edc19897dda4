/*
 * Shows a screen of category buttons from which a premium user picks a new category, returned to
 * the fragment that opened this one. newInstance stores the current category and onCreate reads it
 * back. onViewCreated disables that category's button, wires the click listeners and shows or
 * hides the upgrade banner. A click from a premium user sends the chosen name to the target
 * fragment's onActivityResult and pops the back stack, while other users get the upgrade dialog
 * instead. The host's navigation is hidden from onStart until onDestroy.
 */
package com.lorrimex.apoloablis.module.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.constant.Category
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.module.contacts.ContactsFragment
import com.lorrimex.apoloablis.module.main.MainActivity
import com.lorrimex.apoloablis.module.upgrade_pro.UpgradeProFragment

class CategoryFragment : BaseFragment() {

    companion object {

        const val CATEGORY = "category"
        val TAG = "CategoryFragment"

        /**
         * Request code given to the upgrade dialog so that its result is delivered back to this
         * fragment.
         */
        val PREMIUM_REQ = 101

        fun newInstance(currentCategory: String): CategoryFragment {
            val fragment = CategoryFragment()
            val bundle = Bundle().apply {
                // Stored as a Serializable but read back with getString, which works because the
                // value is a String.
                putSerializable(CATEGORY, currentCategory)
            }

            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var buttons: Array<TextView>
    private lateinit var mAppPreferences: AppPreferences
    private var currentCategory: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! operators require the fragment to be attached and created through newInstance;
        // otherwise this throws.
        mAppPreferences = AppPreferences.instance(context!!)
        currentCategory = arguments?.getString(CATEGORY)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This order must match Category.categoryArray, because initButtons disables the button at
        // the same index as the matching category name.
        buttons = arrayOf(
            requireView().findViewById(R.id.tvFriends),
            requireView().findViewById(R.id.tvLovedOnes),
            requireView().findViewById(R.id.tvAcquaintance),
            requireView().findViewById(R.id.tvRelatives),
            requireView().findViewById(R.id.tvEncourager),
            requireView().findViewById(R.id.tvSpecial),
            requireView().findViewById(R.id.tvAdmirer)
        )

        initButtons()
        initActions()
        initPremiumLabel()
    }

    fun initPremiumLabel() {
        if (mAppPreferences.isPremiumUser()) {
            requireView().findViewById<ConstraintLayout>(R.id.containerLearnMore).hide()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.containerLearnMore).show()
        }
    }

    fun initButtons() {
        // Category.categoryArray may hold at most seven entries, one per button, or indexing past
        // the end throws. If no entry matches, all buttons stay enabled.
        Category.categoryArray.forEachIndexed { index, str ->
            if (str == currentCategory) {
                buttons[index].isEnabled = false
            }
        }

        requireView().findViewById<Button>(R.id.buttonLearnMore).setOnClickListener {
            showPremiumDialog()
        }
    }

    private fun initActions() {
        requireView().findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            fragmentManager?.popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tvFriends).setOnClickListener {
            selected("Friends")
        }

        requireView().findViewById<TextView>(R.id.tvLovedOnes).setOnClickListener {
            selected("Love Ones")
        }

        requireView().findViewById<TextView>(R.id.tvAcquaintance).setOnClickListener {
            selected("Acquaintances")
        }

        requireView().findViewById<TextView>(R.id.tvRelatives).setOnClickListener {
            selected("Relatives")
        }

        requireView().findViewById<TextView>(R.id.tvEncourager).setOnClickListener {
            selected("Encourager")
        }

        requireView().findViewById<TextView>(R.id.tvSpecial).setOnClickListener {
            selected("Special Someone")
        }

        requireView().findViewById<TextView>(R.id.tvAdmirer).setOnClickListener {
            // These names are compared as plain strings elsewhere, for example "Secretly Admire"
            // in Contact's text methods.
            selected("Secretly Admire")
        }
    }

    private fun selected(category: String) {
        if (mAppPreferences.isPremiumUser()) {
            val intent = Intent().apply {
                putExtra(CATEGORY, category)
            }
            // The result goes straight to the caller through targetFragment. With no target set,
            // the choice is dropped but the screen still closes.
            targetFragment?.onActivityResult(targetRequestCode,
                Activity.RESULT_OK,
                intent
            )
            fragmentManager?.popBackStack()
        } else {
            showPremiumDialog()
        }
    }

    private fun showPremiumDialog() {
        val fragment = UpgradeProFragment.newInstance()
        // Targeting this fragment routes the dialog's result into onActivityResult below.
        fragment.setTargetFragment(this, PREMIUM_REQ)
        fragment.show(
            fragmentManager!!.beginTransaction(),
            "upgrade_pro"
        )
    }

    /**
     * Navigation is hidden on start and shown again on destroy. Both casts need the host activity
     * to be MainActivity.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as MainActivity).showNavigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Canceled results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            ContactsFragment.PREMIUM_REQ -> {
                // Premium status is read again from preferences, so the message and the banner
                // refresh happen only once the upgrade is recorded there.
                if (mAppPreferences.isPremiumUser()) {
                    DialogUtil.showMessage(
                        requireContext(),
                        "You can now move your selected contact/s."
                    )

                    initPremiumLabel()
                }
            }
        }
    }
}
