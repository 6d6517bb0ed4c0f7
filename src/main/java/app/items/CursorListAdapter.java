package app.items;

import android.database.Cursor;
import android.widget.ListAdapter;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.views.items.IItemsPresenter;

public interface CursorListAdapter extends ListAdapter {
    /**
     * Maps a list position to its cursor row, which need not be equal.
     */
    int getCursorPosition(int position);

    /**
     * Maps a cursor row to its list position, the reverse of getCursorPosition.
     */
    int getItemType(int position);

    ContentsCursor getContentsCursor();

    void setItemsPresenter(IItemsPresenter itemsPresenter);

    void reset();

    void notifyDataSetChanged();

    void setCursor(Cursor cursor);
}
