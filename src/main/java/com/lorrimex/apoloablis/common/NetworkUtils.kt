/*
 * Reports connectivity: returns true only when the system connectivity service is available and
 * its active network reports connected, otherwise false.
 */
package com.lorrimex.apoloablis.common

import android.content.Context
import android.net.ConnectivityManager

// Helper class for common network tasks
object NetworkUtils {
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        if (connectivityManager is ConnectivityManager) {
            return connectivityManager.activeNetworkInfo?.isConnected ?: false
        }
        return false
    }
}
