package com.pelvatro.keyboard

import java.util.Date
import java.util.concurrent.TimeUnit

object GlobalApiInfo {

    // Subscription state, publicly readable and writable
    var plan: String? = null
    var trial: Boolean = false
    var trialEndsAt: Date? = null

    /**
     * Resets all state variables to their initial default values.
     */
    fun clear() {
        plan = null
        trial = false
        trialEndsAt = null
    }

    /**
     * Returns a string representation of the current object state.
     */
    override fun toString(): String {
        return "Plan: $plan, Trial: $trial, Trial Ends At: $trialEndsAt"
    }

    /**
     * Calculates the number of full days left on the trial.
     *
     * @return The number of days remaining, or null if the trial end date
     * has passed or has not been set.
     */
    fun daysLeftOnTrial(): Long? {
        val endDate = trialEndsAt ?: return null // Cannot calculate if end date is null
        val currentDate = Date()

        return if (currentDate.before(endDate)) {
            val diffInMillis = endDate.time - currentDate.time
            // toDays truncates, so 36 hours left gives 1 and anything under 24 hours gives 0, not
            // null. Null comes only from an unset end date or from a current time at or past it.
            TimeUnit.MILLISECONDS.toDays(diffInMillis)
        } else {
            null
        }
    }
}
