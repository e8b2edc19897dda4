/*
 * Orders contacts by name alone, using the given string comparator, so two contacts with the same
 * name compare equal whatever their numbers.
 */
package com.lorrimex.apoloablis.module.contacts

import com.lorrimex.apoloablis.model.Contact

class ContactComparator(private val comparator: Comparator<String>) : Comparator<Contact> {
    override fun compare(contact1: Contact, contact2: Contact): Int {
        return comparator.compare(contact1.name, contact2.name)
    }
}
