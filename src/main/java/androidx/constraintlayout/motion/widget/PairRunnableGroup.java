/*
 * Runs one of several deferred tasks chosen by an integer kind, using two untyped arguments that
 * are captured at construction and cast inside run() to the types that kind needs. Kinds 1 and 3
 * deliver Graph API results: kind 1 passes responses to per-request callbacks and then to batch
 * callbacks, and kind 3 passes a fetched app-settings result. Kind 4 starts downloads for selected
 * files and folders, kind 5 hands a received intent to a download manager wrapper, and kind 2
 * posts a runnable. Nothing is kept between runs, and the task runs on whichever thread calls
 * run().
 */
package androidx.constraintlayout.motion.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.FetchedAppSettingsManager;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ViewUtils;

import kotlin.jvm.internal.Intrinsics;
import app.dispatch.ContentSwapCallback;
import app.download.manager.DownloadManagerWrapper;
import app.api.DownloadController;
import com.facebook.GraphRequestBatch;
import com.facebook.internal.FetchedAppSettings;
import threads.RunnablePoster;
import tips.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runnable that runs one of several deferred tasks on two untyped arguments; the casts in run()
 * assume the argument pair matches the kind and fail with ClassCastException otherwise.
 */
public final class PairRunnableGroup implements Runnable {

    /**
     * Any value other than 1 to 5 falls through to the tip branch. Kind 0 belonged to a library
     * class whose code now comes from the served library, so no project code creates it.
     */
    public final int kind;

    /**
     * First argument, cast according to kind: a list of callback/response pairs, a poster, a
     * settings callback, a selection, a download manager wrapper or a tip.
     */
    public final Object target;
    /**
     * Second argument, cast according to kind: a request batch, a runnable, fetched settings, a
     * download directory, an intent or an anchor view.
     */
    public final Object value;

