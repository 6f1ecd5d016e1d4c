/*
 * Pairs an Intent with a request code and wraps them in an immutable activity PendingIntent that
 * updates any existing one with the same code.
 */
package notification

import android.app.PendingIntent
import android.content.Intent
import com.zalritor.wtradar.MyApplication
import app.notify.PendingIntentFlags

class NotificationAction(val requestCode: Int, val intent: Intent) {
    fun createPendingIntent(): PendingIntent {
        return PendingIntent.getActivity(MyApplication.appContext, this.requestCode, this.intent, PendingIntentFlags.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }


}
