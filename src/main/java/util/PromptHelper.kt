package util

/**
 * Refreshes the app's prompts at start and whenever the app goes to the background. The native side
 * holds no prompt of its own (Dart shows them), so there is nothing to refresh here.
 */
object PromptHelper {
    fun refresh() {}
}
