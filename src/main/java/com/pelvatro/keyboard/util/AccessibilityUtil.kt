/*
 * Reports whether PelvatroAccessibilityService is switched on by reading the secure setting that
 * lists enabled accessibility services.
 */
package com.pelvatro.keyboard.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.pelvatro.keyboard.view.PelvatroAccessibilityService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class AccessibilityUtil @Inject constructor(@ApplicationContext private val context: Context) {

    // To check if service is enabled
    fun isAccessibilityServiceEnabled(): Boolean {
        val expectedComponentName = ComponentName(context, PelvatroAccessibilityService::class.java)
        // The setting can be null when no service has ever been enabled, and that case counts as
        // not enabled.
        val enabledServicesSetting = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        // The setting stores flattened component names joined by colons, such as a/.X:b/.Y, so
        // each piece is checked separately.
        val colonSplitter = TextUtils.SimpleStringSplitter(':')
        colonSplitter.setString(enabledServicesSetting)
        while (colonSplitter.hasNext()) {
            val componentNameString = colonSplitter.next()
            // Pieces that fail to parse give null and are skipped. Comparing ComponentName objects
            // rather than raw strings lets the short form pkg/.Svc match the full class name.
            val enabledService = ComponentName.unflattenFromString(componentNameString)
            if (enabledService != null && enabledService == expectedComponentName) return true
        }
        return false
    }
}
