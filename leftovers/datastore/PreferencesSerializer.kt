/*
 * Parses a preference map proto from a stream and turns protobuf parse errors into DataStore's
 * CorruptionException.
 */
package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.IOException
import java.io.InputStream

internal class PreferencesSerializer {
    companion object {
        @Throws(IOException::class)
        fun readFrom(input: InputStream): PreferenceMap {
            try {
                val result: PreferenceMap = PreferenceMap.parseFrom(input)
                return result
            } catch (e: InvalidProtocolBufferException) {
                // DataStore passes CorruptionException to a corruption handler such as
                // ReplaceFileCorruptionHandler. Other IOExceptions propagate unchanged.
                throw CorruptionException("Unable to parse preferences proto.", e)
            }
        }
    }
}
