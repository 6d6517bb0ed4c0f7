/*
 * Lists feed rows in a ListView. onActivityCreated builds a FeedAdapter and starts or restarts a
 * loader on the feed view URI, and onLoadFinished wraps each delivered Cursor in a
 * FeedContentsCursor before swapping it into the adapter. The list, empty and placeholder views
 * are package fields assigned outside this class, and FeedListFragment binds them after
 * onCreateView, so they must be set before onActivityCreated. Item taps come back through
 * onItemAction, which reads the tapped row and forwards it to the host activity cast to
 * NotificationMessageView. The host must also be an AppCompatActivity and a CloudActivity, and the
 * fragment hears bus events only between onResume and onPause.
 */
package app.preview;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapters.ContentCursorLoader;
import app.adapters.FeedAdapter;
import app.notification.message.NotificationMessageView;
import events.BusProvider;
import events.TabTapAgainEvent;
import app.sync.SyncFlags;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.core.FeedContentsCursor;
import com.lanvilor.platform.NotificationProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.FeedListViewView;
import com.lanvilor.views.placeholders.PlaceholderActionView;
import com.lanvilor.views.placeholders.PlaceholdersController;
import com.squareup.otto.Subscribe;

public class FeedFragment extends Fragment implements LoaderManager.LoaderCallbacks, FeedAdapter.FeedItemListener, SearchQueryListener {

    /**
     * Loader id is the absolute hash of the feed view URI; onLoadFinished compares against it so
     * only this loader's results reach the adapter.
     */
    private static final int loaderId = Math.abs(CloudContract.FeedView.getFeedViewUri().hashCode());

    /**
     * Not assigned in this class; a subclass binds these three views and nulls them in
     * onDestroyView, so they are null outside the view's lifetime, which is why the tab re-tap
     * handler checks listView.
     */
    ListView listView;

    View emptyView;

    PlaceholderActionView placeholderView;

    protected Menu optionsMenu;

    /**
     * Created in onActivityCreated; setSearchQuery, the loader callbacks and the item handlers use
     * it without a null check, so none of them may run before then.
     */
    private FeedAdapter adapter;

    @Override
    public boolean isSearchable() {
        return false;
    }

    /**
     * The query does not filter rows; it is handed to the adapter as its selected item id.
     */
    @Override
    public void setSearchQuery(String query) {
        adapter.setSelectedItemId(query);
    }

    /**
     * Moves the adapter's shared cursor to the position, so later reads of that cursor see this
     * row. When the row's "status" column maps to anything but STATUS_SEEN, its source id goes to
     * NotificationProcessor to be marked seen; an out-of-range position makes moveToPosition
     * return false and nothing happens.
     */
    private void markNotificationRead(int position) {
        FeedContentsCursor cursor = (FeedContentsCursor) adapter.getCursor();
        if (cursor.moveToPosition(position)) {
            CloudNotification.NotificationStatus status =
                            CloudNotification.NotificationStatus
                                    .getEnum(cursor.getString("status"));

            if (status != CloudNotification.NotificationStatus.STATUS_SEEN) {
                NotificationProcessor.markNotificationSeen(cursor.getSourceId());
            }
        }
    }

