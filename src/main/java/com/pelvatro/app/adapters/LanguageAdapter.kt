/*
 * Inflates item_language rows into CustomLanguageAdapter's holder, showing each language's name
 * and ticking the row whose code equals the chosen code. setItems replaces the list, the chosen
 * code and the listener together and redraws every row.
 */
package com.pelvatro.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.app.R
import com.pelvatro.keyboard.data.Language
import unnamed.CustomLanguageAdapter

/**
 * The languages with the chosen one checked; a tap checks the tapped one and reports its code. It
 * is empty until its owner hands it the languages.
 */
class LanguageAdapter : RecyclerView.Adapter<CustomLanguageAdapter.ViewHolder>() {

    interface MyListener {
        fun languageClicked(code: String)
    }

    private var items: List<Language> = emptyList()
    private var chosen = ""
    private var listener: MyListener? = null

    fun setItems(languages: List<Language>, chosenCode: String, listener: MyListener) {
        items = languages
        chosen = chosenCode
        this.listener = listener
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CustomLanguageAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false))

    override fun onBindViewHolder(holder: CustomLanguageAdapter.ViewHolder, position: Int) {
        val language = items[position]
        holder.textView.text = language.name
        // When no language matches the chosen code, no row is ticked.
        holder.checkBox.isChecked = language.code == chosen
        // The box and the whole row share this one handler. Because every row is redrawn, the row
        // ticked before is unticked: with "en" chosen, a tap on "de" stores "de", rebinds all rows
        // so that only "de" is ticked, and then the listener hears "de".
        val click = View.OnClickListener {
            chosen = language.code
            notifyDataSetChanged()
            listener?.languageClicked(language.code)
        }
        holder.checkBox.setOnClickListener(click)
        holder.itemView.setOnClickListener(click)
    }

    override fun getItemCount() = items.size
}
