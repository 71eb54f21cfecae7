/*
 * Shows the suggestion settings screen, records on every creation that it was shown, and stores
 * clipboard mode as the suggestion source. onCreate reads remote config for an image URL and a
 * help link, and loads the preference store. It first shows the views for the saved mode and then
 * forces clipboard mode. The two switch methods use the binding and preferences, so they may only
 * run after onCreate assigns both.
 */
package com.pelvatro.keyboard.view

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.pelvatro.addons.MyKillableActivity
import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.databinding.ActivityPelvatroSuggestionsSettingsBinding
import com.pelvatro.remoteconfig.RemoteConfig

class PelvatroSuggestionsSettingsActivity : MyKillableActivity() {
    private lateinit var binding: ActivityPelvatroSuggestionsSettingsBinding
    private lateinit var userPreferences: UserPreferences

    private lateinit var remoteConfig: RemoteConfig


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val firebaseRemoteConfig = Firebase.remoteConfig
        remoteConfig = RemoteConfig(firebaseRemoteConfig)
        remoteConfig.initialise()

        userPreferences =
            UserPreferences(this.getSharedPreferences("user_preferences", MODE_PRIVATE))
        // Set on every creation, whatever the user then does on this screen.
        userPreferences.setPelvatroSettingsWasShown(true)

        binding = ActivityPelvatroSuggestionsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With false this pass only sets visibility from the saved mode and writes nothing; the
        // clipboard switch below then overrides both the views and the stored choice.
        if (userPreferences.useClipboardData()) {
            switchToClipboard(false)
        } else {
            switchToAccesibility(false)
        }

        // With both radio buttons disabled the user cannot change mode.
        binding.radioButtonAccesibility.isEnabled = false
        binding.radioButtonClipboard.isEnabled = false

        // Clipboard mode is always enforced
        switchToClipboard(true)

        binding.webview.setBackgroundColor(Color.TRANSPARENT)
        // If building or loading the page throws, the web view is hidden.
        try {
            val videoPlayer =
                "<html><center><img src=\"${remoteConfig.getClipboardMovie()}\"</center></html>"
            binding.webview.loadData(videoPlayer, "text/html", "utf-8")
        } catch (e: Exception) {
            binding.webview.visibility = View.GONE
        }

        // A missing extra counts as false, so the closing button appears only when the caller asks
        // for it.
        if (intent.getBooleanExtra("continue_button", false)) {
            binding.buttonContinue.visibility = View.VISIBLE
            binding.buttonContinue.setOnClickListener { finish() }
        } else {
            binding.buttonContinue.visibility = View.GONE
        }

        binding.buttonHowItWorks.setOnClickListener {
            // A failure to read, parse or launch the link is caught, and the tap then does
            // nothing.
            try {
                val requiresGestureURL = remoteConfig.getDefaultHowItWorksLink()
                val uri = Uri.parse(requiresGestureURL)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e: Exception) {
            }
        }

        binding.textViewClipboardSuggestionDes.movementMethod = ScrollingMovementMethod()
    }

    /**
     * With set true this also stores the choice; with false only the three views change.
     */
    private fun switchToAccesibility(set: Boolean) {
        if (set)
            userPreferences.setUseClipboardData(false)
        binding.buttonHowItWorks.visibility = View.GONE
        binding.textViewClipboardSuggestionDes.visibility = View.GONE
        binding.textViewAccesibilitySuggestionDes.visibility = View.VISIBLE
    }

    /**
     * Shows the help button and the clipboard description, and hides the accessibility one.
     */
    private fun switchToClipboard(set: Boolean) {
        if (set)
            userPreferences.setUseClipboardData(true)
        binding.buttonHowItWorks.visibility = View.VISIBLE
        binding.textViewClipboardSuggestionDes.visibility = View.VISIBLE
        binding.textViewAccesibilitySuggestionDes.visibility = View.GONE
    }
}
