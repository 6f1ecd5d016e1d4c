package unnamed

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores taps arriving within [intervalMs] of the last accepted one.
 */
fun View.throttleClick(intervalMs: Long = 500, block: (View) -> Unit) {
    var lastClick = -intervalMs
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= intervalMs) {
            lastClick = now
            block(it)
        }
    }
}
