/*
 * Lazily builds one preferences DataStore per delegate and returns it on every property read from
 * a Context. The first read takes the lock and checks the volatile cache again. It then creates
 * the store from the application context, using the given corruption handler, migrations and
 * scope. Later reads return the cached store without locking.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

internal class PreferenceDataStoreDelegate(private val name: String, private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?, private val produceMigrations: (Context) -> List<DataMigration<Preferences>>, private val scope: CoroutineScope) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    private val lock: Object = Object()
    /**
     * Volatile, so a thread that skips the lock still sees a fully published store.
     */
    @Volatile
    private var cachedStore: DataStore<Preferences>? = null
    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        var value: DataStore<Preferences>? = cachedStore
        if (value == null) {
            synchronized(lock){
                // Checked again under the lock, so two threads that both saw null create only one
                // store.
                if (cachedStore == null) {

                    // Migrations and the file path use the application context, whichever Context
                    // reads the property.
                    val applicationContext: Context = thisRef.getApplicationContext()
                    cachedStore = PreferenceDataStoreFactory.create(corruptionHandler, produceMigrations(applicationContext), scope) {
                        applicationContext.preferencesDataStoreFile(name)
                    }
                }
                value = cachedStore!!
            }
        }
        return  value!!
    }
}
