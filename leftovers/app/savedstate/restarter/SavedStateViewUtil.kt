@file:JvmName("SavedStateViewUtil")

package app.savedstate.restarter

import androidx.savedstate.R

/**
 * Stores [owner] in this view's saved-state owner tag.
 */
fun android.view.View.setViewTreeSavedStateOwner(owner: SavedStateRegistryOwner?) {
    // Passing null stores null under the tag, clearing any previous owner.
    setTag(R.id.a, owner)
}
