package notification

import android.widget.RemoteViews
import com.zalritor.wtradar.MyApplication

/** A layout and the binder that fills it; each createView() inflates a fresh RemoteViews. */
class RemoteViewsHolder(private val layout: Int, private val binder: (RemoteViews) -> Unit) {
    fun createView(): RemoteViews = RemoteViews(MyApplication.appContext.packageName, layout).also(binder)
}
