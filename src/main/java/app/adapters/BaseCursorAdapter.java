/*
 * Serves as the CursorAdapter base for the adapters here. It turns any Throwable raised while a
 * row view is built into a blank View. Before each cursor swap it calls
 * PackageUtils.failInBackground(true).
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

public abstract class BaseCursorAdapter extends CursorAdapter {
    public BaseCursorAdapter(final Context context, final Cursor c, final int flags) {
        super(context, c, flags);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        try {
            // Any exception or error from newView, bindView or the base class yields an empty View
            // built from the parent's context instead of propagating.
            return super.getView(position, convertView, parent);
        } catch (final java.lang.Throwable error) {
            return new View(ViewUtils.getContext(parent));
        }
    }

    @Override
    public Cursor swapCursor(final Cursor newCursor) {
        PackageUtils.failInBackground(true);
        super.swapCursor(newCursor);
        // Returns null instead of the previous cursor, so callers cannot reach the old cursor
        // through the return value.
        return null;
    }
}
