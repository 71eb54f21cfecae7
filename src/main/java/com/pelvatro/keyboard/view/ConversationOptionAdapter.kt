/*
 * Lists a conversation option's values as text chips. setItems replaces the list and redraws all
 * rows; setSelectedValues only stores the values, which take effect when rows are next bound, for
 * example by a following setItems. A tap reports the row's position, which getItem turns back into
 * its item.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.R
import com.pelvatro.app.adapters.OptionItem

/**
 * A conversation option's values as chips; the selected values are marked, a tap reports the
 * value's position.
 */
class ConversationOptionAdapter(private val context: Context, private val directionRTL: Boolean) : RecyclerView.Adapter<ConversationOptionAdapter.ViewHolder>() {

    interface ItemClickListener {
        fun onItemStaticTextClick(view: View, valuePosition: Int)
    }

    private var items: List<OptionItem> = emptyList()
    private var selectedValues: List<String> = emptyList()
    private var listener: ItemClickListener? = null

    fun setItems(options: List<OptionItem>) {
        items = options
        notifyDataSetChanged()
    }

    fun setSelectedValues(values: List<String>) {
        selectedValues = values
    }

    fun getItem(position: Int): OptionItem = items[position]

    fun setClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_static_text, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = items[position].sentence
        // Marked by value, not by shown sentence; two items with the same value are both marked.
        holder.itemView.isSelected = items[position].value in selectedValues
        // The listener is read at tap time, so one set after binding still receives taps.
        holder.itemView.setOnClickListener { listener?.onItemStaticTextClick(it, position) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.staticTextTextView)
    }
}
