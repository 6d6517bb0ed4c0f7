/*
 * Picks the cursor a preview should open and passes it, with the position, to OpenPreviewRunnable
 * through PackageUtils.runInUIThread. For a locally cached copy with a cloud source id, it looks
 * up the cloud file, queries a cursor for that file's source id and moves it there. When the
 * lookup or the query returns null, the original cursor is kept.
 */
package app.preview;

import android.database.Cursor;
import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.SandboxUtils;

import java.util.Objects;

public final class PageLoadRunnable implements Runnable {
    public final PreviewFragment fragment;
    public final ContentsCursor cursor;
    public final int position;

    @Override
    public final void run() {
        PreviewFragment fragment = this.fragment;
        ContentsCursor cursor = this.cursor;
        int position = this.position;
        int flags = PreviewFragment.NONE;
        Objects.requireNonNull(fragment);
        // a local copy is swapped for a cursor on its cloud file when one is known
        if (SandboxUtils.isCacheKey(cursor.getSourceId()) && !TextUtils.isEmpty(cursor.getCloudSourceId())) {
            CloudFile file = FileProcessor.findCloudFile(cursor.getCloudSourceId(), cursor.getCloudParentId(), cursor.getOwnerId());
            if (file != null) {
                Cursor filesCursor = FileProcessor.querySourceIds(new String[]{file.getSourceId()}, false, null);
                if (filesCursor != null) {
                    cursor = new ContentsCursor(filesCursor);
                    // If the new cursor cannot be moved to the file, it is closed and no preview
                    // is opened.
                    if (!cursor.moveToSourceId(file.getSourceId())) {
                        filesCursor.close();
                        return;
                    }
                }
            }
        }
        // The activity is read when run executes, not when the runnable is built.
        PackageUtils.runInUIThread(new OpenPreviewRunnable(fragment, fragment.getActivity(), cursor, position));
    }

    public PageLoadRunnable(PreviewFragment fragment, ContentsCursor cursor, int position) {
        this.fragment = fragment;
        this.cursor = cursor;
        this.position = position;
    }
}
