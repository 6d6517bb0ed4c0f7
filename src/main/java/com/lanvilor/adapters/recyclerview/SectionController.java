package com.lanvilor.adapters.recyclerview;

import com.lanvilor.core.CursorWrapperEx;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A cursor of sections, each holding a cursor of items. Items are addressed by one flat index over
 * all sections. Registered listeners hear when the sections change.
 */
public abstract class SectionController {

    public interface SectionChangeListener {
        void onChanged();
    }

    private final Map<Object, SectionChangeListener> listeners = new WeakHashMap<>();

    /** The listener lives as long as its owner. */
    public void register(Object owner, SectionChangeListener listener) {
        listeners.put(owner, listener);
    }

    protected void notifySectionsChanged() {
        for (SectionChangeListener listener : new ArrayList<>(listeners.values())) {
            listener.onChanged();
        }
    }

    /** The sections cursor, or null. */
    public abstract CursorWrapperEx getCursor();

    /** The items cursor of the section the given sections cursor stands on. */
    public abstract CursorWrapperEx getItemsCursor(CursorWrapperEx sectionCursor);

    /** Moves both cursors to the item at a flat index; false when there is none. */
    public abstract boolean moveToPosition(int itemPosition);

    /** The number of items of all sections. */
    public abstract int getItemsCount();
}
