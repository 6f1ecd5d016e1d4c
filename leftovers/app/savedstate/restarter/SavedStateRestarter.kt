package app.savedstate.restarter

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

/**
 * Attaches, restores and saves the [registry] of a [SavedStateRegistryOwner].
 */
class SavedStateRestarter private constructor(
    private val owner: SavedStateRegistryOwner,
) {
    private var attached = false
    val registry = SavedStateRegistry()

    /**
     * Attaches [registry] to the owner's lifecycle; allowed only while the owner is still initializing.
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle

        // Attaching is allowed only before the owner leaves INITIALIZED, so a late attach fails
        // here instead of partway through.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }

        lifecycle.addObserver(Recreator(owner))
        registry.performAttach(lifecycle)

        attached = true
    }

    /**
     * Restores [registry] from [savedState], attaching first if needed; the owner must not be started yet.
     */
    fun performRestore(savedState: Bundle?) {
        // Restore may run without an explicit attach; attaching here keeps the
        // attach-before-restore order.
        if (!attached) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        // State must be restored before the owner reaches STARTED; CREATED is still accepted.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        registry.performRestore(savedState)
    }

    fun performSave(outBundle: Bundle) {
        registry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }

}
