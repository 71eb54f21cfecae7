/*
 * Renders marketplace bundles as cards showing an image, a name, a description, and either a price
 * with shopping and star icons or an announcement in their place. The list starts empty and is
 * swapped wholesale through setItems, which redraws every row; onBindViewHolder then reads the
 * bundle at each position.
 */
package com.pelvatro.marketplace.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.model.BundleModel

class MarketBundleAdapter() : RecyclerView.Adapter<MarketBundleAdapter.ViewHolder>() {

    private var bundles: List<BundleModel> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_bundle_in_market, parent, false)
        view.setOnClickListener {
            // clicks currently do nothing
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bundles.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Picasso fetches the image asynchronously into the recycled ImageView.
        Picasso.get().load(bundles[position].imgUrl).into(holder.backgroundImageView)
        holder.bundleHeader.text = bundles[position].name
        holder.bundleDescription.text = bundles[position].description
        holder.bundlePrice.text = bundles[position].price
        // A non-empty announcement replaces the price area, while an empty one makes takeIf return
        // null and falls to the run branch. Both branches set all four views because holders are
        // recycled: a row that hid its price for announcement "Soon" must show it again when
        // rebound to a bundle whose announcement is empty.
        bundles[position].announcement.length.takeIf { it > 0 }?.let {
            holder.bundleAnnouncement.text = bundles[position].announcement
            holder.bundlePrice.visibility = View.INVISIBLE
            holder.iconShopping.visibility = View.INVISIBLE
            holder.frameStar.visibility = View.INVISIBLE
        } ?: kotlin.run {
            holder.bundleAnnouncement.text = ""
            holder.frameStar.visibility = View.VISIBLE
            holder.bundlePrice.visibility = View.VISIBLE
            holder.iconShopping.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the list and refreshes all rows at once, with no per-item diffing.
     */
    fun setItems(bundlesList: List<BundleModel>) {
        bundles = bundlesList
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val backgroundImageView: ImageView = view.findViewById(R.id.background_image_view)
        val bundleHeader: TextView = view.findViewById(R.id.bundle_header)
        val bundleDescription: TextView = view.findViewById(R.id.bundle_description)
        val bundlePrice: TextView = view.findViewById(R.id.bundle_price)
        val bundleAnnouncement: TextView = view.findViewById(R.id.bundle_announcement)
        val iconShopping: ImageView = view.findViewById(R.id.icon_shopping)
        val frameStar: FrameLayout = view.findViewById(R.id.frame_star)
    }

}
