/*
 * Defines the RowScope content that the shared lambda wraps: a single Text whose string stringRes
 * reads for the delete action resource.
 */
package dev.garroren.florisboard.app.ui.ext

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import dev.garroren.florisboard.R
import dev.garroren.florisboard.app.res.stringRes

@Suppress("non_public_member_declaration", "unused", "unused_parameter")
internal val ComposableSingletonsExtensionViewScreenKt1: @Composable RowScope.() -> Unit = {
  Text(text = stringRes(R.string.assets__action__delete))
}
