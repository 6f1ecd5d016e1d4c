package com.zalritor.wtradar.core.work

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * Background work set-up: WorkManager (initialised here, as no start-up provider does it) and the
 * persistent-notification service.
 */
object WorkHelper {

    private const val TAG = "WorkHelper"

    private var configuration: Configuration? = null

    /**
     * Runs in every process from attachBaseContext: WorkManager's work belongs to the main process.
     */
    fun init(context: Context) {
        configuration = Configuration.Builder().setDefaultProcessName(context.packageName).build()
    }

    /**
     * Main process only, from onCreate: WorkManager is initialised once per process, then WTService
     * is started when notifications are enabled.
     */
    fun start(application: Application) {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(application, configuration ?: Configuration.Builder().build())
        }
        WTService.startServiceSafely(application)
    }

    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        // Since API 26 getRunningServices lists the caller's own services, which is all this needs.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
