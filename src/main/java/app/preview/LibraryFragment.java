/*
 * Shows the user's library from a content provider through loader 0, as a sectioned or flat list
 * or grid. onActivityCreated sets the adapter, starts a book scan if none has run, and starts or
 * restarts the loader. onCreateLoader calls resolveUri, which reads the persisted "sort_mode" into
 * the static sortMode. onLoadFinished then uses that sortMode to pick the cursor wrapper and
 * layout, so a load must be created before its result arrives. Banner state (sign-in, rating,
 * notification bars) is recomputed by RefreshTask, which calls updateBanners while holding `lock`.
 */
package app.preview;

import app.dispatch.BaseItemsFragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.actions.MenuAnalytics;
import app.adapters.BaseContentsAdapter;
import app.adapters.ContentCursorLoader;
import app.async.Threads;
import app.dialogs.SortDialog;
import app.dispatch2.CallbackRunnable;
import app.model.CallbackAdapter;
import app.notification.message.NotificationMessageView;

import com.artifex.mupdfdemo.ShowSourceRunnable;
import com.lanvilor.CloudActivity;
import com.lanvilor.activities.Previewable;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.controllers.INotificationBarView;
import com.lanvilor.controllers.NotificationController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.LibraryGroupedContentsCursor;
import com.lanvilor.core.RatingPrompt;
import com.lanvilor.core.RatingPromptImpl;
import com.lanvilor.core.SignPrompt;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.prefs.ReaderViewModePrefs;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.services.BooksScanningService;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ConnectivityMonitor;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.RatingBarView;
import com.lanvilor.views.SignInBarView;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.ItemsView.ViewMode;
import com.lanvilor.views.items.list.ListItemMenuView;
import com.lanvilor.views.placeholders.PlaceholdersController;

import permission.PermissionDispatcher;

