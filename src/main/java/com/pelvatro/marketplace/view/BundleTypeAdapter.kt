/*
 * Shows a fixed row of five bundle type labels in a RecyclerView, with one inflated label row per
 * entry.
 */
package com.pelvatro.marketplace.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvatro.keyboard.R

class BundleTypeAdapter() : RecyclerView.Adapter<BundleTypeAdapter.ViewHolder>() {

    /**
     * Order here is display order, and the item count and each position index come straight from
     * this list, so position 2 shows PAID.
     */
    private val bundleTypes: List<String> = listOf("TOP", "DATING", "PAID", "PROFESSIONAL", "FREE")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_bundle_type, parent, false)
        view.setOnClickListener {
            // clicks currently do nothing
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bundleTypes.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = bundleTypes[position]
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * layout_bundle_type must contain this id for the label to bind.
         */
        val textView: TextView = view.findViewById(R.id.typee_row_value)
    }

}
