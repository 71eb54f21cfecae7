/*
 * Shows the user's profiles as rows built in code and sends taps to a single MyListener. setItems
 * replaces the list and setListener sets the receiver. onBindViewHolder fills each row and wires
 * its four clickable views to the matching callbacks. The active row is made bold by comparing
 * each profile's id with userPreferences.currentProfileId at bind time, so a change of active
 * profile shows only when rows are bound again.
 */
package com.pelvatro.app.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.model.PelvatroProfile

/**
 * The user's profiles, the active one in bold; each row can be chosen, moved up, edited or deleted.
 */
class ProfilesAdapter(private val userPreferences: UserPreferences, private val context: Context) : RecyclerView.Adapter<ProfilesAdapter.ViewHolder>() {

    interface MyListener {
        fun itemClicked(adapterPosition: Int)
        fun bringUpClicked(adapterPosition: Int)
        fun settingsClicked(adapterPosition: Int)
        fun trashClicked(adapterPosition: Int)
    }

    private var items: List<PelvatroProfile> = emptyList()
    /**
     * Null until setListener is called; until then the safe calls drop every tap.
     */
    private var listener: MyListener? = null

    fun setListener(listener: MyListener) {
        this.listener = listener
    }

    fun setItems(profiles: List<PelvatroProfile>) {
        items = profiles
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(context)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = items[position].name
        holder.name.setTypeface(null, if (items[position].profileId == userPreferences.currentProfileId) Typeface.BOLD else Typeface.NORMAL)
        // Each lambda reads holder.adapterPosition when the tap happens, not when the row was
        // bound, so a row that has moved reports its current position.
        holder.name.setOnClickListener { listener?.itemClicked(holder.adapterPosition) }
        holder.up.setOnClickListener { listener?.bringUpClicked(holder.adapterPosition) }
        holder.settings.setOnClickListener { listener?.settingsClicked(holder.adapterPosition) }
        holder.trash.setOnClickListener { listener?.trashClicked(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size

    /** A row: the name, then the up, settings and delete buttons. */
    class ViewHolder(context: Context, row: LinearLayout = LinearLayout(context)) : RecyclerView.ViewHolder(row) {
        val name = TextView(context)
        val up = Button(context).apply { text = "↑" }
        val settings = Button(context).apply { text = "⚙" }
        val trash = Button(context).apply { text = "✕" }

        init {
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Width 0 with weight 1 lets the name take all the space the three buttons leave.
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(up)
            row.addView(settings)
            row.addView(trash)
        }
    }
}
