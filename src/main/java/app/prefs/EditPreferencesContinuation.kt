package app.prefs

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal suspend fun MutablePreferences.edit(completion: suspend (MutablePreferences) -> Preferences?): Preferences {
    // The cast throws ClassCastException if the completion returns anything other than a
    // MutablePreferences, including null.
    val transformed = completion(this) as MutablePreferences
    // Freeze the result so that later mutations are rejected
    transformed.frozen.set(true)
    return transformed
}
