/*
 * Sends one analytics request as a JSON POST and reduces the outcome to a status code that callers
 * use to decide whether to retry. isOnline lets callers skip an attempt when no network is
 * connected.
 */
package p4

import analytics.RequestPayload
import android.content.Context
import android.net.ConnectivityManager
import app.ads2.UpOptions
import java.net.HttpURLConnection
import java.net.URL

/**
 * POSTs an upload to the configured report server. Result: 0 accepted (2xx); -2 rejected (4xx) or
 * no server configured, not worth retrying now; -1 anything else (network error, 5xx), retried.
 */
object Uploader {

    fun isOnline(context: Context?): Boolean {
        // A null context or a missing connectivity service counts as offline.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun send(context: Context?, request: RequestPayload): Int {
        val server = UpOptions.getInstance().getServer()
        // An empty server string returns -2 without opening any connection.
        if (server.isEmpty()) return -2
        return try {
            // The body is built inside the try, so a failure while building it also returns -1.
            val body = request.buildPayload(context).toByteArray(Charsets.UTF_8)
            val conn = URL(server).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                // A connect or read stall longer than 15 s throws and ends as -1.
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // use closes the output stream once the body is written.
                conn.outputStream.use { it.write(body) }
                // For example, 204 gives 0, 404 gives -2, and 503 or any 3xx gives -1.
                when (conn.responseCode) {
                    in 200..299 -> 0
                    in 400..499 -> -2
                    else -> -1
                }
            } finally {
                // This runs even when reading the response code throws.
                conn.disconnect()
            }
        } catch (e: Exception) {
            -1
        }
    }
}
