/*
 * Builds task content URIs, where the collection URI is the shared base plus "task".
 */
package app.download3;

import android.content.ContentUris;
import android.net.Uri;

public class TaskUris extends DownloadUris {
    public static Uri getTaskUri() {
        return Uri.withAppendedPath(getBaseUri(), "task");
    }

    /**
     * Appends the id as a last path segment, so id 42 yields the base, then task, then 42.
     */
    public static Uri getTaskUriForId(long id) {
        return ContentUris.withAppendedId(getTaskUri(), id);
    }
}
