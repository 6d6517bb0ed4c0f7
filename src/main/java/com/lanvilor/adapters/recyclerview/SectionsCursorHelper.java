package com.lanvilor.adapters.recyclerview;

import android.os.Bundle;

import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.sdk.exceptions.SectionPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one CursorSection per row of a sections cursor and maps list positions (headers, items,
 * "more" cells...) and flat item indexes onto the sections.
 */
public abstract class SectionsCursorHelper extends SectionController {

    private static final String STATE_SECTION_POSITION = "sections_cursor_position";

    private CursorWrapperEx cursor;
    private final List<CursorSection> sections = new ArrayList<>();

    /** Makes the section for the row the cursor stands on. */
    public abstract CursorSection createSection(CursorWrapperEx cursor);

    @Override
    public CursorWrapperEx getCursor() {
        return cursor;
    }

    /** Replaces the sections cursor, rebuilds the sections and returns the old cursor. */
    public CursorWrapperEx swapCursor(CursorWrapperEx newCursor) {
        CursorWrapperEx old = cursor;
        cursor = newCursor;
        sections.clear();
        if (newCursor != null) {
            for (int i = 0; i < newCursor.getCount(); i++) {
                if (newCursor.moveToPosition(i)) {
                    sections.add(createSection(newCursor));
                }
            }
        }
        notifySectionsChanged();
        return old;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public CursorSection getSection(int index) {
        return sections.get(index);
    }

    int indexOf(Section section) {
        return sections.indexOf(section);
    }

    @Override
    public int getItemsCount() {
        int count = 0;
        for (CursorSection section : sections) {
            count += section.getDataCount();
        }
        return count;
    }

    /** The section, its row and the index in its items cursor of a flat item index. */
    public SectionPosition getItemPosition(int position) {
        if (position < 0) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int count = sections.get(i).getDataCount();
            if (position < start + count) {
                return new SectionPosition(sections.get(i), i, position - start);
            }
            start += count;
        }
        return null;
    }

    /** Moves the sections cursor to the section of a flat item index and its items cursor to the item. */
    public boolean moveToItem(int position) {
        SectionPosition pos = getItemPosition(position);
        if (pos == null || cursor == null || !cursor.moveToPosition(pos.sectionPosition)) {
            return false;
        }
        CursorWrapperEx items = getItemsCursor(cursor);
        return items != null && items.moveToPosition(pos.itemPosition);
    }

    @Override
    public boolean moveToPosition(int itemPosition) {
        return moveToItem(itemPosition);
    }

    /** The number of list rows of all active sections. */
    public int getItemCount() {
        int count = 0;
        for (CursorSection section : sections) {
            if (section.isActive()) {
                count += section.getItemCount();
            }
        }
        return count;
    }

    /** The section, its row and the row inside the section of a list position. */
    public SectionPosition getPosition(int position) {
        if (position < 0) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            CursorSection section = sections.get(i);
            if (!section.isActive()) {
                continue;
            }
            int count = section.getItemCount();
            if (position < start + count) {
                return new SectionPosition(section, i, position - start);
            }
            start += count;
        }
        return null;
    }

    /**
     * The kind of row at a position inside a section, in the order Section.getItemCount counts
     * them: header, body, footer. In preview mode the last preview slot is the "more" cell when
     * the section holds more items than the preview.
     */
    public Section.ItemViewType getItemViewType(Section section, int position) {
        int count = section.getItemCount();
        if (section.hasHeader()) {
            if (position == 0) {
                return Section.ItemViewType.VIEW_TYPE_HEADER;
            }
            position--;
            count--;
        }
        if (section.hasFooter() && position == count - 1) {
            return Section.ItemViewType.VIEW_TYPE_FOOTER;
        }
        int dataCount = section.getDataCount();
        switch (section.getState()) {
            case LOADING:
                return section.getViewItemsState() == Section.ViewItemsState.SHOW_LOAD_NEXT && position < dataCount
                        ? Section.ItemViewType.VIEW_TYPE_ITEM
                        : Section.ItemViewType.VIEW_TYPE_LOADING;
            case FAILED:
                return Section.ItemViewType.VIEW_TYPE_FAILED;
            default:
                switch (section.getViewItemsState()) {
                    case PREVIEW_COUNT:
                        return dataCount > section.getPreviewCount() && position == section.getPreviewCount() - 1
                                ? Section.ItemViewType.VIEW_TYPE_MORE
                                : Section.ItemViewType.VIEW_TYPE_ITEM;
                    case SHOW_LOAD_NEXT:
                        return position < dataCount
                                ? Section.ItemViewType.VIEW_TYPE_ITEM
                                : Section.ItemViewType.VIEW_TYPE_MORE;
                    default:
                        return Section.ItemViewType.VIEW_TYPE_ITEM;
                }
        }
    }

    /** Keeps the position of the sections cursor. */
    public void saveState(Bundle state) {
        if (cursor != null) {
            state.putInt(STATE_SECTION_POSITION, cursor.getPosition());
        }
    }

    public void restoreState(Bundle state) {
        if (cursor != null && state.containsKey(STATE_SECTION_POSITION)) {
            cursor.moveToPosition(state.getInt(STATE_SECTION_POSITION));
            notifySectionsChanged();
        }
    }
}
