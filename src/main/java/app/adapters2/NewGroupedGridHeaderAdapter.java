/*
 * Header grid adapter over a BaseContentsAdapter whose sections come straight from a
 * NewGroupedContentsCursor's own section list. setCursor copies each section's id and name into a
 * header section, hands the cursor to the data source and then notifies once. The other methods
 * forward to the data source or the base class.
 */
package app.adapters2;

import android.content.Context;
import android.database.Cursor;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.views.items.IItemsPresenter;

import base.GridHeaderAdapterBase;
import app.items.CursorListAdapter;
import app.adapters.BaseContentsAdapter;

public class NewGroupedGridHeaderAdapter extends GridHeaderAdapterBase
        implements CursorListAdapter {

    private final BaseContentsAdapter dataSource;

    /**
     * Counts setCursor calls in progress, so the notification in its finally block is the only one
     * the grid receives for that update.
     */
    private int cursorUpdateDepth = 0;

    public NewGroupedGridHeaderAdapter(final Context context,
                                       final BaseContentsAdapter dataSource) {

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
        // The cursor must be a NewGroupedContentsCursor or null; with null the sections stay as
        // they were and only the data source's cursor changes. Section order and count match the
        // cursor's getSections array one to one.
        cursorUpdateDepth++;
        try {
            if (cursor != null) {
                final NewGroupedContentsCursor.Section[] srcSections =
                        ((NewGroupedContentsCursor)cursor).getSections();
                final Section[] sections = new Section[srcSections.length];

                for (int i = 0; i < sections.length; i++) {
                    sections[i] = new Section(
                            srcSections[i].getId(),
                            srcSections[i].getName());
                }

                setSections(sections);
            }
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
}
