/*
 * Lists prompts for the prompt manager, with a name label and three buttons in each row, and
 * reports taps through an ItemClickListener. Binding sets the star and circle glyphs from each
 * prompt's isFav and isVisible flags. It wires every view to a callback that gets the prompt bound
 * to that row; favClicked and visibleClicked also receive this adapter. setItems replaces the
 * whole list at once.
 */
package com.pelvatro.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.keyboard.data.model.Prompt

/**
 * The prompt manager's rows: the prompt's name, then its favourite star, its visibility and its
 * info button.
 */
class PromptsInPromptsManagerAdapter(private val context: Context, private val directionRTL: Boolean) : RecyclerView.Adapter<PromptsInPromptsManagerAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun favClicked(adapter: PromptsInPromptsManagerAdapter, adapterPosition: Int, prompt: Prompt)
        fun visibleClicked(adapter: PromptsInPromptsManagerAdapter, adapterPosition: Int, prompt: Prompt)
        fun infoClicked(adapterPosition: Int, item: Prompt)
        fun promptClicked(adapterPosition: Int, item: Prompt)
    }

    private var items: List<Prompt> = emptyList()
    /**
     * Null until setClickListener is called, and taps are ignored until then.
     */
    private var listener: ItemClickListener? = null

    fun setClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setItems(prompts: List<Prompt>) {
        items = prompts
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(context)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The prompt is captured once here at bind time, while holder.adapterPosition is read at
        // tap time; the listener receives both.
        val prompt = items[position]
        holder.name.text = prompt.name
        // A filled star marks a favourite and a hollow star marks the rest; the visible button
        // likewise shows a filled or an empty circle.
        holder.fav.text = if (prompt.isFav) "★" else "☆"
        holder.visible.text = if (prompt.isVisible) "◉" else "○"
        holder.name.setOnClickListener { listener?.promptClicked(holder.adapterPosition, prompt) }
        // Here this is the adapter itself, not the lambda, because a Kotlin lambda has no this of
        // its own.
        holder.fav.setOnClickListener { listener?.favClicked(this, holder.adapterPosition, prompt) }
        holder.visible.setOnClickListener { listener?.visibleClicked(this, holder.adapterPosition, prompt) }
        holder.info.setOnClickListener { listener?.infoClicked(holder.adapterPosition, prompt) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(context: Context, row: LinearLayout = LinearLayout(context)) : RecyclerView.ViewHolder(row) {
        val name = TextView(context)
        val fav = Button(context)
        val visible = Button(context)
        val info = Button(context).apply { text = "i" }

        init {
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(fav)
            row.addView(visible)
            row.addView(info)
        }
    }
}
