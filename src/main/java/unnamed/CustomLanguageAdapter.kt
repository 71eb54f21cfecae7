package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.keyboard.R
import com.pelvatro.keyboard.view.ItemsViewModel

/**
 * The rows of a language list: a check box for the chosen language and its name. A tap reports the
 * row's language; the "Auto" row (the robot code) can be hidden.
 */
class CustomLanguageAdapter(
    private val items: List<ItemsViewModel>,
    private val listener: SetListener,
    private val isTo: Boolean
) : RecyclerView.Adapter<CustomLanguageAdapter.ViewHolder>() {

    interface SetListener {
        fun languageChosen(itemsViewModel: ItemsViewModel, isTo: Boolean)
    }

    private var autoHidden = false

    /** Hides the "Auto" row; its row stays in place with no height, so positions keep their items. */
    fun hideAuto(hide: Boolean) {
        autoHidden = hide
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val hidden = autoHidden && item.strCode == AUTO_CODE
        holder.itemView.visibility = if (hidden) View.GONE else View.VISIBLE
        holder.itemView.layoutParams.height = if (hidden) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        holder.textView.text = item.language
        holder.checkBox.isChecked = item.isChecked
        holder.checkBox.setOnClickListener { listener.languageChosen(item, isTo) }
        holder.itemView.setOnClickListener { listener.languageChosen(item, isTo) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val textView: TextView = view.findViewById(R.id.textView)
    }

    private companion object {
        const val AUTO_CODE = "\uD83E\uDD16"
    }
}
