package dev.garroren.jetpref.datastore.runtime

import android.content.Context
import dev.garroren.jetpref.datastore.model.PreferenceModel
import dev.garroren.jetpref.datastore.model.PreferenceStore

/** Opens the store's preferences file under the given name; the result tells whether it could. */
fun <T : PreferenceModel> PreferenceStore<T>.initAndroid(context: Context, name: String): Result<Unit> = runCatching {
    model.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