public class LibraryFragment extends BaseItemsFragment
        implements ListItemMenuView.ItemMenuCallback, ItemsView.ItemsListener {

    private static final String TAG = LibraryFragment.class.getName();

    /**
     * Not assigned in this class; setupItemsView reads it, so a subclass must set it first, as
     * LibraryFragmentWithReceivers.onCreate does.
     */
    ReaderViewModePrefs prefs;

    private SignInBarView signInBar;
    private RatingBarView ratingBar;
    private AppCompatButton allowAccessButton;
    private INotificationBarView notificationBar;

    // 0 - grouped by sections, 1 - plain list
    private static int sortMode = 0;
    // 1 - list, 2 - grid
    private static int viewMode = 1;

    /**
     * RefreshTask.run holds this monitor around each updateBanners call, so overlapping refreshes
     * on one fragment run one at a time.
     */
    protected final Object lock = new Object();

    /**
     * The bundle is ignored. As a side effect, the static sortMode is reloaded from preferences.
     * onLoadFinished later branches on it. A stored value of 1 gives the name-ordered URI and a
     * flat list, 0 gives the grouped library URI, and any other value returns null.
     */
    public Uri resolveUri(final Bundle data) {
        sortMode = PackageUtils.getDefaultSharedPreferences().getInt("sort_mode", 0);
        Uri uri = null;
        switch (sortMode) {
            case 0:
                uri = CloudContract.MyLibrary.getMyLibraryUri();
                break;
            case 1:
                uri = CloudContract.MyLibrary.getMyLibraryNameUri();
        }

        return uri;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_list;
    }

    /**
     * The sign-in, rating and notification bars are looked up in the activity's layout, not in
     * this fragment's view. The static viewMode is refreshed from prefs here.
     */
    @Override
    public void setupItemsView(final View view) {
        signInBar = (SignInBarView) getActivity().findViewById(R.id.signInBar);
        ratingBar = (RatingBarView) getActivity().findViewById(R.id.ratingBar);
        viewMode = prefs.viewMode().get();

        View activityView = getActivity().findViewById(R.id.notificationBar);

        // If the view is missing or is not an INotificationBarView, the bar stays null.
        // NotificationController.init and updateBanners both accept that null.
        notificationBar = activityView instanceof INotificationBarView ? (INotificationBarView) activityView : null;
        NotificationController.init(notificationBar);

        itemsView = (ItemsView) view.findViewById(R.id.items_view);
        itemsView.setOnRefreshListener(this);
        itemsView.setChoiceAllowed(true);
        itemsView.setMenuCallback(this);
        itemsView.setItemsListener(this);
        itemsView.setRefreshEnabled(true);
        itemsView.setHighlightCurrentSource(true);

        allowAccessButton = (AppCompatButton) view.findViewById(R.id.allow_access);
        // Uses the shared listener, so every library screen's button triggers the same storage
        // request.
        allowAccessButton.setOnClickListener(AllowAccessListener.instance);
    }

    /**
     * The title names the layout the user would switch to. Either list mode offers "grid view";
     * either grid mode offers "list view".
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            MenuItem viewTypeMenuItem = menu.findItem(R.id.menu_view_type);
            if (viewTypeMenuItem != null) {
                if (itemsView.getViewMode() == ViewMode.SECTIONED_LIST
                        || itemsView.getViewMode() == ViewMode.LIST) {
                    viewTypeMenuItem.setTitle(R.string.menu_grid_view);
                } else {
                    viewTypeMenuItem.setTitle(R.string.menu_list_view);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Not forced, so updateBanners only shows the rating or sign-in bar if that bar is
            // currently GONE.
            Threads.postToMain(new RefreshTask(this, activity, false));
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        final FragmentActivity activity = getActivity();
        // Stops before touching any view once the activity is gone or finishing.
        if (!ViewUtils.isActivityValid(activity)) {
            return;
        }
        // Ends the pull-to-refresh spinner that onRefresh may have left running.
        itemsView.setRefreshing(false);
        if (cursor != null) {
            ContentsCursor currentCursor = new ContentsCursor(cursor);
            // This local shadows the static field, which is read as LibraryFragment.viewMode
            // below.
            ViewMode viewMode = ViewMode.LIST;
            ContentsCursor newCursor = null;
            // sortMode was set by resolveUri when this load was created. For example, sortMode 0
            // with static viewMode 2 wraps the cursor in LibraryGroupedContentsCursor and selects
            // SECTIONED_GRID.
            switch (sortMode) {
                case 0:
                    newCursor = new LibraryGroupedContentsCursor(currentCursor);
                    viewMode = LibraryFragment.viewMode == 1 ?
                            ViewMode.SECTIONED_LIST :
                            ViewMode.SECTIONED_GRID;
                    break;
                case 1:
                    newCursor = currentCursor;
                    viewMode = LibraryFragment.viewMode == 1 ?
                            ViewMode.LIST :
                            ViewMode.GRID;
                    break;
            }

            // A sortMode other than 0 or 1 ends here. That skips notifyDataChanged,
            // ShowSourceRunnable and clearing the selection.
            if (newCursor == null) {
                return;
            }

            // The old cursor is detached before the layout changes, and the new cursor is then
            // attached in either case.
            if (itemsView.getViewMode() != viewMode) {
                itemsView.setCursor(null);
                itemsView.changeViewMode(viewMode);
            }
            itemsView.setCursor(newCursor);
            invalidateMenu();

            CloudItem parentFolder = currentCursor.getParentFolder();
            // Hidden by default. Only the non-empty, not-scanning branch below can show the button
            // again.
            ViewUtils.setVisible(allowAccessButton,false);
            // While a scan is running, content is shown even if the cursor is empty, with the
            // empty view allowed, rather than a placeholder.
            if (BooksScanningService.isScanning()) {
                itemsView.showContent();
                itemsView.setShowEmptyView(true);
            } else if (currentCursor.getCount() == 0) {
                if (!ConnectivityMonitor.hasConnection()) {
                    itemsView.showPlaceholder(PlaceholdersController.Flow.NO_CONNECTION);
                } else {
                    itemsView.showPlaceholder(PlaceholdersController.Flow.EMPTY_LIBRARY);
                }
                itemsView.setShowEmptyView(false);
            } else {
                int storagePermission = PermissionDispatcher.checkStoragePermission();
                // The button is visible only when checkStoragePermission returns -1.
                ViewUtils.setVisible(allowAccessButton,storagePermission == -1);
                itemsView.showContent();
                // The empty view is allowed when there is no parent folder, or when its last
                // access or last sync time is 0.
                itemsView.setShowEmptyView(parentFolder == null ||
                        parentFolder.getLastAccessTime() == 0L || parentFolder.getLastSyncTime() == 0L);
            }
        } else {
            // A null cursor clears the list and leaves the current layout unchanged.
            itemsView.setCursor(null);
        }

        itemsView.notifyDataChanged();
        Bundle data = getArguments();
        // Runs after every successful load, so the item named in the arguments is re-highlighted
        // against fresh data.
        PackageUtils.runInUIThread(new ShowSourceRunnable(this, data, 4));
        // Any selection in a Previewable host is dropped after each load.
        if (activity instanceof Previewable) {
            Previewable previewable = (Previewable) activity;
            previewable.clearSelection();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle data) {
        FragmentActivity activity = getActivity();
        if (!ViewUtils.isActivityValid(activity)) {
            // With no usable activity no loader is created.
            return null;
        }
        itemsView.showContent();

        // Must run before the load so that onLoadFinished sees the matching sortMode.
        Uri uri = resolveUri(data);
        Log.info(TAG, "Loading with uri: " + uri);

        ContentCursorLoader loader;
        loader = new ContentCursorLoader(activity, uri, null, "", null, null);
        return loader;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void onSourceChanged(final String sourceId) {
        // moveToSourceId repositions the same cursor that getCursor returns, and it stays on that
        // row afterwards.
        final ContentsCursor contentsCursor = getCursor();

        if (contentsCursor != null && contentsCursor.moveToSourceId(sourceId)) {
            FragmentActivity activity = this.getActivity();
            // The item is shown only when the host activity implements NotificationMessageView.
            if (activity instanceof NotificationMessageView) {
                NotificationMessageView notificationMessageView = (NotificationMessageView) activity;
                notificationMessageView.showCursor(contentsCursor);
                // Only files whose extension counts as a reader format get the extra background
                // CallbackRunnable.
                if (FileTypes.isReaderExtension(LocalFileUtils.getExtension(contentsCursor.getName()))) {
                    PackageUtils.runInBackground(new CallbackRunnable(contentsCursor, 6));
                }
            }
        }
    }

    /**
     * Shows the item whose "source_id" the arguments name, if any, as the current source.
     */
    public static void showSourceFromArguments(LibraryFragment fragment, Bundle args) {
        // A null bundle, or a missing or empty "source_id", does nothing. So does a call made
        // before itemsView exists.
        String sourceId = args != null ? args.getString("source_id") : null;
        if (!TextUtils.isEmpty(sourceId) && fragment.itemsView != null) {
            // The item is highlighted first, then onSourceChanged positions the cursor and shows
            // it.
            fragment.itemsView.setCurrentSourceId(sourceId);
            fragment.onSourceChanged(sourceId);
        }
    }

    /**
     * Returns false for every toggle and records no selection state here.
     */
    @Override
    public boolean onItemSelectionToggled(final String sourceId, final boolean isSelected) {
        return false;
    }

    /**
     * Builds the per-row popup menu. It does nothing if the activity is gone or the position is
     * not in the cursor.
     */
    @Override
    public void onCreateItemMenu(final int position, final Menu menu) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ContentsCursor contentsCursor = getCursor();
        if (contentsCursor != null && contentsCursor.moveToPosition(position)) {
            MenuInflater inflater = activity.getMenuInflater();
            boolean isLocal = contentsCursor.isMediaSource();
            // Media-source rows get the local menu variant, and all other rows get the cloud
            // variant.
            inflater.inflate(isLocal ? R.menu.reader_file_popup_menu_local : R.menu.reader_file_popup_menu, menu);
            MenuItem downloadOfflineItem = menu.findItem(R.id.menu_download);
            if (downloadOfflineItem != null) {
                int titleId;
                // The title depends on two flags. Offline and synchronized gives "downloading".
                // Offline and not synchronized gives "downloaded". Not offline gives "download".
                if (contentsCursor.isAvailableOffline()) {
                    if (contentsCursor.isSynchronized()) {
                        titleId = R.string.context_menu_downloading;
                    } else {
                        titleId = R.string.context_menu_downloaded;
                    }
                } else {
                    titleId = R.string.context_menu_download;
                }
                String title = PackageUtils.getString(titleId);
                // Enabled only when the item is not yet offline. A disabled item keeps its title
                // but is drawn with the disabled text colour.
                downloadOfflineItem.setEnabled(!contentsCursor.isAvailableOffline());
                if (downloadOfflineItem.isEnabled()) {
                    downloadOfflineItem.setTitle(title);
                } else {
                    SpannableString s = new SpannableString(title);
                    // getColor(int, Theme) exists from API 23 (M), so older devices use the
                    // one-argument form.
                    int colorId = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                            getResources().getColor(R.color.menu_text_disabled_color, null) : getResources().getColor(R.color.menu_text_disabled_color);
                    s.setSpan(new ForegroundColorSpan(colorId), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    downloadOfflineItem.setTitle(s);
                }
            }
        }
    }

    @Override
    public boolean onItemMenuSelected(final String sourceId, final int position, final int menuItemId) {
        // Finds the row by sourceId, not by position, so the action hits the intended item even if
        // rows have moved. Returns false when the cursor is missing or the id is not found.
        final ContentsCursor contentsCursor = getCursor();
        if (contentsCursor != null && contentsCursor.moveToSourceId(sourceId)) {
            final MenuAnalytics analytics = MenuAnalytics.getInstance();
            // Every item action is logged under the same fixed screen label before it is handled.
            analytics.trackMenuItem("My 4shared", menuItemId);
            return ContentsLogic.getInstance().handleMenuItem(getActivity(), menuItemId, contentsCursor);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (!PackageUtils.checkFragment(this)) {
            return false;
        }
        final int itemId = item.getItemId();
        // Assumes the host is an AppCompatActivity, and for the home button a CloudActivity; any
        // other host fails on these casts.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Home opens the navigation controller only when bit 2 of the display options is set and
        // the controller allows it. Otherwise home falls through and returns false.
        if (actionBar != null && (actionBar.getDisplayOptions() & 2) != 0) {
            if (itemId == android.R.id.home) {
                final INavigationController navController = ((CloudActivity) getActivity())
                        .getNavController2();
                if (navController != null && navController.allowNavigationShow()) {
                    navController.show();
                    return true;
                }
            }
        }
        if (itemId == R.id.menu_sort_order) {
            SortDialog.showDialog(getParentFragmentManager(), new CallbackAdapter(this, 5));
            return true;
        } else if (itemId == R.id.menu_view_type) {
            ViewMode viewMode;
            final boolean sectioned = PackageUtils.getDefaultSharedPreferences()
                    .getInt("sort_mode", 0) == 0;
            if (sectioned) {
                viewMode = itemsView.getViewMode() == ViewMode.SECTIONED_LIST
                        ? ViewMode.SECTIONED_GRID
                        : ViewMode.SECTIONED_LIST;
            } else {
                viewMode = itemsView.getViewMode() == ViewMode.LIST
                        ? ViewMode.GRID
                        : ViewMode.LIST;
            }
            itemsView.changeViewMode(viewMode);
            LibraryFragment.viewMode = viewMode.isList() ? 1 : 2;

            // Persisted, so setupItemsView restores the same layout next time.
            prefs.viewMode().put(viewMode.isList() ? 1 : 2);

            invalidateMenu();
            return true;
        } else if (itemId == R.id.search) {
            // Search is consumed with no action.
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        FragmentActivity activity = getActivity();
        if (!ViewUtils.isActivityValid(activity)) {
            return;
        }

        // Every pull-to-refresh also starts a local book scan, unless one is already running.
        if (!BooksScanningService.isScanning()) {
            BooksScanningService.startScan();
        }

        // When offline, the connection state is cleared and the spinner stops at once.
        if (!ConnectionHelper.isNetworkAvailable(false)) {
            ConnectionHelper.clearConnectionState();
            itemsView.setRefreshing(false);
        } else if (UserUtils.isLoggedIn()) {
            // When logged in, the spinner is left running; onLoadFinished stops it when the
            // provider reports new data.
            SyncService.getFolderContents("app_root_folder_id", false);
        } else {
            itemsView.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.navmenu_my_library);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
        }
        final FragmentActivity activity = getActivity();
        // The adapter is attached before the loader starts, so the first cursor has somewhere to
        // go.
        BaseContentsAdapter adapter = new BaseContentsAdapter(activity);
        itemsView.setAdapter(adapter);
        itemsView.setShowEmptyView(true);

        // Starts a scan only if no scan has finished or is running, so repeated creation does not
        // queue duplicate scans.
        if (!BooksScanningService.isScanned() && !BooksScanningService.isScanning()) {
            BooksScanningService.startScan();
        }
        Bundle data = getArguments();
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader would keep an existing loader and ignore the new arguments. restartLoader
        // discards it so the current arguments are used.
        if (loaderManager.getLoader(0) == null) {
            loaderManager.initLoader(0, data, this);
        } else {
            loaderManager.restartLoader(0, data, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.cloud_fragment_menu, menu);
        // Kept so that invalidateMenu can refresh the view-type title later.
        this.optionsMenu = menu;
    }

    /**
     * Shows at most one bar, in priority order: notification bar, then rating bar, then sign-in
     * bar. The notification bar needs a count above 0, a CloudActivity host, and isBannerAllowed()
     * false. With `forced`, a bar that is already visible is re-evaluated; otherwise only a GONE
     * bar can appear. Example: a count of 0, a GONE rating bar, and shouldShowRating true show the
     * rating bar and hide sign-in.
     */
    protected void updateBanners(final Activity activity, final boolean forced, final int notificationsCount) {

        final boolean showNotificationBar = notificationBar != null
                && notificationsCount > 0
                && activity instanceof CloudActivity
                && !((CloudActivity) activity).isBannerAllowed();

        final boolean showRatingBar = !showNotificationBar
                && ratingBar != null
                && (ratingBar.getVisibility() == View.GONE || forced)
                && RatingPromptImpl.obtain(PackageUtils.getAppContext()).shouldShowRating();

        final boolean showSignInBar = !showRatingBar
                && !showNotificationBar
                && signInBar != null
                && (signInBar.getVisibility() == View.GONE || forced)
                && !UserUtils.isLoggedIn()
                && SignPrompt.getInstance().shouldShowSign();

        // shouldShowSign is checked again just before showing the bar.
        if (showSignInBar && SignPrompt.getInstance().shouldShowSign()) {
            if (signInBar != null) {
                signInBar.setListener(null);
                ViewUtils.setVisible(signInBar, true);
            }
        } else {
            ViewUtils.setVisible(signInBar, false);
        }

        // Called on every update, so the rating and notification bars are hidden whenever their
        // flag is false.
        RatingPrompt.bindRatingBar(ratingBar, showRatingBar, null);
        NotificationController.show(notificationBar, showNotificationBar, forced, null);
    }

    /**
     * The loader reads the arguments itself when it starts.
     */
    @Override
    public void readArguments() {
    }

    /**
     * Loads the content named by the current arguments.
     */
    @Override
    public void handleArguments() {
        // Goes through restartLoader, so the deferred override in LibraryFragmentWithReceivers
        // applies here too.
        restartLoader(getArguments());
    }

    public void restartLoader(Bundle bundle) {
        // Always replaces loader 0 with a load for the given bundle.
        LoaderManager.getInstance(this).restartLoader(0, bundle, this);
        // Posted right after the restart, not after the load finishes; onLoadFinished posts the
        // same runnable again.
        PackageUtils.runInUIThread(new ShowSourceRunnable(this, bundle, 4));
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        // No contextual action mode is supplied for this screen.
        return null;
    }
}
