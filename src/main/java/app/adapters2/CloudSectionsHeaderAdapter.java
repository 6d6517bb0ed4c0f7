/*
 * Wraps a BaseContentsAdapter as a list that puts header rows between its items, with sections
 * taken from a NewGroupedContentsCursor. setCursor copies the cursor's sections into the header
 * base class, swaps the cursor into the data source and then sends one change notification.
 * getView asks the base class whether a position is a header: header rows are bound by the items
 * presenter, and other rows are mapped to a cursor row and built and bound by the data source.
 */
package app.adapters2;

import app.items.CursorListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;
import com.lanvilor.client.SourceIdKey;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ItemComparator;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.views.items.IItemsPresenter;

import java.util.ArrayList;
import java.util.Collections;

import base.HeaderAdapterBase;
import app.adapters.BaseContentsAdapter;

public class CloudSectionsHeaderAdapter extends HeaderAdapterBase
        implements CursorListAdapter {

    private final BaseContentsAdapter dataSource;

    /**
     * Counts setCursor calls in progress; while it is above zero notifyDataSetChanged does
     * nothing, so the list hears of a change only once sections and cursor both match.
     */
    private int updateDepth = 0;

    public CloudSectionsHeaderAdapter(final Context context,
                                      final BaseContentsAdapter dataSource) {

        super(context, R.layout.view_group_header, R.id.titleTextView, dataSource);
        this.dataSource = dataSource;
    }

    @Override
    public void setItemsPresenter(final IItemsPresenter presenter) {
        dataSource.setItemsPresenter(presenter);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final View view;
        if (isHeader(position)) {
            final IItemsPresenter presenter = dataSource.getItemsPresenter();
            if (convertView == null) {
                view = presenter.createHeaderView();
            } else {
                view = convertView;
            }

            final int finalPosition = position;
            view.setTag(finalPosition);

            final CursorWrapperEx cursor = dataSource.getNewGroupedContentsCursor();
            final SourceItemMap sections =
                    (SourceItemMap) cursor.getAdditionalObj("CLOUD_SECTIONS_MAP");

            // The section keys come from the map stored on the cursor under CLOUD_SECTIONS_MAP and
            // are walked in the order ItemComparator gives.
            final ArrayList<SourceIdKey> positions = new ArrayList<>(sections.values());

            Collections.sort(positions, ItemComparator.INSTANCE);

            // count the headers placed before this position
            int offset = 0;
            // A key adds one when its rank plus the headers counted so far lies before position;
            // with ranks 0 and 3, the header at list position 4 gives 4 > 0, so offset is 1, then
            // 4 > 3 + 1 fails, so the cursor moves to row 3.
            for (SourceIdKey sectionKey : positions) {
                final int childPosition = sectionKey.getRank();
                if (position > childPosition + offset) {
                    offset++;
                }
            }

            cursor.moveToPosition(position - offset);
            presenter.bindHeader(view, dataSource.getNewGroupedContentsCursor());
        } else {
            // cursorPositionAt, from the base class, takes off the header rows above position to
            // get the contents cursor row; a row the cursor can't reach throws.
            final int childPosition = cursorPositionAt(position);

            final Cursor cursor = getContentsCursor();
            if (!cursor.moveToPosition(childPosition)) {
                throw new IllegalStateException("couldn't move cursor to position " + childPosition);
            }

            if (convertView == null) {
                view = dataSource.newView(parent.getContext(), cursor, parent);
            } else {
                view = convertView;
            }
            view.setTag(position);
            dataSource.bindView(view, parent.getContext(), cursor);
        }

        return view;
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

    @Override
    public void notifyDataSetChanged() {
        // Skipped during setCursor and while no presenter is set; with no contents cursor the list
        // is invalidated rather than changed.
        if (updateDepth == 0) {
            if (dataSource.getItemsPresenter() != null) {
                if (getContentsCursor() != null) {
                    super.notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    public void setCursor(final Cursor cursor) {
        // Requires a NewGroupedContentsCursor or null, and a null cursor keeps the sections set
        // earlier. The finally block restores the depth even if swapCursor throws, then notifies
        // once.
        updateDepth++;
        try {
            if (cursor != null) {
                final NewGroupedContentsCursor.Section[] sections =
                        ((NewGroupedContentsCursor)cursor).getSections();
                final Section[] headerSections = new Section[sections.length];

                for (int i = 0; i < headerSections.length; i++) {
                    headerSections[i] = new Section(sections[i].getId(), sections[i].getName());
                }

                setSections(headerSections);
            }
            dataSource.swapCursor(cursor);
        } finally {
            updateDepth--;
            notifyDataSetChanged();
        }
    }
}
