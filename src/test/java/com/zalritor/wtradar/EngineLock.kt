package com.zalritor.wtradar

import kotlinx.coroutines.sync.Mutex

/**
 * Robolectric drops queued main-looper messages between tests, so a getFlutterMain poller that an
 * earlier test started before Dart was ready (the app's own start does this) never resumes and
 * keeps WTFlutterEngine's lock. Tests that wait on getFlutterMain call this before they first run
 * the main looper: until then no poller of their own holds the lock.
 */
fun freeEngineLock() {
    val mutex = WTFlutterEngine::class.java.getDeclaredField("mutex").apply { isAccessible = true }.get(null) as Mutex
    if (mutex.isLocked) mutex.unlock()
}

/** Polls, idling the main looper, until Analytics has logged [name]: real seconds pass (WorkManager's threads, the
 * 3 s waits on Dispatchers.IO), while Robolectric's clock does not. */
fun tracked(name: String, seconds: Int = 20): Boolean {
    val events = com.google.firebase.analytics.FirebaseAnalytics.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).events
    repeat(seconds * 20) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (events.any { it.name == name }) return true
        Thread.sleep(50)
    }
    return false
}
