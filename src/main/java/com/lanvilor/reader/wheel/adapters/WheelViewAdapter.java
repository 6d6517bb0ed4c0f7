package com.lanvilor.reader.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel viewAdapter interface
 */
public interface WheelViewAdapter {

    /**
     * Gets count of items
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @param cachedView the cached wheels view
     * @param parent the wheels parent
     * @return the item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a wheel empty item
     * @param cachedView the cached wheels view
     * @param parent the wheels parent
     * @return the empty item view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an DataSetObserver to receive change notifications.
     *
     * @param observer The object that gets notified when the viewAdapter view's data changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters from receiving change notifications.
     *
     * @param observer The object to unregister from data change notifications.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
