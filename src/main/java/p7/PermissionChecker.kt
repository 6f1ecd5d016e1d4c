package p7

import app.tracker.TrackerPermissions

/** The notification permission as TrackerPermissions last read it (callers refresh it first). */
object PermissionChecker {
    fun hasPermission(): Boolean = TrackerPermissions.notificationsEnabled
}
