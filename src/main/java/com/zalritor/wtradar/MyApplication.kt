/*
 * Boots the app process. Every process initializes MMKV and the static application references, but
 * only the main process goes on to set up language, analytics, remote config, activity and
 * foreground tracking, and the Flutter engine. It then queues timer, worker, prompt and report
 * jobs on the main thread and hands the report task to a single background thread. The companion
 * holds shared state that other code reads, and ForegroundListener notifies Flutter and starts or
 * stops report work as the app changes foreground state.
 */
package com.zalritor.wtradar

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import context.AppContextHolder
import report.ReportClient
import app.work.ReportTask
import timetick.TimeTickAlarm
import app.timetick.TimeTickReceiver
import app.tracker.ActivityObserver
import app.tracker.Analytics
import app.tracker.ForegroundTracker
import app.tracker.LocaleManager
import app.tracker.RemoteConfig
import app.util.BidPriceReader
import app.util.DeviceUtils
import app.util.ProcessUtils
import util.PromptHelper
import app.work.WorkScheduler
import com.zalritor.wtradar.core.fms.FMService
import com.zalritor.wtradar.core.work.WorkHelper
import com.zalritor.wtradar.ui.SplashActivity
import com.tencent.mmkv.MMKV
import startup.StartupHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MyApplication : Application() {

    /**
     * Single worker thread, so report tasks submitted here run one after another off the main
     * thread.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // A failure in StartupHelper is only printed, so the rest of the base-context setup still
        // runs.
        try {
            StartupHelper.init(base)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        DeviceUtils.setupWebViewProcessSuffix(this)
        // Installed here only for API 24 through 29; onCreate calls installHandlerCallback again
        // for the main process on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) DeviceUtils.installHandlerCallback()
        WorkHelper.init(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        // initialized is true only in the main process after onCreate, so other processes and
        // early configuration changes skip reapplying the language.
        if (initialized) LocaleManager.applySavedLanguage(this)
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        appContext = applicationContext
        MMKV.initialize(this)
        // Secondary processes stop here with MMKV and the static references set, but initialized
        // stays false.
        if (!ProcessUtils.isMainProcess(this)) return
        WorkHelper.start(this)
        initialized = true
        portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        LocaleManager.applySavedLanguage(this)
        DeviceUtils.installHandlerCallback()
        Analytics.init(this, splashClassNames)
        RemoteConfig.initialize()
        ActivityObserver.register(this)
        ForegroundTracker.setIgnoredActivities(*splashClassNames.toTypedArray())
        ForegroundTracker.setListener(ForegroundListener())
        AppContextHolder.context = applicationContext
        BidPriceReader.init()
        // A throw inside initEngine is swallowed so it cannot abort onCreate, but the engine
        // pieces after the failing step stay unset.
        runCatching { WTFlutterEngine.initEngine(this) }
        // MainScope dispatches to the main thread, so this block runs after onCreate returns
        // rather than inline.
        MainScope().launch {
            TimeTickAlarm().schedule(this@MyApplication)
            TimeTickReceiver().register(this@MyApplication)
            WorkScheduler.scheduleRunningWorker()
            PromptHelper.refresh()
            // The report task is built only when ReportClient.getInstance returns non-null, and it
            // runs on executor with 1L passed to start.
            executor.execute { ReportClient.getInstance()?.let { ReportTask.ReportBuilder().client(it).build().start(1L) } }
        }
    }

    class ForegroundListener : ForegroundTracker.ForegroundListener {
        override fun onForeground(activity: Activity, isForeground: Boolean) {
            MainScope().launch {
                // getFlutterMain suspends until MainApiImpl.isReady, so the prompt refresh or the
                // report cancellation below waits for the Flutter side.
                WTFlutterEngine.getFlutterMain()?.notifyForeground(isForeground) {}
                if (!isForeground) PromptHelper.refresh()
                else {
                    FMService.cancelDelayedReport()
                    WorkScheduler.stopReport()
                }
            }
        }
    }

    companion object {
        /**
         * Splash activity names are passed to Analytics.init and excluded from foreground
         * tracking.
         */
        val splashClassNames = arrayListOf<String>().apply {
            add(SplashActivity::class.java.name)
        }

        lateinit var application: Application
        /**
         * Set only by onCreate in the main process and read by onConfigurationChanged.
         */
        var initialized = false
            private set

        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        /**
         * Defaults to portrait until onCreate or a configuration change records the real
         * orientation.
         */
        var portrait = true
            private set
        /**
         * Captured once, when MyApplication is first loaded.
         */
        val startTime = System.currentTimeMillis()
    }

}
