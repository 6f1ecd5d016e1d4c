/*
 * Wraps the system NotificationManager for posting, cancelling and creating channels, and builds
 * Intents that open notification settings screens, with fallbacks by Android version and device
 * brand. The manager is fetched once from MyApplication.appContext when the object first loads, so
 * that context must be set before any member is used. Posting and cancelling switch to
 * Dispatchers.IO and must be called from a coroutine.
 */
package app.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.tracker.Analytics
import com.zalritor.wtradar.MyApplication
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.core.app.NotificationManagerCompat

object NotifyUtil {

    private val notificationManager =
        MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Both keywords are matched as substrings of the lowercased Build.BRAND. For example, a brand
     * of "Redmi" becomes "redmi" and matches.
     */
    private var xiaomiKeyword = "xiaomi"

    private var redmiKeyword = "redmi"

    /**
     * 获取全屏意图设置页面的Intent，不可用时返回通知设置页面的Intent
     */
    fun getFullScreenIntent(context: Context): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

        // If no activity handles the full-screen screen, the same Intent is pointed at the app's
        // notification settings instead. The analytics event is sent only when the full-screen
        // screen resolves.
        if (intent.resolveActivity(context.packageManager) == null) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Analytics.track(
                "MANAGE_APP_FSI"
            )
        }
        return intent
    }

    /**
     * 获取手机通知授权页面
     */
    fun getNotificationSettingsIntent(context: Context): Intent {
        // Android 8.0 and later use the standard notification settings action with
        // EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //8.0及以上
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            return intent
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
            // On Xiaomi or Redmi devices running 5.0 to 7.1, an explicit settings component is
            // tried first. It is used only if it resolves to an exported activity.
            if (isXiaomiDevice()) {
                val componentName = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$NotificationFilterActivity"
                )
                val intent = Intent() // 调转到指定页面
                intent.component = componentName
                intent.putExtra("packageName", context.packageName)
                intent.putExtra("appName", context.applicationInfo.loadLabel(context.packageManager)
                )
                if (resolveExportedActivity(context, intent) != null) {
                    return intent
                }
            }
            // Otherwise the notification settings action is sent with app_package and app_uid
            // extras rather than EXTRA_APP_PACKAGE.
            val packageName = context.packageName
            val applicationInfo = context.applicationInfo
            val intent = Intent()
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            return intent
        } else {
            // Below 5.0 only the app details page is offered.
            return getAppDetailsIntent(context)
        }
    }

    fun getAppDetailsIntent(context: Context): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The package: URI selects this app's details page.
        intent.data = Uri.parse("package:" + context.packageName)
        return intent
    }

    fun isXiaomiDevice(): Boolean {
        val phoneBrand = Build.BRAND.lowercase(Locale.getDefault())
        return phoneBrand.contains(xiaomiKeyword) || phoneBrand.contains(redmiKeyword)
    }

    /**
     * 检查Intent能否解析到已导出的Activity
     */
    fun resolveExportedActivity(ctx: Context, intent: Intent): Intent? {
        // Returns null when nothing resolves or when the match is not exported, which lets callers
        // fall back to another Intent.
        val activityInfo = intent.resolveActivityInfo(ctx.packageManager, PackageManager.MATCH_DEFAULT_ONLY)
        return if (activityInfo?.exported == true) intent else null
    }

    /**
     * 检查所有渠道是否可用
     */
    fun areAllChannelsEnabled(context: Context?): Boolean {
        if (context == null) return false
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        // An app-level disable returns false before channels are examined. Below Android 8.0 there
        // are no channels, so passing this check is enough.
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            return false
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        return try {
            // An app with no channels yields true, because all on an empty list is true. Any
            // exception from the lookup counts as disabled.
            notificationManagerCompat.notificationChannels.all {
                it.importance != NotificationManager.IMPORTANCE_NONE
            }
        } catch (e: Exception) {
            false
        }
    }

    fun canUseFullScreenIntent(): Boolean {
        // Only Android 14 and later can deny full-screen intents, so earlier versions always
        // report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            //检查全屏通知
            return notificationManager.canUseFullScreenIntent()
        }
        return true
    }

    /**
     * 创建通知渠道
     */
    fun createChannel(channel: NotificationChannel) {
        notificationManager.createNotificationChannel(channel)
    }

    suspend fun pushNotification(notifyId: Int, notify: Notification) {
        withContext(Dispatchers.IO) {
            // Cancelling first removes any current notification with this id before posting again,
            // unlike pushNotificationNoCancel, which posts over it directly.
            notificationManager.cancel(notifyId)
            notificationManager.notify(notifyId, notify)
        }
    }

    suspend fun pushNotificationNoCancel(notifyId: Int, notify: Notification) {
        withContext(Dispatchers.IO) {
            notificationManager.notify(notifyId, notify)
        }
    }

    suspend fun cancelNotification(notifyId: Int) {
        withContext(Dispatchers.IO) {
            notificationManager.cancel(notifyId)
        }

    }
}
