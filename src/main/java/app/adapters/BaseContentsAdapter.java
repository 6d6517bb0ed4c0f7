/*
 * Adapts a ContentsCursor to a list, handing view creation and binding to an IItemsPresenter that
 * must be set through setItemsPresenter before any row is drawn. Row ids are hashed from a row's
 * source id, name, modified date and download status, and hasStableIds reports true. getCursor
 * casts the cursor held by the base class to ContentsCursor. The grouped accessors return that
 * cursor only when it has their exact type, and otherwise log and return null. setCursor goes
 * through swapCursor, so the old cursor is replaced rather than returned.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.items.CursorListAdapter;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.views.items.IItemsPresenter;

public class BaseContentsAdapter extends BaseCursorAdapter implements CursorListAdapter {

    /**
     * Read by getView, bindView and newView without a null check, so it stays null until
     * setItemsPresenter runs.
     */
    private IItemsPresenter itemsPresenter;

    public BaseContentsAdapter(final Context context) {
        super(context, null, 0);
    }

    @Override
    public ContentsCursor getContentsCursor() {
        return getCursor();
    }

    @Override
    public void setItemsPresenter(IItemsPresenter itemsPresenter) {
        this.itemsPresenter = itemsPresenter;
    }

    @Override
    public long getItemId(int position) {
        // Stays 0 when there is no cursor, the move fails, the cursor state is invalid or the
        // source id is empty.
        long result = 0;

        ContentsCursor cursor = getCursor();
        if (cursor != null && cursor.moveToPosition(position) && cursor.isValidCursorState()) {
            String sourceId = cursor.getSourceId();
            if (!TextUtils.isEmpty(sourceId)) {
                // The id comes from ConvertUtils.hashAll over four values, so a row whose name,
                // modified date or download status changes gets a new id even though its source id
                // stays the same.
                result = ConvertUtils.hashAll(sourceId, cursor.getName(), cursor.getModifiedDate(), cursor.getDownloadStatus());
            }
        }

        return result;
    }

    @Override
    public void reset() {
    }

    /**
     * Rows and list positions are the same here.
     */
    @Override
    public int getCursorPosition(int position) {
        return position;
    }

    @Override
    public int getItemType(int position) {
        // The position itself serves as the item type.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mDataValid comes from CursorAdapter and is false while no usable cursor is held.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        CursorWrapperEx cursor = getCursor();

        // A failed move is only logged, and the bind below is still skipped when the cursor state
        // is invalid.
        if (!cursor.moveToPosition(position)) {
            Log.error("ContentsAdapter", "Couldn't move cursor to position " + position);
        }

        View v;
        if (convertView == null) {
            v = newView(mContext, cursor, parent);
        } else {
            v = convertView;
        }
        // The tag is rewritten on every call, so recycled views always carry their current
        // position.
        v.setTag(position);

        if (cursor.isValidCursorState()) {
            // getCursor() returns the cursor that was just moved to position, so the presenter
            // reads this row.
            itemsPresenter.bind(v, getCursor());
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor argument is ignored, and the adapter's ContentsCursor is passed to the
        // presenter instead.
        itemsPresenter.bind(view, getCursor());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return itemsPresenter.createItemView();
    }

    @Override
    public void notifyDataSetChanged() {
        // With no cursor, observers are told the data is invalid rather than changed.
        if (getCursor() != null) {
            super.notifyDataSetChanged();
        } else {
            super.notifyDataSetInvalidated();
        }
    }

    @Override
    public ContentsCursor getCursor() {
        Cursor cursor = super.getCursor();
        if (cursor == null) {
            return null;
        }

        // Each branch returns the same object as the final cast, and a cursor that is none of
        // these types throws ClassCastException at the cast.
        if (cursor instanceof GroupedContentsCursor) {
            return (GroupedContentsCursor) cursor;
        } else if (cursor instanceof NewGroupedContentsCursor) {
            return (NewGroupedContentsCursor) cursor;
        }

        return (ContentsCursor) cursor;
    }

    public GroupedContentsCursor getGroupedContentsCursor() {
        // Returns null both when no cursor is held and when it has another type, and only the
        // second case is logged.
        Cursor cursor = super.getCursor();
        if (cursor == null) {
            return null;
        }

        if (cursor instanceof GroupedContentsCursor) {
            return (GroupedContentsCursor) cursor;
        } else {
            Log.error("ContentsAdapter", "Adapter does not hold GroupedContentsCursor!");
            return null;
        }
    }

    public IItemsPresenter getItemsPresenter() {
        return itemsPresenter;
    }

    public NewGroupedContentsCursor getNewGroupedContentsCursor() {
        // Works like getGroupedContentsCursor, but for NewGroupedContentsCursor.
        Cursor cursor = super.getCursor();
        if (cursor == null) {
            return null;
        }

        if (cursor instanceof NewGroupedContentsCursor) {
            return (NewGroupedContentsCursor) cursor;
        } else {
            Log.error("ContentsAdapter", "Adapter does not hold NewGroupedContentsCursor!");
            return null;
        }
    }

    @Override
    public void setCursor(Cursor cursor) {
        swapCursor(cursor);
    }
}
