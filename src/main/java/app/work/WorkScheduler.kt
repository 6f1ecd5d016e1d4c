/*
 * Tracks how long the process keeps running after a recent start and schedules periodic background
 * work. If called within 7 seconds of MyApplication.startTime, launchReportIfRecent waits 3
 * seconds. Unless a message arrived, the app is in the foreground or a job exists, it then starts
 * a job that logs events at 3, 30, 60, 300 and 900 seconds after the call. stopReport cancels that
 * shared job and logs the end.
 */
package app.work

import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.tracker.Analytics
import app.tracker.ForegroundTracker
import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.core.fms.FMService
import com.zalritor.wtradar.core.work.RunningWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

object WorkScheduler {
    private var job: Job? = null

    fun launchReportIfRecent() {
        if (job != null) {
            return
        }
        val diff = System.currentTimeMillis() - MyApplication.startTime
        // Example: a diff of 5 000 ms passes, while 8 000 ms skips tracking entirely.
        if (diff < 7 * 1000L) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(3 * 1000L)
                if (FMService.isMessageReceived()) {
                    return@launch
                }
                if (ForegroundTracker.isForeground()) {
                    return@launch
                }
                // Checked again because each call made during the 3-second wait launches its own
                // coroutine.
                if (job != null) {
                    return@launch
                }
                job = CoroutineScope(Dispatchers.IO).launch {
                    Analytics.track("wake_work")
                    delay(27 * 1000L)
                    Analytics.track("wake_30s_work")
                    delay(30 * 1000L)
                    Analytics.track("wake_60s_work")
                    delay(4 * 60 * 1000L)
                    Analytics.track("wake_300s_work")
                    delay(10 * 60 * 1000L)
                    Analytics.track("wake_900s_work")
                }
            }
        }
    }

    fun scheduleRunningWorker() {
        // 取消已有的 RunningWorker 任务
        WorkManager.getInstance(MyApplication.appContext).cancelAllWorkByTag("RunningWorker")

        // 每15分钟执行一次任务
        val runningWorkRequest: PeriodicWorkRequest =
            PeriodicWorkRequest
                .Builder(RunningWorker::class.java, 15, TimeUnit.MINUTES)
                .addTag("RunningWorker")
                .build()

        // The earlier cancel by tag leaves this as the only RunningWorker request.
        WorkManager.getInstance(MyApplication.appContext).enqueue(runningWorkRequest)
    }

    fun stopReport() {
        if (job != null) {
            job?.cancel()
            // Clearing job lets a later call start tracking again.
            job = null
            Analytics.track("wake_end_work")
        }
    }
}
