package app.prefs

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import java.util.LinkedHashMap

internal suspend fun MutablePreferences.copy(completion: suspend MutablePreferences.() -> Unit): Preferences {
    // Copy the current entries into a new, unfrozen instance
    val newData = LinkedHashMap(asMap())
    val newPreferences = MutablePreferences(newData, false)
    // Apply mutations to the new instance
    newPreferences.completion()
    return newPreferences
}
