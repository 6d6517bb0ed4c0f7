/*
 * For kind 0, imports a content URI shared with CloudActivity. It reads the display name through
 * the content resolver and picks a MIME type from the extension. It then copies the bytes into an
 * export cache file keyed by an MD5 of the URI, refreshes the file cache and opens the local copy.
 * An empty name ends with a CallbackTask and OpenFailedAction posted through Threads.runOrPost;
 * any other failure shows the unable-to-open toast. Any other kind builds a CallbackDispatcher for
 * a SocialSignInManager and runs it under the shared TaskErrorHandler.
 */
package app.dispatch;

import android.database.Cursor;
import android.net.Uri;

import app.async.Threads;
import app.async.TaskWrapper;
import app.async.TaskErrorHandler;
import app.tasks2.Task;

import com.lanvilor.CloudActivity;
import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.cache.FileCache;
import com.lanvilor.controllers.CallbackDispatcher;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.social.SocialSignInManager;
import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.utils.Md5Utils;
import permission.PermissionDispatcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class AttachmentCopyTask implements Task {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Kind 0 expects a CloudActivity target and a Uri argument; other kinds expect a
     * SocialSignInManager and a SignInProvider.
     */
    public AttachmentCopyTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // app.tasks2.Task
    public void onBeforeStart() {
    }

    @Override // app.tasks2.Task
    public void onComplete() {
    }

    @Override // app.tasks2.Task
    public void onFinished() {
    }

    @Override // app.tasks2.Task
    public void handleError(Throwable error) {
        switch (this.kind) {
            default:
                throw new RuntimeException(error);
        }
    }

    @Override // app.tasks2.Task
    public final void run() {
        switch (this.kind) {
            case 0: {
                CloudActivity activity = (CloudActivity) this.target;
                Uri uri = (Uri) this.argument;
                int mode = CloudActivity.DEFAULT_MODE;
                Objects.requireNonNull(activity);

                // Resolve the display name of the shared content
                String fileName = null;
                try {
                    // Only the _display_name column is requested, so index 0 of the column names
                    // is that column.
                    Cursor cursor = PackageUtils.getContentResolver()
                            .query(uri, new String[]{"_display_name"}, null, null, null);
                    // A null cursor leaves fileName null, which leads to the empty-name path
                    // below.
                    if (cursor != null) {
                        String displayName = null;
                        try {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(cursor.getColumnNames()[0]);
                                if (columnIndex >= 0) {
                                    displayName = cursor.getString(columnIndex);
                                }
                            }
                        } finally {
                            // Closed in finally, so the cursor is released even if reading it
                            // throws.
                            cursor.close();
                        }
                        // Keeps only the last segment of the provider's name: "a/b/report.pdf"
                        // becomes "report.pdf", and "." or ".." become null.
                        fileName = lastPathSegment(displayName);
                    }
                } catch (Exception e) {
                    // Query failures are only logged; fileName stays null and the empty-name path
                    // handles it.
                    Log.info("AttachUtils", e);
                }

                if (StringUtils.isNullOrEmpty(fileName)) {
                    Log.warn("CloudActivity", "Open Uri failed: ", "Resolved filename is empty");
                    // CallbackTask kind 0 calls CloudActivity.showReaderLibrary with a null
                    // Bundle, then OpenFailedAction runs.
                    Threads.runOrPost(new CallbackTask(activity, null, 0));
                    Threads.runOrPost(OpenFailedAction.INSTANCE);
                    return;
                }

                String mimeType = null;
                if (StringUtils.isNullOrEmpty(mimeType)) {
                    // No extension, or one MimeUtils cannot map, falls back to
                    // application/octet-stream; "notes.txt" gets whatever MimeUtils maps txt to.
                    String extension = LocalFileUtils.getExtension(fileName);
                    if (StringUtils.isNotEmpty(extension)) {
                        mimeType = MimeUtils.getMimeTypeForExtension(extension);
                        if (!StringUtils.isNotEmpty(mimeType)) {
                            mimeType = "application/octet-stream";
                        }
                    } else {
                        mimeType = "application/octet-stream";
                    }
                }

                // A name without an extension skips the copy and ends at the toast.
                if (StringUtils.isNotEmpty(LocalFileUtils.getExtension(fileName))) {
                    // The MD5 of the full URI string keys the export file, so the same URI maps to
                    // the same cache file each time.
                    String md5 = Md5Utils.md5(uri.toString());
                    if (StringUtils.isNotEmpty(md5)) {
                        // A null file from CacheUtils also ends at the toast.
                        File file = CacheUtils.getExportFile(md5, fileName, true);
                        if (file != null) {
                            // Copy the content into the local cache file
                            boolean copied = false;
                            try {
                                // The parent folder must exist before FileOutputStream opens the
                                // file; if mkdirs fails, nothing is copied.
                                if (!LocalFileUtils.mkdirs(file.getParentFile())) {
                                    Log.error("AttachUtils", "Fail create destination folder: ", file.getParent());
                                } else {
                                    InputStream input = AppContext.getContext().getContentResolver().openInputStream(uri);
                                    if (input != null) {
                                        int total;
                                        try {
                                            // Try-with-resources closes the output stream, and the
                                            // outer finally closes the input stream even if
                                            // writing throws.
                                            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
                                                byte[] buffer = new byte[8192];
                                                total = 0;
                                                int read;
                                                // Copies in 8192-byte chunks until read returns -1,
                                                // summing the bytes: a 20000-byte stream takes reads
                                                // of 8192, 8192 and 3616.
                                                while ((read = input.read(buffer)) >= 0) {
                                                    output.write(buffer, 0, read);
                                                    total += read;
                                                }
                                                output.flush();
                                            }
                                        } finally {
                                            input.close();
                                        }
                                        // A zero-byte copy counts as a failure, so empty content
                                        // ends at the toast instead of being opened.
                                        copied = total > 0;
                                    }
                                }
                            } catch (IOException e) {
                                // I/O errors are only logged; copied stays false.
                                Log.info("AttachUtils", e);
                            }
                            if (copied) {
                                // The EXPORT cache entry is refreshed under the same md5 and
                                // file-name key that named the file.
                                FileCache.getInstance().refresh(FileCache.buildKey(md5, fileName), FileCache.CacheType.EXPORT);
                                // Opens the local file URI with the derived MIME type; return
                                // skips the toast.
                                activity.openUri(Uri.fromFile(file), mimeType, null);
                                return;
                            }
                        }
                    }
                }
                // Reached when the name has no extension, the MD5 is empty, no cache file is
                // returned, or the copy did not succeed.
                ViewUtils.showToast(R.string.unable_to_open_file);
                return;
            }
            default: {
                SocialSignInManager manager = (SocialSignInManager) this.target;
                SocialSignInManager.SignInProvider callback = (SocialSignInManager.SignInProvider) this.argument;
                Objects.requireNonNull(manager);
                // The dispatcher gets the manager and provider with its own kind 2, is wrapped
                // with the shared TaskErrorHandler, and runs through SafeTaskRunner.
                CallbackDispatcher dispatcher = new CallbackDispatcher(manager, callback, 2);
                int priority = Threads.ZERO;
                TaskWrapper wrapper = TaskWrapper.wrap(dispatcher);
                wrapper.setErrorHandler(TaskErrorHandler.instance);
                android.support.v4.media.SafeTaskRunner.execute(wrapper);
                return;
            }
        }
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        switch (this.kind) {
            case 0:
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }

    /**
     * Returns null for null input or when the last segment is "." or ".."; File.getName splits on
     * the platform separator.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = new File(name).getName();
        if (".".equals(segment) || "..".equals(segment)) {
            return null;
        }
        return segment;
    }
}
