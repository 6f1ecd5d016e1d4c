/*
 * Shared helpers for the home-screen widgets: checking whether any are placed, deciding on and
 * requesting pinning, and broadcasting refresh requests. They work from one provider list and the
 * application context, and the action built here is the one the providers' onReceive matches to
 * trigger an update.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import app.util.ManufacturerUtils
import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle1BgProvider
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle1Provider
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle4BgProvider
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle4Provider

object DesktopWidgetUtils {
    /**
     * A provider listed here is checked by hasAnyWidgets and refreshed by sendUpdateBroadcasts,
     * but pinning it needs its own branch in requestPinWidget.
     */
    val widgetProviders = arrayOf(
        DesktopWidgetStyle1BgProvider::class.java,
        DesktopWidgetStyle1Provider::class.java,
        DesktopWidgetStyle4BgProvider::class.java,
        DesktopWidgetStyle4Provider::class.java,
    )

    /**
     * Computed once on first use of this object, so appContext must already be set by then.
     */
    val broadcastAction = "${MyApplication.appContext.packageName}.DesktopWidget"

    fun hasAnyWidgets(): Boolean {
        val appWidgetManager = AppWidgetManager.getInstance(MyApplication.appContext)
        widgetProviders.forEach {
            // A failing lookup is printed and skipped so later providers are still checked; the
            // first provider with any placed widget returns true.
            try {
                val appWidgetIds = appWidgetManager.getAppWidgetIds(
                    ComponentName(
                        MyApplication.appContext,
                        it
                    )
                )
                if (appWidgetIds.isNotEmpty()) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    val isPinSupported: Boolean get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = AppWidgetManager.getInstance(MyApplication.appContext)
            // Pinning is reported as unsupported on these manufacturers even when the system
            // allows it; below API 26 the request API does not exist.
            appWidgetManager.isRequestPinAppWidgetSupported && !ManufacturerUtils.isVivo() && !ManufacturerUtils.isOppo() && !ManufacturerUtils.isXiaomi()
        } else {
            false
        }
    }

    fun requestPinWidget(id: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appContext = MyApplication.appContext
            val appWidgetManager = AppWidgetManager.getInstance(appContext)

            // Ids other than 10, 11, 40 and 41 return without any request.
            val pinProvider = when (id) {
                10L -> DesktopWidgetStyle1BgProvider::class.java
                11L -> DesktopWidgetStyle1Provider::class.java
                40L -> DesktopWidgetStyle4BgProvider::class.java
                41L -> DesktopWidgetStyle4Provider::class.java
                else -> {
                    return
                }
            }

            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                appWidgetManager.requestPinAppWidget(
                    ComponentName(appContext, pinProvider),
                    null,
                    null)
            }
        }
    }

    fun sendUpdateBroadcasts() {
        widgetProviders.forEach {
            val context = MyApplication.appContext
            // The explicit component delivers each broadcast only to that provider class.
            val intent = Intent(this.broadcastAction).apply {
                component = ComponentName(
                    context,
                    it
                )
            }

            context.sendBroadcast(intent)
        }
    }
}
