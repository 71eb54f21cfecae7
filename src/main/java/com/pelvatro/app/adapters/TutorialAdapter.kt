/*
 * Shows a fixed list of TutorialItemModel rows in a RecyclerView and reports row taps to one
 * registered listener. onCreateViewHolder inflates a row, and the ViewHolder looks up its image,
 * two text views and divider once. onBindViewHolder then fills those views from the item at the
 * given position. Each ViewHolder handles clicks on its own row and passes its current adapter
 * position to MyListener, so setListener must be called before any row is tapped.
 */
package com.pelvatro.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvatro.app.R

class TutorialAdapter(
    private val mList: List<TutorialItemModel>
) : RecyclerView.Adapter<TutorialAdapter.ViewHolder>() {

    /**
     * Shared by every ViewHolder through the inner class and assigned only by setListener.
     */
    private lateinit var onClickListener: MyListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the row root's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_tutorial_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        holder.imageView.setImageResource(item.drawableId)
        holder.textViewTitle.text = item.name
        holder.textViewSubTitle.text = item.description

        // Both branches set visibility because holders are recycled, and a divider shown for one
        // item would otherwise stay visible for the next.
        if (item.showLine) {
            holder.lineDivider.visibility = View.VISIBLE
        } else {
            holder.lineDivider.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setListener(onClickListener: MyListener) {
        this.onClickListener = onClickListener
    }

    interface MyListener {
        fun itemClicked(adapterPosition: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val view: View
        val imageView: ImageView
        val textViewTitle: TextView
        val textViewSubTitle: TextView
        val lineDivider: View

        init {
            this.view = itemView
            this.imageView = itemView.findViewById(R.id.imageView)
            this.textViewTitle = itemView.findViewById(R.id.textViewFirstLine)
            this.textViewSubTitle = itemView.findViewById(R.id.textViewSecondLine)
            this.lineDivider = itemView.findViewById(R.id.lineDivider)
            view.setOnClickListener(this)
        }

        /**
         * adapterPosition is NO_POSITION while the row is being removed or awaiting layout, and
         * such taps are ignored.
         */
        override fun onClick(view: View) {
            // Reading the lateinit listener fails fast when no listener was set
            if (onClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onClickListener.itemClicked(adapterPosition)
            }
        }
    }
}
