package com.garsadex.customviews.wheelview.interfaces;

/**
 * Choose the interface implemented by the entity, can be used as a picker label name.
 */
public interface IPickerViewData {
    /**
     * Get wheelview display text
     */
    String getPickerViewText();
}