    /**
     * The parameter order is target, value, kind, which differs from the field order. Nothing is
     * checked here, so a pair that does not match the kind fails only when run() casts it.
     */
    public PairRunnableGroup(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // kind selects which deferred task runs with the two captured arguments
        switch (kind) {
            
            case 1:
                ArrayList<Pair<Object, Object>> callbacks = (ArrayList<Pair<Object, Object>>) target;
                GraphRequestBatch requests = (GraphRequestBatch) value;
                Intrinsics.checkNotNullParameter(callbacks, "$callbacks");
                Intrinsics.checkNotNullParameter(requests, "$requests");
                // Every request callback gets its own response before any batch callback fires. If
                // a pair has a null response, the null check throws and the earlier pairs have
                // already been notified.
                for (final Pair<Object, Object> pair : callbacks) {
                    GraphRequest.Callback first = (GraphRequest.Callback) pair.first;
                    Object second = pair.second;
                    Intrinsics.checkNotNullExpressionValue(second, "pair.second");
                    first.onCompleted((GraphResponse) second);
                }
                for (final GraphRequestBatch.Callback requestBatchCallback : requests.getCallbacks())
                    requestBatchCallback.onBatchCompleted(requests);
                break;  
                
            case 2:
                // Hands both arguments to the static post method on the poster, which decides how
                // the runnable is run.
                RunnablePoster.post((RunnablePoster) target, (Runnable) value);
                break; 
                
            case 3:
                final FetchedAppSettingsManager.FetchedAppSettingsCallback resultProcessor = (FetchedAppSettingsManager.FetchedAppSettingsCallback) this.target;
                final FetchedAppSettings settingsResult = (FetchedAppSettings) this.value;
                // Reading the singleton makes sure the manager class is initialized
                FetchedAppSettingsManager manager = FetchedAppSettingsManager.INSTANCE;
                // The callback gets the settings object unchanged. No fetch happens here.
                resultProcessor.onSuccess(settingsResult);
                break;
                
            case 4:
                final SelectedItems opt = (SelectedItems) target;
                final String downloadDirectory = (String) value;
                // When there are no file source ids, the file section is skipped and only the
                // folders below are handled.
                if (!ArrayUtils.isCollectionEmpty(opt.getFileSourceIds())) {
                    // The array serves both as the lookup key set and as the order in which files
                    // are processed.
                    final String[] typedArray = ArrayUtils.toTypedArray(opt.getFileSourceIds(), String.class);
                    SourceItemMap<CloudFile> sourceItemMap;
                    if (opt.getUri() != null) {
                        Uri uri = opt.getUri();
                        CloudFile[] value;
                        // Feed and favourites URIs pass true to the scoped lookup and other URIs
                        // pass false. A selection with no URI uses the unscoped lookup.
                        if (ContentUriMatcher.isFeedOrFavouritesUri(uri)) {
                            value = FileProcessor.findBySourceIdsScoped(typedArray, true);
                        } else {
                            value = FileProcessor.findBySourceIdsScoped(typedArray, false);
                        }
                        sourceItemMap = new SourceItemMap<CloudFile>(value);
                    } else {
                        sourceItemMap = new SourceItemMap<CloudFile>(FileProcessor.findBySourceIds(typedArray));
                    }
                    // Collects the parent ids of files that are queued for download, so that the
                    // callback run after the batch receives them.
                    final HashSet set = new HashSet(8);
                    // Falls back to false when the property is unset.
                    boolean forceStreamable = PackageUtils.getAppProperties().forceStreamableDownloads().getOr(Boolean.valueOf(false));
                    final BatchOperation batchOperation = new BatchOperation();
                    String[] array;
                    for (int length = (array = typedArray).length, i = 0; i < length; ++i) {
                        final String s = array[i];
                        CloudFile cloudFile = sourceItemMap.get(s);
                        // Ids that the lookup did not return are skipped without a message.
                        if (cloudFile != null) {
                            // Files found through search are resolved to their source first
                            if (TextUtils.isEmpty(downloadDirectory) && cloudFile.hasPendingTag() && !TextUtils.isEmpty(cloudFile.getSourceLink())) {
                                // The source lookup happens only when no download directory was
                                // given. A null result skips the file and logs a warning.
                                cloudFile = FileProcessor.findBySourceIdScoped(cloudFile.getSourceLink(), false);
                                if (cloudFile == null) {
                                    Log.warn("DownloadWrapperLogic", "Not allowed downloading file from search");
                                    continue;
                                }
                            }
                            File targetFile;
                            // With no directory, the target is the file's recorded local path, and
                            // a file without one gets a null target and is left alone. With a
                            // directory, the target is that directory plus the file name.
                            if (TextUtils.isEmpty(downloadDirectory)) {
                                final String localPath = cloudFile.getLocalPath();
                                if (!TextUtils.isEmpty(localPath)) {
                                    targetFile = new File(localPath);
                                } else {
                                    targetFile = null;
                                }
                            } else {
                                targetFile = new File(downloadDirectory, cloudFile.getName());
                            }
                            if (targetFile != null) {
                                // When forced streaming is on and the mime type is streamable, the
                                // expected size is Long.MAX_VALUE instead of the file's size. For
                                // example, a streamable file of 5000 bytes is checked against
                                // Long.MAX_VALUE rather than 5000.
                                if (LocalFileUtils.isFileDownloaded(targetFile, forceStreamable && MimeUtils.isStreamable(cloudFile.getMimeType()) ? Long.MAX_VALUE : cloudFile.getSize())) {
                                    // A file already on disk is marked downloaded within the
                                    // shared batch, and a long toast shows its name and parent
                                    // directory.
                                    FileRecordOperations.updateDownloadStatus(cloudFile, true, batchOperation);
                                    ViewUtils.showMessage(String.format(PackageUtils.getString(R.string.file_was_saved_to), cloudFile.getName(), targetFile.getParent()), Toast.LENGTH_LONG);
                                } else {
                                    // Otherwise the file is queued in the same batch, and its
                                    // parent id is recorded only when it is non-empty.
                                    DownloadController.getInstance().applyFile(cloudFile, true, batchOperation);
                                    if (!TextUtils.isEmpty(cloudFile.getParentId())) {
                                        set.add(cloudFile.getParentId());
                                    }
                                }
                            }
                        }
                    }
                    // All status updates and download requests are applied by this one execute
                    // after the loop, and the parent-id set goes to the callback.
                    batchOperation.execute(new ContentSwapCallback(set, 7));
                }
                // Folders are synced whether or not file ids were present, one sync call per
                // folder id, after the file batch has been started.
                for (final String folderSourceId : opt.getFolderSourceIds()) {
                    SyncService.downloadFolders(folderSourceId);
                }
                break;
                
            case 5:    
                final DownloadManagerWrapper downloadManagerWrapper = (DownloadManagerWrapper) target;
                final Intent onReceivedIntent = (Intent) value;
                // Passes the wrapper and the intent to the static handler, which does the intent
                // processing.
                DownloadManagerWrapper.handleIntent(downloadManagerWrapper, onReceivedIntent);
                break;
            
            default:   
                final Tip mainTip = (Tip) target;
                final View tipAnchor = (View) value;
                // Reached for every kind not listed above, so a pair that is not a tip and a view
                // throws ClassCastException here.
                Tip.showAt(mainTip, tipAnchor);
                break;
        }
    }
}
