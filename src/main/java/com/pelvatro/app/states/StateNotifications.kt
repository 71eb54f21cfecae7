/*
 * Notification screen reached from the user profile. Creating it clears MyProvider's
 * isNewNotification flag, so the news counts as read as soon as the screen opens. Back returns to
 * the user profile.
 */
package com.pelvatro.app.states

import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.StateContext

/**
 * The notifications screen, opened from the bell; seeing it marks the news as read.
 */
class StateNotifications(sc: StateContext) : StateAbstractPrefs(sc) {

    override fun prepareLayout() {
        sc.p.setContentView(R.layout.layout_notifications)
        sc.p.registerOnClick(arrayOf(R.id.backLayout))
    }

    init {
        setActiveUserProfile()
        showBack(sc.getString(R.string.notifications))
        MyProvider.get(sc.p).isNewNotification = false
    }

    override fun backArrowPressed() {
        backPressed()
    }

    override fun backPressed(): Boolean {
        sc.p.openUserProfile()
        return true
    }
}
