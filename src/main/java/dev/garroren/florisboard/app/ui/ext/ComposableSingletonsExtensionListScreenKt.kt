/*
 * Keeps one shared composable lambda that takes a PreferenceUiScope of AppPrefs and is created
 * once when the object is first loaded; its block ignores that scope, draws nothing and at most
 * skips to its group end.
 */
package dev.garroren.florisboard.app.ui.ext

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import dev.garroren.florisboard.app.prefs.AppPrefs
import dev.garroren.jetpref.ui.compose.PreferenceUiScope
import kotlin.Unit

@Suppress("non_public_member_declaration", "unused", "unused_parameter", "UNCHECKED_CAST")
object `ComposableSingletons$ExtensionListScreenKt` {
  internal val lambda_1:
      Function3<PreferenceUiScope<AppPrefs>, Composer, Int, Unit> = composableLambdaInstance(
        key = -1338326422,
        tracked = false,
        block = ComposableSingletonsExtensionListScreenKt1
  ) as Function3<PreferenceUiScope<AppPrefs>, Composer, Int, Unit>
}
