/*
 * Shows FiltersView's FilterModel items in a horizontally scrolling three-row staggered grid and
 * passes taps to an optional callback. The list, adapter and layout are built on the first attach.
 * setItems and clear then replace the adapter's contents and redraw the whole list. The adapter
 * reports taps to this view by position, and the view maps each position back to its model.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.pelvatro.keyboard.databinding.PelvatroListBinding
import com.pelvatro.keyboard.model.FilterModel

class FiltersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val itemClickListener: ((FilterModel) -> Unit)? = null,
) : ConstraintLayout(context, attrs, defStyleAttr), FiltersAdapter.ItemClickListener {
    private lateinit var binding: PelvatroListBinding
    private lateinit var adapter: FiltersAdapter

    /**
     * The adapter is created only in onAttachedToWindow, so setItems and clear need the view to
     * have been attached at least once.
     */
    fun setItems(tags: List<FilterModel>) {
        adapter.setItems(tags)
        adapter.notifyDataSetChanged()
    }

    fun clear() {
        adapter.setItems(listOf())
        adapter.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A repeated attach, such as after a detach, returns here and keeps the existing inflated
        // layout and adapter.
        if (this::binding.isInitialized) return
        binding = PelvatroListBinding.inflate(LayoutInflater.from(context), this, true)
        binding.pelvatroList.layoutManager = StaggeredGridLayoutManager(
            3,
            StaggeredGridLayoutManager.HORIZONTAL
        )
        binding.pelvatroList.itemAnimator = DefaultItemAnimator()
        adapter = FiltersAdapter()
        adapter.setClickListener(this)
        binding.pelvatroList.adapter = adapter
    }

    override fun onItemClick(view: View?, position: Int) {
        itemClickListener?.invoke(adapter.getItem(position))
    }

}
