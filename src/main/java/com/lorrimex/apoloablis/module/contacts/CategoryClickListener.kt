/*
 * Opens a category picker when the contacts screen's category field is tapped. The picked category
 * is stored on the fragment and written into the field, and then the contacts are filtered again.
 */
package com.lorrimex.apoloablis.module.contacts

import android.view.View
import android.widget.EditText
import com.lorrimex.apoloablis.common.CommonListener
import com.lorrimex.apoloablis.common.DialogUtil

internal class CategoryClickListener(private val fragment: ContactsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // While managing contacts the field is the search box
        if (view.isFocusable) return
        DialogUtil.showCategoryList(fragment.requireContext(), object : CommonListener {
            override fun onResponse(obj: Any?) {
                // Kotlin turns a null answer into the text "null", so the field and filter would
                // then use that string.
                fragment.currentCategory = obj.toString()
                (view as EditText).setText(fragment.currentCategory)
                // Filtering runs after the category is stored, because filterContacts reads
                // fragment.currentCategory.
                fragment.filterContacts()
            }
        })
    }
}
