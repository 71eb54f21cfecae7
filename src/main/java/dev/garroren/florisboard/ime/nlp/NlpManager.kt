package dev.garroren.florisboard.ime.nlp

import android.content.Context

/** The keyboard's word suggestions, which the host app makes (PredictionService). */
class NlpManager(context: Context)
