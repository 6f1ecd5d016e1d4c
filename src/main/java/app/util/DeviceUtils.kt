/*
 * Small device helpers that read system state through platform services: installed packages,
 * location permission, screen, keyguard and Play services status. They also cover pixel
 * conversion, opening a store page, registering receivers, and WebView data-directory setup per
 * process. installHandlerCallback reflectively puts HandlerCallback in front of the main thread's
 * internal handler, so exceptions thrown while it handles a message are caught and logged.
 * setupWebViewProcessSuffix either gives one secondary process its own WebView data suffix or, in
 * the main process, clears a stale WebView lock file through deleteWebViewLock and
 * createFileIfNeeded.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.zalritor.wtradar.MyApplication
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.io.File
import java.io.RandomAccessFile
import java.lang.reflect.Method

object DeviceUtils {
    /**
     * 判断是否安装了目标app
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; it is
        // caught, so the result is false. A match also needs the argument to equal the lowercased
        // installed name, so a name with uppercase letters yields false.
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val appPackageName = packageInfo.packageName.lowercase()
            if (packageName == appPackageName) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 看看这个App有没有获取了定位权限
     */
    fun hasLocationPermission(): Boolean {
        // Either grant is enough, so true can mean only approximate location is allowed.
        return (ContextCompat.checkSelfPermission(
            MyApplication.appContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            MyApplication.appContext, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    // 仅在 recreate 为 true 且文件不存在时创建空文件
    private fun createFileIfNeeded(file: File, recreate: Boolean) {
        // Does nothing when recreate is false or the file is already present, and only logs any
        // I/O or security error.
        try {
            if (recreate && !file.exists()) {
                file.createNewFile()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Multiplies by the display density and truncates: at density 2.0, 16dp gives 32px; at density
     * 1.5, 3dp gives 4.5 and becomes 4.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).toInt()
    }

    /**
     * Reads the system Resources, so the values describe the physical display rather than any
     * configuration override of an app context.
     */
    val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    val screenWidth: Int
        get() = displayMetrics.widthPixels

    /**
     * 通过反射替换ActivityThread中mH的Callback，捕获handleMessage中抛出的异常
     */
    fun installHandlerCallback() {
        // Every step goes through hidden framework members; any missing member or access refusal
        // lands in the catch and leaves the handler as it was.
        try {
            val activityThreadClazz = Class.forName("android.app.ActivityThread")
            val hClazz = Class.forName("android.app.ActivityThread\$H")
            val mHField = activityThreadClazz.getDeclaredField("mH")
            mHField.isAccessible = true
            val activityThread = activityThreadClazz.getDeclaredMethod("currentActivityThread").invoke(null)
            val mH = mHField.get(activityThread)
            val mCallbackField = Handler::class.java.getDeclaredField("mCallback")
            val messageMethod = hClazz.getMethod("handleMessage", Message::class.java)
            mCallbackField.isAccessible = true
            // Handler.dispatchMessage asks mCallback first and skips its own handleMessage when
            // the callback returns true. From here on, H handles messages only through the
            // reflective call inside HandlerCallback.
            mCallbackField[mH] = HandlerCallback(
                mH, messageMethod
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only acts on API 28 and later, where Application.getProcessName exists and WebView needs a
     * distinct data directory for each process that uses it.
     */
    fun setupWebViewProcessSuffix(context: Context?) {
        if (context == null) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            // A process name equal to the package name means this is the main process, which keeps
            // the default directory and only has its lock file cleared.
            if (context.packageName != processName) {
                // 根据进程名设置WebView数据目录后缀
                if ("com.daily.forecast.weather.radar:watch" == processName) {
                    try {
                        // setDataDirectorySuffix throws IllegalStateException once a WebView has
                        // been used in the process, so this has to run early; the Throwable catch
                        // keeps a late call from crashing.
                        WebView.setDataDirectorySuffix(if (TextUtils.isEmpty(processName)) "weather:watch" else processName)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            } else {
                deleteWebViewLock(context)
            }
        }
    }

    fun isKeyguardLocked(context: Context): Boolean {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isKeyguardLocked
    }

    /**
     * 判断Gooogle Play 服务是否可用
     */
    fun isGooglePlayServicesAvailable(context: Context?): Boolean {
        var isGpAvailable = false
        try {
            val googleApi = GoogleApiAvailability.getInstance()
            // A null context throws at the !! and is not absorbed. Only NoClassDefFoundError,
            // raised when the Play services classes are absent at runtime, is caught, and the
            // result stays false.
            isGpAvailable = googleApi.isGooglePlayServicesAvailable(context!!) == ConnectionResult.SUCCESS
        } catch (e: NoClassDefFoundError) {
        }
        return isGpAvailable
    }

    fun isScreenOn(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isScreenOn
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun openAppStorePage(context: Context, appPkg: String) {
        // Falls back in order: store app by market URI, web store page, stock browser activity,
        // then any handler of the web URL. A blank package name opens nothing.
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return
            }

            //当前系统安装了GP服务
            if (isPackageInstalled(context = context, packageName = "com.android.vending")) {
                val uri = Uri.parse("market://details?id=$appPkg")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.android.vending")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                //当前系统没有安装GP服务
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPkg")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (ignored: Exception) {
            // An explicit component is tried first; if that activity does not exist, startActivity
            // throws and the last attempt runs.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPkg")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity")
                context.startActivity(intent)
            } catch (ex: Exception) {
                // This final attempt has no catch, so an ActivityNotFoundException here reaches
                // the caller.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPkg")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun registerReceiverCompat(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter
    ) {
        // On API 34 and later a context-registered receiver must declare whether it is exported.
        // Here it is always registered as exported, so other apps can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun deleteWebViewLock(context: Context) {
        try {
            val lockName = "webview_data.lock"
            val dataPathLock = context.getDataDir().absolutePath + "/app_webview/" + lockName
            val file = File(dataPathLock)
            if (file.exists()) {
                try {
                    RandomAccessFile(file, "rw").use { raf ->
                        val lock = raf.channel.tryLock()
                        if (lock != null) {
                            lock.close()
                        } else {
                            // The delete result is passed as recreate, so an empty file is created
                            // only after a successful delete.
                            createFileIfNeeded(file, file.delete())
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    try {
                        // On any failure while opening or locking, the file is deleted if present
                        // and recreated only when that delete succeeded.
                        createFileIfNeeded(file, file.exists() && file.delete())
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * handler is the object that method is invoked on; invoke wraps anything the target throws in
     * InvocationTargetException, so the catch sees those exceptions.
     */
    class HandlerCallback(var handler: Any, var method: Method) : Handler.Callback {
        var listener: ErrorListener? = null
        override fun handleMessage(message: Message): Boolean {
            try {
                method.invoke(handler, message)
            } catch (e: Exception) {
                // listener is null until a caller assigns one; in that case the exception is only
                // printed.
                listener?.onError(e)
                e.printStackTrace()
            }
            // Always true, so the dispatching Handler never runs its own handleMessage a second
            // time, even after a failure.
            return true
        }
    }

    interface ErrorListener {
        fun onError(e: Exception?)
    }
}
