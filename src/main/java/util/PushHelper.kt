package util

import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.core.work.WTService

/**
 * Push hook (FCM worker thread): a push may start the app in the background, and while it is being
 * handled the service may be started, so the persistent notification comes back if it was gone.
 */
object PushHelper {

    fun onPush() {
        WTService.startServiceSafely(MyApplication.appContext)
    }
}
