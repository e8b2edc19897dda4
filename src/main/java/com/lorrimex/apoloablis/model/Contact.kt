/*
 * Holds a contact as a mutable serializable record and builds the relationship text shown for it.
 * The text methods read category, flareMeCategory and isFlareMe together to describe who chose
 * which category for whom.
 */
package com.lorrimex.apoloablis.model

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class Contact : Serializable {
    var id = ""
    var name = ""
    var contactNumber = ""
    var category = ""
    var isSelected = false
    var contactList = ArrayList<Contact>()
    var profilePicture = ""
    var link = ""
    var motto = ""
    var email = ""
    var latitude: Double? = 0.0
    var longitude: Double? = 0.0
    var isFlareMe = false
    var flareMeCategory = ""
    var lastUpdate: Date? = null

    override fun toString(): String {
        return "Contact(id='$id', name='$name', contactNumber='$contactNumber', latitude=$latitude, longitude=$longitude)"
    }

    /**
     * Copies each field one by one. contactList is assigned, not copied, so the copy and this
     * contact share one list, and edits through either show in both.
     */
    fun copyObject(): Contact {
        return Contact().apply {
            id = this@Contact.id
            name = this@Contact.name
            contactNumber = this@Contact.contactNumber
            category = this@Contact.category
            isSelected = this@Contact.isSelected
            contactList = this@Contact.contactList
            profilePicture = this@Contact.profilePicture
            link = this@Contact.link
            motto = this@Contact.motto
            email = this@Contact.email
            latitude = this@Contact.latitude
            longitude = this@Contact.longitude
            isFlareMe = this@Contact.isFlareMe
            flareMeCategory = this@Contact.flareMeCategory
            lastUpdate = this@Contact.lastUpdate
        }
    }

    /**
     * Picks text from three cases. When isFlareMe is true, only the other side's category is
     * described. Otherwise an empty flareMeCategory gives only this user's choice, and a non-empty
     * one joins both lines with a newline. Example: category "Friends", flareMeCategory "Secretly
     * Admire" and isFlareMe false give "You consider as your Friends\nYour Secret Admirer".
     */
    fun getCategorizeText(): String {
        return if (isFlareMe) {
            if (category == "Secretly Admire")
                "Your Secret Admirer"
            else
                "Considers you as his/her $category"
        } else {
            if (flareMeCategory.isEmpty()) {
                if (category == "Secretly Admire")
                    "You Secretly Admire"
                else
                    "You consider as your $category"
            } else {
                var string = ""
                string += if (category == "Secretly Admire")
                    "You Secretly Admire"
                else
                    "You consider as your $category"

                string += if (flareMeCategory == "Secretly Admire")
                    "\nYour Secret Admirer"
                else
                    "\nConsiders you as his/her $flareMeCategory"

                string
            }
        }
    }

    /**
     * Always uses the one-sided wording and ignores isFlareMe and flareMeCategory.
     */
    fun getCategorizeTextForFreeAcquaintance(): String {
        return if (category == "Secretly Admire")
            "You Secretly Admire"
        else
            "You consider as your $category"
    }
}
