package com.zalritor.wtradar.core.fms

import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.WTFlutterEngine
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import report.ReportClient
import app.tracker.Analytics
import app.tracker.ForegroundTracker
import app.util.DeviceUtils
import util.PushHelper

/**
 * Receives FCM pushes, records wake-up analytics and syncs the push token
 * to the Flutter layer.
 */
class FMService : FirebaseMessagingService() {

    companion object FMCompanion {

        /**
         * Shared across all calls. Non-null means a wake-up sequence is scheduled and blocks any
         * new one.
         */
        private var pendingJob: Job? = null
        private var messageReceived = false

        /**
         * Fetches the FCM push token and passes it to the Flutter layer.
         *
         * Only runs when Google Play Services is available.
         */
        fun requestToken() {
            if (!DeviceUtils.isGooglePlayServicesAvailable(MyApplication.appContext)) return
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    onTokenComplete(task)
                }
        }

        private fun onTokenComplete(task: Task<String>) {
            if (task.isSuccessful) {
                val token = task.result
                // The token is handed over on the main thread. If getFlutterMain() returns null,
                // the token is dropped until the next requestToken().
                MainScope().launch {
                    WTFlutterEngine.getFlutterMain()?.upload(token) {}
                }
            }
        }

        fun isMessageReceived(): Boolean = messageReceived

        /**
         * Starts the wake-up analytics sequence when the app was launched less
         * than 7 seconds ago and no sequence is pending yet.
         */
        fun startDelayedReport() {
            if (pendingJob != null) return
            // Only pushes within 7000 ms of MyApplication.startTime start a sequence.
            if (System.currentTimeMillis() - MyApplication.startTime < 7000L) {
                CoroutineScope(Dispatchers.IO).launch {
                    delay(3000L)
                    // After 3 s, a foreground app means the push did not cause a background wake,
                    // so nothing is tracked.
                    if (ForegroundTracker.isForeground()) return@launch
                    // Re-checked under a lock, because another push may have started a sequence
                    // during the 3 s delay.
                    synchronized(FMCompanion) {
                        if (pendingJob != null) return@launch
                        pendingJob = CoroutineScope(Dispatchers.IO).launch {
                            Analytics.track("wake_fcm")
                            // The delays add up: events fire at 0, 30, 60, 300 and 900 s after
                            // wake_fcm (27, +30, +240, +600).
                            delay(27000L)
                            Analytics.track("wake_30s_fcm")
                            delay(30000L)
                            Analytics.track("wake_60s_fcm")
                            delay(240000L)
                            Analytics.track("wake_300s_fcm")
                            delay(600000L)
                            Analytics.track("wake_900s_fcm")
                        }
                    }
                }
            }
        }

        fun cancelDelayedReport() {
            if (pendingJob != null) {
                pendingJob?.cancel()
                pendingJob = null
                // wake_end_fcm is tracked only when a sequence was pending, so repeated calls
                // report it once.
                Analytics.track("wake_end_fcm")
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        messageReceived = true
        PushHelper.onPush()
        startDelayedReport()
        // Within 10 s of the same timestamp, pending reports are flushed 1 s after the push.
        if (System.currentTimeMillis() - MyApplication.startTime < 10000L) {
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000L)
                ReportClient.getInstance()?.flush()
            }
        }
    }
}
