/*
 * Loader callbacks that count rows from upload, download and unread-notification queries and push
 * two badge flags to a NavigationTabsView. The loader id picks both the query that onCreateLoader
 * builds and the counter that onLoadFinished updates. The counters persist between callbacks, so
 * each finished load recomputes both badges from the latest value of all four counters.
 * onCreateLoader builds no LOCAL loader and returns null for that id.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapters.ContentCursorLoader;
import app.dispatch2.ListenerBridge;

import com.lanvilor.CloudActivity;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.views.NavigationTabsView;

public class NavigationTabsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int CLOUD = 100;
    private static final int LOCAL = 101;
    private static final int NOTIFICATIONS = 102;
    private static final int DOWNLOADS = 103;

    private Context context;
    private TabsListener listener;

    /**
     * Every counter starts at 0 and keeps its last loaded value until a loader with the same id
     * finishes again.
     */
    private int cloudCount;
    private int localCount;
    private int offlineCount;
    private int unreadCount;

    public NavigationTabsLoader(Context context, TabsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the counters and badges unchanged.
        if (data == null) {
            return;
        }

        int id = loader.getId();
        switch (id) {
            case CLOUD:
                cloudCount = data.getCount();
                break;
            case LOCAL:
                localCount = data.getCount();
                break;
            case NOTIFICATIONS:
                // The notifications query returns a single COUNT row. If that row is missing, the
                // previous unreadCount is kept.
                if (data.moveToFirst()) {
                    unreadCount = data.getInt(0);
                }
                break;
            case DOWNLOADS:
                offlineCount = data.getCount();
                break;
        }

        // The listener must be the ListenerBridge built by NavigationTabsView (receiver: the view,
        // argument: the activity) or this cast throws ClassCastException.
        ListenerBridge callback = (ListenerBridge) listener;
        // The second flag is true when any of the three row counts is positive. For example, cloud
        // 0, local 0 and downloads 2 give 0 + 0 + 2 = 2, which is greater than 0, so the flag is
        // true.
        NavigationTabsView.updateBadge(
                (NavigationTabsView) callback.receiver,
                (CloudActivity) callback.argument,
                unreadCount > 0,
                localCount + cloudCount + offlineCount > 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case CLOUD:
                return new ContentCursorLoader(context, CloudContract.Uploads.getUploadsUri(),
                        null, null, null, null);
            case NOTIFICATIONS:
                // With this COUNT projection the provider returns one row holding the number of
                // matches instead of the matching rows themselves.
                String[] countProjection = new String[] {"COUNT (_id)"};
                String filter = "(status=?) AND (need_highlight=?)";
                // These arguments bind status to "new" and need_highlight to "true", because
                // Boolean.toString(true) yields "true".
                String[] selectionArgs = new String[] {"new", Boolean.toString(true)};
                return new ContentCursorLoader(context, CloudContract.Notifications.getNotificationsUri(), countProjection,
                        filter, selectionArgs, null);
            case DOWNLOADS:
                return new ContentCursorLoader(context, CloudContract.Downloads.getDownloadsUri(), null, null, null, null);
        }
        // Reached for LOCAL and for any id not handled above.
        return null;
    }

    /**
     * The counters and badges keep their last values when a loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Marker interface with no methods; the object passed to the constructor must also be a
     * ListenerBridge for onLoadFinished to work.
     */
    public static interface TabsListener {
    }
}
