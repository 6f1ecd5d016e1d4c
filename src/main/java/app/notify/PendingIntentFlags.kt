package app.notify

import android.app.PendingIntent
import android.os.Build

/** The immutability flag PendingIntents need from Android 6 on (0 before); callers OR it with FLAG_UPDATE_CURRENT. */
object PendingIntentFlags {
    val FLAG_IMMUTABLE: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
}
