/*
 * Maps a category string to drawable resource ids for its pin and its badge. Matching uses exact
 * string equality against the Category constants. Any other string, including ALL and
 * SECRET_ADMIRER, falls back to the acquaintance drawable.
 */
package com.lorrimex.apoloablis.constant

import com.lorrimex.apoloablis.R

object PinUtil {
    /**
     * Example: getPin(Category.FRIENDS) returns R.drawable.pin_friends, while getPin("friends")
     * reaches the else branch because the comparison is case-sensitive.
     */
    fun getPin(category: String): Int {
        return when (category) {
            Category.FRIENDS -> R.drawable.pin_friends
            Category.LOVED_ONES -> R.drawable.pin_loved_ones
            Category.ACQUAINTANCES -> R.drawable.pin_cquaintance
            Category.RELATIVES -> R.drawable.pin_special_relatives
            Category.ENCOURAGER -> R.drawable.pin_special_encourager
            Category.SPECIAL -> R.drawable.pin_special_someone
            Category.SECRETLY_ADMIRED -> R.drawable.users_secret
            else -> R.drawable.pin_cquaintance
        }
    }

    fun getBadge(category: String): Int {
        return when (category) {
            Category.FRIENDS -> R.drawable.badge_friend
            Category.LOVED_ONES -> R.drawable.badge_loved
            Category.ACQUAINTANCES -> R.drawable.badge_acquaintance
            Category.RELATIVES -> R.drawable.badge_relatives
            Category.ENCOURAGER -> R.drawable.badge_encouragers
            Category.SPECIAL -> R.drawable.badge_special
            Category.SECRETLY_ADMIRED -> R.drawable.badge_secret_admirer
            else -> R.drawable.badge_acquaintance
        }
    }
}
