// Stand-in for DataStore's MutablePreferences with the internal members app.prefs uses: the
// constructor that takes the entries and whether to start frozen, and the frozen flag.
// Once frozen, a mutation fails.
package androidx.datastore.preferences.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MutablePreferences extends Preferences {
    public final Map<Object, Object> preferencesMap;
    public final AtomicBoolean frozen;

    public MutablePreferences(Map<Object, Object> preferencesMap, boolean startFrozen) {
        this.preferencesMap = preferencesMap;
        this.frozen = new AtomicBoolean(startFrozen);
    }

    @Override
    public Map<Object, Object> asMap() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(preferencesMap));
    }

    public void set(Object key, Object value) {
        if (frozen.get()) {
            throw new IllegalStateException("These preferences are frozen and cannot change");
        }
        preferencesMap.put(key, value);
    }
}
