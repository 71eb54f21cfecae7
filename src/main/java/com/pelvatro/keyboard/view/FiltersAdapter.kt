/*
 * Binds a list of FilterModel items to tag-shaped CheckedTextView rows in a RecyclerView. Selected
 * items get the tag_background drawable and white text with no shader. Unselected ones get the
 * tag_corner drawable and text painted with a two-colour gradient. Callers supply the list through
 * setItems and receive row taps through ItemClickListener with the tapped adapter position.
 */
package com.pelvatro.keyboard.view

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.model.FilterModel

class FiltersAdapter() :
    RecyclerView.Adapter<FiltersAdapter.ViewHolder>() {
    private var filtersList: List<FilterModel> = listOf()
    private var clickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_tag, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val myTextView = holder.myTextView
        myTextView.text = filtersList[position].name

        if (item.isSelected) {
            setItemSelected(myTextView, holder)
        } else {
            setItemNotSelected(myTextView, holder)
        }
    }

    private fun setItemNotSelected(myTextView: CheckedTextView, holder: ViewHolder) {
        // Padding is read before the background is replaced and restored afterwards, because
        // setting a background drawable can reset the view's padding to the drawable's own.
        val paddingStart = myTextView.paddingStart
        val paddingTop = myTextView.paddingTop
        val paddingEnd = myTextView.paddingEnd
        val paddingBottom = myTextView.paddingBottom
        // The measured text width sets where the gradient ends horizontally, so it spans the
        // label. For a label 120 px wide, the colours run from x 0 to 120.
        val textSize = myTextView.paint.measureText(myTextView.text.toString())
        val gradient = createGradient(myTextView, textSize)
        myTextView.paint.shader = gradient
        myTextView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.tag_corner)
        myTextView.setPadding(
            paddingStart,
            paddingTop,
            paddingEnd,
            paddingBottom
        )
    }

    /**
     * The gradient runs diagonally from (0,0) to (text width, text size), and CLAMP extends the
     * edge colours beyond that box.
     */
    private fun createGradient(myTextView: CheckedTextView, textSize: Float): LinearGradient {
        return LinearGradient(
            0f, 0f, textSize, myTextView.textSize,
            getGradientColors(), null, Shader.TileMode.CLAMP
        )
    }

    private fun getGradientColors(): IntArray {
        return intArrayOf(
            Color.parseColor(GRADIENT_START_COLOR),
            Color.parseColor(GRADIENT_END_COLOR)
        )
    }

    private fun setItemSelected(myTextView: CheckedTextView, holder: ViewHolder) {
        val paddingStart = myTextView.paddingStart
        val paddingTop = myTextView.paddingTop
        val paddingEnd = myTextView.paddingEnd
        val paddingBottom = myTextView.paddingBottom
        myTextView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.tag_background)
        myTextView.setPadding(
            paddingStart,
            paddingTop,
            paddingEnd,
            paddingBottom
        )
        // Rows are recycled, so a paint that carried the gradient from an unselected binding must
        // have its shader cleared here, or the gradient would still cover the white text.
        myTextView.paint.shader = null
        myTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
    }

    override fun getItemCount(): Int {
        return filtersList.size
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val myTextView: CheckedTextView = itemView.findViewById(R.id.typee_row_value)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * A tap is forwarded only when a listener is set and the row still has an adapter
         * position. NO_POSITION means the holder is no longer tied to an item, so such taps are
         * dropped.
         */
        override fun onClick(view: View) {
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                if (clickListener != null) {
                    clickListener?.onItemClick(view, position)
                }
            }
        }
    }

    /**
     * Keeps the given list itself as the data source; getItem and getItemCount read from it
     * directly.
     */
    fun setItems(suggestions: List<FilterModel>) {
        filtersList = suggestions
    }

    fun getItem(id: Int): FilterModel {
        return filtersList[id]
    }

    fun setClickListener(itemClickListener: ItemClickListener) {
        clickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    companion object {
        private const val GRADIENT_START_COLOR = "#ff0d49"
        private const val GRADIENT_END_COLOR = "#ffbe65"
    }
}
