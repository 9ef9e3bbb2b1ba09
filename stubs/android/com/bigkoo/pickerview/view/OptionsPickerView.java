/*
 * Shows the options as an AlertDialog with one NumberPicker per level and OK / Cancel buttons,
 * whereas Android-PickerView draws its own wheel views; the builder's colour and text-size
 * settings have no effect on it. The dialog is built on the first show() after setPicker or
 * setNPicker and is then reused until either is called again. OK reports the three picker values
 * with the row of pickers as the view, and Cancel calls nothing.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView: a dialog with a title, one NumberPicker per
 * level and OK / Cancel buttons. With setPicker the second and third levels follow the choice in
 * the levels before them; with setNPicker the three levels are independent. A null or empty level
 * is hidden and reports index 0; a null item shows as empty text.
 */
public class OptionsPickerView<T> {

    private Context context;
    private String title;
    private OnOptionsSelectListener listener;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private List<T> fixed2, fixed3;
    private AlertDialog dialog;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fixed2 = null;
        fixed3 = null;
        dialog = null;
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        items1 = options1Items;
        items2 = null;
        items3 = null;
        fixed2 = options2Items;
        fixed3 = options3Items;
        dialog = null;
    }

    public void show() {
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
    }

    private AlertDialog create() {
        final LinearLayout row = new LinearLayout(context);
        final NumberPicker p1 = addPicker(row), p2 = addPicker(row), p3 = addPicker(row);
        fill(p1, items1);
        fill(p2, level2(0));
        fill(p3, level3(0, 0));
        p1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (fixed2 == null) {
                    fill(p2, level2(newVal));
                    fill(p3, level3(newVal, 0));
                }
            }
        });
        p2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (fixed3 == null) {
                    fill(p3, level3(p1.getValue(), newVal));
                }
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOptionsSelect(p1.getValue(), p2.getValue(), p3.getValue(), row);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private List<T> level2(int i1) {
        return fixed2 != null ? fixed2 : at(items2, i1);
    }

    private List<T> level3(int i1, int i2) {
        return fixed3 != null ? fixed3 : at(at(items3, i1), i2);
    }

    private static <E> E at(List<E> list, int i) {
        return list == null || i >= list.size() ? null : list.get(i);
    }

    private NumberPicker addPicker(LinearLayout row) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void fill(NumberPicker picker, List<T> items) {
        picker.setDisplayedValues(null);
        picker.setValue(0);
        if (items == null || items.isEmpty()) {
            picker.setMaxValue(0);
            picker.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item == null ? "" : item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : item.toString();
        }
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(false);
        picker.setVisibility(View.VISIBLE);
    }
}
