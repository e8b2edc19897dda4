/*
 * On click, opens the category list from DialogUtil, then stores the picked category on the
 * fragment, shows it on the category button and refreshes the markers.
 */
package com.lorrimex.apoloablis.module.map

import android.view.View
import android.widget.Button

import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.common.CommonListener
import com.lorrimex.apoloablis.common.DialogUtil

internal class MapCategoryClickListener(private val fragment: MapFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtil.showCategoryListWithAll(
            fragment.requireContext(),
            object : CommonListener {
                override fun onResponse(data: Any?) {
                    // data.toString() turns a null response into the text "null" rather than
                    // failing.
                    fragment.selectedCategory = data.toString()
                    fragment.view!!.findViewById<Button>(R.id.btnCategory).text =
                        fragment.selectedCategory
                    fragment.updateMarkers()
                }
            })
    }
}
