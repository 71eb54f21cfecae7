/*
 * Base activity that finishes itself when a local broadcast with action "my_message_kill" arrives,
 * and records the class names of its live instances in a set shared by every subclass. onCreate
 * registers the receiver and adds the name, and onDestroy reverses both. When trackLifecycle is
 * true, onResume and onStop also toggle the shared isRunning flag.
 */
package com.pelvatro.addons

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.LinkedHashSet

/**
 * Closes the current activity when the "my_message_kill" local broadcast is received.
 */

open class MyKillableActivity : AppCompatActivity() {

    /**
     * Must be set before onResume for isRunning to be updated; it is false by default, so the flag
     * is left alone.
     */
    var trackLifecycle = false

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            closeActivity()
        }
    }

    private fun closeActivity() {
        // On API 21 and above the task is also removed from recents; older versions only finish
        // this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask()
        else
            finish()
    }

    override fun onResume() {
        super.onResume()
        if (trackLifecycle)
            isRunning = true
    }

    override fun onStop() {
        super.onStop()
        // Cleared in onStop rather than onPause, so a visible but paused activity still counts as
        // running.
        if (trackLifecycle)
            isRunning = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter("my_message_kill"))
        // Names are keyed by class, so two live instances of one subclass produce a single entry.
        activitySet.add(this@MyKillableActivity.javaClass.name)
    }

    override fun onDestroy() {
        super.onDestroy()
        messageReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        activitySet.remove(this@MyKillableActivity.javaClass.name)
    }

    companion object {
        /**
         * Companion state is one copy for all subclasses, not one per activity.
         */
        var isRunning = false
        var activitySet: MutableSet<String> = LinkedHashSet()
    }
}
