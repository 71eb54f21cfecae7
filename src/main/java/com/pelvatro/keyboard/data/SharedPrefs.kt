/*
 * Runtime-retained injection qualifier that tells SharedPreferences bindings apart by file name;
 * FileName holds the names passed to it.
 */
package com.pelvatro.keyboard.data

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

@Qualifier
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class SharedPrefs(val fileName: String) {
    object FileName {
        const val USER_PREFERENCES = "user_preferences"
    }
}
