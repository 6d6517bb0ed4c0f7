/*
 * Runs one of several jobs chosen by kind, each casting target to the type it needs. The jobs are:
 * leaving fullscreen for a book preview, loading a notification, initializing file caches, queuing
 * uploads from a share intent, rescheduling notifications, or refreshing a pinned list section.
 * The share branch reads the original action from the intent_action extra. It queues a single
 * upload for ACTION_SEND or a batch for ACTION_SEND_MULTIPLE, then records analytics and shows a
 * message. PreviewSwipeFragment.isSearchable submits kind 0 through PackageUtils.runInBackground.
 */
package app.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import analytics.AnalyticsKeys;
import app.notification.message.BaseMessageFragment;
import app.preview.BookPreviewFragment;
import com.lanvilor.CloudActivity_;
import com.lanvilor.app.R;
import com.lanvilor.cache.FileCache;
import com.lanvilor.notifications.NotificationScheduler;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.PinnedSectionListView2;

import java.util.ArrayList;

public final class IntentDispatchTask implements Runnable {

    /**
     * Selects the branch in run; any value outside 0 to 4 refreshes a pinned section.
     */
    public final int kind;
    public final Object target;

    public IntentDispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Intent currentIntent;
        // Declared without initializers before the switch. Each is assigned only once, so they
        // stay effectively final and the upload lambda can capture them.
        Api.UploadType uploadType;
        Intent newIntent;
        switch (kind) {
            case 0:
                BookPreviewFragment fragment = (BookPreviewFragment) target;
                // Kind 0 needs a BookPreviewFragment target. Its host preview leaves fullscreen mode
                // (DEFAULT_MODE) and refreshes its toolbar; that touches views, so it runs on the UI
                // thread.
                PreviewSwipeFragment owner = (PreviewSwipeFragment) fragment.getParentFragment();
                PackageUtils.runInUIThread(() -> PreviewSwipeFragment.onFullscreenChanged(owner, false, PreviewSwipeFragment.DEFAULT_MODE));
                break;
            case 1:
                BaseMessageFragment.loadNotification((BaseMessageFragment)target);
                break;
            case 2:
                FileCache.initCaches((FileCache)target);
                break;
            case 3:
                currentIntent = (Intent) target;
                // The action comes from an extra, not from getAction. An empty or missing value is
                // logged and also shown as a long message.
                String action = currentIntent.getStringExtra("intent_action");
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(Intent.ACTION_SEND)) {
                        // The single stream comes from the file_path extra. A missing URI is only
                        // logged, while a URI that FileUtils cannot resolve is dropped with no log
                        // or message.
                        Uri uri = currentIntent.getParcelableExtra("file_path");
                        if (uri != null) {
                            Api.FileEntry entry = FileUtils.resolveUri(uri);
                            if (entry != null) {
                                Api api = Api.getInstance();
                                String folderId = currentIntent.getStringExtra("select.folder.folder_id");
                                uploadType = Api.UploadType.SIMPLE_UPLOAD;
                                newIntent = new Intent(PackageUtils.getAppContext(), CloudActivity_.class);
                                // Only the upload call moves off the UI thread. Analytics and the
                                // toast follow right after queueing, without waiting for the
                                // upload to finish.
                                PackageUtils.runInNotUIThread(() -> Api.addFileUpload(api, entry, folderId, uploadType, newIntent));

                                AnalyticsKeys.trackUpload(Api.toUploadInfo(entry, uploadType));
                                ViewUtils.showToast(R.string.add_file_to_account);
                            }
                        } else {
                            Log.error("ContentsLogic", "Intent.EXTRA_STREAM is empty for Intent.ACTION_SEND.");
                        }
                    } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        // Unresolvable URIs are skipped, so entries can be shorter than uris or
                        // empty. The message counts entries: three URIs with one unresolved report
                        // 2 files.
                        ArrayList<Uri> uris = currentIntent.getParcelableArrayListExtra("file_list");
                        if (uris != null && uris.size() > 0) {
                            ArrayList<Api.FileEntry> entries = new ArrayList<>(uris.size());
                            for (Uri uri : uris) {
                                Api.FileEntry entry = FileUtils.resolveUri(uri);
                                if (entry != null) {
                                    entries.add(entry);
                                }
                            }

                            Api api = Api.getInstance();
                            String folderId = currentIntent.getStringExtra("select.folder.folder_id");
                            Api.UploadType type = Api.UploadType.SIMPLE_UPLOAD;
                            // The batch uses the instance's own async method instead of
                            // runInNotUIThread.
                            api.addFilesUploadAsync(entries, folderId, type, new Intent(PackageUtils.getAppContext(), CloudActivity_.class));

                            AnalyticsKeys.trackUploads(entries, type);
                            // The count is passed as a string into the add_files_to_account
                            // format.
                            String message = PackageUtils.getAppContext().getString(R.string.add_files_to_account, String.valueOf(entries.size()));
                            ViewUtils.showMessage(message, Toast.LENGTH_LONG);
                        } else {
                            Log.error("ContentsLogic", "Intent.EXTRA_STREAM is empty for Intent.ACTION_SEND_MULTIPLE.");
                        }
                    }
                } else {
                    Log.error("ContentsLogic", "Intent action is null");
                    ViewUtils.showMessage("Intent action is null", Toast.LENGTH_LONG);
                }
                break;
            case 4:
                NotificationScheduler.resetAndReschedule((NotificationScheduler) target);
                break;
            default:
                PinnedSectionListView2.refreshPinnedSection((PinnedSectionListView2)target);
                break;
        }
    }

}
