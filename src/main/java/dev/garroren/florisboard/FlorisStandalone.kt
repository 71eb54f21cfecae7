/*
 * Sets up the keyboard's managers from a plain Context, without an input method service, and keeps
 * them as process-wide singletons. init stores the application context, loads the native library,
 * and installs logging and emoji support. It then runs either a reduced start while the user's
 * storage is locked, or a full start that loads preferences in the background and initializes
 * extensions, clipboard and dictionaries. Each manager is built on first access through context,
 * so init must run first or that access throws. A registered InputConnectionProvider supplies the
 * current InputConnection and EditorInfo, and both are null while none is registered.
 */
package dev.garroren.florisboard

import android.content.Context
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.core.os.UserManagerCompat

import dev.garroren.florisboard.app.florisPreferenceStore
import dev.garroren.florisboard.ime.clipboard.ClipboardManager
import dev.garroren.florisboard.ime.core.SubtypeManager
import dev.garroren.florisboard.ime.dictionary.DictionaryManager
import dev.garroren.florisboard.ime.editor.EditorInstance
import dev.garroren.florisboard.ime.keyboard.KeyboardManager
import dev.garroren.florisboard.ime.media.emoji.FlorisEmojiCompat
import dev.garroren.florisboard.ime.nlp.NlpManager
import dev.garroren.florisboard.ime.text.gestures.GlideTypingManager
import dev.garroren.florisboard.ime.theme.ThemeManager
import dev.garroren.florisboard.lib.cache.CacheManager
import dev.garroren.florisboard.lib.devtools.Flog
import dev.garroren.florisboard.lib.ext.ExtensionManager
import dev.garroren.jetpref.datastore.runtime.initAndroid

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

import org.florisboard.lib.kotlin.io.deleteContentsRecursively
import org.florisboard.libnative.dummyAdd

/**
 * Standalone initialization for FlorisBoard managers.
 * No InputMethodService dependency; only needs a Context.
 */
object FlorisStandalone : FlorisContextProvider {
    private const val TAG = "FlorisStandalone"
    
    /**
     * Set before the start-up work so that a repeated init returns early; it is reset to false
     * when that work throws, which lets a later init try again.
     */
    private var initialized = false
    private var inputConnectionProvider: InputConnectionProvider? = null
    /**
     * Held weakly and empty until init, so context throws before init or once the referent is
     * gone.
     */
    private var contextRef: WeakReference<Context> = WeakReference(null)
    /**
     * Background scope on the Default dispatcher; preference loading runs here, so it can finish
     * after init has already returned.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    
    /** Preferences loaded flag - set to true once the preference store is initialized */
    override val preferenceStoreLoaded = MutableStateFlow(false)
    
    /** Context for use by managers in standalone mode */
    override val appContext: Context get() = context

    /**
     * Resolves to the application context of the stored reference and throws IllegalStateException
     * when nothing is stored.
     */
    val context: Context get() {
        return contextRef.get()?.applicationContext 
            ?: throw IllegalStateException("FlorisStandalone not initialized. Call init(context) first.")
    }
    
    val isInitialized: Boolean
        get() = initialized
    
    // Lazy initialized singletons
    val keyboardManager by lazy { lazy { KeyboardManager(context) } }
    /**
     * Like keyboardManager, each property is a Lazy of its manager, so callers read .value; the
     * manager is constructed on that first read using context, which throws if init has not run.
     */
    val themeManager by lazy { lazy { ThemeManager(context) } }
    val extensionManager by lazy { lazy { ExtensionManager(context) } }
    val subtypeManager by lazy { lazy { SubtypeManager(context) } }
    val nlpManager by lazy { lazy { NlpManager(context) } }
    val cacheManager by lazy { lazy { CacheManager(context) } }
    val editorInstance by lazy { lazy { EditorInstance(context) } }
    val clipboardManager by lazy { lazy { ClipboardManager(context) } }
    val glideTypingManager by lazy { lazy { GlideTypingManager(context) } }
    
    fun init(context: Context) {
        if (initialized) {
            Log.d(TAG, "Already initialized")
            return
        }
        // Only the application context is kept, so a short-lived context such as an activity is
        // not retained here.
        contextRef = WeakReference(context.applicationContext)
        initialized = true
        
        // Load native library; a failure is logged
        try {
            // A load failure is only logged and start-up continues.
            System.loadLibrary("fl_native")
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "Failed to load native library", e)
        }
        
        try {
            // Initialize core services (in proper order)
            Flog.install(context, false, UInt.MAX_VALUE, UInt.MAX_VALUE, 1u)
            FlorisEmojiCompat.init(context.applicationContext)
            
            // Log native call result
            if (Flog.checkShouldFlog(0x80000000u, 1u)) {
                Flog.log(1u, "FlorisStandalone dummy result: ${dummyAdd(3, 4)}")
            }
            
            // Check if user has unlocked their credential-encrypted storage
            val userUnlocked = UserManagerCompat.isUserUnlocked(context)
            // While credential-encrypted storage is still locked, only the cache is cleared and
            // extensions are started; initialized stays true and no success message is logged.
            if (!userUnlocked) {
                // Reduced mode - clear cache and only init extensions
                context.cacheDir?.deleteContentsRecursively()
                extensionManager.value.init()
            } else {
                // Full init
                initInternal(context)
                Log.d(TAG, "Initialized successfully")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to initialize", e)
            // Lets a later call to init run the whole sequence again.
            initialized = false
        }
    }
    
    /**
     * Clears the cache, then starts extensions, clipboard and dictionaries on the calling thread,
     * while preferences load concurrently in scope, so these may start before preferences are
     * available.
     */
    private fun initInternal(context: Context) {
        context.cacheDir?.deleteContentsRecursively()
        
        scope.launch {
            val result = florisPreferenceStore.initAndroid(context.applicationContext, "florisboard-app-prefs")
            Log.i(TAG, "Prefs: $result")
            // Flipped as soon as initAndroid returns and before the defaults below are written, so
            // observers of this flow can wait for the store.
            preferenceStoreLoaded.value = true
            
            val prefs by florisPreferenceStore
            prefs.internal.isImeSetUp.set(true)
            
            // Enable suggestions and smartbar for standalone mode
            prefs.suggestion.enabled.set(true)
            prefs.smartbar.enabled.set(true)
            
            // Don't use cloud suggestions
            prefs.suggestion.api30InlineSuggestionsEnabled.set(false)
            
            Log.i(TAG, "Suggestions and smartbar enabled (cloud suggestions disabled)")
        }

        extensionManager.value.init()
        clipboardManager.value.initializeForContext(context.applicationContext)

        DictionaryManager.init(context.applicationContext)
    }
    
    /**
     * Passing null unregisters the provider, after which both getters below return null.
     */
    fun setInputConnectionProvider(provider: InputConnectionProvider?) {
        inputConnectionProvider = provider
        Log.d(TAG, "InputConnectionProvider ${if (provider != null) "registered" else "unregistered"}")
    }
    
    fun getCurrentInputConnection(): InputConnection? = inputConnectionProvider?.getCurrentInputConnection()
    
    fun getCurrentEditorInfo(): EditorInfo? = inputConnectionProvider?.getCurrentInputEditorInfo()
}
