package cache;

import java.util.HashMap;
import java.util.Map;

/** Small in-memory cache keyed by a record's cache key; putting null drops the entry. */
public final class CacheStore {
    private final Map<String, Object> entries = new HashMap<>();

    public void put(String key, Object value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }
}
