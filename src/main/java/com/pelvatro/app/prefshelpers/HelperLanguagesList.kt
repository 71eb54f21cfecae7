/*
 * Sets up a vertical language list inside a preferences row. It then hands the list's adapter and
 * the row's position to the row listener, so the list's contents can be supplied from outside this
 * helper.
 */
package com.pelvatro.app.prefshelpers

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvatro.app.R
import com.pelvatro.app.adapters.LanguageAdapter
import com.pelvatro.app.adapters.PrefsDetailAdapter
import com.pelvatro.app.adapters.PrefsItemDetailModel
import com.pelvatro.keyboard.data.UserPreferences

class HelperLanguagesList(val context: Context, val view: View, val item: PrefsItemDetailModel, val onClickListener: PrefsDetailAdapter.MyListener, val myPreferences: UserPreferences, val adapterPosition : Int): AbstractCustomPreferencesHelper(), View.OnClickListener {
    private var recycler: RecyclerView? = null
    private var adapter: LanguageAdapter

    init {
        recycler = view.findViewById<RecyclerView>(R.id.recyclerViewLangList)
        recycler?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
        adapter = LanguageAdapter()
        recycler?.adapter = adapter

        // The adapter is passed on only after it is attached to the recycler, so whatever the
        // listener puts into it appears in this row's list.
        onClickListener.provideRecyclerAdapter(adapter, adapterPosition)
    }

    override fun onClick(v: View?) {

    }
}
