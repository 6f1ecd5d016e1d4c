/*
 * Builds an ongoing, maximum-priority media-style notification with a title, subtitle and icon, up
 * to two caller actions and a close action. The suspend build first registers MediaCancelReceiver
 * and decodes the icon. On the main dispatcher it writes metadata into the media session held in
 * the companion and picks the compact-view indices. It then adds the actions in the order action1,
 * action2, close, and lets builderCustomizer adjust the builder before building.
 */
package notification

import android.app.Notification
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotifyMediaConstructor(
    private val channelId: String,
    private val smallIcon: Int,
    private val requestCode: Int,
    private val title: String,
    private val subTitle: String,
    private val iconRes: Int,
    private var contentIntentProvider: NotificationAction? = null,
    action1: NotificationCompat.Action? = null,
    var action2: NotificationCompat.Action? = null,
    private var closeAction: NotificationCompat.Action? = null,
    private val builderCustomizer: ((NotificationCompat.Builder) -> Unit)? = null,
) {
    var action1: NotificationCompat.Action? = action1
        private set

    suspend fun build(): Notification {
        MediaCancelReceiver.register(MyApplication.appContext)

        // The same bitmap serves as album art in the session metadata and as the large icon below.
        val bitmap = BitmapFactory.decodeResource(MyApplication.appContext.resources, iconRes)
        val mediaStyle = withContext(Dispatchers.Main) {
            // One session serves every build, so rebuilding the notification adds no session.
            (session ?: MediaSessionCompat(MyApplication.appContext, "WWeatherMediaSession").also { session = it }).run {
                setMetadata(
                    MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                        .build()
                )

                val builder = MediaStyle()
                val ids = arrayListOf<Int>()
                // Below TIRAMISU action1 is still added as an action but left out of compact view,
                // so with both actions Android 12 gets ids [1, 2] and Android 13 gets [0, 1, 2].
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) if (action1 != null) ids.add(0)
                if (action2 != null) ids.add(if (action1 != null) 1 else 0)
                // The close action, either closeAction or the default, is always added and
                // listed, after whichever of action1 and action2 exist.
                ids.add(listOfNotNull(action1, action2).size) // close

                builder.setShowActionsInCompactView(*ids.toIntArray())
                builder.setShowCancelButton(true)
                builder.setMediaSession(sessionToken)
                builder
            }

        }

        val builder = NotificationCompat.Builder(MyApplication.appContext, channelId)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSmallIcon(smallIcon)
            .setAutoCancel(false)
            .setContentTitle(title)
            .setContentText(subTitle)
            .setLargeIcon(bitmap)
            .setOngoing(true)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setGroup("qwert_" + System.currentTimeMillis())
            .setColor(Color.WHITE)
            .setStyle(mediaStyle)

        action1?.also { builder.addAction(it) }
        action2?.also { builder.addAction(it) }
        // also returns closeAction itself, so the run block fires only when closeAction is null,
        // adding a default close whose intent comes from MediaCancelReceiver with requestCode.
        closeAction?.also { builder.addAction(it) } ?: run {
            builder.addAction(
                NotificationCompat.Action(
                    R.drawable.svg_ic_close,
                    "close",
                    MediaCancelReceiver.createPendingIntent(requestCode)
                )
            )
        }
        // A content intent is set only when both the provider and the intent it returns are
        // non-null.
        contentIntentProvider?.also { provider ->
            provider.createPendingIntent()?.let { builder.setContentIntent(it) }
        }

        // The customizer runs after every default is set, so it can override any of them.
        builderCustomizer?.invoke(builder)

        return builder.build()
    }

    companion object {
        /**
         * Created at most once and reused by every instance.
         */
        private var session: MediaSessionCompat? = null
    }
}
