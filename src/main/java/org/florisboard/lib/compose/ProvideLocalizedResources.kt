package org.florisboard.lib.compose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

/** The keyboard's content, reading its strings from the given context (the app's, named by appNameId). */
@Composable
fun ProvideLocalizedResources(context: Context, appNameId: Int, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalContext provides context, content = content)
}
