/*
 * Maps wheel index i to the number minValue + i and builds or fills a view that shows it.
 * getEmptyItem returns the same kind of view with blank text. Observers are only kept in a list
 * for the wheel to register and unregister.
 */
package com.lanvilor.reader.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel items for the numbers minValue..maxValue, each shown with the given format (for example
 * "%02d"). Items are inflated from the item resource, and the number goes into the text view with
 * the item text resource id; without an item resource a plain TextView is used.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private int itemResourceId;
    private int itemTextResourceId;
    private final List<DataSetObserver> observers = new LinkedList<>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public int getItemsCount() {
        // The range 0..59 gives 60 items. If maxValue is below minValue the count is zero or
        // negative, so getItem returns null for every index.
        return maxValue - minValue + 1;
    }

    private CharSequence getItemText(int index) {
        int value = minValue + index;
        // Index 5 with minValue 1 and "%02d" gives "06", and a null format gives plain decimal.
        // String.format uses the default locale.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index out of range yields null, which the wheel's layout skips.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView;
        if (view == null) {
            // Inflating against the parent without attaching lets the parent's layout params apply
            // while the wheel adds the view itself.
            view = itemResourceId != 0
                    ? LayoutInflater.from(context).inflate(itemResourceId, parent, false)
                    : new TextView(context);
        }
        // When the item text id is set but is missing from the view, no text is set. Without that
        // id, only a view that is itself a TextView gets the number.
        TextView textView = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId)
                : (view instanceof TextView ? (TextView) view : null);
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            view = itemResourceId != 0
                    ? LayoutInflater.from(context).inflate(itemResourceId, parent, false)
                    : new TextView(context);
        }
        TextView textView = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId)
                : (view instanceof TextView ? (TextView) view : null);
        if (textView != null) {
            // Clearing the text keeps a reused view from still showing an old number.
            textView.setText("");
        }
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
