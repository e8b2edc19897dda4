/*
 * Shows contacts in a RecyclerView with optional checkboxes and a fast-scroll index by first
 * letter. initialize stores the full list, and search picks the visible subset and rebuilds the
 * sections from it. Each checkbox writes straight into its Contact's isSelected and then calls the
 * view back. So selection lives on the contact objects, survives later searches, and
 * selectedContacts reports picks hidden by the current filter too.
 */
package com.lorrimex.apoloablis.module.contacts

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.extension.hide
import com.lorrimex.apoloablis.extension.show
import com.lorrimex.apoloablis.model.Contact

class ContactsAdapter(private val mView: ContactsView) :
    RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder>(), SectionIndexer {

    /**
     * Holds every contact given to initialize. mContacts holds the subset that matched the last
     * search, in the same order.
     */
    private val mAllContacts = arrayListOf<Contact>()
    private val mContacts = arrayListOf<Contact>()
    private var mSections = listOf<String>()
    private var showCheckBox = false

    fun initialize(contacts: List<Contact>, showCheckBox: Boolean) {
        this.showCheckBox = showCheckBox
        mAllContacts.clear()
        mAllContacts.addAll(contacts)
        search("")
    }

    fun search(text: String) {
        mContacts.clear()
        mContacts.addAll(mAllContacts.filter { it.name.contains(text, true) })
        // Makes one section per distinct uppercase initial, in order of first appearance, since
        // nothing is sorted here. For names Bob, alice, Ben the sections are B, A.
        mSections = mContacts.map { initial(it) }.distinct()
        notifyDataSetChanged()
    }

    val selectedContacts: List<Contact>
        get() = mAllContacts.filter { it.isSelected }

    /**
     * Gives false for an empty visible list, so a search that matches nothing never counts as all
     * checked.
     */
    fun hasCheckedAll() = mContacts.isNotEmpty() && mContacts.all { it.isSelected }

    fun selectAll() {
        // Only the visible contacts get checked, while deselectAll clears every contact, including
        // those hidden by the search.
        mContacts.forEach { it.isSelected = true }
        notifyDataSetChanged()
    }

    fun deselectAll() {
        mAllContacts.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    /**
     * Takes the first character, uppercased. An empty name gives an empty initial, which becomes a
     * section of its own.
     */
    private fun initial(contact: Contact) = contact.name.take(1).uppercase()

    override fun getSections(): Array<Any> = mSections.toTypedArray()

    /**
     * Returns the first visible contact whose initial matches the section. An out-of-range index
     * matches nothing, and the resulting -1 becomes 0.
     */
    override fun getPositionForSection(sectionIndex: Int): Int =
        mContacts.indexOfFirst { initial(it) == mSections.getOrNull(sectionIndex) }.coerceAtLeast(0)

    override fun getSectionForPosition(position: Int): Int =
        mContacts.getOrNull(position)?.let { mSections.indexOf(initial(it)) }?.coerceAtLeast(0) ?: 0

    class ContactsViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_contact, parent, false)) {

        fun bind(contact: Contact, showCheckBox: Boolean, mView: ContactsView) {
            itemView.findViewById<TextView>(R.id.tvName).text = contact.name
            itemView.findViewById<TextView>(R.id.tvNumber).text = contact.contactNumber
            val checkBox = itemView.findViewById<CheckBox>(R.id.cbSelect)
            // The holder is recycled, so the old listener is detached first. Otherwise setting
            // isChecked below would write into the contact bound before and call
            // onSelectedContact.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = contact.isSelected
            if (showCheckBox) checkBox.show() else checkBox.hide()
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                contact.isSelected = isChecked
                mView.onSelectedContact()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder =
        ContactsViewHolder(LayoutInflater.from(parent.context), parent)

    override fun getItemCount(): Int = mContacts.size

    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
        holder.bind(mContacts[position], showCheckBox, mView)
    }
}
