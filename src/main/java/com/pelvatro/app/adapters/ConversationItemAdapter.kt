/*
 * Builds each row in code rather than from a layout file: the option's question as text, then one
 * check box per value, labelled with the value's translation for the current suggestion language.
 * The ticks are written straight into the option's selectedValues, so the conversation object
 * passed in holds the user's choices and no separate copy exists.
 */
package com.pelvatro.app.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.data.model.ConversationResponse

/**
 * A conversation's options, one row each: the question, then a check box per value. Ticking a box
 * adds its value to the option's selected values, unticking removes it.
 */
class ConversationItemAdapter(private val context: Context, private val conversation: ConversationResponse) : RecyclerView.Adapter<ConversationItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LinearLayout(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = conversation.options[position]
        val language = PelvatroInputViewState.get().getCurrentLanguage(context)
        // A recycled row still holds the views of the option it showed before, so clearing them
        // keeps rows from piling up.
        holder.row.removeAllViews()
        holder.row.addView(TextView(context).apply { text = option.question })
        for (value in option.values) {
            holder.row.addView(CheckBox(context).apply {
                text = option.getTranslationForValueOrDefault(value, language, conversation.translations)
                // The tick is set before the listener is attached, so restoring a saved choice
                // does not add its value a second time.
                isChecked = value in option.selectedValues
                setOnCheckedChangeListener { _, checked ->
                    if (checked) option.selectedValues.add(value) else option.selectedValues.remove(value)
                }
            })
        }
    }

    override fun getItemCount() = conversation.options.size

    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        init {
            row.orientation = LinearLayout.VERTICAL
            // Set here because the row is not inflated into a parent, and MATCH_PARENT lets it
            // fill the list's width.
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
