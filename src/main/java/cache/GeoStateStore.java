package cache;

import java.util.HashMap;
import java.util.Map;

/** In-memory geometry state keyed by a record's store key. */
public final class GeoStateStore {
    private final Map<String, Object> states = new HashMap<>();

    /** Drops the entry if it holds expected; a null expected drops it whatever it holds. */
    public void remove(String key, Object expected) {
        if (expected == null || expected.equals(states.get(key))) {
            states.remove(key);
        }
    }
}
