/*
 * Keeps one TypedValue per resource id, filled by Resources.getValue on the first request and
 * reused afterwards; lookup, fill and clear all lock on the instance.
 */
package app.resources;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.collection.MutableIntObjectMap;

import kotlin.Unit;

public final class TypedValueCache {
    private final MutableIntObjectMap cache = new MutableIntObjectMap(0, 1, null);

    /**
     * The lookup, fill and store share one lock, so concurrent requests for one id create one
     * entry. The key is the id alone, so a call with another Resources object gets the value
     * cached from an earlier one until clear runs.
     */
    public final TypedValue getTypedValue(Resources resources, int i) {
        TypedValue typedValue;
        synchronized (this) {
            typedValue = (TypedValue) this.cache.b(i);
            if (typedValue == null) {
                typedValue = new TypedValue();
                resources.getValue(i, typedValue, true);
                this.cache.n(i, typedValue);
            }
        }
        return typedValue;
    }

    public final void clear() {
        synchronized (this) {
            this.cache.g();
            Unit unit = Unit.INSTANCE;
        }
    }
}
