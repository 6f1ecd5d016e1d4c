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
