/*
 * Shows a fixed list of earlier texts, one plain padded TextView per row built in code; a tap
 * passes that row's text to the listener. The list is taken at construction and never replaced.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The texts typed before for a prompt's parameter; a tap hands one back.
 */
class HistoryAdapter(
    private val items: List<String>,
    private val context: Context,
    private val listener: OnHistoryClickListener
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    interface OnHistoryClickListener {
        fun onHistoryClick(txt: String)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * 8 dp in pixels: at density 2.0 that is 16 px, truncated toward zero.
         */
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        return ViewHolder(TextView(context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = items[position]
        holder.textView.setOnClickListener { listener.onHistoryClick(items[position]) }
    }

    override fun getItemCount() = items.size
}
