/*
 * Checks three rules under Robolectric: when two phone numbers count as the same, which category
 * lines a contact shows, and how DateUtil.formatLastOnline words the time since a moment. The
 * category lines depend on the contact's own category, isFlareMe and flareMeCategory.
 */
package com.lorrimex.apoloablis

import com.lorrimex.apoloablis.common.DateUtil
import com.lorrimex.apoloablis.common.PhoneUtil
import com.lorrimex.apoloablis.constant.Category
import com.lorrimex.apoloablis.model.Contact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

// The rules that the overview and the map rest on
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun phoneNumbersAreTheSame() {
        // A leading 0 or a +63 prefix doesn't make two numbers differ. A changed last digit or a
        // cut-short number does, and a null on either side is never the same.
        assertTrue(PhoneUtil.isTheSame("09171234567", "9171234567"))
        assertTrue(PhoneUtil.isTheSame("+639171234567", "09171234567"))
        assertFalse(PhoneUtil.isTheSame("09171234567", "09171234568"))
        assertFalse(PhoneUtil.isTheSame("639171234567", "917123"))
        assertFalse(PhoneUtil.isTheSame(null, "09171234567"))
        assertFalse(PhoneUtil.isTheSame("09171234567", null))
    }

    /**
     * The defaults leave the contact not flare-me with an empty flareMeCategory, so only the
     * own-category line shows unless a case sets them.
     */
    private fun contact(category: String, isFlareMe: Boolean = false, flareMeCategory: String = "") = Contact().apply {
        this.category = category
        this.isFlareMe = isFlareMe
        this.flareMeCategory = flareMeCategory
    }

    @Test
    fun categoryTexts() {
        // With isFlareMe the line is worded from the other side ("Considers you"), and without it
        // from yours. A flareMeCategory adds a second line after a newline, with the own category
        // first. The free-acquaintance text keeps only your own wording, even for a flare-me
        // contact.
        assertEquals("Considers you as his/her Friends", contact(Category.FRIENDS, isFlareMe = true).getCategorizeText())
        assertEquals("Your Secret Admirer", contact(Category.SECRETLY_ADMIRED, isFlareMe = true).getCategorizeText())
        assertEquals("You consider as your Relatives", contact(Category.RELATIVES).getCategorizeText())
        assertEquals("You Secretly Admire", contact(Category.SECRETLY_ADMIRED).getCategorizeText())
        assertEquals("You consider as your Friends\nConsiders you as his/her Relatives",
            contact(Category.FRIENDS, flareMeCategory = Category.RELATIVES).getCategorizeText())
        assertEquals("You Secretly Admire\nYour Secret Admirer",
            contact(Category.SECRETLY_ADMIRED, flareMeCategory = Category.SECRETLY_ADMIRED).getCategorizeText())
        assertEquals("You consider as your Friends", contact(Category.FRIENDS, flareMeCategory = Category.RELATIVES).getCategorizeTextForFreeAcquaintance())
        assertEquals("You Secretly Admire", contact(Category.SECRETLY_ADMIRED, isFlareMe = true).getCategorizeTextForFreeAcquaintance())
    }

    private fun lastOnline(minutesAgo: Long) = DateUtil.formatLastOnline(Date(System.currentTimeMillis() - minutesAgo * 60_000))

    @Test
    fun lastOnlineRanges() {
        // Worked ranges: 1 minute gives "minute ago", 80 minutes gives "hour ago" but 100 minutes
        // gives "1 hour ago". 30 hours is still counted in hours, and 3 days in days.
        assertEquals("minute ago", lastOnline(1))
        assertEquals("10 minutes ago", lastOnline(10))
        assertEquals("hour ago", lastOnline(80))
        assertEquals("1 hour ago", lastOnline(100))
        assertEquals("5 hours ago", lastOnline(5 * 60))
        assertEquals("30 hours ago", lastOnline(30 * 60))
        assertEquals("3 days ago", lastOnline(3 * 24 * 60))
        // A time stored in seconds is read as such
        assertEquals("10 minutes ago", DateUtil.formatLastOnline(Date(System.currentTimeMillis() / 1000 - 600)))
    }
}
