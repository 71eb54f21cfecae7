/*
 * Hosts the FlorisBoard Compose keyboard inside an Android FrameLayout. The view acts as its own
 * lifecycle, view model store and saved state owner, and registers itself in the view tree so the
 * Compose child can find these owners. Construction restores saved state, raises the lifecycle to
 * STARTED and builds a ComposeView driven by a Recomposer whose loop runs in this view's
 * main-dispatcher scope. Attach moves to RESUMED and recreates the recomposer if a detach
 * cancelled it, while detach drops to CREATED and cancels it. The composed content waits for
 * preferences, then follows the keyboard manager's active UI mode.
 */
package com.pelvatro.keyboard.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.compositionContext
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.pelvatro.app.R
import com.pelvatro.keyboard.floris.FlorisLanguageBridge
import dev.garroren.florisboard.FlorisStandalone
import dev.garroren.florisboard.ime.ImeUiMode
import dev.garroren.florisboard.ime.clipboard.ClipboardInputLayout
import dev.garroren.florisboard.ime.input.InputFeedbackController
import dev.garroren.florisboard.ime.input.LocalInputFeedbackController
import dev.garroren.florisboard.ime.media.MediaInputLayout
import dev.garroren.florisboard.ime.text.TextInputLayout
import dev.garroren.florisboard.ime.theme.FlorisImeTheme
import dev.garroren.florisboard.keyboardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.florisboard.lib.compose.ProvideLocalizedResources

/**
 * Custom view that hosts FlorisBoard's Compose-based keyboard
 * 
 * This view provides its own lifecycle, view model store and saved state
 * owners plus a recomposer, and renders FlorisBoard's text, media or
 * clipboard input layout depending on the current UI mode.
 */
class FlorisKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), LifecycleOwner, 
    ViewModelStoreOwner, SavedStateRegistryOwner {
    
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    private val store = ViewModelStore()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope.
     * AndroidUiDispatcher.Main runs each recompose loop on the UI thread and supplies the frame
     * clock those loops need.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + AndroidUiDispatcher.Main)

    
    // थीम settings
    private var darkMode = false
    private var fontIndex = 0
    /**
     * Starts as "en" and is overwritten by setLanguage; nothing in this class reads it back.
     */
    private var languageCode = "en"
    
    // Optional: callback for key clicks
    private var onKeyClickListener: ((String) -> Unit)? = null
    
    /**
     * Null before setup, after a detach, or when FlorisStandalone was not initialized; otherwise
     * it holds the recomposer whose loop is running.
     */
    private var recomposer: Recomposer? = null
    /**
     * Stays null when setupComposeView returned early, and onAttachedToWindow then skips creating
     * a recomposer.
     */
    private var composeView: ComposeView? = null
    
    // LifecycleOwner implementation
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
        
    // SavedStateRegistryOwner implementation
    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry
        
    // ViewModelStoreOwner implementation
    override val viewModelStore: ViewModelStore
        get() = store
    
    companion object {
        private const val TAG = "FlorisKeyboardView"
    }
    
    init {
        Log.d(TAG, "FlorisKeyboardView created")
        // Runs while the lifecycle is still INITIALIZED, which the saved state controller requires
        // when it attaches itself; null means there is no earlier state to restore.
        savedStateRegistryController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        // Compose looks up these owners by walking up from the ComposeView through its parents, so
        // this view must be registered as all three.
        setViewTreeLifecycleOwner(this)
        setViewTreeViewModelStoreOwner(this)
        setViewTreeSavedStateRegistryOwner(this)
        // Setting STARTED directly dispatches ON_CREATE and then ON_START to any observers already
        // added.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        setupComposeView()
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow")
        // A previous detach cancelled the recomposer; start a new one before the ComposeView child
        // is attached and composes again.
        if (recomposer == null && composeView != null) {
            // Shares the scope's context, so the new loop also runs on the main UI dispatcher.
            val newRecomposer = Recomposer(coroutineScope.coroutineContext)
            recomposer = newRecomposer
            coroutineScope.launch {
                newRecomposer.runRecomposeAndApplyChanges()
            }
            composeView?.compositionContext = newRecomposer
        }
        // Reaching RESUMED dispatches ON_RESUME, and also ON_START if a detach had dropped the
        // state to CREATED.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(TAG, "onDetachedFromWindow")
        // Dropping from RESUMED to CREATED dispatches ON_PAUSE and then ON_STOP.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        // Stops the runRecomposeAndApplyChanges loop; a new one is started on the next attach.
        recomposer?.cancel()
        // Clearing the field makes the null check in onAttachedToWindow build a replacement on the
        // next attach.
        recomposer = null
    }
    
    private fun setupComposeView() {
        // Check if FlorisBoard is initialized
        if (!FlorisStandalone.isInitialized) {
            // Nothing is added in this case, so the view stays empty for its whole life.
            Log.e(TAG, "FlorisStandalone not initialized!")
            return
        }
        
        // Create a recomposer for the Compose context
        recomposer = Recomposer(coroutineScope.coroutineContext)
        coroutineScope.launch {
            // The field is read when the coroutine first runs on the dispatcher, not when it is
            // launched, so a recomposer cleared by then is skipped.
            recomposer?.runRecomposeAndApplyChanges()
        }
        
        // Create ComposeView
        composeView = ComposeView(context).apply {
            // An explicit composition context makes the ComposeView compose through this
            // recomposer instead of looking one up from the window.
            compositionContext = recomposer!!
            // The composition is disposed on each detach, and the content set below is composed
            // again on the next attach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            
            setContent {
                FlorisKeyboardContent()
            }
        }
        
        // WRAP_CONTENT lets the composed layouts decide the keyboard's height.
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        Log.d(TAG, "ComposeView added")
    }
    
    @Composable
    private fun FlorisKeyboardContent() {
        val context = LocalContext.current
        val keyboardManager by context.keyboardManager()
        
        // Wait for preferences to be loaded
        val isLoaded by FlorisStandalone.preferenceStoreLoaded.collectAsState()
        // Returning emits no UI; collectAsState recomposes this function once the flow turns true.
        if (!isLoaded) {
            return
        }
        
        // Observe active state
        val activeState by keyboardManager.activeState.collectAsState()
        
        // Create input feedback controller for key sounds/vibrations
        val inputFeedbackController = remember {
            // remember keeps one controller per composition, so a new one is made after the
            // composition is disposed and composed again.
            InputFeedbackController.newStandalone(context)
        }
        
        // Apply FlorisBoard theme
        ProvideLocalizedResources(context, R.string.floris_app_name) {
            FlorisImeTheme {
                CompositionLocalProvider(
                    // LtR is IME-specific and overrides app's theme
                    LocalLayoutDirection provides LayoutDirection.Ltr,
                    LocalInputFeedbackController provides inputFeedbackController,
                ) {
                    // Render based on current UI mode
                    when (activeState.imeUiMode) {
                        ImeUiMode.TEXT -> {
                            TextInputLayout(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                            )
                        }
                        ImeUiMode.MEDIA -> {
                            MediaInputLayout(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                            )
                        }
                        ImeUiMode.CLIPBOARD -> {
                            ClipboardInputLayout(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                            )
                        }
                    }
                }
            }
        }
    }
    
    // ==================== PUBLIC API ====================
    
    /**
     * Set dark mode (only stored)
     */
    fun setDarkMode(isDark: Boolean) {
        darkMode = isDark
    }
    
    /**
     * Set font index (only stored)
     */
    fun setFont(index: Int) {
        fontIndex = index
    }
    
    /**
     * Set language (calls Florisboard language management)
     */
    fun setLanguage(code: String) {
        // The code is only stored and logged here; the bridge call below is given only the
        // context, not this code.
        languageCode = code
        Log.d(TAG, "setLanguage called with: $code")
        // We need to sync our languages to Florisboard
        FlorisLanguageBridge.syncLanguagesToFloris(context)
    }
    
    /**
     * Switch to next language
     */
    fun switchToNextLanguage() {
        FlorisLanguageBridge.switchToNextLanguage(context)
    }
    
    /**
     * Set callback for key clicks
     */
    fun setOnKeyClickListener(listener: (String) -> Unit) {
        onKeyClickListener = listener
        // Reads the manager current at call time and replaces any earlier output handler with this
        // listener.
        FlorisStandalone.keyboardManager.value.onKeyOutput = listener
    }
}
