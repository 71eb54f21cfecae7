/*
 * Builds each settings row in code: a first line, a second line only when it has text, then the
 * control for the row's type. Every change is written to the preferences first and then reported
 * to listener.itemChanged with the row's key. Language rows hand their work to
 * HelperLanguagesList, which is kept on the item.
 */
package com.pelvatro.app.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.R
import com.pelvatro.app.prefshelpers.HelperLanguagesList
import com.pelvatro.keyboard.data.UserPreferences

/**
 * The settings rows. A switch row stores its key's switch, a seek row its key's index from min to
 * max, a language row lists the languages (its listener fills them); a header row reports the
 * row's key through itemChanged when tapped.
 */
class PrefsDetailAdapter(private val context: Context, private val items: List<PrefsItemDetailModel>, private val myPreferences: UserPreferences, private val listener: MyListener) : RecyclerView.Adapter<PrefsDetailAdapter.ViewHolder>() {

    interface MyListener {
        fun provideRecyclerAdapter(adapter: LanguageAdapter, adapterPosition: Int)
        fun itemChanged(adapterPosition: Int, key: String)
    }

    /**
     * Because the view type is the item's type, a holder is only reused for rows of the same type.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LinearLayout(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val row = holder.row
        // A recycled row still holds its old views and control, so it is rebuilt from empty.
        row.removeAllViews()
        row.addView(TextView(context).apply { text = item.firstLine })
        if (item.secondLine.isNotEmpty()) row.addView(TextView(context).apply { text = item.secondLine })
        when (item.type) {
            PrefsItemDetailModel.SWITCHTYPE -> row.addView(Switch(context).apply {
                isChecked = myPreferences.getPrefsSwitchForKey(item.key)
                // The listener is attached after the stored state is shown, so binding does not
                // write that state back.
                setOnCheckedChangeListener { _, checked ->
                    myPreferences.setPrefsSwitchForKey(item.key, checked)
                    listener.itemChanged(holder.adapterPosition, item.key)
                }
            })
            PrefsItemDetailModel.SEEKTYPE -> row.addView(SeekBar(context).apply {
                // SeekBar progress starts at 0, so the range is shifted by min. With min 5 and max
                // 20, the bar's max is 15, a stored 12 shows as progress 7, and progress 7 is
                // stored as 12.
                max = item.max - item.min
                progress = myPreferences.getPrefsSeekForKey(item.key) - item.min
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Changes made from code are neither stored nor reported.
                        if (!fromUser) return
                        myPreferences.setPrefsSeekForKey(item.key, progress + item.min)
                        listener.itemChanged(holder.adapterPosition, item.key)
                    }
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
                })
            })
            PrefsItemDetailModel.LANGUAGE -> {
                row.addView(RecyclerView(context).apply { id = R.id.recyclerViewLangList })
                // The helper is kept on the item, so each rebind replaces the earlier helper with
                // one for this row and position.
                item.helperObject = HelperLanguagesList(context, row, item, listener, myPreferences, holder.adapterPosition)
            }
            // Only header rows get a row click, and because holders are reused only within one
            // type, this click never carries over to switch or seek rows.
            PrefsItemDetailModel.ONLY_HEADER -> row.setOnClickListener { listener.itemChanged(holder.adapterPosition, item.key) }
        }
    }

    override fun getItemCount() = items.size

    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        init {
            row.orientation = LinearLayout.VERTICAL
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.setPadding(24, 16, 24, 16)
        }
    }
}
