package com.zalritor.wtradar.core.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.work.WorkScheduler

/**
 * The 15-minute periodic work (WorkScheduler.scheduleRunningWorker). A run that starts the process
 * begins the wake_*_work sequence.
 */
class RunningWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        WorkScheduler.launchReportIfRecent()
        return Result.success()
    }
}
