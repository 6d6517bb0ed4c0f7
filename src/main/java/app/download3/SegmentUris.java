/*
 * Gives the segment URI: the shared base URI plus a "segment" path.
 */
package app.download3;

import android.net.Uri;

public class SegmentUris extends DownloadUris {
    public static Uri getSegmentUri() {
        return Uri.withAppendedPath(getBaseUri(), "segment");
    }
}
