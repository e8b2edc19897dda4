/*
 * Runnable that sets up the scan-button tooltip on a MapFragment. It creates the fragment's
 * tooltip manager and a builder anchored to the scan button inside the parent layout. It wires the
 * button to toggle the tooltip, and shows the tooltip at once when preferences ask for it. It
 * writes fragment fields and reads its view, so it must run once that view exists; any exception,
 * such as a missing view, is printed and swallowed.
 */
package com.lorrimex.apoloablis.module.map

import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorrimex.apoloablis.R
import com.tomergoldst.tooltips.ToolTip
import com.tomergoldst.tooltips.ToolTipsManager

internal class ScanningTooltipInitializer(private val fragment: MapFragment) : Runnable {
    override fun run() {
        try {
            fragment.mToolTipsManager = ToolTipsManager(fragment)
            fragment.mTipsBuilder = ToolTip.Builder(
                fragment.requireContext(),
                fragment.view!!.findViewById<RelativeLayout>(R.id.buttonScan),
                fragment.view!!.findViewById<ConstraintLayout>(R.id.parentLayout),
                "Scanning for nearby users...",
                3
            )

            // Toggles the scanning tooltip on each tap of the scan button
            fragment.view!!.findViewById<RelativeLayout>(R.id.buttonScan).setOnClickListener {
                    // Hides only when a tooltip view exists and the manager reports it visible; a
                    // null toolTipView always leads to showing.
                    if (fragment.toolTipView != null && fragment.mToolTipsManager.isVisible(fragment.toolTipView)) {
                        fragment.mToolTipsManager.clear()
                    } else {
                        fragment.showToolTip()
                    }
                }

            if (fragment.mAppPreferences.showScanningTooltip()) {
                fragment.showToolTip()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
