/*
 * Shows the conversations handed in through setItems, reusing the profiles' row holder with its
 * name, up, settings and trash views. The chosen conversation is read from the shared
 * PelvatroInputViewState on each bind. Each tap only reports the row's position to the listener,
 * which does the real work, so a tap does nothing before setListener is called.
 */
package com.pelvatro.app.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.model.DatingConversation

/**
 * The dating conversations, the chosen one in bold; each row can be chosen, moved up, edited or
 * deleted. Rows look like the profiles' rows.
 */
class ConversationsAdapter(private val userPreferences: UserPreferences, private val context: Context) : RecyclerView.Adapter<ProfilesAdapter.ViewHolder>() {

    interface MyListener {
        fun itemClicked(adapterPosition: Int)
        fun settingsClicked(adapterPosition: Int)
        fun bringUpClicked(adapterPosition: Int)
        fun trashClicked(adapterPosition: Int)
    }

    private var items: List<DatingConversation> = emptyList()
    private var listener: MyListener? = null

    fun setListener(listener: MyListener) {
        this.listener = listener
    }

    fun setItems(conversations: List<DatingConversation>) {
        // Nothing is redrawn here, so the caller must notify the adapter after handing in a new
        // list.
        items = conversations
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProfilesAdapter.ViewHolder(context)

    override fun onBindViewHolder(holder: ProfilesAdapter.ViewHolder, position: Int) {
        val conversation = items[position]
        holder.name.text = conversation.conversation_name
        // Rows are compared by conversation_id, not by object, so an equal conversation from a
        // newer download still shows in bold.
        val chosen = PelvatroInputViewState.get().chosenConversation?.conversation_id == conversation.conversation_id
        holder.name.setTypeface(null, if (chosen) Typeface.BOLD else Typeface.NORMAL)
        // The position is read when the tap happens, not when the row is bound, so it stays right
        // after rows move, for example after bring up. It is NO_POSITION (-1) while the row is
        // being removed.
        holder.name.setOnClickListener { listener?.itemClicked(holder.adapterPosition) }
        holder.up.setOnClickListener { listener?.bringUpClicked(holder.adapterPosition) }
        holder.settings.setOnClickListener { listener?.settingsClicked(holder.adapterPosition) }
        holder.trash.setOnClickListener { listener?.trashClicked(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size
}
