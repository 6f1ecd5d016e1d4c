/*
 * Builds broadcast PendingIntents that carry a notification id, and a dynamically registered
 * receiver that cancels the notification with that id. register must run before such a broadcast
 * can reach the receiver. The companion flag limits registration to one receiver per process.
 */
package notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.zalritor.wtradar.MyApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.notify.NotifyUtil
import app.notify.PendingIntentFlags
import app.util.DeviceUtils

class MediaCancelReceiver : BroadcastReceiver() {
    companion object {
        private var registered = false
        internal const val ACTION: String = "NOTIFY_MEDIA_CANCEL_ACTION"
        fun createPendingIntent(id: Int): PendingIntent {
            return this.run {
                val context: Context = MyApplication.appContext
                val intent = Intent(ACTION).apply {
                    putExtra("PARAM_ID", id)
                }
                // The request code is offset per id, so each id gets its own PendingIntent; for
                // example, id 7 uses request code 57. FLAG_UPDATE_CURRENT refreshes the extra on
                // an existing one.
                PendingIntent.getBroadcast(context, id + 50, intent, PendingIntentFlags.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }

        fun register(context: Context) {
            if (!registered) {
                registered = true
                val intentFilter = IntentFilter()
                intentFilter.addAction(ACTION)
                DeviceUtils.registerReceiverCompat(context, MediaCancelReceiver(), intentFilter)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent
                .takeIf {
                    ACTION == it.action
                }?.getIntExtra("PARAM_ID", -1)?.takeIf { it > 0 }?.let {
                    MainScope().launch {
                        NotifyUtil.cancelNotification(it)
                    }
                }
    }
}
