/*
 * Acts as the main screen: one master container (R.id.fragment_master) whose fragment is replaced
 * by navigation taps, notification and download callbacks and the show/open methods, plus the
 * sign-in, rating and referral bars chosen by updateBars. A VIEW intent is only parsed into the
 * pending* fields by handleViewIntent (from onCreate or onNewIntent); onResume later opens the
 * pending URI or download, adds a pendingSourceId file to the account, or runs a deferred
 * navigation init. The selected tab is kept in currentNavItem, saved across recreation and
 * mirrored into the intent's drawer_position extra. The bus registration made in onCreate is
 * undone in onDestroy.
 */
package com.lanvilor;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.async.Keyed;
import async.Pollable;
import app.async.SchedulerConfig;
import app.async.Threads;
import auth.AuthSucceedCallback;
import animation.BarAnimator;
import app.model.CallbackAdapter;
import app.dialogs.FolderPasswordDialogFragment;
import app.dialogs.UpdateDialogFragment;
import dispatch.BarCallback;
import app.dispatch.CallbackTask;
import app.dispatch.MainDispatcher;
import app.dispatch.LocalUriOpener;
import app.dispatch.OpenFileTask;
import app.dispatch.ReferrerCallback;
import app.dispatch.RefreshFileTask;
import dispatch.ResultHandler;
import app.api.DownloadDirCheck;
import events.BusProvider;
import events.FullscreenModeChangeEvent;
import events.NavigationIndexEvent;
import events.TabTapAgainEvent;
import events.ReloginFailedEvent;
import feedtips.FeedTips;
import gcm.CancelListener;
import gcm.DismissListener;
import gcm.GcmRegistration;
import app.notification.message.BaseMessageFragment;
import app.notification.message.BooleanCallback;
import app.notification.message.NotificationMessageView;
import app.notification.message.MessageFragment;
import notification.NotificationMessageListener;
import playservices.PlayServicesConstants;
import preview.DownloadPreviewTask;
import app.preview.FeedListFragment;
import app.preview.LibraryFragment;
import app.preview.LibraryFragmentWithReceivers;
import app.preview.UploadingFragment;
import app.preview.UploadingItemsFragment;
import events.ItemsSelectedEvent;
import events.UploadEvent;
import app.share.ShareManager;
import snackbar.SnackbarCallback;
import app.ui.SnackbarHelper;
import text.StringBuilders;
import tips.TipsManager;

import com.lanvilor.activities.AboutFragment_;
import com.lanvilor.activities.Previewable;
import com.lanvilor.activities.PreviewableSplitActivity;
import com.lanvilor.app.ChangeSettingsFragment_;
import com.lanvilor.app.EditProfileActivityFragment_;
import com.lanvilor.app.InviteFriendsActivity_;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectLocalFilesActivity;
import com.lanvilor.app.SettingsFragment;
import com.lanvilor.app.TutorialActivity;
import com.lanvilor.app.TutorialRootCheckRunnable;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.controllers.ForSharedReaderController;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.CloudFolderFragment;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.LinkFile;
import com.lanvilor.core.MemoryCursor;
import com.lanvilor.core.PopupPrompt;
import com.lanvilor.core.RatingPrompt;
import com.lanvilor.core.ShareAuthLink;
import com.lanvilor.fragments.FavouritesFragment_;
import com.lanvilor.fragments.GrouppedHistoryFragment;
import com.lanvilor.fragments.TrashFragment;
import com.lanvilor.fragments.TrashFragment_;
import com.lanvilor.fragments.UploadHistoryFragment;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.Config;
import com.lanvilor.sdk.wrapper.download.DownloadNotificationsController;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.ObjectUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.RatingBarView;
import com.lanvilor.views.ReferralBarView;
import com.lanvilor.views.SignInBarView;
import com.lanvilor.views.ToolbarWithActionMode;
import com.lanvilor.views.booksettings.BookDisplayUtils;
import com.lanvilor.views.booksettings.KeyHandlerReceiver;
import com.gms.ReferrerController;
import com.gms.ReferrerService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The listener interfaces let dialogs, fragments and views hand their results back to this
 * activity, which mostly answers them by putting a new fragment into the master container, opening
 * a dialog or updating the bars.
 */
