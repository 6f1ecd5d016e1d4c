package com.zalritor.wtradar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.bridge.MainApiImpl
import app.tracker.LocaleManager
import com.zalritor.wtradar.core.ad.Gdpr
import io.flutter.embedding.android.FlutterFragmentActivity

/**
 * The launcher: the Flutter screens on the engine WTFlutterEngine caches. What a notification or
 * widget tap carries (its extras) is kept for Dart, which takes it through NativeMainApi.getLaunchData
 * when it is ready or is told to reload.
 */
class MainActivity : FlutterFragmentActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.withSavedLocale(newBase))
    }

    override fun getCachedEngineId(): String = WTFlutterEngine.WEATHER_ENGINE_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running = true
        Gdpr.monitorConsentString(this)
        handOver(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handOver(intent)
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    private fun handOver(intent: Intent) {
        val extras = intent.extras ?: return
        MainApiImpl.launchData = extras.keySet().associateWith { extras.get(it) }
        WTFlutterEngine.reloadFlutterMain()
    }

    companion object {
        private var running = false

        fun isRunning(): Boolean = running

        /**
         * The tap on a notification: which notification, whether the screen was locked, and the
         * page it points at (target, or targetKey for a storm), plus the media and ticker flags.
         */
        fun buildNotifyIntent(
            notifyId: Int,
            locked: Boolean,
            target: Int? = null,
            isMedia: Boolean = false,
            pushType: Int = 0,
            targetKey: String? = null,
            ticker: Boolean = false,
        ): Intent = Intent(MyApplication.appContext, MainActivity::class.java)
            .putExtra("notifyId", notifyId)
            .putExtra("locked", locked)
            .putExtra("isMedia", isMedia)
            .putExtra("pushType", pushType)
            .putExtra("ticker", ticker)
            .apply {
                if (target != null) putExtra("target", target)
                if (targetKey != null) putExtra("targetKey", targetKey)
            }

        /** The tap on a home-screen widget: the city shown and the day (or warning) tapped. */
        fun buildWidgetIntent(cityIndex: Int, selDate: Int): Intent =
            Intent(MyApplication.appContext, MainActivity::class.java)
                .putExtra("cityIndex", cityIndex)
                .putExtra("selDate", selDate)
    }
}
