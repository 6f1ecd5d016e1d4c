package com.zalritor.wtradar.core.work

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.zalritor.wtradar.MyApplication
import app.notify2.ForeverNotify
import app.notify.NotifyManager
import app.util.DeviceUtils
import app.util.ProcessUtils

class WTService : Service() {

    private var foregroundStarted = false

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                ForeverNotify.Controller.stop(this@WTService)
            } catch (t: Throwable) {
                // failures are ignored
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return Binder()
    }

    override fun onCreate() {
        super.onCreate()

        // Outside the main process, neither foreground promotion nor the stop receiver is set up.
        if (!ProcessUtils.isMainProcess(this)) return

        foregroundStarted = startForegroundIfNeeded()
        DeviceUtils.registerReceiverCompat(this, stopReceiver, IntentFilter(stopAction))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Retries promotion when onCreate skipped it or its attempt threw.
        if (!foregroundStarted) {
            foregroundStarted = startForegroundIfNeeded()
        }

        try {
            ForeverNotify.Controller.start(this)
        } catch (t: Throwable) {
            // failures are ignored
        }

        // The system recreates the service after killing it and calls onStartCommand again.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        foregroundStarted = false
        // Registered only in the main process, as in onCreate.
        if (ProcessUtils.isMainProcess(this)) unregisterReceiver(stopReceiver)
    }

    private fun startForegroundIfNeeded(): Boolean {
        // Promotion applies on API 26 and above, except API 27.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1
        ) {
            try {
                val intent = Intent(applicationContext, WTService::class.java)
                // Reports success whenever this call does not throw.
                startForegroundService(intent)
                true
            } catch (t: Throwable) {
                false
            }
        } else {
            false
        }
    }

    companion object {

        /**
         * Must match between the receiver registration in onCreate and sendStopBroadcast.
         */
        val stopAction = "STOP_FOREGROUND_SERVICE_ACTION"

        fun isServiceBlocked(): Boolean {
            // startServiceSafely proceeds only when NotifyManager.isNotifyEnabled() returns true.
            return !NotifyManager.isNotifyEnabled()
        }

        /**
         * Starts WTService only when allowed by the configured push mode.
         *
         * Behavior:
         *   - if service is blocked, do nothing
         *   - if service is not blocked and not already running, start it
         *
         * Foreground promotion is handled later inside onCreate/onStartCommand.
         */
        fun startServiceSafely(context: Context) {
            if (isServiceBlocked()) {
                return
            }

            try {
                // An instance that is already running is not started twice. Start failures are
                // printed and otherwise ignored.
                if (!WorkHelper.isServiceRunning(context, WTService::class.java.name)) {
                    context.startService(Intent(context, WTService::class.java))
                }
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        /**
         * Startup hook for the non-default service path; only logs.
         */
        suspend fun startUnDefaultService() {
            WorkHelper.log("startUnDefaultService")
        }

        /**
         * Broadcasts the stop action to any currently running WTService instance.
         */
        fun sendStopBroadcast() {
            MyApplication.appContext.sendBroadcast(Intent(stopAction))
        }
    }
}
