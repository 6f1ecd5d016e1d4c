/*
 * Turns RemoteViews holders and options into a NotificationCompat notification, choosing the
 * collapsed and expanded custom views by API level and device. Each build call creates fresh views
 * and applies fixed settings. It then adds the optional content intent and finally runs the
 * optional configurer, so the configurer can override earlier settings.
 */
package notification

import android.app.Notification
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.zalritor.wtradar.MyApplication
import app.notify.NotifyUtil

class NotificationBuilder(val channelId: String, val smallIcon: Int, private val normalViews: RemoteViewsHolder, private val android12Views: RemoteViewsHolder, private val compactViews: RemoteViewsHolder? = null, private val bigViews: RemoteViewsHolder? = null, private var contentIntent: NotificationAction? = null, private var ongoing: Boolean = false, private val title: String? = null, private val configurer: ((NotificationCompat.Builder) -> Unit)? = null) {
    fun build(): Notification {
        val currentApiVersion: Int = Build.VERSION.SDK_INT
        var contentView: RemoteViews?
        val bigContentView: RemoteViews?
        if (currentApiVersion >= Build.VERSION_CODES.S) {
            // On API 31 and later, android12Views is always the collapsed view. The expanded view
            // tries bigViews, then compactViews, then normalViews, and reuses the collapsed view
            // when normalViews is the same instance.
            contentView = this.android12Views.createView()
            bigContentView = this.bigViews?.createView()
                ?: this.compactViews?.createView()
                ?: if (this.android12Views !== this.normalViews) this.normalViews.createView() else contentView
        } else {
            // Below API 31 the custom layout prefers compactViews over bigViews. Both may be null.
            contentView = if (this.compactViews != null) this.compactViews.createView() else this.bigViews?.createView()
            // The swap applies before API 29, on devices NotifyUtil reports as Xiaomi, or when
            // neither compactViews nor bigViews exists.
            if (currentApiVersion < Build.VERSION_CODES.Q || NotifyUtil.isXiaomiDevice() || contentView == null) {
                // The default layout becomes the collapsed view; a custom layout, if any, moves to the expanded view
                val defaultView: RemoteViews? = this.normalViews.createView()
                bigContentView = contentView ?: defaultView
                contentView = defaultView
            } else {
                // Otherwise the custom layout fills both the collapsed and the expanded slot.
                bigContentView = contentView
            }
        }
        // The group key includes the current time, so notifications built in different
        // milliseconds land in separate groups. Auto-cancel is on only when the notification is
        // not ongoing.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(MyApplication.appContext, this.channelId).setPriority(NotificationCompat.PRIORITY_MAX).setSmallIcon(this.smallIcon).setOngoing(this.ongoing).setContentText(this.title ?: "Notify").setAutoCancel(!this.ongoing).setWhen(System.currentTimeMillis()).setShowWhen(true).setGroup("qwert_" + System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_ALL).setCustomContentView(contentView).setCustomBigContentView(bigContentView)
        if (currentApiVersion >= Build.VERSION_CODES.S) {
            // The heads-up view reuses the collapsed view.
            builder.setCustomHeadsUpContentView(contentView)
        }
        this.contentIntent?.let {
            builder.setContentIntent(it.createPendingIntent())
        }
        this.configurer?.invoke(builder)
        val build: Notification = builder.build()
        if (this.ongoing) {
            // This is set again on the built notification, after the configurer has run, so the
            // flag stays even if the configurer called setOngoing(false).
            build.flags = build.flags or Notification.FLAG_ONGOING_EVENT
        }
        return build
    }
}
