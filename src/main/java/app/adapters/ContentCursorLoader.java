/*
 * Builds a CursorLoader that queries its URI with is_cursor_loader=true added and reloads at most
 * every 500 ms.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;

import com.lanvilor.utils.Log;

public class ContentCursorLoader extends androidx.loader.content.CursorLoader {

    private static final String TAG = ContentCursorLoader.class.getSimpleName();

    public ContentCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);

        // super got the caller's URI, and setUri replaces it so queries carry the extra parameter,
        // while the debug log still prints the URI without it.
        Uri loaderUri = uri.buildUpon().appendQueryParameter("is_cursor_loader", "true").build();
        setUri(loaderUri);

        setUpdateThrottle(500L);
        Log.debug(TAG, "Create loader: " + uri.toString());
    }
}
