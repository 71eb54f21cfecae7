package com.pelvatro.keyboard.model

import com.pelvatro.keyboard.GlobalApiInfo
import com.pelvatro.keyboard.data.api.ConversationResponseItems
import com.pelvatro.keyboard.data.model.ConversationResponse
import com.pelvatro.keyboard.data.model.PelvatroProfileResponse
import com.pelvatro.keyboard.data.model.PlanResponse
import com.pelvatro.keyboard.data.model.PromptsResponse
import com.pelvatro.keyboard.data.model.SuggestionsResponse
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Base of the repositories whose responses carry the account's plan and trial.
 */
open class CommonRepository {

    /**
     * Copies plan, trial and trialEndsAt of a response into GlobalApiInfo. A body that carries no
     * plan (null, or a list with no items) leaves GlobalApiInfo as it was.
     */
    fun updateTrial(body: Any?) {
        val info: Triple<String?, Boolean?, String?> = when (body) {
            is PromptsResponse -> Triple(body.plan, body.trial, body.trialEndsAt)
            is PlanResponse -> Triple(body.plan, body.trial, body.trialEndsAt)
            is SuggestionsResponse -> Triple(body.plan, body.trial, body.trialEndsAt)
            is ConversationResponseItems -> Triple(body.plan, body.trial, body.trialEndsAt)
            is PelvatroProfileResponse -> body.profiles.firstOrNull()?.let { Triple(it.plan, it.trial, it.trialEndsAt) }
            is ConversationResponse -> body.options.firstOrNull()?.let { Triple(it.plan, it.trial, it.trialEndsAt) }
            else -> null
        } ?: return
        if (info.first.isNullOrEmpty()) return
        GlobalApiInfo.plan = info.first
        GlobalApiInfo.trial = info.second == true
        GlobalApiInfo.trialEndsAt = info.third?.let {
            runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(it) }.getOrNull()
        }
    }
}
