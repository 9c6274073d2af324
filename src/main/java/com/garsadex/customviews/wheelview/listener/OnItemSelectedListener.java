package com.garsadex.customviews.wheelview.listener;

/**
 * Listening to the selected item.
 */
public interface OnItemSelectedListener {
    /***
     * Called when an item is selected.
     * @param index index
     */
    void onItemSelected(int index);
}