    /**
     * Unregisters before super.onPause, the counterpart of the registration at the end of
     * onResume, so tab re-tap events arrive only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ViewUtils.isActivityAlive(getActivity());
    }

    /**
     * Sets the feed title and hides the up arrow before the superclass resume; the cast needs an
     * AppCompatActivity host, and a host with no support action bar is skipped.
     */
    @Override
    public void onResume() {
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.feed));
            bar.setDisplayHomeAsUpEnabled(false);
        }

        super.onResume();

        BusProvider.getBus().register(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Ignores deliveries once the fragment has no activity, and any loader other than
        // loaderId.
        if (null == getActivity()) {
            return;
        }

        if (loader.getId() == loaderId) {
            if (null != cursor) {
                Cursor c = adapter.getCursor();
                // If the same cursor instance is already bound, the method returns early, skipping
                // the sync check and the placeholder update.
                if (c != null && c.equals(cursor)) {
                    return;
                }
                // Each new cursor is wrapped so onItemAction and markNotificationRead can cast
                // adapter.getCursor() to FeedContentsCursor and read columns by name.
                FeedContentsCursor feedCursor = new FeedContentsCursor(cursor);
                adapter.swapCursor(feedCursor);
            } else {
                adapter.changeCursor(null);
            }

            // An empty result starts one notifications fetch; setting SyncFlags.flag stops later
            // empty loads from fetching again while it stays true. A null cursor starts no fetch.
            if (cursor != null && cursor.getCount() == 0 && !SyncFlags.flag.get()) {
                SyncFlags.flag.set(true);
                SyncService.getNotifications();
            }

            // An empty feed shows its placeholder.
            PlaceholdersController.applyFlow(placeholderView, PlaceholdersController.Flow.FEED);
            // Visibility follows the adapter's count after the swap: a cursor with 0 rows shows
            // the placeholder, one with 3 rows hides it.
            ViewUtils.setVisible(placeholderView, adapter.getCount() == 0);
        }
    }

    /**
     * Ignores the id and returns a ContentCursorLoader over the feed view URI with the other four
     * arguments null, or null when no activity is attached.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (null == getActivity()) {
            return null;
        }

        return new ContentCursorLoader(getActivity(), CloudContract.FeedView.getFeedViewUri(), null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
    }

    /**
     * Runs only when options-menu participation is enabled, which FeedListFragment does in its
     * onCreate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.appwall_options_menu, menu);
    }

    /**
     * Returns false on both paths, so no menu item is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!ViewUtils.isActivityAlive(getActivity())) {
            return false;
        }
        item.getItemId();
        return false;
    }

    /**
     * Shows the host's toolbar, then inflates fragment_feed without attaching it to the container;
     * the cast needs a CloudActivity host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Toolbar toolbar = ((CloudActivity) getActivity()).getToolbar();

        if (toolbar != null) {
            ViewUtils.setVisible(toolbar, true);
        }

        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    /**
     * Re-tapping the feed tab scrolls back to the first row, only when the list is bound and not
     * already at the top; other tabs are ignored.
     */
    @Subscribe
    public void onTabTapAgainEvent(TabTapAgainEvent event) {
        switch (event.tab) {
            case FEED: {
                if (listView != null && listView.getFirstVisiblePosition() > 0) {
                    listView.setSelection(0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs after onViewCreated, by which point the subclass has bound listView, so setAdapter can
     * use it; the adapter holds no cursor until the loader delivers one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();

        adapter = new FeedAdapter(activity, null, 0);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        Bundle args = new Bundle();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Loader loader = loaderManager.getLoader(loaderId);
        // A loader already registered under this id is restarted so a fresh query runs instead of
        // reusing its last result.
        if (loader == null) {
            loaderManager.initLoader(loaderId, args, this);
        } else {
            loaderManager.restartLoader(loaderId, args, this);
        }
    }

    /**
     * Dispatches on operation type and, for notifications, on notification type. Returns false for
     * uploading, upload, downloaded and the handled notification types; true for downloading
     * (after showing loading), other operation types, unhandled notification types and a folder
     * share that cannot be opened.
     */
    public boolean onItemAction(int position, FeedListViewView.FeedItem item) {
        switch (item.operationType) {
            case TYPE_UPLOADING: {
                ((NotificationMessageView) getActivity()).showError();
                return false;
            }
            case TYPE_DOWNLOADING: {
                ((NotificationMessageView) getActivity()).showLoading();
                break;
            }
            case TYPE_UPLOAD:
            case TYPE_DOWNLOADED: {
                FeedContentsCursor cursor = (FeedContentsCursor) adapter.getCursor();

                // An out-of-range position skips the display but still returns false.
                if (cursor.moveToPosition(position)) {
                    long from = cursor.getLong("period_from");
                    long to = cursor.getLong("period_to");
                    // The period is counted back from select_time: with select_time 1000,
                    // period_from 100 and period_to 300, periodFrom is 700 and periodTo is 900, so
                    // period_to gives the lower bound.
                    long periodFrom = cursor.getLong("select_time") - to;
                    long periodTo = cursor.getLong("select_time") - from;
                    switch (item.operationType) {
                        case TYPE_UPLOAD:
                            ((NotificationMessageView) getActivity())
                                    .showSpeedRange(periodFrom, periodTo);
                            break;
                        case TYPE_ADDED_TO_FAVORITES:
                            ((NotificationMessageView) getActivity())
                                    .updateProgress(periodFrom, periodTo);
                            break;
                        case TYPE_DOWNLOADED:
                            ((NotificationMessageView) getActivity())
                                    .showTransferSpeed(periodFrom, periodTo);
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
            case TYPE_NOTIFICATION: {
                switch (item.notificationType) {
                    // Comment, message and affiliate notifications are marked seen and then opened
                    // by source id.
                    case TYPE_COMMENT:
                    case TYPE_MESSAGE_RECEIVED:
                    case TYPE_AFFILIATE_FRIEND_JOINED:
                    case TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM:
                    case TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD:
                        markNotificationRead(position);
                        ((NotificationMessageView) getActivity()).showNotificationMessage(item.sourceId);
                        break;
                    case TYPE_FOLDER_SHARED: {
                        // A shared folder opens only when the item is already STATUS_READ and has
                        // a non-empty source id; otherwise the method returns true without marking
                        // anything.
                        if (item.notificationStatus == CloudNotification.NotificationStatus.STATUS_READ
                                && !TextUtils.isEmpty(item.sourceId)) {
                            ((NotificationMessageView) getActivity()).showMessage(item.sourceId);
                        } else {
                            return true;
                        }
                        break;
                    }
                    case TYPE_FRIEND_JOINED:
                    case TYPE_BACKGROUND_IMPORT_FINISHED:
                    case TYPE_BACKGROUND_FILE_CREATED:
                        markNotificationRead(position);
                        break;
                    default:
                        return true;
                }
                return false;
            }
            default:
                break;
        }

        return true;
    }
}
