package dev.garroren.jetpref.datastore.model

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * A set of typed preferences kept in SharedPreferences once the store that holds it is started.
 */
abstract class PreferenceModel(val name: String) {
    internal var sharedPreferences: SharedPreferences? = null

    protected fun boolean(key: String, default: Boolean) = PreferenceData(this, key, default)
}

/** One preference: its key and its value, the default until one is set. */
class PreferenceData<T>(private val model: PreferenceModel, val key: String, val default: T) {
    @Suppress("UNCHECKED_CAST")
    fun get(): T = model.sharedPreferences?.all?.get(key) as T? ?: default

    fun set(value: T) {
        val editor = model.sharedPreferences?.edit() ?: return
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}

/** Holds a model; `val prefs by store` reads it. */
class PreferenceStore<T : PreferenceModel>(val model: T) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = model
}
