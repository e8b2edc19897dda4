/*
 * Shows the contacts of one category and lets the user select some and move them to another
 * category. onViewCreated wires the listeners, builds the adapter and asks ContactsPresenter for
 * contacts. The presenter answers through onRenderContacts, which sorts the full list, keeps the
 * contacts of currentCategory and loads them into the adapter. In manage mode the category field
 * becomes a search box and checkboxes appear. Move opens CategoryFragment as a target fragment,
 * and the chosen category comes back through onActivityResult to the presenter. onMoved then
 * leaves manage mode and reloads the contacts.
 */
package com.lorrimex.apoloablis.module.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.base.BaseFragment
import com.lorrimex.apoloablis.common.DialogUtil
import com.lorrimex.apoloablis.common.ProgressBarHandler
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.module.category.CategoryFragment
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

class ContactsFragment : BaseFragment(), ContactsView {

    companion object {
        val TAG = "ContactsFragment"

        /**
         * Request code given to CategoryFragment through setTargetFragment and matched again in
         * onActivityResult.
         */
        val CATEGORY_REQ = 505

        val PREMIUM_REQ = 101

        fun newInstance() = ContactsFragment()
    }

    private var currentFragment: BaseFragment? = null

    private lateinit var mPresenter: ContactsPresenter

    private lateinit var mAppPreferences: AppPreferences

    private lateinit var mAdapter: ContactsAdapter
    /**
     * Full sorted list, assigned only in onRenderContacts; filterContacts reads it, so nothing may
     * filter before the first render.
     */
    private lateinit var mContacts: List<Contact>
    /**
     * Contacts whose category equals currentCategory, passed to every adapter initialize call.
     */
    private lateinit var mFilterdContacts: List<Contact>
    private lateinit var mProgressBarHandler: ProgressBarHandler

    /**
     * Compared by exact string equality in filterContacts and replaced by onMoved after a
     * successful move.
     */
    var currentCategory: String = "Acquaintances"
    /**
     * Passed to each adapter initialize call, so a re-filter during manage mode keeps the
     * checkboxes.
     */
    private var isShowCheckBox: Boolean = false

    /**
     * Each getter looks the view up on every access, and requireView throws outside the view's
     * lifetime.
     */
    private val btnCategory: EditText get() = requireView().findViewById(R.id.btnCategory)
    private val btnManage: Button get() = requireView().findViewById(R.id.btnManage)
    private val btnCancel: Button get() = requireView().findViewById(R.id.btnCancel)
    private val btnMove: Button get() = requireView().findViewById(R.id.btnMove)
    private val tvSelectAll: TextView get() = requireView().findViewById(R.id.tvSelectAll)
    private val tvCountBadge: TextView get() = requireView().findViewById(R.id.tvCountBadge)
    private val rvContacts: IndexFastScrollRecyclerView get() = requireView().findViewById(R.id.rvContacts)
    private val bottomView: View get() = requireView().findViewById(R.id.bottomView)
    private val emptyPlaceholder: TextView get() = requireView().findViewById(R.id.emptyPlaceholder)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAppPreferences = AppPreferences.instance(context!!)

        mPresenter = ContactsPresenter(this)

        mProgressBarHandler = ProgressBarHandler(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initAdapter must come before initContacts, because the presenter's reply goes through
        // filterContacts, which uses mAdapter.
        initActions()
        initAdapter()
        initContacts()

        loadContacts()
        bottomView.hide()
    }

    private fun loadContacts() {

    }

    private fun initActions() {
        btnCategory.setText(currentCategory)

        btnManage.setOnClickListener {
            // itemCount is the size of the list the adapter currently holds, so an empty category
            // blocks manage mode.
            if (mAdapter.itemCount == 0) {
                DialogUtil.showMessage(context!!,
                    "Contact list under $currentCategory category is empty. Manage contact is not allowed")
            } else {
                manageContacts()
            }
        }

        btnCancel.setOnClickListener {
            cancelManageContacts()
        }

        btnMove.setOnClickListener {
            if (mAdapter.selectedContacts.isEmpty()) {
                DialogUtil.showMessage(context!!, "You should select contact/s to move first")
            } else {
                // The target fragment and CATEGORY_REQ let CategoryFragment return its pick to
                // this fragment's onActivityResult.
                val categoryFragment = CategoryFragment.newInstance(currentCategory).apply {
                    setTargetFragment(this@ContactsFragment, CATEGORY_REQ)
                }
                showFragment(categoryFragment)
            }

        }

        btnCategory.setOnClickListener(CategoryClickListener(this@ContactsFragment))

        btnCategory.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The field only acts as a search box while managing contacts
                if (btnCategory.isFocusable) {
                    mAdapter.search(s.toString())
                    showEmptyPlaceholderForSearch()
                }
                // setText calls in code also run this watcher. Setting the category name hides the
                // label, and the empty text set by manageContacts shows it again.
                if (s!!.isEmpty()) {
                    tvSelectAll.show()
                } else {
                    tvSelectAll.hide()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

        })

