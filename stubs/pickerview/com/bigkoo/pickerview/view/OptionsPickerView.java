// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view.OptionsPickerView): the app only declares a field of this type.
package com.bigkoo.pickerview.view;

public class OptionsPickerView<T> {
}
