/*
 * List adapter over a BaseContentsAdapter that puts a header row in front of each group of a
 * GroupedContentsCursor. updateSections builds the sections in the constructor, from the data
 * source's current grouped cursor, and again on every setCursor before the cursor is swapped in
 * and a single notification is sent. getView asks the base class whether a position is a header:
 * header rows are bound by the items presenter on the grouped cursor, and other rows are mapped to
 * a cursor row and built and bound by the data source.
 */
package app.adapters2;

import app.items.CursorListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.views.items.IItemsPresenter;

import base.HeaderAdapterBase;
import app.adapters.BaseContentsAdapter;

public class GroupedHeaderAdapter extends HeaderAdapterBase
        implements CursorListAdapter {

    private final BaseContentsAdapter dataSource;
    private final HeaderClickListener clickListener;

    /**
     * Above zero while setCursor runs; notifyDataSetChanged then returns without notifying.
     */
    private int updateDepth = 0;

    public GroupedHeaderAdapter(final Context context,
                                final BaseContentsAdapter dataSource,
                                final HeaderClickListener clickListener) {

        super(context, R.layout.view_group_header, R.id.titleTextView, dataSource);
        this.dataSource = dataSource;
        // the passed listener is not used, header clicks stay disabled
        this.clickListener = null;
        // Builds the first sections so headers appear before the first setCursor call.
        updateSections(dataSource.getGroupedContentsCursor());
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

            final GroupedContentsCursor cursor = dataSource.getGroupedContentsCursor();

            // getParentPosition turns the list position into the index that moveToPositionFromEnd
            // takes, so the cursor sits on the header's group when bindHeader reads it.
            final int childPosition = cursor.getParentPosition(position);

            cursor.moveToPositionFromEnd(childPosition);

            presenter.bindHeader(view, dataSource.getGroupedContentsCursor());

            if (clickListener != null) {
                view.setOnClickListener(v -> clickListener.onHeaderClick(childPosition, cursor));
            }

        } else {
            // The base class removes the header rows above position to give the contents cursor
            // row; a row the cursor can't reach throws instead of binding whatever row it was on.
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

    public void updateSections(Cursor cursor) {
        // Null, non-grouped and position-less cursors all give an empty section array.
        if (cursor == null || !(cursor instanceof GroupedContentsCursor)) {
            setSections(new Section[0]);
            return;
        }
        GroupedContentsCursor gCursor = (GroupedContentsCursor) cursor;
        int groupCount = gCursor.getGroupCount();
        Integer[] positions = gCursor.getGroupPositions();
        if (positions != null) {
            Section[] sections = new Section[positions.length];
            // Section i gets positions[i] and the group name read after moveToPositionFromEnd(i);
            // three groups at positions {0, 2, 7} make three sections in that order.
            for (int i = 0; i < groupCount; i++) {
                gCursor.moveToPositionFromEnd(i);
                if (i < positions.length) {
                    sections[i] = new Section(positions[i], gCursor.getName());
                }
            }
            setSections(sections);
        } else {
            setSections(new Section[0]);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (updateDepth == 0) {
            if (getContentsCursor() != null) {
                super.notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void setCursor(final Cursor cursor) {
        updateDepth++;
        try {
            updateSections(cursor);
            dataSource.swapCursor(cursor);
        } finally {
            updateDepth--;
            notifyDataSetChanged();
        }
    }
}
