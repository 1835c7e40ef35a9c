package model.collection;

import android.os.Parcelable;

import java.util.List;

/**
 * Abstraction layer of the data structure used to store the items.
 */
public interface ItemCollection extends Parcelable, Iterable {
    /**
     * @return true if the collection is empty, false otherwise.
     */
    boolean isEmpty();

    /**
     * @return the selected item.
     */
    Object getSelected();

    /**
     * @return the collection of items.
     */
    List getItems();
}
