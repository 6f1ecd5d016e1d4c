/*
 * Holds the fields of one push payload, converted to Int and Kotlin types, and posts it as a
 * notification. notify creates a channel when the factory returns one, asks the subclass for the
 * Notification, then posts it through NotifyUtil.
 */
package app.notify

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.nativemain.PigeonSupport
import com.zalritor.wtradar.MyApplication
import notification.NotificationChannelFactory

abstract class NotifyBase(mPushData: PigeonSupport.PushData) {

    val notifyId = mPushData.notifyId.toInt()

    val key: String = mPushData.key

    val pushType = mPushData.pushType.toInt()

    val channelId: String = mPushData.channelId

    val smallIcon = mPushData.smallIcon.toInt()

    val largeIcon = mPushData.largeIcon.toInt()

    val isLock: Boolean = mPushData.isLock

    val isMedia: Boolean = mPushData.isMedia

    /**
     * A null extras map in the payload becomes an empty map, so readers need no null checks.
     */
    val extras: Map<String, String> = mPushData.extras ?: emptyMap()


    fun createPendingIntent(
        requestCode: Int,
        intent: Intent
    ): PendingIntent {
        // The request code is smallIcon plus requestCode, e.g. 100 and 3 give 103.
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent with that code take this intent's
        // extras.
        return PendingIntent.getActivity(
            MyApplication.appContext,
            smallIcon + requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.FLAG_IMMUTABLE
        )
    }

    fun configureBuilder(map: Map<String, String>? = null): ((NotificationCompat.Builder) -> Unit)? {
        return null
    }

    suspend fun notify() {
        // The second argument is false only when notifyId is 1.
        val channel = NotificationChannelFactory(channelId, 1 != notifyId).createChannel()
        if (channel != null) {
            NotifyUtil.createChannel(channel)
        }
        val notification = buildNotification()
        // Posting uses pushType, not notifyId, as the system id. pushNotification cancels that id
        // first, so a new push with the same pushType replaces the old one.
        NotifyUtil.pushNotification(pushType, notification)
    }


    abstract suspend fun buildNotification(): Notification
}