public class CloudActivity extends PreviewableSplitActivity
	implements NewFolderDialog.NewFolderDialogListener, SortOrderDialog.OnSortOrderChangedListener, NotificationMessageView,
        NotificationMessageListener, NavigationActions.Listener, KeyHandlerReceiver, BooleanCallback,
        CloudFolderFragment.FolderMarker {
    public static final int PLACEHOLDER_INDEX = 0;

    static {
        new HashSet<>(Arrays.asList(new String[]{"cloudbox", "cloudsync", "http", "https"}));
    }

    /**
     * Last folder password dialog shown; showInfoDialog reuses this reference to avoid adding a
     * second dialog while the first is still attached.
     */
    private FolderPasswordDialogFragment infoDialog;

    /**
     * Used in onResume to cancel the download notification whose id arrives in the download URI's
     * notification_id parameter.
     */
    NotificationManager notificationManager;

    /**
     * startSupportActionMode hands every action mode to this toolbar, so it appears there rather
     * than in the default action bar.
     */
    ToolbarWithActionMode actionModeToolbar;
    SignInBarView signInBar;
    RatingBarView ratingBar;
    ReferralBarView referralBar;
    RelativeLayout contentLayout;
    View extraView;

    Toolbar toolbar;

    /**
     * Filled lazily by getNavController2 from AppPropsController and then reused; callers read it
     * only through that getter.
     */
    private INavigationController currentNavController;

    /**
     * Last fullscreen state seen on a large screen; onFullscreenModeChangeEvent compares against
     * it so bars change only when the state actually flips.
     */
    private boolean fullscreenMode = false;

    /**
     * Starts as NONE, so setupFromIntent initialises navigation unless the default tab is NONE
     * too; selectNavItem replaces it and onCreate restores it from the saved tab index.
     */
    NavigationItem currentNavItem = new NavigationItem(NavigationItem.Tab.NONE);

	/**
	 * Set when a VIEW intent, a download notification or a signed-out preview has to be handled
	 * later; onResume acts on it, and while it stays true onResume skips pendingSourceId and
	 * pendingRunnable.
	 */
	protected boolean pendingPreview = false;
	/**
	 * True unless the deep link carries preview_single_file set to false; onBackPressed then
	 * finishes the activity instead of returning to the list.
	 */
	protected boolean previewSingleFile = false;
    protected Uri pendingUri = null;
    protected String pendingMimeType = null;
    protected AuthInfo pendingAuthInfo = null;
    /**
     * Kept apart from pendingUri because onResume only reaches it when pendingUri is null, and
     * handles it through its notification_id and notification_type query parameters.
     */
    protected Uri pendingDownloadUri = null;
    /**
     * Read once in onResume: a non-empty id is added to the account through ContentsLogic, an
     * empty one is just cleared.
     */
    public String pendingSourceId = null;

    /**
     * Navigation init deferred by setupFromIntent when state is already saved; onResume posts it
     * to the UI thread and clears it.
     */
    protected Runnable pendingRunnable = null;

    /**
     * Installed through setKeyHandler; dispatchKeyEvent offers each key event to it before normal
     * dispatch.
     */
    protected BookDisplayUtils.VolumeKeyHandler bookSettingsKeyHandler = null;

    TipsManager tipsManager;

    /**
     * Given to the navigation controller in onCreate; it turns drawer taps into selectNavItem
     * calls and repeat taps into bus events.
     */
    private INavigationController.INavigationControllerClickListener navClickListener = new INavigationController.INavigationControllerClickListener() {

        @Override
        public void onNavItemClick(INavigationController navController, NavigationItem navigationItem) {
            // The shared snackbar (for example the delete undo) is dismissed before switching, so
            // it does not stay over the next tab's content.
            SnackbarHelper.getSharedInstance().dismiss();
            selectNavItem(navigationItem, null);
        }

        @Override
        public void onNavItemTapAgain(INavigationController navController, NavigationItem navigationItem) {
            // Repeat taps on the five content tabs post TabTapAgainEvent with that tab for the
            // visible list to react to; taps on any other tab are ignored.
            switch (navigationItem.getTab()) {
                case MY_FILES:
                case SHARED_WITH_ME:
                case DOWNLOADED:
                case FEED:
                case CAMERA:
                    BusProvider.getInstance().post(new TabTapAgainEvent(navigationItem.getTab()));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNeedUpdateTabContent(INavigationController navController) {
        }
    };

    /**
     * One listener instance is given to both the rating bar and the referral bar in updateBars.
     */
    private BarAnimator.BarListener ratingListener = new BarCallback(this, 0);

    /**
     * Created at most once per activity by initReferrer, and only on a first launch.
     */
    private Keyed connectionHelper = null;

    /**
     * Runs only when MainDispatcher reports a first launch: the scheduler helper is made once and
     * polled if it implements Pollable, and the referrer is requested on every such call.
     */
    public static void initReferrer(final CloudActivity activity, final CloudActivity cloudActivity) {
        if (MainDispatcher.wasFirstLaunch()) {
			if (activity.connectionHelper == null) {
				Keyed[] helpers = {activity.connectionHelper = SchedulerConfig.createFor(activity, ReferrerService.class, ReferrerCallback.INSTANCE)};
                for (int index = 0; index < 1; index++) {
                    Keyed helper = helpers[index];
                    int tasksMarker = Threads.ZERO;
                    Class[] types = {Pollable.class};
                    int classMarker = ClassUtils.INIT_MARKER;
                    if (helper != null && ClassUtils.isAssignable(helper.getClass(), types)) {
                        if (!ObjectUtils.isNotNull(helper)) {
                            throw new IllegalArgumentException("Cast null object");
                        }
                        ((Pollable) helper).poll();
                    }
                }
			}

            ReferrerController.getInstance().requestReferrer();
        }
    }

	/**
	 * Static access to the private setupFromIntent for helper classes outside the activity.
	 */
	public static void triggerSetup(CloudActivity cloudActivity) {
        cloudActivity.setupFromIntent();
    }

    /**
     * Selects the library tab, then either reloads the LibraryFragment already in the master
     * container with args (restartLoader) or builds a new one; a null args becomes an empty Bundle
     * so both paths get a bundle.
     */
    public static void showReaderLibrary(CloudActivity activity, Bundle args) {
        final NavigationItem.Tab tab = NavigationItem.Tab.READER_MY_LIBRARY;
        activity.selectTab(tab);
        LibraryFragment f = activity.findFragment(LibraryFragment.class);
        activity.getNavController2().setTabSelected(tab, false);

        if (args == null) {
            args = new Bundle();
        }

        if (f == null) {
            int flags = LibraryFragmentWithReceivers.BASE_FLAG;
            LibraryFragmentWithReceivers.Factory factory = new LibraryFragmentWithReceivers.Factory();
            factory.arg(args);
            LibraryFragment created = factory.build();
            activity.onCursorChanged();
            activity.setMasterFragment(created);
        } else {
            f.restartLoader(args);
        }
    }

    /**
     * Packs the time range and view type into the start_time, finish_time and view_type arguments;
     * showSpeedRange, updateProgress and showTransferSpeed call it with UPLOADED,
     * ADDED_TO_FAVOURITES and DOWNLOADED.
     */
    static void showGroupedHistory(CloudActivity activity, long timeStart, long timeFinish, final GrouppedHistoryFragment.ViewType viewType) {
        activity.onCursorChanged();
        int flags = UploadHistoryFragment.DEFAULT_VALUE;
        Fragment fragment = new UploadHistoryFragment.UploadHistoryFragmentBuilder().build();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", timeStart);
        bundle.putLong("finish_time", timeFinish);
        bundle.putSerializable("view_type", viewType);

        fragment.setArguments(bundle);
        activity.showMasterFragment(fragment, true);
    }

    /**
     * Only records what to open; onResume performs it. Intents relaunched from the recents list
     * (FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) are skipped, so reopening the app from history does
     * not replay an old link, and intents without scheme or data do nothing.
     */
    private void handleViewIntent(Intent intent) {
        if (StringUtils.isSameString(intent.getAction(), Intent.ACTION_VIEW) &&
                ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            if (scheme == null || uri == null) {
                return;
            }
            // getBooleanQueryParameter defaults to true when the parameter is absent, so only an
            // explicit value such as preview_single_file=false or 0 turns it off; opaque URIs
            // never set it.
            previewSingleFile = uri.isHierarchical()
                    && uri.getBooleanQueryParameter("preview_single_file", true);

            switch (scheme) {
                // For https links only the ref query parameter matters: it is parsed as the URI to
                // open, and without it nothing becomes pending.
                case "https":
                    String ref = uri.getQueryParameter("ref");
                    if (StringUtils.isNotEmpty(ref)) {
                        Uri refUri = Uri.parse(ref);
                        pendingPreview = true;
                        pendingUri = refUri;
                        Log.debug("CloudActivity", "Open deep link: ", refUri);
                    }
                    break;
                // The data URI itself is opened later, with the intent type as MIME type and the
                // optional auth_info extra decoded from JSON into AuthInfo.
                case "content":
                case "file":
                case "sourceId":
                    pendingPreview = true;
                    pendingUri = uri;
                    pendingMimeType = intent.getType();

                    String jsonAuthInfo = intent.getStringExtra("auth_info");
                    int tasksMarker = Threads.ZERO;
                    pendingAuthInfo = jsonAuthInfo != null ? ConvertUtils.fromJson(jsonAuthInfo, AuthInfo.class) : null;

                    boolean fileFormatIsSupported;
                    // The format check applies only when PackageUtils.is4sharedReader() is true
                    // and the URI is not a sourceId one: an external-link or office MIME type
                    // passes, otherwise the file name from MediaStoreUtils.getPath must pass
                    // isReaderExtension; an empty path or name fails.
                    if (PackageUtils.is4sharedReader() && !"sourceId".equals(pendingUri.getScheme())) {
                        String mimeOrExtension = pendingMimeType;
                        if (TextUtils.isEmpty(mimeOrExtension)
                                || (!ForSharedReaderController.isExternalLinkMimeType(mimeOrExtension)
                                && !FileTypes.isOfficeMimeType(mimeOrExtension))) {
                            String filePath = MediaStoreUtils.getPath(pendingUri);
                            boolean isExtensionInQuery = false;
                            if (!TextUtils.isEmpty(filePath)) {
                                String fileName = LocalFileUtils.getFileName(filePath);
                                if (!TextUtils.isEmpty(fileName) && FileTypes.isReaderExtension(fileName)) {
                                    isExtensionInQuery = true;
                                }
                            }
                            fileFormatIsSupported = isExtensionInQuery;
                        } else {
                            fileFormatIsSupported = true;
                        }
                    } else {
                        fileFormatIsSupported = true;
                    }

                    if (fileFormatIsSupported) {
                        Log.debug("CloudActivity", StringBuilders.create("Open local preview for: ").append(uri.getPath()).toString());

                    } else {
                        Log.debug("CloudActivity", StringBuilders.create("Unsupported file format: ").append(uri.getPath()).toString());
                        ViewUtils.showToast(R.string.unsupported_file_format);
                        // An unsupported file shows a toast and closes the activity instead of
                        // opening a list.
                        finish();
                    }
                    break;
                // Download links go to pendingDownloadUri rather than pendingUri, because onResume
                // decodes them from their query parameters.
                case "download":
                    pendingPreview = true;
                    pendingDownloadUri = uri;
                    Log.debug("CloudActivity", StringBuilders.create("Open download preview for: ").append(uri.getPath()).toString());
                    break;
            }
        }
    }

    /**
     * Null whenever the master container holds anything other than a FileListFragment, so each
     * caller checks the result.
     */
    public FileListFragment getMainFragment() {
        return findFragment(FileListFragment.class);
    }

    private void clearReaderState() {
        if (!PackageUtils.is4sharedReader()) {
            int viewMarker = ViewUtils.INIT_MARKER;
        }
    }

    /**
     * Runs analytics for a push notification launch, the tutorial check and action bar setup, then
     * the initial tab choice; it is also rerun by onAuthenticationFailed.
     */
    private void setupFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("KEY_PUSH_NOTIFICATION")
                && intent.getBooleanExtra("KEY_PUSH_NOTIFICATION", false)) {
            Log.debug("AnalyticsNotificationHandler", "handling system notification for GA");
            GoogleAnalyticsUtils.getInstance()
                    .sendEvent(GoogleAnalyticsUtils.TrackerName.SCHEDULING_TRACKER, "Event", "Push notification", "Open");
        }

        // init tutorial
        initTutorialIfNeeded();

        // The home-as-up arrow is shown only when PackageUtils.is4sharedReader() is true, with the
        // menu icon; resource 0 lets the action bar use its theme's default indicator.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(PackageUtils.is4sharedReader());
            actionBar.setHomeAsUpIndicator(PackageUtils.is4sharedReader() ?
                    R.drawable.icon_menu : 0);
        }

        // On a small screen a pending preview skips navigation setup, the update dialog and the
        // Play Services check; on a large screen they run beside the preview.
        if (!pendingPreview || ViewUtils.isLargeScreen()) {
            Intent currentIntent;
            // The default index is -1 while a preview is pending; the intent's drawer_position
            // extra overrides it, and selectNavItem writes that extra on every tab change, so a
            // recreated activity returns to the last tab.
            int defaultNavTabIndex = pendingPreview ? -1 : getNavController2().getDefaultNavigationTabIndex();
            boolean needUpdateCurrentContent = false;
            if ((currentIntent = getIntent()) != null) {
                defaultNavTabIndex = currentIntent.getIntExtra("drawer_position", defaultNavTabIndex);
                // Any refresh extra, whatever its value, makes the current tab reload its content.
                needUpdateCurrentContent = currentIntent.hasExtra("refresh");
            }

            // Navigation is initialised only when the wanted tab differs from the current one, so
            // a repeat call for the same tab does not rebuild it.
            if (this.currentNavItem.getTab() != getNavController2().getNavigationTab(defaultNavTabIndex)) {
                if (this.isStateSaved()) {
                    // Navigation is initialised later, from onResume
                    this.pendingRunnable = new NavigationInitRunnable(this, defaultNavTabIndex);
                } else {
                    this.getNavController2().onInit(this.getApplicationContext(), this.getNavController2().getNavigationTab(defaultNavTabIndex));
                }
            }

            if (needUpdateCurrentContent) {
                getNavController2().onNeedUpdateTabContent(this);
            }
            UpdateDialogFragment.showUpdateDialogIfNeeded(this.getSupportFragmentManager());
            checkPlayServices();
        }
        // Until download_dir_replaced_new is set, the download folder check runs in the
        // background; once it is set, download_dir_shown is marked true instead.
        if (!PackageUtils.getDefaultSharedPreferences().getBoolean("download_dir_replaced_new", false)) {
            PackageUtils.runInBackground(DownloadDirCheck.instance);
        } else {
            PackageUtils.getDefaultSharedPreferences().edit().putBoolean("download_dir_shown", true).apply();
        }
    }

    /**
     * Reuses the current list's own arguments bundle when one exists, writing the new folder and
     * mode into it, so keys already in that bundle carry over.
     */
    final void showFolder(String folderId, NavigationItem.Tab tab) {
        if (getNavController2() != null) {
            FileListFragment fileList = getMainFragment();

            Bundle args;
            if (fileList == null) {
                args = new Bundle();
            } else {
                args = fileList.getArguments();
            }

            args.putString("arg_folder", folderId);
            // The mode is the caller's tab: a drawer without that tab can't hold it as selected.
            args.putInt("arg_mode", getNavController2().isSharedWithMeTab(tab) ? 1 : 0);


            if (!TextUtils.isEmpty(null)) {
                args.putString("source_id", null);
                args.putBoolean("open_preview", false);
            }

            getNavController2().setTabSelected(tab, false);

            if (fileList == null) {
				int baseMenuId = FilesFragment.BASE_MENU_ID;
                FilesFragment.Factory factory = new FilesFragment.Factory();
                factory.arg(args);
                fileList = factory.build();
				// The activity is set as selection listener on both paths, for a new list and for
				// a reused one.
				fileList.selectionListener = this;
                onCursorChanged();
                setMasterFragment(fileList);
            } else {
                fileList.selectionListener = this;
                fileList.resetState();
                // A new list handles its arguments when it is created; a second, earlier call
                // consumed arg_folder, and the list then opened the mode's default folder.
                fileList.handleArguments();
            }
        }
    }

    /**
     * NONE hides the navigation entirely; any other tab makes it visible and marks that tab
     * selected.
     */
    final void selectTab(NavigationItem.Tab tab) {
        if (getNavController2() != null) {
            if (tab != NavigationItem.Tab.NONE) {
                getNavController2().setVisible(true);
                getNavController2().setTabSelected(tab);
            } else {
                getNavController2().setVisible(false);
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAuthenticationSucceeded() {
        updateUI();
        getNavController2().updateUI();
    }

    /**
     * Unlike success, a failed authentication reruns setupFromIntent first so the initial tab and
     * checks are applied again before the UI refresh.
     */
    @Override
    protected void onAuthenticationFailed() {
        setupFromIntent();
        updateUI();
        getNavController2().updateUI();
    }

    @Override
    public void showCursor(ContentsCursor cursor) {
        showCursorWithState(cursor, null);
    }

    @Override
    public void showEmpty() {
        int flags = EditProfileActivityFragment_.FLAG_NONE;
        showFragment(new EditProfileActivityFragment_.EditProfileFragmentBuilder().build());
    }

    @Override
    protected void resetDetailsLayout() {
        clearReaderState();
        super.resetDetailsLayout();
    }

    @Override
    public void showMessage(final String folderId) {
        // A folder shared with the user (FeedFragment) opens in Shared with me.
        showSharedWithMe(folderId);
    }

    @Override
    public void showDialog(final String folderId, final String folderName) {
        // The current folder's members (FileListFragment, menu_share_current).
        onResult(folderId, folderName);
    }

    @Override
    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Loads the content of the selected navigation tab again.
     */
    public void refreshContent() {
        getNavController2().onNeedUpdateTabContent(this);
    }

    /**
     * Built inside a PackageUtils.ActivityRunnable posted to the UI thread, so the fragment change
     * happens there whatever thread calls this.
     */
    @Override
    public void showNotificationMessage(final String notificationId) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                int defaultState = MessageFragment.DEFAULT_STATE;
                MessageFragment.MessageFragmentBuilder builder = new MessageFragment.MessageFragmentBuilder();
                builder.setNotificationId(notificationId);
                BaseMessageFragment base = builder.build();
                CloudActivity.this.showFragment(base);
            }
        });
    }

    @Override
    public void showSpeedRange(final long size, final long finishTime) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                showGroupedHistory(CloudActivity.this, size, finishTime, GrouppedHistoryFragment.ViewType.UPLOADED);
            }
        });
    }

    @Override
    public void onFolderNameEntered(String name) {
        FileListFragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onFolderNameEntered(name);
        }
    }

    /**
     * A bar closed by its action: the bar to show is chosen again, as after the rating bar.
     */
    public void onEditActionFinish() {
        updateBars();
    }

    /**
     * Bars are chosen only while the activity is alive and a file list is in the master container.
     * When isBannerAllowed returns true every bar is hidden; otherwise the first two package
     * checks get the rating bar, and is4Sync() goes through the popup and referral logic below.
     */
    @Override
    public void updateBars() {
        FileListFragment fragment = getMainFragment();
        if (!isFinishing() && fragment != null) {
            if (isBannerAllowed()) {
                hideBars();
            } else {
                if (PackageUtils.is4shared() || PackageUtils.is4sharedReader()) {
                    RatingPrompt.bindRatingBar(ratingBar, true, this.ratingListener);
                } else if (PackageUtils.is4Sync()) {
                    PopupPrompt popupPrompt = PopupPrompt.getInstance();
                    boolean barShown;
                    // A due popup is marked shown; the invite screen opens only if the prompt is
                    // enabled and still due after that mark, yet barShown becomes true either way,
                    // so no bar is bound on this call.
                    if (referralBar != null && popupPrompt.shouldShowPopup()) {
                        popupPrompt.markPopupShown();
                        if (popupPrompt.isPopupEnabled() && popupPrompt.shouldShowPopup()) {
                            SharedPreferences.Editor editor = PackageUtils.getDefaultSharedPreferences().edit();
                            editor.putBoolean("before_showing_first", true);
                            editor.apply();
                            Intent intent = new Intent(this, InviteFriendsActivity_.class);
                            intent.putExtra("input_focused", false);
                            startActivity(intent);
                        }
                        barShown = true;
                    } else {
                        barShown = false;
                    }

                    if (!barShown) {
                        boolean isShowReferral = false;

                        if (referralBar != null) {
                            PopupPrompt referralPrompt = PopupPrompt.getInstance();
                            SharedPreferences defaultSharedPreferences = PackageUtils.getDefaultSharedPreferences();
                            if (referralPrompt.isPopupEnabled()) {
                                // No recorded showing_last_time (-1) means the referral bar never
                                // shows and the rating bar is bound instead. Example: last shown
                                // 10000 ms ago with a frequency of 5000 gives 10000 > 5000, so the
                                // referral bar shows.
                                long lastShowingTime = defaultSharedPreferences.getLong("showing_last_time", -1L);
                                if (lastShowingTime >= 0L) {
                                    // The frequency is compared directly with a millisecond
                                    // difference from System.currentTimeMillis.
                                    long showInterval = PackageUtils.getAppProperties().referralBannerFrequency().get();
                                    isShowReferral = System.currentTimeMillis() - lastShowingTime > showInterval;
                                }
                            }
                        }

                        if (isShowReferral) {
                            referralBar.setVisibility(View.VISIBLE);
                            referralBar.setListener(this.ratingListener);
                        } else {
                            ViewUtils.setVisible(referralBar, false);
                        }

                        if (!isShowReferral) {
                            RatingPrompt.bindRatingBar(ratingBar, true, this.ratingListener);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void openChangeSettings() {
        int flags = ChangeSettingsFragment_.DEFAULT_FLAGS;
        showFragment(new ChangeSettingsFragment_.Builder().build());
    }

	/**
	 * The two order values are not passed on; the list reloads its current folder by source id, or
	 * UserUtils.getPackageData() when no folder is open.
	 */
	@Override
	public void onSortOrderChanged(int orderBy, int orderDirection) {
		FileListFragment fragment = getMainFragment();
        if (fragment != null) {
            AccountInfo currentFolder = fragment.currentFolder;
            if (currentFolder != null) {
                fragment.loadFolder(currentFolder.getSourceId());
            } else {
                fragment.loadFolder(UserUtils.getPackageData());
            }
        }
	}

    @Override
    public void showError() {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                CloudActivity.this.onCursorChanged();
                int flags = UploadingFragment.DEFAULT_ID;
                UploadingFragment fragment = new UploadingItemsFragment.Builder().build();
                CloudActivity.this.showMasterFragment(fragment, true);
            }
        });
    }

    /**
     * Only the three package checks run this, and not while finishing. The second argument is the
     * minimum Play Services version required; a result of 0 (ConnectionResult.SUCCESS) clears the
     * alerted flag and allows push registration.
     */
    protected void checkPlayServices() {
        if (PackageUtils.is4shared() || PackageUtils.is4Sync() || PackageUtils.is4sharedReader()) {
            boolean checkPassed;
            if (!isFinishing()) {
                Context appContext = PackageUtils.getAppContext();
                int servicesMarker = PlayServicesConstants.INIT_MARKER;
                int res = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(appContext, 12451000);
                if (res == 0) {
                    PackageUtils.getDefaultSharedPreferences().edit().remove("gcm_registration_error_alerted").apply();
                    checkPassed = true;
                } else {
                    if (GooglePlayServicesUtilLight.isUserRecoverableError(res)) {
                        boolean alreadyAlerted = PackageUtils.getDefaultSharedPreferences().getBoolean("gcm_registration_error_alerted", false);
                        // A stored alerted flag suppresses the error dialog; only a success result
                        // removes it again.
                        if (!alreadyAlerted) {
                            // 18 is the "service updating" error code
                            int errorCode = true == GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(this, res) ? 18 : res;
                            // 9000 is the dialog's request code, so its result arrives through
                            // onActivityResult; codes 1 and 2 get a cancel listener, 9 a dismiss
                            // listener, other recoverable codes neither.
                            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, 9000, null);
                            if (res != 1 && res != 2) {
                                if (res == 9) {
                                    dialog.setOnDismissListener(DismissListener.INSTANCE);
                                }
                            } else {
                                dialog.setOnCancelListener(CancelListener.INSTANCE);
                            }

                            dialog.show();
                        }
                    } else {
                        Log.info("GcmHelper", "This device is not supported.");
                    }
                    checkPassed = false;
                }
            } else {
                checkPassed = false;
            }

            if (checkPassed) {
                // Push registration starts only when no token is stored yet, so repeated checks do
                // not register again.
                if (TextUtils.isEmpty(GcmRegistration.getToken())) {
                    SyncService.gcmRegister(true);
                }
            } else {
                Log.info("CloudActivity", "No valid Google Play Services APK found.");
            }
        }
    }

    /**
     * Guarded by the same isBannerAllowed test as updateBars, so both methods agree on when bars
     * are hidden; with the test false this does nothing.
     */
    protected void hideBars() {
        if (isBannerAllowed()) {
            ViewUtils.setVisible(signInBar, false);
            ViewUtils.setVisible(ratingBar, false);
            ViewUtils.setVisible(referralBar, false);
            ViewUtils.setVisible(contentLayout, false);
            ViewUtils.setVisible(extraView, false);
        }
    }

    /**
     * When the book handler returns true the event never reaches the normal dispatch; without a
     * handler every event passes through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (bookSettingsKeyHandler != null && bookSettingsKeyHandler.handleKeyEvent(event))
                || super.dispatchKeyEvent(event);
    }

    /**
     * The snackbar is dismissed on a touch outside it before the touch is dispatched; an
     * IllegalArgumentException thrown during dispatch is reported as an unhandled touch instead of
     * crashing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SnackbarHelper.getSharedInstance().dismissIfTouchedOutside(ev);
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void onRetry() {
        int aboutflags = AboutFragment_.DEFAULT_VALUE;
        showFragment(new AboutFragment_.AboutFragmentBuilder().build());
    }

    /**
     * Looks only at the master container; a subclass of clazz also matches, and the unchecked cast
     * holds because of the isAssignableFrom test. Empty container or another type returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(Class<T> clazz) {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_master);
        if (fragment != null && clazz.isAssignableFrom(fragment.getClass())) {
            return (T) fragment;
        }

        return null;
    }

    @Override
    public void showSharedWithMe(String folderId) {
        selectTab(NavigationItem.Tab.SHARED_WITH_ME);
        showFolder(folderId, NavigationItem.Tab.SHARED_WITH_ME);
    }

    /**
     * First called in onCreate before init, so the controller exists before any other method uses
     * it.
     */
    public INavigationController getNavController2() {
        if (currentNavController == null) {
            currentNavController = AppPropsController.getInstance().getNavController(this);
        }
        return currentNavController;
    }

    @Override
    public void clearContent() {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                int trashFlags = TrashFragment_.DEFAULT;
                TrashFragment fragment = new TrashFragment_.TrashFragmentFactory().build();
                CloudActivity.this.showFragment(fragment);
            }
        });
    }

    protected void initTutorialIfNeeded() {
        if (!PackageUtils.is4sharedReader()) {
            int tutorialMarker = TutorialActivity.DEFAULT_MODE;
            android.util.Log.d("TutorialActivity", "initForNewAccount");
            PackageUtils.runInBackground(TutorialRootCheckRunnable.INSTANCE);
        }
    }

    /**
     * Opens the local list in sole-file mode (view type 3, no multiselect), reusing the current
     * fragment's arguments; an empty sourceId leaves any earlier arg_selected_file in a reused
     * bundle.
     */
    public void openFileById(String sourceId) {
        LocalFilesFragment fragment = findFragment(LocalFilesFragment.class);

        Bundle args;
        if (fragment == null) {
            args = new Bundle();
        } else {
            args = fragment.getArguments();
        }

		args.putInt("arg_view_type", 3);
        args.putBoolean("arg_sole_file", true);
        args.putInt("arg_multiselect_type", 0);

        if (!TextUtils.isEmpty(sourceId)) {
            args.putString("arg_selected_file", sourceId);
        }

        if (fragment == null) {
            int flags = LocalFilesScreen.DEFAULT_FLAGS;
            LocalFilesScreen.Builder builder = new LocalFilesScreen.Builder();
            builder.arg(args);
            LocalFilesFragment created = builder.build();
            onCursorChanged();
			setMasterFragment(created);
        } else {
            fragment.reloadContent();
        }

        // Same steps as this class's resetDetailsLayout override, written out directly.
        clearReaderState();
        super.resetDetailsLayout();
    }

    @Override
    public void onResult(String mSourceId, String folderName) {
        int sort = ShareFolderScreen.DEFAULT_VIEW_MODE;
        ShareFolderScreen.ShareFolderScreenBuilder builder = new ShareFolderScreen.ShareFolderScreenBuilder();
        builder.sourceId(mSourceId);
        builder.folderName(folderName);
        showFragment(builder.build());
    }

    /**
     * For My files, Shared with me and the library, false on a large non-fullscreen screen or when
     * createFragment(false) returns null, true otherwise; every other tab gives true. Example:
     * phone on My files with a details fragment present gives true, so updateBars hides the bars.
     */
    public boolean isBannerAllowed() {
        switch (currentNavItem.getTab()) {

            case MY_FILES:
            case SHARED_WITH_ME:
            case READER_MY_LIBRARY:
                if (ViewUtils.isLargeScreen() && !ViewUtils.isFullscreen(this)) {
                    return false;
                }

                if (createFragment(false) == null) {
                    return false;
                }

                return true;
            default:
                return true;
        }
    }
	
	/**
	 * A new dialog is made only if none exists or the last one is no longer added, so repeated
	 * taps do not stack dialogs; it is tagged with its class name.
	 */
	void showInfoDialog(Bundle bundle) {
        Fragment dialog = infoDialog;
        if (dialog == null || !dialog.isAdded()) {
            FolderPasswordDialogFragment newDialog = new FolderPasswordDialogFragment();
            newDialog.setArguments(bundle);
            infoDialog = newDialog;
            newDialog.show(getSupportFragmentManager(), FolderPasswordDialogFragment.class.getName());
        }
    }

    public void showFavourites() {
        selectTab(NavigationItem.Tab.DOWNLOADED);
        int flags = FavouritesFragment_.DEFAULT;
        setMasterFragment(new FavouritesFragment_.FavouritesFragmentFactory().build());
    }

    public void showFeed() {
        selectTab(NavigationItem.Tab.FEED);
        int flags = FeedListFragment.DEFAULT_FLAGS;
        setMasterFragment(new FeedListFragment.FeedListFragmentBuilder().build());

        // The feed tip is tracked once: only while tips_was_sent is unset, the tip preference is
        // on and more than 300000 ms (5 minutes) have passed since it was last shown; the flag
        // then blocks later sends.
        String tipsFeedClassName = FeedTips.class.getSimpleName();
        if (!tipsManager.getFlag(tipsFeedClassName, "tips_was_sent", false)
                && tipsManager.getPrefBoolean(tipsFeedClassName)
                && System.currentTimeMillis() - tipsManager.getLastShownTime(tipsFeedClassName) > 300000L) {
            GoogleAnalyticsUtils.getInstance().trackTip("Tips", "Action - Feed");
            tipsManager.setFlag(tipsFeedClassName, "tips_was_sent", true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fragment's own request comes back through the activity's result registry, whose codes
        // lie above 16 bits: the framework hands it to that fragment with its own code.
        if ((requestCode & 0xFFFF0000) != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The innermost details fragment gets the result first (details_child, then details), and
        // only if it implements ResultHandler; otherwise the activity's default handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("details_child");
        if (fragment != null && fragment instanceof ResultHandler) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag("details");
            if (fragment != null && fragment instanceof ResultHandler) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * A second tap inside DoubleTapGuard's window is ignored, and an open navigation panel is
     * closed instead of going back.
     */
    @Override
    public void onBackPressed() {
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }

        if (getNavController2().isShow()) {
            getNavController2().close();
            return;
        }

        super.onBackPressed();

        // After a single-file deep link preview, back finishes the activity instead of showing the
        // file list beneath it; otherwise the UI refreshes for the screen now shown.
        if (pendingPreview) {
            pendingPreview = false;

            if (previewSingleFile) {
                previewSingleFile = false;
                finish();
                return;
            }
        }

		updateUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getNavController2().onConfigurationChanged(newConfig);
    }

    /**
     * Orders the setup: preferences first, then the layout, bus registration and navigation init
     * with the click listener, then the saved tab, the preview callback and the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PopupPrompt.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences defaultSharedPreferences = PackageUtils.getDefaultSharedPreferences();
        // On the very first run, showing_popup_last_time is set to now and first_run_app cleared,
        // so this happens once per install.
        if (defaultSharedPreferences.getBoolean("first_run_app", true)) {
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putLong("showing_popup_last_time", currentTimeMillis);
            editor.putBoolean("first_run_app", false);
            editor.apply();
        }
        Config.showDebugToast(false);

		setContentView(R.layout.activity_root);
        BusProvider.getInstance().register(this);

        getNavController2().init(this, navClickListener);
        if (savedInstanceState != null) {
            // Reads the index written by onSaveInstanceState and maps it back to a tab through the
            // controller.
            final int tabIndex = savedInstanceState.getInt("STATE_SELECTED_NAVIGATION");
            currentNavItem = new NavigationItem(getNavController2().getNavigationTab(tabIndex));
        }

        setCallback(new Previewable.Callback2() {
            @Override
            public void onAccept() {
                CloudActivity.this.restoreMasterView();
                CloudActivity.this.showTitle(null);
            }

            @Override
            public void onDecline() {
                int placeholder = CloudActivity.PLACEHOLDER_INDEX;
            }

            // On small screens the dismissed details fragment's menu and layout are hidden, since
            // the details pane covers the list there; the UI is refreshed on all screens.
            @Override
            public void onDismiss() {
                int placeholder = CloudActivity.PLACEHOLDER_INDEX;
                if (!ViewUtils.isLargeScreen()) {
                    Fragment fragment = CloudActivity.this.createFragment(false);
                    if (fragment != null) {
                        fragment.setMenuVisibility(false);
                    }
                    View view = CloudActivity.this.getDetailsLayout();
                    if (view != null) {
                        ViewUtils.setVisible(view, false);
                    }
                }
                CloudActivity.this.updateUI();
            }
        });

        if (!pendingPreview) {
			handleViewIntent(getIntent());
        }

		getIntent();
		PackageUtils.runInUIThread(new com.artifex.mupdf.viewer.TriggerSetupRunnable(this, 2));
    }

    @Override
	protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFullscreenModeChangeEvent(FullscreenModeChangeEvent event) {
        // Acts only on large screens and only when the fullscreen state differs from the stored
        // one: entering hides bars, leaving chooses them again.
        if (ViewUtils.isLargeScreen() && fullscreenMode != ViewUtils.isFullscreen(this)) {
            fullscreenMode = ViewUtils.isFullscreen(this);
            if (fullscreenMode) {
                hideBars();
            } else {
                updateBars();
            }
        }
    }

    @Subscribe
    public void onItemsTrashed(ItemsSelectedEvent event) {
        final SnackbarHelper snackbar = SnackbarHelper.getSharedInstance();
        final View parent = findViewById(R.id.root_layout);
        final SelectedItems items = event.items;

        boolean hasFiles = !items.getFileSourceIds().isEmpty();
        boolean hasFolders = !items.getFolderSourceIds().isEmpty();
        if (hasFiles || hasFolders) {
            // Message choice: one item gives the file or folder message; several files only, or
            // several folders only, give the plural form; a mix gives items_were_deleted. Example:
            // 2 files and 1 folder gives items_were_deleted. The undo button stays for 5000 ms.
            snackbar.show(parent,
                    PackageUtils.getString(items.size() == 1 ? hasFiles ? R.string.file_was_deleted : R.string.folder_was_deleted
                    : hasFiles && !hasFolders ? R.string.files_were_deleted
                    : !hasFiles && hasFolders ? R.string.folders_were_deleted : R.string.items_were_deleted),
                    R.string.button_undo, 5000L, new com.artifex.mupdfdemo.RunnableGroup(items, 3), SnackbarCallback.INSTANCE);
        }
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed when PackageUtils.is4sharedReader() is true, so it does nothing
        // there.
        if (keyCode == KeyEvent.KEYCODE_MENU && PackageUtils.is4sharedReader()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so later getIntent calls, such as the drawer_position read in
        // setupFromIntent, see the new intent; the pending fields are then acted on in the
        // following onResume.
        setIntent(intent);
        handleViewIntent(intent);
    }

    @Override
    protected void onPause() {
        tipsManager.dismissTips(this);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onRestoreInstanceState, so the controller syncs with the
        // restored state.
        getNavController2().syncState();
    }

    @Subscribe
    public void onReloginFailed(ReloginFailedEvent event) {
        // Only a failed relogin during a pending preview clears the pending URI fields and closes
        // the activity; other relogin results are ignored here.
        if (!event.isSucceeded() && pendingPreview) {
			pendingPreview = false;
            pendingUri = null;
            pendingMimeType = null;
            pendingAuthInfo = null;
			finish();
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The navigation UI is refreshed before super.onResume, then pending work is handled in
        // this order: preview URI, download URI, pendingSourceId, pendingRunnable.
        getNavController2().updateUI();

        super.onResume();
        if (pendingPreview) {
            if (pendingUri != null) {
                // pendingPreview stays true after opening the URI so onBackPressed can finish for
                // single-file links; clearing pendingUri lets selectNavItem work again.
                openUri(pendingUri, pendingMimeType, pendingAuthInfo);
                pendingUri = null;
                pendingMimeType = null;
                pendingAuthInfo = null;
            } else if (pendingDownloadUri != null) {
                pendingPreview = false;
                Uri downloadUri = pendingDownloadUri;
                Log.debug("CloudActivity", StringBuilders.create("Open download: ").append(downloadUri.toString()).toString());

                // A missing or unparsable notification_id gives -1, so no notification is
                // cancelled.
                int notificationId = ConvertUtils.parseIntOrDefault(downloadUri.getQueryParameter("notification_id"), -1);
                if (notificationId > -1) {
                    notificationManager.cancel(notificationId);
                }

                String typeText = downloadUri.getQueryParameter("notification_type");
                if (!TextUtils.isEmpty(typeText)) {
                    String sourceId = downloadUri.getLastPathSegment();
                    int typeCode = ConvertUtils.parseIntOrDefault(typeText, 0);
                    // A type code outside NotificationType's range drops the download URI and
                    // stops here, leaving pendingPreview false.
                    if (typeCode < 0 || typeCode >= DownloadNotificationsController.NotificationType.values().length) {
                        pendingDownloadUri = null;
                        return;
                    }
                    DownloadNotificationsController.NotificationType type = DownloadNotificationsController.NotificationType.values()[typeCode];
                    switch (type) {
                        case OPEN_FOLDER:
                        case OPEN_PREVIEW:
                            openPreviewFile(sourceId, null);
                            break;
                        case OPEN_ROOT_FOLDER:
                            PackageUtils.runInUIThread(new NavigateToMyFilesCallback(this, this, null));
                            break;
                        case OPEN_DOWNLOADING:
                            PackageUtils.runInUIThread(new OpenDownloadingTask(this, this));
                            break;
                        case OPEN_FEED:
                            showFeed();
                            break;
                        case OPEN_OTHER_APP:
                            openPreviewFile(sourceId, null);
                            Threads.postToMain(new OpenFileTask(this, sourceId, false));
                            break;
                        default:
                            break;
                    }
                }

                pendingDownloadUri = null;
            }
            // While pendingPreview is set, this return postpones pendingSourceId and
            // pendingRunnable to a later resume.
            return;
        }

        String sourceId = pendingSourceId;
        if (sourceId != null) {
            if (!TextUtils.isEmpty(sourceId)) {
                // A one-row cursor is filled from the scoped lookup so the add-to-account menu
                // action gets the same cursor shape as a list; it is closed in finally even if the
                // lookup throws, and nothing runs when no file is found.
                ContentsCursor c = ContentsCursor.createEmptyCursor(1);
                try {
                    MemoryCursor mc = c.getMutableCursor();
                    CloudFile file = FileProcessor.findBySourceIdScoped(sourceId, true);
                    if (file != null) {
                        ContentsCursor.fillContentRow(mc, file);
                        c.moveToFirst();
						GoogleAnalyticsUtils.getInstance().trackAppEvent("My Cloudbox", "Add to account");
                        ContentsLogic.getInstance().handleMenuAction(this, R.id.menu_add_to_account, c, null);
                    }
                } finally {
                    c.close();
                }
            }
            pendingSourceId = null;
        }

        if (pendingRunnable != null) {
            PackageUtils.runInUIThread(pendingRunnable);
            pendingRunnable = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selected tab's index for onCreate to turn back into currentNavItem.
        outState.putInt("STATE_SELECTED_NAVIGATION", getNavController2().getTabSelectedIndex());
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onShareFileReady(UploadEvent event) {
		ShareManager.getInstance().handleShareRequest(event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Threads.runOnActivity(this, new CallbackAdapter(this, 1));
    }

    @Override
    public void updateProgress(final long size, final long finishTime) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                showGroupedHistory(CloudActivity.this, size, finishTime, GrouppedHistoryFragment.ViewType.ADDED_TO_FAVOURITES);
            }
        });
    }

	@Override
    public void onResult(boolean visible) {
        // Shows or hides the whole app bar layout by the given flag.
        ViewUtils.setVisible(findViewById(R.id.app_bar_layout), visible);
    }

    public void openUri(Uri uri, String mimeType, AuthInfo authInfo) {
        Threads.runOnActivity(this, new LocalUriOpener(this, uri, mimeType, authInfo));
    }

    @Override
    public void showLoading() {
        PackageUtils.runInUIThread(new OpenDownloadingTask(this, this));
    }

	public void openLocalFile(String filePath, boolean needSelect, boolean oneFile) {
        if (getNavController2() != null) {
            getNavController2().setVisible(false);
            clearReaderState();

            LocalFilesFragment localFiles = findFragment(LocalFilesFragment.class);

            // A link file path is replaced by the path of the file it points to, when LinkFile
            // resolves one.
            if (!TextUtils.isEmpty(filePath) && LinkFile.isLinkPath(filePath)) {
                File file = LinkFile.getLinkedFile(filePath);
                if (file != null) {
                    filePath = file.getAbsolutePath();
                }
            }

            // The list opens in the file's parent folder with the file selected; with an empty
            // path neither key is written, so a reused bundle keeps its earlier folder and
            // selection.
            String folder = filePath;
            if (!TextUtils.isEmpty(filePath)) {
                folder = LocalFileUtils.getParentFolder(filePath);
            }

            Bundle args;
            if (localFiles == null) {
                args = new Bundle();
            } else {
                args = localFiles.getArguments();
            }

            args.putInt("arg_view_type", 0);
            args.putInt("arg_multiselect_type", 0);

            if (!TextUtils.isEmpty(folder)) {
                args.putString("arg_folder", folder);
            }

            if (!TextUtils.isEmpty(filePath)) {
                args.putString("arg_selected_file", filePath);
            }

			args.putBoolean("arg_sole_file", oneFile);
            if (localFiles == null) {
				int localFilesFlags = LocalFilesScreen.DEFAULT_FLAGS;
                LocalFilesScreen.Builder builder = new LocalFilesScreen.Builder();
                builder.arg(args);
                LocalFilesFragment created = builder.build();
				onCursorChanged();
                // needSelect is passed to showMasterFragment only when a new fragment is created;
                // a reused fragment just reloads.
                showMasterFragment(created, needSelect);
            } else {
                localFiles.reloadContent();
            }
        }
    }

	/**
	 * displayFile is used only when PackageUtils.is4sharedReader() is true, where the file is
	 * refreshed in the background; otherwise the local single-file list opens.
	 */
	public void openFileById(String sourceId, boolean displayFile) {
        getNavController2().setVisible(false);
        clearReaderState();
        if (PackageUtils.is4sharedReader()) {
			PackageUtils.runInBackground(new RefreshFileTask(this, displayFile, sourceId));
        } else {
            openFileById(sourceId);
        }
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return actionModeToolbar.startSupportActionMode(callback);
    }

	public void openPreviewFile(final String sourceId, final ShareAuthLink authLink) {
        // A signed-in user gets the preview download at once; otherwise the link's auth info
        // decides between a password sign-in, a direct auth success, or the login screen.
        if (UserUtils.isLoggedIn()) {
			PackageUtils.runInUIThread(new DownloadPreviewTask(this, sourceId, authLink));
        } else {
            AuthInfo info = authLink != null ? authLink.getAuth() : null;
			if (info != null && (TextUtils.isEmpty(info.getAuthToken()) || info.getUser() == null)) {
                // Without both a token and a user: the user signs in with the login and password
                // first, as the e-mail sign-in does (PasswordSignInProvider, AuthTokenTask); a
                // refusal shows the server's message and makes no account.
                PackageUtils.runInBackground(() -> {
                    try {
                        info.setAuthToken(Api.getInstance().loginWithPassword(info.getLogin(), info.getPassword()));
                        info.setUser(Api.getInstance().getShareBuilder().getUser());
                    } catch (ForsharedSdkException e) {
                        ViewUtils.showToastMessage(e.getMessage(), Toast.LENGTH_LONG);
                        return;
                    }
                    AuthenticatorController.handleAuthSucceedAsync(info, new AuthSucceedCallback(this, authLink, 1));
                });
            } else if (info != null) {
				// Auth info with both a token and a user skips the password sign-in.
				AuthenticatorController.handleAuthSucceedAsync(info, new AuthSucceedCallback(this, authLink, 1));
            } else {
                PackageUtils.runInUIThread(UserUtils::login);
                // With no auth info the login screen opens, and a link is kept as pending so
                // onResume opens it after sign-in; pendingUri then also blocks selectNavItem
                // meanwhile.
                if (authLink != null) {
                    pendingPreview = true;
                    pendingUri = authLink.getUri();
                    pendingMimeType = authLink.getTitle();
                    pendingAuthInfo = authLink.getAuth();
                }
            }
        }
    }

	public void openPath(String path) {
        addFromDevice(path, null);
    }

    @Override
    public void updateUI() {
        // updateBars is posted to the UI thread after the base update, so bars are chosen against
        // the refreshed state.
        super.updateUI();
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                int placeholder = CloudActivity.PLACEHOLDER_INDEX;
				CloudActivity.this.updateBars();
            }
        });
    }

    @Override
    public void showTransferSpeed(final long fileSize, final long finishTime) {
        PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(this) {
            @Override
            public void run(Activity activity) {
                showGroupedHistory(CloudActivity.this, fileSize, finishTime, GrouppedHistoryFragment.ViewType.DOWNLOADED);
            }
        });
    }

	public void addFromDevice(final String startFolder, final Bundle args) {
        // The analytics event is sent before the picker opens, whatever the outcome.
        GoogleAnalyticsUtils.getInstance().trackAppEvent("My Cloudbox", "Add - From device");
        // The chosen files come back as request 200 (folder_id, source_id) to ContentsLogic.
        startActivityForResult(SelectLocalFilesActivity.createLaunchIntent(this, null, startFolder, 1, args), 200);
    }

    public void openSettings(boolean openChangeSettings) {

        selectTab(NavigationItem.Tab.SETTINGS);
        int flags = SettingsFragment.defaultItemId;
        SettingsFragment.SettingsFragmentBuilder builder = new SettingsFragment.SettingsFragmentBuilder();
        builder.setOpenChangeSettings(openChangeSettings);
        setMasterFragment(builder.build());
    }

    /**
     * Ignored while a preview URI is pending, so navigation cannot replace the screen that
     * onResume or sign-in is about to open.
     */
    public void selectNavItem(NavigationItem navItem, Bundle args) {
        if (pendingUri != null) {
            return;
        }

        BusProvider.getInstance().post(new NavigationIndexEvent(navItem.getIndex()));

        // onCursorChanged runs only when moving between two different real tabs and
        // isShouldPopBackStack allows it.
        if (isShouldPopBackStack()
                && this.currentNavItem.getTab() != navItem.getTab()
                && this.currentNavItem.getTab() != NavigationItem.Tab.NONE) {
            onCursorChanged();
        }

        this.currentNavItem = navItem;
        // Stored in the intent so setupFromIntent restores this tab if the activity is recreated.
        getIntent().putExtra("drawer_position", this.getNavController2().getNavigationTabIndex(navItem.getTab()));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(PackageUtils.is4sharedReader());
            actionBar.setHomeAsUpIndicator(PackageUtils.is4sharedReader() ?
                    R.drawable.icon_menu : 0);
        }

        switch (navItem.getTab()) {
            case MY_FILES:
                PackageUtils.runInUIThread(new NavigateToMyFilesCallback(this, this, null));
                tipsManager.getCallbacks().showNextTip(this);
                break;
            case SHARED_WITH_ME:
                showSharedWithMe(null);
                break;
            case DOWNLOADED:
                showFavourites();
                break;
            case FEED:
                showFeed();
                break;
            case SETTINGS:
            case READER_SETTINGS:
                boolean openChangeSettings = args != null ?
                        args.getBoolean("ARG_OPEN_CHANGE_SETTINGS", false) : false;
                openSettings(openChangeSettings);
                break;
            case READER_MY_LIBRARY:
                // The library opens in a task posted through Threads.post with the captured args,
                // not directly.
                final Bundle naviArgs = args;
                Threads.post(new CallbackTask(this, naviArgs, 0));
                break;
            default:
                break;
        }

        // Bars are hidden after every selection; updateBars shows them again later when allowed.
        hideBars();
    }

    @Override
    public void setKeyHandler(BookDisplayUtils.VolumeKeyHandler booksettingsKeyHandler) {
        this.bookSettingsKeyHandler = booksettingsKeyHandler;
    }

    @Override
    public void navigateBack() {
        // When PackageUtils.is4sharedReader() is true, back opens the navigation panel instead of
        // leaving the screen.
        if (PackageUtils.is4sharedReader()) {
            getNavController2().show();
            return;
        }
        onBackPressed();
    }
}
