/*
 * Supplies the block for the preference-scope lambda; it renders nothing and can only skip its
 * group.
 */
package dev.garroren.florisboard.app.ui.ext

import androidx.compose.runtime.Composer
import dev.garroren.florisboard.app.prefs.AppPrefs
import dev.garroren.jetpref.ui.compose.PreferenceUiScope
import kotlin.Unit
import kotlin.jvm.internal.Lambda

@Suppress("non_public_member_declaration", "unused", "unused_parameter")
internal object ComposableSingletonsExtensionListScreenKt1 : Lambda<Unit>(3),
    Function3<PreferenceUiScope<AppPrefs>, Composer, Int, Unit> {
  /**
   * The scope is never read. For example, a changed value of 0b0001_0000 masks to 0b0001_0000 and
   * skips if the composer is skipping, while 0b0001_0001 fails the mask test.
   */
  public override fun invoke(
    scope: PreferenceUiScope<AppPrefs>,
    composer: Composer,
    changed: Int
  ) {
    // Nothing to emit; only skip the group when the composer allows it.
    if (changed and 0b0101_0001 == 0b0001_0000 && composer.skipping) {
      composer.skipToGroupEnd()
    }
  }
}
