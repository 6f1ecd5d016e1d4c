/*
 * Serves Dart's main-channel requests by forwarding each one to a notification, widget, service,
 * messaging, consent or crash-report helper, mostly with the application context from
 * MyApplication. Two companion fields carry state across threads. isReady is flipped by ready().
 * launchData is handed over once by getLaunchData and then cleared.
 */
package app.bridge

import android.content.Intent
import app.nativemain.PigeonSupport
import app.notify.NotifyManager
import app.notify.NotifyUtil
import app.tracker.CrashReporter
import app.widget.DesktopWidgetUtils
import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.core.ad.Gdpr
import com.zalritor.wtradar.core.fms.FMService
import com.zalritor.wtradar.core.work.WTService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * NativeMainApi: Dart's calls for notifications, widgets, the service, messaging and crash reports.
 */
class MainApiImpl : PigeonSupport.MainApi {

    override fun ready() {
        // Only ever set to true here, so a repeated ready() call changes nothing.
        isReady = true
    }

    /**
     * Reads and clears in one expression. If {shortcutId=x} is pending, the first call returns it
     * and the next call returns null until new data is stored.
     */
    override fun getLaunchData(): Map<String, Any?>? = MainApiImpl.launchData.also { MainApiImpl.launchData = null }

    override fun handlePush(data: PigeonSupport.PushData) {
        // The coroutine runs on the main dispatcher after this method returns. Dart's reply
        // therefore goes out before the push is handled, and an exception inside the coroutine
        // never reaches the channel handler's catch.
        MainScope().launch { NotifyManager.handlePush(data) }
    }

    override fun isNotifyEnabled(): Boolean = NotifyManager.isNotifyEnabled()

    override fun openNotificationSettings() {
        open(NotifyUtil.getNotificationSettingsIntent(MyApplication.appContext))
    }

    override fun openFullScreenIntentSettings() {
        open(NotifyUtil.getFullScreenIntent(MyApplication.appContext))
    }

    private fun open(intent: Intent) {
        // The application context is not an Activity, so startActivity accepts the intent only
        // with FLAG_ACTIVITY_NEW_TASK.
        MyApplication.appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun areAllChannelsEnabled(): Boolean = NotifyUtil.areAllChannelsEnabled(MyApplication.appContext)

    override fun canUseFullScreenIntent(): Boolean = NotifyUtil.canUseFullScreenIntent()

    override fun hasAnyWidgets(): Boolean = DesktopWidgetUtils.hasAnyWidgets()

    override fun isPinSupported(): Boolean = DesktopWidgetUtils.isPinSupported

    override fun requestPinWidget(id: Long) = DesktopWidgetUtils.requestPinWidget(id)

    override fun sendUpdateBroadcasts() = DesktopWidgetUtils.sendUpdateBroadcasts()

    override fun startService() = WTService.startServiceSafely(MyApplication.appContext)

    override fun stopService() = WTService.sendStopBroadcast()

    override fun requestToken() = FMService.requestToken()

    override fun hasConsentString(): Boolean = Gdpr.hasConsentString()

    override fun reportException(
        exception: String,
        information: String,
        reason: String?,
        nonFatal: Boolean,
        customKeysJson: String?,
        stackTraceElements: List<Map<String, String>>?,
    ) = CrashReporter.reportException(exception, information, reason, nonFatal, customKeysJson, stackTraceElements)

    companion object {
        /** Set once Dart reports ready; WTFlutterEngine.getFlutterMain polls it from a coroutine. */
        @Volatile
        var isReady = false

        /** What the last tap that opened MainActivity carried, until Dart takes it. */
        @Volatile
        var launchData: Map<String, Any?>? = null
    }
}
