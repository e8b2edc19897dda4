/*
 * Builds the body of a Google Maps marker info window from the Contact stored in the marker's tag.
 * Because getInfoWindow returns null, the map keeps its default window frame and asks
 * getInfoContents for the content. Premium users, as reported by AppPreferences, see the contact's
 * picture, name and category text. Everyone else sees "Anonymous", the badge, the motto and the
 * plain category.
 */
package com.lorrimex.apoloablis.module.map

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.lorrimex.apoloablis.R
import com.lorrimex.apoloablis.constant.PinUtil
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.model.Contact

import de.hdodenhof.circleimageview.CircleImageView

class MapInfoAdapter(private val context: Activity) : GoogleMap.InfoWindowAdapter {
    /**
     * Premium status is checked again each time a window is built, so a change is picked up on the
     * next one.
     */
    val mAppPreferences = AppPreferences.instance(context)

    @SuppressLint("InflateParams")
    override fun getInfoContents(marker: Marker): View? {
        // Inflated with a null parent because the map takes the returned view; hence the lint
        // suppression.
        val view = context.layoutInflater.inflate(R.layout.layout_contact_info, null)
        // Every marker shown with this adapter must carry a Contact tag; a null or other tag
        // throws here.
        val item = marker.tag as Contact

        view.findViewById<ImageView>(R.id.imageBadge)
            .setImageResource(PinUtil.getBadge(item.category))
        view.findViewById<TextView>(R.id.tvMotto).text = " \"" + item.motto + "\" "
        if (mAppPreferences.isPremiumUser()) {
            // An empty URL skips loading and keeps the layout's default image; a failed load shows
            // upgrade_1.
            if (item.profilePicture.isNotEmpty()) {
                Glide.with(view.context).load(item.profilePicture)
                    .error(R.drawable.upgrade_1)
                    .into(view.findViewById<CircleImageView>(R.id.profileImage))
            }

            view.findViewById<Button>(R.id.buttonContact).text = "Contact"
            view.findViewById<TextView>(R.id.tvUserName).text = item.name
            // isFlareMe wins and shows only how the contact regards the user; otherwise the own
            // category shows, with a second line when flareMeCategory is non-empty.
            if (item.isFlareMe) {
                view.findViewById<TextView>(R.id.tvCategory).text =
                    "Consider you as his/her " + item.category
            } else if (item.flareMeCategory.isEmpty()) {
                view.findViewById<TextView>(R.id.tvCategory).text = item.category.toString()
            } else {
                view.findViewById<TextView>(R.id.tvCategory).text = item.category.toString() +
                        "\nConsider you as his/her " + item.flareMeCategory
            }
        } else {
            view.findViewById<Button>(R.id.buttonContact).text = "Reveal identity"
            view.findViewById<TextView>(R.id.tvUserName).text = "Anonymous"
            view.findViewById<TextView>(R.id.tvCategory).text = item.category.toString()
        }

        view.findViewById<Button>(R.id.buttonContact).setOnClickListener {
        }
        return view
    }

    override fun getInfoWindow(marker: Marker): View? {
        return null
    }
}
