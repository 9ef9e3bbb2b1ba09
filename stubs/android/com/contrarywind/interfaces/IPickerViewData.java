package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView's IPickerViewData: items implementing it are shown by this text.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
