/*
 * Answers Dart's tool requests by handing each one to a device, share, shortcut or package helper,
 * passing along the Context given at construction. No state is kept between calls; createShortcut
 * is the one method that builds something itself, an intent and an icon id, before delegating.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import app.nativemain.PigeonSupport
import app.util.DeviceUtils
import app.util.PackageInfoUtils
import app.util.ShareUtils
import app.util.ShortcutUtil
import com.zalritor.wtradar.MainActivity

/**
 * NativeToolApi: device state, sharing, home-screen shortcuts and install times.
 */
class DeviceApiImpl(private val context: Context) : PigeonSupport.ToolApi {

    override fun hasLocationPermission(): Boolean = DeviceUtils.hasLocationPermission()

    override fun isScreenOn(): Boolean = DeviceUtils.isScreenOn(context)

    override fun isPackageInstalled(packageName: String): Boolean = DeviceUtils.isPackageInstalled(context, packageName)

    override fun openAppStorePage(appPkg: String) = DeviceUtils.openAppStorePage(context, appPkg)

    override fun shareText(whatsappText: String, katanaText: String) = ShareUtils.shareText(context, whatsappText, katanaText)

    override fun createShortcut(id: String, icon: String, title: String, tip: String): Boolean {
        // The shortcut opens MainActivity; its id reaches Dart as the launch data, like a tap.
        val intent = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_VIEW).putExtra("shortcutId", id)
        // Looks up the icon name Dart sent as a drawable in this app's own package at run time. An
        // unknown name yields 0, and that 0 is handed to ShortcutUtil unchanged.
        val iconRes = context.resources.getIdentifier(icon, "drawable", context.packageName)
        // Whatever Boolean ShortcutUtil returns goes back to Dart as the result of the call.
        return ShortcutUtil.createShortcut(context, id, iconRes, title, intent, tip)
    }

    override fun ensureShortcut(shortcutId: String) = ShortcutUtil.ensureShortcut(context, shortcutId)

    override fun getFirstInstallTime(): Long = PackageInfoUtils.getFirstInstallTime(context)

    override fun getLastUpdateTime(): Long = PackageInfoUtils.getLastUpdateTime(context)
}
