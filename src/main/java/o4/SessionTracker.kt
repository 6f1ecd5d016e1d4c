package o4

/**
 * The app's foreground session changes. Nothing in the app reads a session's start or length, so
 * there is nothing to keep here.
 */
object SessionTracker {
    fun onEnterForeground() {}

    fun onEnterBackground() {}
}
