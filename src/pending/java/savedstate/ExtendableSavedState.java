/*
 * Parcelable saved state that carries String keys paired with Bundles alongside the parent state
 * held by r5.a_2. writeToParcel writes the parent state, then the entry count, then a key array
 * and then a Bundle array. The private parcel constructor reads them back in that order and
 * refills states by index. CREATOR passes any class loader through to the parent constructor.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.c1_2;

public class ExtendableSavedState extends r5.a_2 {
    public final c1_2 states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new c1_2();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);

        // The order must mirror writeToParcel. For two entries a and b, the parcel holds 2, then
        // [a, b], then the two Bundles at matching indexes.
        int size = in.readInt();
        String keys[] = new String[size];
        // The arrays are sized from the count first because readStringArray and readTypedArray
        // fill an existing array whose length must match what was written.
        in.readStringArray(keys);
        Bundle savedStates[] = new Bundle[size];
        in.readTypedArray(savedStates, Bundle.CREATOR);

        states = new c1_2(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], savedStates[i]);
        }
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        int size = states.size();
        out.writeInt(size);
        String[] keys = new String[size];
        // This local array shadows the field, which is why the loop reads through this.states.
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = (String) this.states.keyAt(i);
            states[i] = (Bundle) this.states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    // Without a loader, null is passed on to the parent constructor.
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
