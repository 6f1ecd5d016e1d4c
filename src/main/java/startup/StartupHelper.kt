package startup

import android.content.Context

/**
 * The first start-up step, run from attachBaseContext in every process. Nothing in the app needs
 * work done before the application is created, so there is nothing to set up here.
 */
object StartupHelper {
    fun init(base: Context?) {}
}
