package app.flags

internal object DebugFlags {
    /** Whether the flag has been enabled.  */
    internal var enabled = false
    /**
     * Only enable() can set this, and nothing here clears it again.
     */
    private set

    @JvmStatic
    fun enable() {
        enabled = true
    }
}
