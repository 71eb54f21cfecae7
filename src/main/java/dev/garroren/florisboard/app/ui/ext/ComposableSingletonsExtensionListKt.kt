/*
 * Holds one shared composable lambda, created once under a fixed key, whose block draws nothing
 * and at most skips its group.
 */
package dev.garroren.florisboard.app.ui.ext

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.Unit

@Suppress("non_public_member_declaration", "unused", "unused_parameter", "UNCHECKED_CAST")
object `ComposableSingletons$ExtensionListKt` {
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -2105495899,
        tracked = false,
        block = ComposableSingletonsExtensionListKt1
  ) as Function2<Composer, Int, Unit>
}
