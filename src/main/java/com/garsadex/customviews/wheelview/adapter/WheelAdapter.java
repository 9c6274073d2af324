package com.garsadex.customviews.wheelview.adapter;

/**
 * Supplies the items a wheel shows, looked up by index, plus the reverse lookup.
 */
public interface WheelAdapter<T> {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    T getItem(int index);

    /**
     * Gets the index of the given item.
     *
     */
     int indexOf(T o);
}
