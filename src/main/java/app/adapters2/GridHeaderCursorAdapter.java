/*
 * Grid adapter that adds section headers above the items of a BaseContentsAdapter, with the
 * sections taken from a GroupedContentsCursor. setCursor rebuilds the sections with
 * updateSections, swaps the cursor into the data source, and only then sends one change
 * notification. Cursor, views and presenter all stay in the data source.
 */
package app.adapters2;

import android.content.Context;
import android.database.Cursor;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.views.items.IItemsPresenter;

import app.items.grid.GridCursorAdapterBase;
import app.items.CursorListAdapter;
import app.adapters.BaseContentsAdapter;

public class GridHeaderCursorAdapter extends GridCursorAdapterBase
        implements CursorListAdapter {

    private final BaseContentsAdapter dataSource;

    /**
     * Nonzero while setCursor runs, which makes notifyDataSetChanged skip, so the grid is not told
     * of a change between the section update and the cursor swap.
     */
    private int cursorUpdateDepth = 0;

    public GridHeaderCursorAdapter(final Context context,
                                   final BaseContentsAdapter dataSource,
                                   final HeaderClickListener clickListener) {

        super(context,
                dataSource,
                R.layout.view_group_grid_header,
                R.id.header_layout,
                R.id.titleTextView);
        this.dataSource = dataSource;
    }

    @Override
    public void setItemsPresenter(final IItemsPresenter presenter) {
        dataSource.setItemsPresenter(presenter);
    }

    @Override
    public void reset() {
    }

    @Override
    public int getItemType(final int position) {
        return itemTypeAt(position);
    }

    @Override
    public ContentsCursor getContentsCursor() {
        return dataSource.getContentsCursor();
    }

    public BaseContentsAdapter getDataSource() {
        return dataSource;
    }

    @Override
    public void notifyDataSetChanged() {
        if (cursorUpdateDepth == 0) {
            if (getContentsCursor() != null) {
                super.notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public GroupedContentsCursor getGroupedCursor() {
        return dataSource.getGroupedContentsCursor();
    }

    public void updateSections(Cursor cursor) {
        // Any cursor that isn't a GroupedContentsCursor, null included, leaves the grid with no
        // sections.
        if (cursor == null || !(cursor instanceof GroupedContentsCursor)) {
            setSections();
            return;
        }
        GroupedContentsCursor gCursor = (GroupedContentsCursor) cursor;
        int groupCount = gCursor.getGroupCount();
        Integer[] positions = gCursor.getGroupPositions();
        if (positions != null) {
            Section[] sections = new Section[positions.length];
            // Pairs each group position with a name: moveToPositionFromEnd(i) places the cursor so
            // that getName reads group i. With positions {0, 4, 9} and three groups, the sections
            // are (0, first name), (4, second) and (9, third). Groups beyond positions.length are
            // moved over but not stored, and with fewer groups than positions the remaining
            // entries stay null.
            for (int i = 0; i < groupCount; i++) {
                gCursor.moveToPositionFromEnd(i);
                if (i < positions.length) {
                    sections[i] = new Section(positions[i], gCursor.getName());
                }
            }
            setSections(sections);
        } else {
            setSections();
        }
    }

    @Override
    public void setCursor(final Cursor cursor) {
        cursorUpdateDepth++;
        try {
            updateSections(cursor);
            dataSource.swapCursor(cursor);
        } finally {
            cursorUpdateDepth--;
            notifyDataSetChanged();
        }
    }
}
