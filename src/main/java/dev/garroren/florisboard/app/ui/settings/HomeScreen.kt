/*
 * Builds the settings home screen in Compose and provides the helpers its buttons call. HomeScreen
 * shows an error or warning card when the input method is not enabled or not selected. It then
 * shows a collapsible tips card and rows of preferences that either start activities through
 * explicit intents or navigate by string route through the nav controller. The top-level
 * languageTitle state is shared: getLanguageInfo writes it from the user_preferences
 * SharedPreferences, and the suggestion-language row reads it, so that row recomposes when the
 * text changes. While the screen is shown, a local broadcast with action language_changed runs
 * getLanguageInfo again.
 */
package dev.garroren.florisboard.app.ui.settings

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.view.DefaultViewActivity
import com.pelvatro.keyboard.view.LanguageSettingsActivity
import com.pelvatro.keyboard.view.TutorialActivity
import com.pelvatro.keyboard.view.PelvatroSuggestionsSettingsActivity
import dev.garroren.florisboard.R
import dev.garroren.florisboard.app.LocalNavController
import dev.garroren.florisboard.app.res.stringRes
import dev.garroren.florisboard.app.ui.components.FlorisErrorCard
import dev.garroren.florisboard.app.ui.components.FlorisScreen
import dev.garroren.florisboard.app.ui.components.FlorisWarningCard
import dev.garroren.florisboard.common.InputMethodUtils
import dev.garroren.florisboard.debug.flogError
import dev.garroren.florisboard.oldsettings.SettingsMainActivity
import dev.garroren.jetpref.datastore.model.observeAsState
import dev.garroren.jetpref.ui.compose.Preference

/**
 * Top-level state read by the language preference row and written by getLanguageInfo. Because it
 * is a Compose MutableState, writing its value makes its readers recompose. It holds placeholder
 * text until getLanguageInfo writes a real title.
 */
var languageTitle: MutableState<String> = mutableStateOf("text")

