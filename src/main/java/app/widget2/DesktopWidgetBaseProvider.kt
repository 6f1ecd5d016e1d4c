/*
 * Base for the widget providers: each subclass supplies a style id and builds RemoteViews for one
 * widget from data fetched through the Flutter engine. System updates and the app's own broadcast
 * both end in onUpdate, the broadcast with no ids so that every placed widget of the class is
 * refreshed. Views are built off the main thread, then applied on it.
 */
package app.widget2

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.nativemain.PigeonSupport
import app.notify.PendingIntentFlags
import app.widget.DesktopWidgetUtils
import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.WTFlutterEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class DesktopWidgetBaseProvider(val styleId: Long): AppWidgetProvider() {

    fun createPendingActivity(base: Int, group: Int, offset: Int, intent: Intent): PendingIntent {
        // Request code is base + group*1000 + offset, e.g. base 5, group 2, offset 3 gives 2008;
        // distinct codes keep FLAG_UPDATE_CURRENT from replacing another button's intent.
        val id = ((base) + (group * 1000) + offset)
        return PendingIntent.getActivity(MyApplication.appContext, id, intent, PendingIntentFlags.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent != null) {
            if (DesktopWidgetUtils.broadcastAction == intent.action) {
                onUpdate(context, AppWidgetManager.getInstance(context), null)
            }
        }
    }

    abstract suspend fun buildRemoteViews(widgetId: Int, data: PigeonSupport.WidgetData): RemoteViews

    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        if (context == null) {
            return
        }

        var ids: IntArray? = appWidgetIds
        if (ids == null) {
            try {
                // this::class.java is the concrete subclass, so only its own widgets are found; if
                // the lookup fails, ids stays null and nothing is updated.
                ids = appWidgetManager?.getAppWidgetIds(ComponentName(context, this::class.java))
            } catch (e: Exception) {
                ids = null
            }
        }

        if (ids != null && ids.isNotEmpty()) {
            MainScope().launch {
                // Without a Flutter engine nothing is refreshed and the widgets keep their current
                // views.
                val dart = WTFlutterEngine.getFlutterMain()
                if (dart != null) {
                    dart.syncWidget(styleId) { data ->
                        CoroutineScope(Dispatchers.Default).launch {
                            // Every widget's views are built on Default before any are applied on
                            // Main, so an exception while building leaves all widgets unchanged.
                            val views = ArrayList<Pair<Int, RemoteViews>>()
                            ids.forEach { id ->
                                views.add(
                                    Pair(
                                        id,
                                        buildRemoteViews(id, data)
                                    )
                                )
                            }
                            withContext(Dispatchers.Main) {
                                views.forEach { (id, remoteViews) ->
                                    appWidgetManager?.updateAppWidget(id, remoteViews)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
