/*
 * Launches an external reader app on a file, either as a local file URI or as a source-id link,
 * and reports preview and open events to analytics. Every open path funnels into
 * openInReader(String, String), which returns unless the reader package is installed, builds an
 * ACTION_VIEW intent with one of two custom MIME types and starts it on the UI thread. When the
 * reader is missing, openReaderInPlayStore registers a package receiver, remembered through a
 * static weak reference, and sends the user to the store. When the reader package is added, that
 * receiver unregisters itself, resolves the source id to a file and opens it.
 */
package com.lanvilor.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.CloudActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.IntentUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;

import app.dispatch.IntentDispatchTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class ForSharedReaderController {

    private static final String TAG = "ForSharedReaderController";

    private static final String MIME_TYPE_READER_LOCAL_LINK
            = "application/reader.external.file.local.link";
    private static final String MIME_TYPE_READER_SOURCE_LINK
            = "application/reader.external.file.source.link";

    /**
     * Holds, weakly, the receiver most recently registered by openReaderInPlayStore; onReceive
     * compares itself against this referent, so only the latest store request acts.
     */
    private static WeakReference<ReaderInstalledReceiver> readerInstalledReceiverRef;

    /**
     * Same extension test that sendOpenGAEvent and sendPreviewGAEvent repeat inline to choose
     * between document and book.
     */
    public static boolean checkIsDocument(ContentsCursor cursor) {
        String extension = LocalFileUtils.getFileExtension(cursor.getName());
        return FileTypes.isDocExtensionNonEmpty(extension);
    }

    public static boolean isExternalLinkMimeType(String mimeType) {
        // Case-insensitive match against the two types this class puts on its intents; a null
        // mimeType gives false, since equalsIgnoreCase returns false for null.
        return MIME_TYPE_READER_LOCAL_LINK.equalsIgnoreCase(mimeType)
                || MIME_TYPE_READER_SOURCE_LINK.equalsIgnoreCase(mimeType);
    }

    /**
     * Starts the reader intent (for tasks posted with the intent as their target).
     */
    public static void runTask(Intent intent) {
        startReaderIntent(intent);
    }

    private static void startReaderIntent(Intent intent) {
        IntentUtils.startIntent(intent);
    }

    public static void openInReader(ContentsCursor cursor) {
        // A cursor whose isValidCursorState is false opens nothing.
        if (cursor.isValidCursorState()) {
            openInReader(cursor.getSourceId(), cursor.getLocalPath());
        }
    }

    public static void openReaderInPlayStore(String sourceId) {
        // Starts listening for package install and add broadcasts before sending the user to the
        // store, so the file for sourceId can be opened once the reader appears.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: data URIs, and a filter with no data scheme does not
        // match intents that have data.
        filter.addDataScheme("package");

        ReaderInstalledReceiver newReceiver = null;
        if (readerInstalledReceiverRef != null) {
            ReaderInstalledReceiver oldReceiver = readerInstalledReceiverRef.get();
            // A receiver from an earlier call is unregistered first; if that throws, for example
            // because its own onReceive already unregistered it, the error is logged and setup
            // continues.
            if (oldReceiver != null) {
                try {
                    Context appContext = PackageUtils.getAppContext();
                    appContext.unregisterReceiver(oldReceiver);
                } catch (Exception exc) {
                    Log.error(TAG, exc.getMessage(), exc);
                }
            }
        }
        newReceiver = new ReaderInstalledReceiver(sourceId);
        // Registered on the application context rather than an activity, so it stays registered
        // after the calling screen closes, until it unregisters itself.
        PackageUtils.getAppContext().registerReceiver(newReceiver, filter);
        readerInstalledReceiverRef = new WeakReference<ReaderInstalledReceiver>(newReceiver);
        if (TextUtils.isEmpty("market://details?id=com.lanvilor.reader")) {
            return;
        }

        Uri marketUri = Uri.parse("market://details?id=com.lanvilor.reader");
        PackageUtils.runInUIThread(new IntentDispatchTask(
                marketUri, 9));
    }

    /**
     * Remembers one source id and opens it in the reader once the reader package has been
     * installed.
     */
    static class ReaderInstalledReceiver extends BroadcastReceiver {
        private String sourceId;

        ReaderInstalledReceiver(String sourceId_) {
            this.sourceId = sourceId_;
        }

        void runOpenInReader() {
            openInReader(sourceId);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns if this is no longer the referent, including when the weak reference has
            // been cleared, so a superseded receiver never opens a file.
            ReaderInstalledReceiver currentReceiver = readerInstalledReceiverRef.get();
            if (currentReceiver != this) {
                return;
            }

            // Data string looks like package:com.example.app; removing the scheme prefix leaves
            // com.example.app for the comparison below.
            String dataPackageNameStr = intent.getDataString().replace("package:", "");
            if (!TextUtils.equals(dataPackageNameStr, "com.lanvilor.reader")) {
                return;
            }

            Context appContext = PackageUtils.getAppContext();
            // Unregistered before opening, so a second broadcast for the same package cannot open
            // the file again.
            appContext.unregisterReceiver(this);
            PackageUtils.runInUIThread(this::runOpenInReader);
        }

    }

    /**
     * Category is Document or Book by extension; an invalid cursor sends nothing.
     */
    public static void sendOpenGAEvent(ContentsCursor cursor) {
        if (!cursor.isValidCursorState()) {
            return;
        }

        String extension = LocalFileUtils.getFileExtension(cursor.getName());
        boolean isDocument = FileTypes.isDocExtensionNonEmpty(extension);

        GoogleAnalyticsUtils.getInstance().trackAppEvent(
                isDocument ? "File Preview - Document" : "File Preview - Book",
                "Open in Reader");
    }

    public static void sendPreviewGAEvent(ContentsCursor cursor) {
        if (!cursor.isValidCursorState()) {
            return;
        }

        String extension = LocalFileUtils.getFileExtension(cursor.getName());
        boolean isDocument = FileTypes.isDocExtensionNonEmpty(extension);
        boolean isGlobal = cursor.isGlobalNonUser();
        GoogleAnalyticsUtils analytics = GoogleAnalyticsUtils.getInstance();
        String sourceId = cursor.getSourceId();
        // Category checks global non-user results first, then cache-key source ids, else plain
        // preview; e.g. a non-global cursor whose source id is a cache key logs File Preview -
        // Local with a type label of Document or Book.
        analytics.trackAppEvent(
                isGlobal ? "File Preview - Search" :
                        SandboxUtils.isCacheKey(sourceId)
                                ? "File Preview - Local" : "File Preview",
                isDocument ? "Type - Document" : "Type - Book");
    }

    public static void openInReader(CloudFile cloudFile) {
        openInReader(cloudFile.getSourceId(), cloudFile.getLocalPath());
    }

    public static void openInReader(String sourceId) {
        // First looks the file up by its own source id; failing that, queries the files provider
        // for rows whose link_source_id equals sourceId and takes the first result.
        CloudFile cloudFile = FileProcessor.findBySourceId(sourceId);
        if (cloudFile == null) {
            CloudFile[] cloudFileArr = ArrayUtils
                    .toTypedArray(FileProcessor.toList(PackageUtils.getContentResolver().query(
                            CloudContract.Files2.getSearchOrAllUri(false), null,
                            "link_source_id=?", new String[]{sourceId}, null)),
                            CloudFile.class);
            if (!ArrayUtils.isArrayEmpty(cloudFileArr)) {
                cloudFile = cloudFileArr[0];
            }
        }
        // When neither lookup finds a file, nothing opens.
        if (cloudFile != null) {
            openInReader(cloudFile);
        }
    }

    public static void openInReader(String sourceId, String path) {
        // Returns silently when the reader is not installed; the install flow is started
        // separately through openReaderInPlayStore.
        if (!IntentUtils.isAppInstalled("com.lanvilor.reader")) {
            return;
        }

        String mimeType = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (SandboxUtils.isCacheKey(sourceId)) {
            // An empty or missing path is logged and no intent is started.
            if (TextUtils.isEmpty(path) || !LocalFileUtils.fileExists(path)) {
                Log.error(TAG, "Local file not found: " + path);
                return;
            }
            Uri uri = Uri.fromFile(new File(path));
            mimeType = MIME_TYPE_READER_LOCAL_LINK;
            intent.setDataAndType(uri, mimeType);
        } else {
            // the value is not used; reading it only loads the class
            int mPlacePosVar = CloudActivity.PLACEHOLDER_INDEX;
            Uri uri = new Uri.Builder()
                    .scheme("sourceId")
                    .authority("")
                    .path(sourceId)
                    .appendQueryParameter("preview_single_file",
                            Boolean.toString(true))
                    .build();
            mimeType = MIME_TYPE_READER_SOURCE_LINK;
            intent.setDataAndType(uri, mimeType);
        }

        // NEW_TASK allows the activity to start without an activity context; setPackage restricts
        // resolution to the reader package only.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.lanvilor.reader");

        // Posted to the UI thread so this method can be called from any thread, including the
        // receiver's lookup path.
        PackageUtils.runInUIThread(() -> startReaderIntent(intent));
    }

}