        tvSelectAll.setOnClickListener {
            // Works as a toggle: when every item is checked it clears them all, otherwise it
            // checks them all, and then the badge and label are refreshed.
            if (mAdapter.hasCheckedAll()) {
                mAdapter.deselectAll()
            } else {
                mAdapter.selectAll()
            }
            changeCheckLabel()
        }

    }

    private fun changeCheckLabel() {
        // The badge shows how many contacts are selected, for example "3" after three checkboxes
        // are ticked.
        tvCountBadge.text = mAdapter.selectedContacts.size.toString()

        if (mAdapter.hasCheckedAll()) {
            tvSelectAll.text = "Deselect all"
        } else
            tvSelectAll.text = "Select all"
    }

    private fun initAdapter() {
        // The alphabet index bar stays hidden outside manage mode; manageContacts turns it on.
        rvContacts.setIndexBarVisibility(false)
        rvContacts.setIndexBarColor(android.R.color.transparent)
        rvContacts.setIndexBarTextColor("#7086A5")
        rvContacts.setIndexBarTransparentValue(0f)
        rvContacts.setIndexBarStrokeVisibility(false)

        mAdapter = ContactsAdapter(this)
        rvContacts.setLayoutManager(LinearLayoutManager(activity!!))
        rvContacts.setAdapter(mAdapter)
    }

    private fun initContacts() {
        mPresenter.findContacts(false)
    }

    private fun manageContacts() {
        isShowCheckBox = true
        rvContacts.setIndexBarVisibility(true)

        // Reloads the same filtered list with checkboxes shown. Any previous selection has already
        // been cleared by cancelManageContacts.
        mAdapter?.initialize(mFilterdContacts, isShowCheckBox)

        btnManage.visibility = View.GONE
        btnCancel.visibility = View.VISIBLE
        btnMove.visibility = View.VISIBLE
        tvSelectAll.visibility = View.VISIBLE

        bottomView.show()
        tvCountBadge.text = "0"

        btnCategory.isEnabled = true
        btnCategory.hint = "Search $currentCategory"

        // Focusable is set before setText(""), so the watcher runs an empty search that resets the
        // adapter's search state.
        btnCategory.isFocusable = true
        btnCategory.isFocusableInTouchMode = true
        btnCategory.setText("")
        btnCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun cancelManageContacts() {
        rvContacts.setIndexBarVisibility(false)
        isShowCheckBox = false
        // The selection is cleared before the list is reloaded without checkboxes, so no hidden
        // selection carries over to the next manage session.
        mAdapter.deselectAll()

        mAdapter?.initialize(mFilterdContacts, isShowCheckBox)

        btnManage.visibility = View.VISIBLE
        btnCancel.visibility = View.GONE
        btnMove.visibility = View.GONE

        emptyPlaceholder.hide()
        tvSelectAll.visibility = View.GONE
        bottomView.hide()
        tvCountBadge.text = "0"

        btnCategory.isEnabled = true
        // Focusable is turned off before setText(currentCategory), so the watcher does not search
        // for the category name.
        btnCategory.isFocusable = false
        btnCategory.isFocusableInTouchMode = false
        btnCategory.setText(currentCategory)
        btnCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0)
    }

    override fun onError(message: String) {
        DialogUtil.showMessage(context!!, message)
    }

    override fun onRenderContacts(contacts: List<Contact>) {
        // The list is sorted case-insensitively through ContactComparator before filtering, so the
        // adapter always gets an ordered list.
        this.mContacts = contacts.sortedWith(ContactComparator(String.CASE_INSENSITIVE_ORDER))
        filterContacts()
    }

    override fun onSelectedContact() {
        changeCheckLabel()
    }

    override fun showLoading() {
        mProgressBarHandler.showProgressDialog()
    }

    override fun hideLoading() {
        mProgressBarHandler.hideProgressDialog()
    }

    /**
     * currentCategory is updated first, so cancelManageContacts puts the new category name in the
     * field. The reload then filters by that category.
     */
    override fun onMoved(category: String) {
        currentCategory = category
        cancelManageContacts()
        DialogUtil.showMessage(context!!, "Successfully moved to $category")

        btnCategory.setText(category)
        mPresenter.findContacts(true)
    }

    /**
     * Exact match only: with currentCategory "Acquaintances", a contact whose category is
     * "acquaintances" is left out. An empty result shows the no-contacts placeholder.
     */
    fun filterContacts() {
        val filteredList = ArrayList<Contact>()

        for (contact in mContacts) {
            if (contact.category == currentCategory) {
                filteredList.add(contact)
            }
        }

        mFilterdContacts = filteredList

        mAdapter?.initialize(mFilterdContacts, isShowCheckBox)
        showEmptyPlaceholder()
    }


    private fun moveCategories(category: String) {
        // Sends the adapter's current selection with the chosen target category to the presenter.
        mPresenter.moveContacts(mAdapter.selectedContacts, category)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CATEGORY_REQ -> {
                    // Only an OK result with CATEGORY_REQ is handled, and a missing "category"
                    // extra throws here because of !!.
                    val category = data?.getStringExtra("category")!!
                    moveCategories(category)
                }
            }
        }
    }

    /**
     * Uses the same empty rule as the search variant and differs only in the message shown.
     */
    private fun showEmptyPlaceholder() {
        emptyPlaceholder.setText(resources.getString(R.string.you_have_no_contacts_under_this_category))

        if (mAdapter.itemCount == 0) {
            emptyPlaceholder.show()
        } else {
            emptyPlaceholder.hide()
        }
    }

    private fun showEmptyPlaceholderForSearch() {
        emptyPlaceholder.setText(resources.getString(R.string.no_result))

        if (mAdapter.itemCount == 0) {
            emptyPlaceholder.show()
        } else {
            emptyPlaceholder.hide()
        }
    }

}
