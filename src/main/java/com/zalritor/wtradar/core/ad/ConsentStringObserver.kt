/*
 * Ties a consent preference listener to a lifecycle. The owner keeps this observer until
 * onDestroy, which unregisters the given listener from the same preferences, so key changes stop
 * being handled once the owner is gone.
 */
package com.zalritor.wtradar.core.ad

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConsentStringObserver(
    private val preferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
    private val key: String,

    ) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        // The block is only built here, never started.
        suspend {
            val tcString = withContext(Dispatchers.IO) {
                preferences.getString(key, "")
            }
            Log.d("W8Log_Ad", "TCF String: $tcString")
        }
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {

        // Removal only works with the very instance that was registered; a newly built listener
        // would not match.
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
