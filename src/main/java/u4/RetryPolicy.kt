package u4

/** Delays for retrying an immediate upload: 2 s, 4 s, 8 s, 16 s, 32 s, then 0 (stop). */
object RetryPolicy {
    private const val MAX_RETRIES = 5

    fun delayFor(retryCount: Int): Long = if (retryCount < MAX_RETRIES) 2000L shl retryCount else 0L
}
