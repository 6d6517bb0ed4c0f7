/*
 * Builds a positions URI for an item. A null or empty itemId gives the bare positions collection
 * URI; otherwise itemId is appended as one path segment.
 */
package app.sync2;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.provider.CloudContract;

public class ItemUris {
    public static Uri buildItemUri(String itemId) {
        Uri uri;
        if (TextUtils.isEmpty(itemId)) {
            uri = CloudContract.Positions.getPositionsUri();
        } else {
            uri = CloudContract.Positions.getPositionsUri().buildUpon().appendPath(itemId)
                    .build();
        }
        return uri;
    }
}
