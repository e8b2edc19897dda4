package com.lorrimex.apoloablis.common

import kotlin.math.abs

object PhoneUtil {
    const val TAG = "PhoneUtil"
    /**
     * A null on either side always gives false.
     */
    fun isTheSame(contact1: String?, contact2: String?): Boolean {
        if (contact1 != null && contact2 != null) {

            // Numbers whose lengths differ by more than 5 are treated as different.
            val lengthDifference: Int = contact1.length - contact2.length
            if (abs(lengthDifference) > 5) {
                return false
            }

            // Convert the numbers and remove first digit if is starts with "0"
            val contact1New = if (contact1.startsWith("0")) contact1.substring(1) else contact1
            val contact2New = if (contact2.startsWith("0")) contact2.substring(1) else contact2

            // After stripping, equal numbers or one containing the other count as a match:
            // "0123456" and "44123456" match through "123456". An emptied number only matches
            // another empty one.
            if (contact1New == contact2New) {
                return true
            } else if (contact1New.isNotEmpty() && contact2New.isNotEmpty() && (contact1New.contains(contact2New) || contact2New.contains(contact1New))) {
                return true
            }
        } else {
            return false
        }
        return false
    }
}
