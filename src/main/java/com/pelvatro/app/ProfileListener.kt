package com.pelvatro.app

import com.pelvatro.keyboard.data.model.PelvatroProfile

/** Hears the user's profiles as the backend gives them. */
interface ProfileListener {
    fun profilesReceived(profiles: List<PelvatroProfile>)
}
