/*
 * Asks the launcher to pin a shortcut and shows a tip once the launcher sends back the success
 * broadcast. createShortcut stores the id and tip in shared fields, registers a receiver once per
 * process and passes a broadcast PendingIntent to requestPinShortcut. When that broadcast arrives,
 * ShortcutBroadcastReceiver checks its id against the stored id and posts the tip as a toast. Each
 * new request overwrites the stored id and tip, so only the latest one can produce a toast.
 * ensureShortcut looks for an existing shortcut among pinned shortcuts and then launcher favorites
 * providers, and opens the app's details settings when none is found.
 */
package app.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.zalritor.wtradar.MyApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 桌面快捷方式的有关工具类
 */
object ShortcutUtil {

    /**
     * Built from the application context when the object is first touched, so the application
     * context must already be set by then.
     */
    private val shortcutAction =
        MyApplication.appContext.applicationContext.packageName + ".shortcut.create"
    private val extraId = "shortcut_id"
    private val extraLabel = "shortcut_label"

    /**
     * Written by createShortcut and read by the receiver; a later call replaces both values.
     */
    private var pendingId: String? = null
    private var pendingTip: String? = null
    private var registered = false

    /**
     * Registers the receiver and stores the pending state before checking support, so both happen
     * even when the result is false. True means the request reached the launcher, not that the
     * user accepted it.
     */
    fun createShortcut(context: Context, id: String, icon: Int, title: String, intent: Intent, tip: String): Boolean {
        registerShortcutReceiver()

        pendingId = id
        pendingTip = tip
        val shortcutInfo =
            ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .build()
        val shortcutSuccess: PendingIntent
        val successIntent = Intent(shortcutAction)
        successIntent.putExtra(extraId, id)
        successIntent.putExtra(extraLabel, title)
        // From API 31 a PendingIntent must state its mutability. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras with the latest id
        // and title.
        shortcutSuccess = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context,
                0,
                successIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getBroadcast(context, 0, successIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // isShortcutSupported is checked first, so requestPinShortcut is never called on an
        // unsupported launcher.
        return (isShortcutSupported()
                && ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, shortcutSuccess.intentSender))
    }

    /**
     * 获取Launcher应用包名
     *
     * @return String[] 返回数组[com.android.launcher, 系统默认Launcher]，数组至少有一个元素。
     */
    private fun getLauncherPackages(context: Context): Array<String?> {
        // Resolves the default HOME activity. For a default launcher package X the result is
        // [com.android.launcher, X]; with no resolvable default it is just [com.android.launcher].
        // If X is itself com.android.launcher, it appears twice.
        val defaultLauncherPkg: String?
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val resolve = context.packageManager.resolveActivity(intent, 0)
        defaultLauncherPkg = if (resolve != null && resolve.activityInfo != null) {
            resolve.activityInfo.packageName
        } else null
        return if (defaultLauncherPkg == null || defaultLauncherPkg.isEmpty()) {
            arrayOf("com.android.launcher")
        } else arrayOf(
            "com.android.launcher", defaultLauncherPkg
        )
    }

    /**
     * 判断有无创建桌面快捷方式，没有则打开应用详情设置页
     */
    fun ensureShortcut(context: Context, shortcutId: String) {
        // 直接用新的 API 判断是否存在 id 相同的 shortcut
        val haveShortcut = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED).any {
            it.id == shortcutId
        }
        // Only when no pinned shortcut has this id are the launchers' favorites tables searched.
        if (!haveShortcut) {
            val launcherPkgs = getLauncherPackages(context)
            val contentResolver = context.contentResolver
            for (pkg in launcherPkgs) {
                var cursor: Cursor?
                try {
                    // The favorites title column is matched against the trimmed shortcut id. A
                    // missing provider or denied access throws, gets logged, and the next launcher
                    // is tried.
                    cursor = contentResolver.query(
                        Uri.parse("content://$pkg.settings/favorites?notify=true"), arrayOf(  // TITLE
                            "title",  // ICON_RESOURCE
                            "iconResource"
                        ), "title=?", arrayOf(shortcutId.trim()), null
                    )
                    // Any matching row returns from ensureShortcut itself, so the settings page is
                    // not opened; a null cursor counts as no match.
                    cursor?.use { if (it.count > 0) return }
                } catch (throwable: Exception) {
                    throwable.printStackTrace()
                }
            }
            try {
                // Opens this app's details page in system settings; NEW_TASK allows starting it
                // from a non-activity context.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.parse("package:${context.packageName}")
                intent.data = uri
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * 注册监听快捷方式添加结果的 receiver
     */
    private fun registerShortcutReceiver() {
        // The flag is set before registering and is never cleared, so at most one receiver is
        // registered. It is bound to the application context and never unregistered.
        if (registered) return
        registered = true
        DeviceUtils.registerReceiverCompat(
            MyApplication.appContext,
            ShortcutBroadcastReceiver(),
            IntentFilter(shortcutAction)
        )
    }

    /**
     * 快捷方式添加的回调
     */
    private class ShortcutBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action check ignores any other intent delivered to this receiver.
            if (shortcutAction != intent.action) return

            val id = intent.getStringExtra(extraId)
            val label = intent.getStringExtra(extraLabel)
            // Broadcasts for an earlier request are ignored once a newer createShortcut call has
            // replaced pendingId; a null tip also means no toast.
            if (id != pendingId) return

            val toastText = pendingTip ?: return
            // The toast is posted through the main dispatcher with the application context, so it
            // does not depend on the receiving context.
            MainScope().launch {

                Toast.makeText(MyApplication.appContext, toastText, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 判断当前系统是否支持添加桌面快捷方式
     *
     * @return boolean
     */
    private fun isShortcutSupported(): Boolean {
        // Both the launcher's pin support and API level 25 or higher are required.
        return (ShortcutManagerCompat.isRequestPinShortcutSupported(MyApplication.appContext)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
    }
}
