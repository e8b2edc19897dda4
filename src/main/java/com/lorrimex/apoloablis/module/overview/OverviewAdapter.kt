/*
 * Feeds a RecyclerView with one row per Overview entry, showing a badge drawable picked by row
 * position, the entry's size as a count, and a category label. initialize replaces the whole list
 * and the mode flag, and updateOverview bumps one entry's count; both then call
 * notifyDataSetChanged. Tapping a row passes that row's category to the OverviewView's goToMap.
 */
package com.lorrimex.apoloablis.module.overview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.model.Contact
import com.lorrimex.apoloablis.model.Overview

class OverviewAdapter(mView: OverviewView) : RecyclerView.Adapter<OverviewAdapter.ContactsViewHolder>() {

    private var isMyFlare = true
    private val mContacts = arrayListOf<Overview>()
    private val mView: OverviewView = mView

    fun initialize(contacts: List<Overview>, myFlare: Boolean) {
        this.isMyFlare = myFlare
        mContacts.clear()
        mContacts.addAll(contacts)
        notifyDataSetChanged()
    }

    /**
     * Only the first entry whose category equals the contact's is incremented. If none matches,
     * nothing changes, but the list is still refreshed.
     */
    fun updateOverview(contact: Contact){
        for (o in mContacts) {
            if (contact.category == o.category) {
                o.size = o.size + 1
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Sums the sizes of all entries, so sizes 2, 0 and 3 give 5. An empty list gives 0.
     */
    val contactsCount: Int get() {
        var count = 0
        for (contact in mContacts) {
            count += contact.size
        }
        return count
    }

    class ContactsViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_overview, parent, false)) {

        /**
         * Indexed by adapter position, so bind needs a position from 0 to 6.
         */
        val badges: Array<Int> = arrayOf(
                R.drawable.badge_friend,
                R.drawable.badge_loved,
                R.drawable.badge_acquaintance,
                R.drawable.badge_relatives,
                R.drawable.badge_encouragers,
                R.drawable.badge_special,
                R.drawable.badge_secret_admirer
         )

        fun bind(o: Overview, position: Int, isMyFlare: Boolean, mView: OverviewView) {
            itemView.findViewById<TextView>(R.id.badge).setBackgroundResource(badges[position])
            itemView.findViewById<TextView>(R.id.badge).text = o.size.toString()
            itemView.setOnClickListener {
                mView.goToMap(o.category)
            }
            // When isMyFlare is false, the row at position 6 shows a fixed label instead of its
            // own category.
            if (isMyFlare) {
                itemView.findViewById<TextView>(R.id.tvCategory).text = o.category
            } else {
                // The last slot is the secret admirer category
                if (position == 6)
                    itemView.findViewById<TextView>(R.id.tvCategory).text = "Secret Admirer"
                else
                    itemView.findViewById<TextView>(R.id.tvCategory).text = o.category
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsViewHolder =
            ContactsViewHolder(LayoutInflater.from(parent.context), parent)

    override fun getItemCount(): Int = mContacts.size

    /**
     * The position, not the category, decides the badge and the fixed-label case.
     */
    override fun onBindViewHolder(holder: ContactsViewHolder, position: Int) {
        val o = mContacts[position]
        holder.bind(o, position, isMyFlare, mView)
    }

}
