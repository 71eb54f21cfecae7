package com.pelvatro.app.adapters

/** What a list row reports when it is tapped. */
class ProfileItemAdapter {
    interface MyListener {
        fun itemClicked(adapterPosition: Int)
    }
}
