// Stand-in for DataStore's Preferences: a read-only view of the stored entries.
package androidx.datastore.preferences.core;

import java.util.Map;

public abstract class Preferences {
    public abstract Map<Object, Object> asMap();
}
