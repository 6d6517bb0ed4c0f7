/*
 * Lazily builds a content-scheme base URI with a fixed authority on first call, then returns that
 * same cached instance to every URI helper.
 */
package app.download3;

import android.net.Uri;

abstract public class DownloadUris {
    protected static Uri baseUri;

    public static Uri getBaseUri()
    {
        if (baseUri == null)
        {
            baseUri = (new android.net.Uri.Builder())
                    .scheme("content").authority("com.lanvilor.sdk.download_manager").build();
        }
        return baseUri;
    }
}
