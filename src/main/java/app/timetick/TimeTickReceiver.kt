/*
 * Listens for the system's once-a-minute time-tick broadcast and forwards each tick to the Flutter
 * side on the main thread. The registered flag keeps repeated register calls from adding the
 * receiver more than once.
 */
package app.timetick

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.util.DeviceUtils
import com.zalritor.wtradar.WTFlutterEngine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TimeTickReceiver : BroadcastReceiver() {
    private var registered = false
    
    fun register(context: Context) {
        if (!registered) {
            registered = true
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_TICK)
            DeviceUtils.registerReceiverCompat(context, this, filter)
        }
    }
    
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_TIME_TICK) {
            // A new MainScope is created for each tick, and the notification is skipped when
            // getFlutterMain returns null.
            MainScope().launch {
                // The reply from the Flutter side is ignored.
                WTFlutterEngine.getFlutterMain()?.notifyTimeTick { }
            }
        }
    }
}
