/*
 * Keeps one shared composable lambda with a RowScope receiver, created when the object first loads
 * and cast to the three-argument function type; its block shows the text of the
 * assets__action__delete string resource.
 */
package dev.garroren.florisboard.app.ui.ext

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Unit

@Suppress("non_public_member_declaration", "unused", "unused_parameter", "UNCHECKED_CAST")
object `ComposableSingletons$ExtensionViewScreenKt` {
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1194303758,
        tracked = false,
        block = ComposableSingletonsExtensionViewScreenKt1
  ) as Function3<RowScope, Composer, Int, Unit>
}
