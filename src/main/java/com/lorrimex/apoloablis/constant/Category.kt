/*
 * Defines the category labels as fixed strings and two ordered arrays of them, one without ALL and
 * one with ALL first. SECRET_ADMIRER is in neither array.
 */
package com.lorrimex.apoloablis.constant

object Category {
    const val ALL = "All"
    const val ENCOURAGER = "Encourager"
    const val FRIENDS = "Friends"
    const val LOVED_ONES = "Love Ones"
    const val ACQUAINTANCES = "Acquaintances"
    const val RELATIVES = "Relatives"
    const val SPECIAL = "Special Someone"
    const val SECRETLY_ADMIRED = "Secretly Admire"
    const val SECRET_ADMIRER = "Secret Admirer"

    val categoryArray = arrayOf(
        FRIENDS,
        LOVED_ONES,
        ACQUAINTANCES,
        RELATIVES,
        ENCOURAGER,
        SPECIAL,
        SECRETLY_ADMIRED
    )

    /**
     * Index 0 is ALL, so each other category sits one index later than in categoryArray; for
     * example, FRIENDS is at 1 here and at 0 there.
     */
    val categoryArrayAll = arrayOf(
        ALL, FRIENDS,
        LOVED_ONES,
        ACQUAINTANCES,
        RELATIVES,
        ENCOURAGER,
        SPECIAL,
        SECRETLY_ADMIRED
    )
}
