package dev.garroren.florisboard.app.ui.ext

import androidx.compose.runtime.Composer
import kotlin.Unit
import kotlin.jvm.internal.Lambda

@Suppress("non_public_member_declaration", "unused", "unused_parameter")
internal object ComposableSingletonsExtensionListKt1 : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
  /**
   * Any other changed bits, or a composer that is not skipping, fall through and still emit
   * nothing.
   */
  public override fun invoke(composer: Composer, changed: Int) {
    // Nothing to emit; only skip the group when the composer allows it.
    if (changed and 0b1011 == 0b0010 && composer.skipping) {
      composer.skipToGroupEnd()
    }
  }
}