@Composable
fun HomeScreen(marketPlaceCallback: () -> Unit) = FlorisScreen(stringRes(R.string.settings__home__title), false) {
    val context = LocalContext.current
    // Refresh the language title whenever the suggestion language changes
    DisposableEffect(context) {
        // The receiver ignores the intent's contents and only reloads the title. The null check
        // guards the nullable context parameter, which shadows the composable's own context.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                context?.run { getLanguageInfo(context) }
            }
        }
        // Because the receiver is registered with LocalBroadcastManager, only broadcasts sent in
        // this process through the same manager with action language_changed reach it. The effect
        // is keyed on context, so it re-registers only if the context changes.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            receiver,
            IntentFilter("language_changed")
        )
        // Unregistering on dispose keeps the receiver from outliving the screen and writing the
        // title after the screen leaves composition.
        onDispose {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
    }

    // Replaces the top-level state with one remembered for this composition. The receiver,
    // getLanguageInfo and the language row then all use that same instance, and the next call
    // overwrites the placeholder.
    languageTitle = remember { mutableStateOf("text") }

    val navController = LocalNavController.current

    // Runs on every recomposition and rereads SharedPreferences, so the title reflects changes
    // saved elsewhere even when no broadcast arrives.
    getLanguageInfo(context)

    // Observed as state so that toggling the preference recomposes the card; true means the tips
    // body is hidden.
    val isCollapsed = prefs.internal.homeIsBetaToolboxCollapsed.observeAsState()

    // The error card for a disabled input method takes precedence. The warning card appears only
    // when the method is enabled but not selected, and neither card appears when both checks pass.
    val isFlorisboardEnabled by InputMethodUtils.observeIsFlorisboardEnabled(stickyBroadcast = true)
    val isFlorisboardSelected by InputMethodUtils.observeIsFlorisboardSelected(stickyBroadcast = true)

    if (!isFlorisboardEnabled) {
        // The action opens the system screen for enabling input methods; once the method is
        // enabled, the else branch offers the picker instead.
        FlorisErrorCard(
            text = stringRes(R.string.settings__home__ime_not_enabled),
            modifier = Modifier.padding(8.dp),
            showIcon = false,
            onAction = {
                InputMethodUtils.showImeEnablerActivity(context)
            }
        )
    } else if (!isFlorisboardSelected) {
        FlorisWarningCard(
            text = stringRes(R.string.settings__home__ime_not_selected),
            modifier = Modifier.padding(8.dp),
            showIcon = false,
            onAction = {
                InputMethodUtils.showImePicker(context)
            }
        )
    }

    // Tips card: a header row with a toggle, and a body that is hidden while the collapsed
    // preference is true.
    Card(
        modifier = Modifier.padding(8.dp),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Pelvatro Tips",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.subtitle1,
                )
                Spacer(modifier = Modifier.weight(1f))
                // The click lambda is remembered per collapsed value, so each flip builds a new
                // lambda that captures the current value and stores its inverse. Example: with
                // collapsed true, a click stores false, the body appears and the icon switches to
                // the up arrow.
                IconButton(
                    onClick = remember(isCollapsed.value) {
                        {
                            prefs.internal.homeIsBetaToolboxCollapsed.set(!isCollapsed.value)
                        }
                    },
                ) {
                    // Shows the down arrow while collapsed and the up arrow while expanded.
                    Icon(
                        painter = painterResource(
                            id = if (isCollapsed.value) R.drawable.ic_keyboard_arrow_down else R.drawable.ic_keyboard_arrow_up,
                        ),
                        contentDescription = null,
                    )
                }
            }
            // The body, with its three outlined buttons and trailing spacer, is composed only when
            // the card is not collapsed.
            if (!isCollapsed.value) {
                Text(
                    text = "Pelvatro is the cutting edge AI writing assistant that helps you to answer all your messages with a single click!\n",
                    fontSize = 12.sp
                )
                Text(
                    text = stringResource(R.string.tips_title),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Starts the tutorial activity with an explicit intent. If it cannot be resolved,
                // the error is logged and its message is shown in a long toast instead of
                // crashing.
                TextButton(
                    onClick = {
                        try {
                            val intent = Intent(context, TutorialActivity::class.java)
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            flogError { e.toString() }
                            Toast.makeText(
                                context,
                                e.localizedMessage,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(Dp.Hairline, Color.White),
                    content = {
                    }
                )
                // Opens the clipboard suggestions video through the helper below, which ignores
                // any failure.
                TextButton(
                    onClick = {
                        watchClipboardSuggestions(context)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(Dp.Hairline, Color.White),
                    content = {
                    }
                )
                // Runs the same action as the suggestion-language row further down.
                TextButton(
                    onClick = {
                        changeSuggestionLanguage(context)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(Dp.Hairline, Color.White),
                    content = {
                    }
                )
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }

    // Section header; the soft-keyboard section below repeats the same colour and text style.
    Text(
        text = "Pelvatro Suggestion Settings",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
        color = Color(0xFFFBBE6D),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.subtitle1,
    )
    // The only row whose action is supplied by the caller of HomeScreen.
    Preference(
        iconId = R.drawable.ic_pelvatro_marketplace,
        title = "Market Place",
        onClick = marketPlaceCallback
    )
    // Each activity-launching row follows the same pattern: an explicit intent, then logging and a
    // toast on ActivityNotFoundException. Any other exception propagates out of the click handler.
    Preference(
        iconId = R.drawable.ic_pelvatro_suggestion,
        title = "Pelvatro Suggestions",
        onClick = {
            try {
                val intent = Intent(context, PelvatroSuggestionsSettingsActivity::class.java)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                flogError { e.toString() }
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    )
    // The title reads languageTitle.value, so writes from getLanguageInfo, whether made during
    // recomposition or by the broadcast receiver, update this row.
    Preference(
        iconId = R.drawable.ic_spellcheck,
        title = languageTitle.value,
        onClick = {
            changeSuggestionLanguage(context)
        }
    )
    Preference(
        iconId = R.drawable.ic_pelvatro_webinar,
        title = "Pelvatro Tutorial",
        onClick = {
            try {
                val intent = Intent(context, TutorialActivity::class.java)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                flogError { e.toString() }
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    )
    Preference(
        iconId = R.drawable.ic_pelvatro_default_view,
        title = "Pelvatro Default View",
        onClick = {
            try {
                val intent = Intent(context, DefaultViewActivity::class.java)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                flogError { e.toString() }
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    )
    Divider(
        modifier = Modifier.padding(start = 12.dp, top = 1.dp, end = 12.dp, bottom = 12.dp),
        color = Color.White,
        thickness = 2.dp,
        startIndent = 0.dp
    )
    Text(
        text = "Soft-Keyboard Settings",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
        color = Color(0xFFFBBE6D),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.subtitle1,
    )
    // Opens a separate settings activity instead of a route in the nav graph.
    Preference(
        iconId = R.drawable.ic_settings,
        title = "Keyboard Layout",
        onClick = {
            try {
                val intent = Intent(context, SettingsMainActivity::class.java)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                flogError { e.toString() }
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    )
    // The remaining rows navigate by string route through the shared nav controller. Each route
    // must exist in the graph that controller hosts, or navigate throws.
    Preference(
        iconId = R.drawable.ic_keyboard,
        title = stringRes(R.string.settings__keyboard__title),
        onClick = {
            navController.navigate("settings/keyboard")
        }
    )
    Preference(
        iconId = R.drawable.ic_spellcheck,
        title = stringRes(R.string.settings__spelling__title),
        onClick = {
            navController.navigate("settings/spelling")
        }
    )
    Preference(
        iconId = R.drawable.ic_gesture,
        title = stringRes(R.string.settings__gestures__title),
        onClick = {
            navController.navigate("settings/gestures")
        }
    )
    Preference(
        iconId = R.drawable.ic_assignment,
        title = stringRes(R.string.settings__clipboard__title),
        onClick = {
            navController.navigate("settings/clipboard")
        }
    )
    Preference(
        iconId = R.drawable.ic_info,
        title = stringRes(R.string.about__title),
        onClick = {
            navController.navigate("settings/about")
        }
    )
}

/**
 * Opens the language settings activity. The inner block logs an ActivityNotFoundException and
 * shows it as a toast. The outer block catches any other exception, including one thrown while
 * showing that toast, and ignores it, so callers never receive an exception.
 */
fun changeSuggestionLanguage(context: Context) {
    try {
        try {
            val intent = Intent(context, LanguageSettingsActivity::class.java)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            flogError { e.toString() }
            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
    }
}

/**
 * Reads the user_preferences file through UserPreferences and writes a suggestion-language title
 * into the shared state. In translate mode the title shows the source and target codes; for
 * example, from en and to de gives (en/de). Otherwise it shows the single language value. Every
 * call reads the file again, which is why it can be called on each recomposition and from the
 * receiver.
 */
fun getLanguageInfo(context: Context) {
    val sp = context.getSharedPreferences(
        "user_preferences",
        Context.MODE_PRIVATE
    )
    val usf = UserPreferences(sp)
    if (usf.translate) {
        languageTitle.value =
            "Pelvatro Suggestion Language (${usf.languageCodeFrom}/${usf.languageCodeTo})"
    } else {
        languageTitle.value = "Pelvatro Suggestion Language (${usf.language})"
    }
}

/**
 * Opens a fixed web address with ACTION_VIEW and leaves the choice of app to the system. Any
 * failure, such as no app being able to handle the link, is ignored with no log or toast.
 */
fun watchClipboardSuggestions(context: Context) {
    try {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=USSJYw2g7I8"))
        context.startActivity(intent)
    } catch (e: Exception) {
    }
}
