/*
 * Shows a non-cancelable progress dialog while a file is downloaded for export, then reports the
 * outcome. startExport decides what to do. If the local file exists and nothing is downloading, no
 * dialog appears. Otherwise the dialog either shows at once, starting the download when
 * showProgress broadcasts ACTION_DIALOG_SHOWN, or a DownloadProgressReceiver waits for a READY
 * status before showing it. Completion and stop statuses reach onExportCompleted or onExportError
 * through local broadcasts. Those dismiss the dialog, tell the ExportFileController, update
 * FileCache, and post EventBus events and broadcasts. actionType is set before the fragment is
 * attached and picks the path onAttach follows.
 */
package com.lanvilor.dialogs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import builders.ExportDialogBuilder;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.cache.CacheFileLookup;
import com.lanvilor.cache.FileCache;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.events.EventBus;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.logic.DownloadLogic;
import com.lanvilor.platform.ItemRepository;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.wrapper.download.DownloadController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.FileUtils;
import com.lanvilor.utils.Logger;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.list.ListItemView;

import java.io.File;

import org.androidannotations.annotations.Receiver;

public class ExportFileDialogFragment
        extends DialogFragment {

    /**
     * Serves both as the intent extra key and as the cursor column that startExport reads the
     * source id from.
     */
    private static final String SOURCE_ID_KEY = "source_id";
    private static final String EXTRA_DESTINATION = "destination";
    private static final String EXTRA_FILE_NAME = "filename";
    private static final String EXTRA_STATUS = "status";
    /**
     * Listened for once per attach in onAttach's default branch; its extras carry source id,
     * destination and file name.
     */
    private static final String ACTION_DOWNLOAD_COMPLETED = "download_complete";
    private static final String ACTION_DOWNLOAD_STATUS = "download_status";
    /**
     * Sent by showProgress when the row is ready; the SHOW path waits for it to start the
     * download.
     */
    private static final String ACTION_DIALOG_SHOWN = "dialog_shown";
    /**
     * Sent by DownloadProgressReceiver on READY; the SHOW_WHEN_READY path waits for it to add the
     * dialog.
     */
    private static final String ACTION_DIALOG_SHOW = "show_dialog";
    /**
     * showDialog checks this tag, so a FragmentManager holds at most one of these dialogs.
     */
    private static final String FRAGMENT_TAG = "DownloadFileFragment";
    private static final String ACTION_EXPORT_COMPLETE = "action_export_complete";
    private static final String ACTION_EXPORT_ERROR = "action_export_error";
    /**
     * The row that displays name, icon, progress and source id. It may be null, which onDetach and
     * DownloadProgressUpdate check.
     */
    ListItemView itemView;
    ComponentName component;
    String sourceId;
    String fileName;
    String filePath;
    /**
     * When false, the row shows "-" instead of the source id and hides the download info.
     */
    boolean showSourceId;
    /**
     * Starts as HIDE and is overwritten by startExport. onAttach uses it to choose a branch, and
     * onDownloadStopped ignores stops while it is SHOW_WHEN_READY.
     */
    private DialogActionType actionType = DialogActionType.HIDE;
    /**
     * Registered only on the SHOW_WHEN_READY path and released on COMPLETED or STOPPED; null means
     * none is registered.
     */
    private BroadcastReceiver downloadReceiver = null;
    /**
     * May be null; notifyExportFinished skips it then.
     */
    private ExportFileController controller = null;
    /**
     * Clicking the row's progress control cancels the download: it queries the item off the UI
     * thread, runs the cancel menu action on it, and closes the dialog.
     */
    private final IProgressItem.ClickListener progressListener = new IProgressItem.ClickListener() {
        @Override
        public void onItemClick(final Object item, final String sourceId) {
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Queries with the flag true first and falls back to false only when the first
                    // query returns no cursor.
                    Cursor cursor = ItemRepository.query(new String[]{sourceId}, true, null);
                    if (cursor == null) {
                        cursor = ItemRepository.query(new String[]{sourceId}, false, null);
                    }
                    if (cursor != null) {
                        final Cursor queriedCursor = cursor;
                        // The cursor is prepared here and read on the UI thread. The raw cursor
                        // stays open until the cancel action has used it.
                        final ContentsCursor contentsCursor = new ContentsCursor(cursor).prepare();
                        PackageUtils.runInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The stop is reported only if the row for this id is found.
                                // Through onDownloadStopped, that raises the export error unless
                                // the dialog is waiting for READY.
                                if (contentsCursor.moveToSourceId(sourceId)) {
                                    onDownloadStopped(sourceId, contentsCursor.getName(), DownloadState.STOPPED.getState());
                                }

                                // The cancel is dispatched as the menu_cancel action on a
                                // selection holding just this id.
                                SelectedItems items = new SelectedItems();
                                items.add(sourceId);
                                ContentsLogic.getInstance().onContextMenuItem(getActivity(),
                                        R.id.menu_cancel,
                                        items,
                                        contentsCursor
                                );
                                // Closed last, because contentsCursor wraps it and
                                // onContextMenuItem reads from it.
                                queriedCursor.close();
                            }
                        });
                    }
                    // Runs whether or not a cursor was found, so the dialog closes even when the
                    // item can't be queried.
                    dismissAllowingStateLoss();
                    notifyExportFinished();
                }
            });
        }
    };

    /**
     * Passes a null sourceId, so the cursor's own id is used, with shouldDownload and
     * forceDownload both false.
     */
    public static boolean startExportDefault(FragmentManager fragmentManager,
                                             ContentsCursor cursor,
                                             ComponentName component,
                                             boolean withSourceId,
                                             ExportFileController controller) {

        return startExport(fragmentManager, cursor, component, null, false, false, withSourceId, controller);
    }

    public static boolean startExport(FragmentManager fragmentManager,
                                      ContentsCursor cursor,
                                      ComponentName component,
                                      String sourceId,
                                      final boolean shouldDownload,
                                      boolean forceDownload,
                                      boolean withSourceId,
                                      ExportFileController controller) {
        // An empty or null sourceId argument falls back to the cursor's source_id column.
        String destination = cursor.getLocalPath();
        String fileName = cursor.getName();
        if (TextUtils.isEmpty(sourceId)) {
            sourceId = cursor.getString(SOURCE_ID_KEY);
        }

        // The running-download check always uses the cursor's id, even when a different sourceId
        // was passed in.
        boolean isDownloadActive = DownloadController.getInstance().isDownloading(cursor.getString(SOURCE_ID_KEY));

        // A download is needed when forced, when there is no local path, or when the path names no
        // existing file. For example, destination "" gives true without touching the file system.
        boolean shouldResetDownload = forceDownload
                || TextUtils.isEmpty(destination)
                || !new File(destination).exists();

        // If neither holds, the local copy can be exported as is, and false tells the caller no
        // dialog is involved.
        if (isDownloadActive || shouldResetDownload) {
            final ExportFileDialogFragment fragment = new ExportDialogBuilder()
                    .sourceId(sourceId)
                    .fileName(fileName)
                    .mimeType(cursor.getString("mime_type"))
                    .component(component)
                    .showSourceId(withSourceId)
                    .build();

            fragment.controller = controller;
            // A download already in progress is shown at once so the dialog can track it; other
            // cases are decided below.
            fragment.actionType = isDownloadActive ? DialogActionType.SHOW : DialogActionType.HIDE;
            if (!isDownloadActive) {
                // Without a cache location nothing is downloaded, and HIDE makes startExport
                // return false.
                File downloadPath = CacheFileLookup.find(sourceId, cursor.getName(), true);

                if (downloadPath != null) {
                    final String downloadSourceId = sourceId;
                    // Auto-play is on when the caller asked to download or the mime type is a
                    // media type.
                    final boolean autoPlay = shouldDownload
                            || FileUtils.isMediaType(cursor.getString("mime_type"));

                    final Uri contentsUri = cursor.getContentsUri();

                    // Every case except shouldDownload together with is4sharedReader() takes this
                    // branch: show now, download afterwards.
                    if (!shouldDownload || !PackageUtils.is4sharedReader()) {
                        // The download waits for ACTION_DIALOG_SHOWN from showProgress, so it
                        // starts only after the row is set up. The task unregisters itself on the
                        // first broadcast.
                        PackageUtils.runOnReceivedOnce(fragment.getActivity(), ACTION_DIALOG_SHOWN, new PackageUtils.ReceiverTask() {
                            @Override
                            public void run() {
                                unregister();
                                //download file
                                PackageUtils.runInNotUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownloadLogic.download(new SelectedItems(new String[]{downloadSourceId}, null, contentsUri), autoPlay, false);
                                    }
                                });
                            }
                        });
                        fragment.actionType = DialogActionType.SHOW;
                    } else {
                        // the dialog is shown only after the download reports it is ready
                        fragment.sourceId = sourceId;

                        // Any earlier receiver is unregistered first, so at most one is registered
                        // per fragment.
                        if (fragment.downloadReceiver != null) {
                            fragment.unregisterDownloadReceiver();
                        }
                        // Listens only for this id and maps statuses: READY to ACTION_DIALOG_SHOW,
                        // COMPLETED to onExportCompleted, STOPPED to onExportError.
                        fragment.downloadReceiver = fragment.new DownloadProgressReceiver(sourceId);

                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(ACTION_DOWNLOAD_STATUS);
                        PackageUtils.getLocalBroadcastManager().registerReceiver(fragment.downloadReceiver, intentFilter);

                        // Starts right away, unlike the other branch, because the dialog now waits
                        // on the download rather than the reverse.
                        DownloadLogic.download(new SelectedItems(new String[]{downloadSourceId}, null, contentsUri), shouldDownload, true);

                        fragment.actionType = DialogActionType.SHOW_WHEN_READY;
                    }
                } else {
                    fragment.actionType = DialogActionType.HIDE;
                }
            }

            // Returns true whether the dialog is shown now or deferred; false only for HIDE.
            switch (fragment.actionType) {
                case SHOW:
                    showDialog(fragmentManager, fragment);
                    return true;

                case SHOW_WHEN_READY:
                    final String downloadSourceId = sourceId;
                    final FragmentManager manager = fragmentManager;
                    final ExportFileDialogFragment dialogFragment = fragment;
                    // When READY arrives, the dialog is added only if the download is still
                    // running, so a download that stopped in the meantime shows nothing.
                    PackageUtils.runOnReceivedOnce(fragment, ACTION_DIALOG_SHOW, new PackageUtils.ReceiverTask() {
                        @Override
                        public void run() {
                            unregister();
                            PackageUtils.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (DownloadController.getInstance().isDownloading(downloadSourceId)) {
                                        showDialog(manager, dialogFragment);
                                    }
                                }
                            });

                        }
                    });
                    // Already true here, although the dialog may never appear if READY does not
                    // come.
                    return true;

                case HIDE:
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public static void showDialog(FragmentManager fragmentManager, ExportFileDialogFragment fragment) {
        // A missing or destroyed manager drops the request silently.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        // If a fragment with FRAGMENT_TAG is already present, the new one is not added, so a
        // second export does not stack a second dialog.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, FRAGMENT_TAG);
            // Allows committing after state is saved, at the cost that the add can be lost on
            // restore.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Puts the row into its starting state: indeterminate progress, a placeholder of 0 out of 1,
     * and either the waiting-for-wifi or queued text. DownloadProgressUpdate later replaces these
     * values.
     */
    public final void showProgress() {
        itemView.setTitle(fileName);
        itemView.setProgressVisible(true);
        itemView.setOverflowButtonVisible(false);
        itemView.setCheckboxVisible(false);
        itemView.setDownloadInfoVisible(showSourceId);
        itemView.setAdvInfo(getString(android.support.customtabs.MergedHelpers.isWaitingForWifi()
                ? R.string.waiting_for_wifi : R.string.loading_in_queue));
        itemView.setProgress(0L, 1L);
        itemView.setSourceId(showSourceId ? sourceId : "-");
        itemView.setProgressType(IProgressItem.ProgressType.DOWNLOADING);
        itemView.setIcon(FileUtils.getIconResId(filePath, fileName));
        itemView.setProgressClickListener(progressListener);
        itemView.setIndeterminate(true);
        // Sent last, once the row is set up; the ReceiverTask in startExport starts the download
        // when it receives this.
        PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_DIALOG_SHOWN));
    }

    /**
     * Reacts only to a STOPPED status for this fragment's id, and not while waiting for READY,
     * because the receiver handles STOPPED itself on that path. progressListener passes the item
     * name as destination.
     */
    @Receiver
    protected final void onDownloadStopped(final String sourceId, String destination, int status) {
        if (actionType != DialogActionType.SHOW_WHEN_READY
                && TextUtils.equals(this.sourceId, sourceId)
                && status == DownloadState.STOPPED.getState()) {
            onExportError(sourceId, destination, status);
        }
    }

    /**
     * Ignores other ids. The dialog is dismissed only while attached, but the cache commit, the
     * event and the broadcast happen either way.
     */
    protected final void onExportCompleted(final String sourceId, final String destination, final String fileName) {
        if (TextUtils.equals(this.sourceId, sourceId)) {
            if (isAdded() && !isDetached()) {
                dismissAllowingStateLoss();
                notifyExportFinished();
            }

            // Commits the export cache entry keyed by file name.
            FileCache.getInstance().commit(fileName, FileCache.CacheType.EXPORT);
            EventBus.getInstance().post(new ExportCompleteEvent(this.component, sourceId, destination, fileName));
            PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_EXPORT_COMPLETE)
                    .putExtra(SOURCE_ID_KEY, sourceId)
                    .putExtra(EXTRA_DESTINATION, destination)
                    .putExtra(EXTRA_FILE_NAME, fileName));
        }
    }

    /**
     * May run more than once per export; on COMPLETED the receiver calls it, and onExportCompleted
     * calls it again if the dialog is attached.
     */
    public final void notifyExportFinished() {
        if (controller != null) {
            controller.setExportFinished();
        }
    }

    /**
     * Unlike onExportCompleted it does not compare ids, so callers must filter first. The cache
     * path is built from source id and destination and then discarded.
     */
    protected final void onExportError(String sourceId, String destination, int status) {
        if (isAdded() && !isDetached()) {
            dismissAllowingStateLoss();
            notifyExportFinished();
        }

        final String cachePath = FileCache.getFilePath(sourceId, destination);
        FileCache.getInstance().discard(cachePath, FileCache.CacheType.EXPORT);
        EventBus.getInstance().post(new ExportErrorEvent(this.component, sourceId));
        PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_EXPORT_ERROR)
                .putExtra(SOURCE_ID_KEY, sourceId)
                .putExtra(EXTRA_STATUS, status));
    }

    /**
     * Nulls the field after unregistering, so repeated calls do nothing.
     */
    protected final void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        switch (actionType) {
            case SHOW_WHEN_READY:
                // The download may already have finished or stopped between READY and attach; the
                // dialog then closes itself on the UI thread.
                if (!DownloadController.getInstance().isDownloading(sourceId)) {

                    final ExportFileDialogFragment fragment = this;
                    PackageUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.isAdded() && !fragment.isDetached()) {
                                fragment.dismissAllowingStateLoss();
                                fragment.notifyExportFinished();
                            }
                        }
                    });
                }
                break;

            default:
                final ExportFileDialogFragment fragment = this;
                // Gets a null context. The task unregisters only when the completion matches this
                // fragment's id. Every received completion still reaches onExportCompleted, which
                // drops mismatched ids itself.
                PackageUtils.runOnReceivedOnce(null, ACTION_DOWNLOAD_COMPLETED, new PackageUtils.ReceiverTask() {
                    @Override
                    public void run() {
                        String sourceId = getIntent().getStringExtra(SOURCE_ID_KEY);
                        String destination = getIntent().getStringExtra(EXTRA_DESTINATION);
                        String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
                        if (TextUtils.equals(fragment.sourceId, sourceId)) {
                            unregister();
                        }
                        fragment.onExportCompleted(sourceId, destination, fileName);
                    }
                });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No title bar and not cancelable, so the dialog closes only through the dismiss calls in
        // this class.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_export_file, container);
    }

    @Override
    public void onDetach() {
        if (itemView != null) {
            // Clears the listener so a click after detach cannot run cancel against this fragment.
            itemView.setProgressClickListener((IProgressItem.ClickListener) null);
        }
        super.onDetach();
    }

    /**
     * Posted on EventBus by onExportCompleted, with the component the export was started for.
     */
    public static final class ExportCompleteEvent {
        public ComponentName component;
        public String sourceId;
        public String destination;
        public String fileName;

        public ExportCompleteEvent(ComponentName component, String sourceId, String destination, String fileName) {
            this.component = component;
            this.sourceId = sourceId;
            this.destination = destination;
            this.fileName = fileName;
        }
    }

    /**
     * Posted on EventBus by onExportError.
     */
    public static final class ExportErrorEvent {
        public ExportErrorEvent(ComponentName component, String sourceId) {

        }
    }

    /**
     * HIDE: no dialog. SHOW: add the dialog now. SHOW_WHEN_READY: add it only after a READY
     * status.
     */
    enum DialogActionType {
        HIDE, SHOW, SHOW_WHEN_READY;
    }

    /**
     * Registered for ACTION_DOWNLOAD_STATUS on the SHOW_WHEN_READY path; handles one source id and
     * does its work on the UI thread.
     */
    public class DownloadProgressReceiver extends BroadcastReceiver {
        protected String sourceId;

        public DownloadProgressReceiver(String sourceId) {
            this.sourceId = sourceId;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String currentSourceId = intent.getStringExtra(SOURCE_ID_KEY);
            // Broadcasts for other downloads are ignored.
            if (TextUtils.equals(sourceId, currentSourceId)) {
                final ExportFileDialogFragment.DownloadProgressReceiver receiver = this;
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (intent.getAction()) {
                            case ACTION_DOWNLOAD_STATUS:
                                // A missing status extra defaults to 0 before it is mapped to a
                                // DownloadState.
                                int status = intent.getIntExtra(EXTRA_STATUS, 0);
                                DownloadState downloadState = DownloadState.getDownloadState(status);

                                switch (downloadState) {
                                    case READY:
                                        // Picked up by the task startExport registered for
                                        // ACTION_DIALOG_SHOW.
                                        PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_DIALOG_SHOW));
                                        break;

                                    case COMPLETED:
                                        // Notifies the controller, then completes the export, then
                                        // unregisters, so no later status for this id is handled.
                                        receiver.outerFragment().notifyExportFinished();
                                        receiver.outerFragment().onExportCompleted(receiver.sourceId, intent.getStringExtra(EXTRA_DESTINATION),
                                                intent.getStringExtra(EXTRA_FILE_NAME));
                                        receiver.outerFragment().unregisterDownloadReceiver();
                                        break;

                                    case STOPPED:
                                        receiver.outerFragment().notifyExportFinished();
                                        // Passes the file name extra as the destination;
                                        // onExportError builds the cache path it discards from it.
                                        receiver.outerFragment().onExportError(receiver.sourceId, intent.getStringExtra(EXTRA_FILE_NAME),
                                                status);
                                        receiver.outerFragment().unregisterDownloadReceiver();
                                        break;

                                    default:
                                        // Other states, such as progress updates, change nothing
                                        // here.
                                        break;
                                }
                                break;
                        }
                    }
                });
            }
        }

        /**
         * Lets the anonymous Runnable reach the enclosing fragment.
         */
        final ExportFileDialogFragment outerFragment() {
            return ExportFileDialogFragment.this;
        }
    }

    /**
     * Applies one progress sample to the fragment's row; it does nothing when itemView is null.
     */
    static final class DownloadProgressUpdate implements Runnable
      {

        private long downloaded;
        private long total;

        DownloadProgressUpdate(ExportFileDialogFragment fragment, long downloaded, long total)
        {
          this.fragment = fragment;
          this.downloaded = downloaded;
          this.total = total;
        }

        @Override
        public final void run()
        {
          if (fragment.itemView != null)
        	  if (downloaded > 0) {
        		  fragment.itemView.setIndeterminate(false);
        	      fragment.itemView.setProgress(downloaded, total);
        		  fragment.itemView.setSizeInfo(total);
        		  fragment.itemView.setProgressInfo(Logger.formatProgress(downloaded, total));
        	  } else {
        		  fragment.itemView.setIndeterminate(true);
        		  fragment.itemView.setAdvInfo(fragment.getString(android.support.customtabs.MergedHelpers.isWaitingForWifi() ? R.string.waiting_for_wifi : R.string.loading_in_queue));
        	  }
        }
    
        /**
         * A strong reference to the fragment, held for as long as this Runnable lives.
         */
        private ExportFileDialogFragment fragment;
      }
}
