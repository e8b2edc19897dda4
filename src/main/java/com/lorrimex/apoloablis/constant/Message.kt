/*
 * Holds fixed user-facing text for the offline and no-connection states.
 */
package com.lorrimex.apoloablis.constant

object Message {
    const val OFFLINE = "You are offline"
    const val NO_INTERNET = "No internet connection"
}
