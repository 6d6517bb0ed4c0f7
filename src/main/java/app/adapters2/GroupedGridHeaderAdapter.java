/*
 * Header grid adapter over a BaseContentsAdapter whose section headers come from a
 * GroupedContentsCursor. setCursor runs updateSections, swaps the cursor into the data source and
 * sends a single notification once both are done. notifyDataSetChanged stays silent while that
 * update is in progress and invalidates the grid when there is no contents cursor.
 */
package app.adapters2;

import android.content.Context;
import android.database.Cursor;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.views.items.IItemsPresenter;

import base.GridHeaderAdapterBase;
import app.items.CursorListAdapter;
import app.adapters.BaseContentsAdapter;

public class GroupedGridHeaderAdapter extends GridHeaderAdapterBase
        implements CursorListAdapter {

    private final BaseContentsAdapter dataSource;

    /**
     * Number of setCursor calls under way; while it is above zero, change notifications are
     * dropped.
     */
    private int cursorUpdateDepth = 0;

    public GroupedGridHeaderAdapter(final Context context,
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
    public void notifyDataSetChanged() {
        if (cursorUpdateDepth == 0) {
            if (getContentsCursor() != null) {
                super.notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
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

    public void updateSections(Cursor cursor) {
        // Null and non-grouped cursors clear the sections, as does a grouped cursor without group
        // positions.
        if (cursor == null || !(cursor instanceof GroupedContentsCursor)) {
            setSections();
            return;
        }
        GroupedContentsCursor gCursor = (GroupedContentsCursor) cursor;
        int groupCount = gCursor.getGroupCount();
        Integer[] positions = gCursor.getGroupPositions();
        if (positions != null) {
            Section[] sections = new Section[positions.length];
            // Section i takes positions[i] as its start and the name getName gives after
            // moveToPositionFromEnd(i); for positions {0, 5} and two groups that is (0, name 0)
            // and (5, name 1). Only indices below both groupCount and positions.length are filled.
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
}
