/*
 * Public entry point that returns a delegate which creates the named preferences DataStore on
 * first access.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Each call makes a new delegate with its own cache. By default there is no corruption handler and
 * no migration, and the scope uses a SupervisorJob.
 */
public fun preferencesDataStore(name: String, corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null, produceMigrations: (Context) -> List<DataMigration<Preferences>> = { emptyList() }, scope: CoroutineScope = CoroutineScope(Dispatchers.b().plus(SupervisorJob()))): ReadOnlyProperty<Context, DataStore<Preferences>> {
    return PreferenceDataStoreDelegate(name, corruptionHandler, produceMigrations, scope)
}
