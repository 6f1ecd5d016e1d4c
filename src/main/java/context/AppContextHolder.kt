package context

import android.annotation.SuppressLint
import android.content.Context

/** The application context, set once by MyApplication.onCreate in the main process. */
object AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context
}
