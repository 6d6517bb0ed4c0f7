/*
 * Opens a local file in CloudActivity when the callback fires and picks the route by URI scheme.
 * The constructor captures the activity, URI, MIME type and auth info. accept ignores its argument
 * and uses only these captured values. Content URIs go to AttachmentCopyTask after a 500 ms delay.
 * Any other scheme is resolved to a path and opened on the main thread.
 */
package app.dispatch;

import android.net.Uri;

import app.async.Threads;
import app.tasks2.TargetCallback;

import com.lanvilor.CloudActivity;
import com.lanvilor.core.ShareAuthLink;
import com.lanvilor.social.AuthInfo;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StringUtils;

public final class LocalUriOpener implements TargetCallback {
    public final CloudActivity activity;
    public final Uri uri;
    public final String mimeType;
    public final AuthInfo authInfo;

    public LocalUriOpener(CloudActivity cloudActivity, Uri uri, String mimeType, AuthInfo authInfo) {
        this.activity = cloudActivity;
        this.uri = uri;
        this.mimeType = mimeType;
        this.authInfo = authInfo;
    }

    @Override
    public final void accept(Object object) {
        CloudActivity activity = this.activity;
        Uri uri = this.uri;
        String mimeType = this.mimeType;
        AuthInfo authInfo = this.authInfo;

        Log.debug("CloudActivity", "Open local file: ", uri);
        // For "sourceId" URIs the last path segment is the id. A cache key opens directly, and any
        // other id opens a preview carrying the URI, MIME type and auth info.
        if (StringUtils.isSameString(uri.getScheme(), "sourceId")) {
            String lastPathSegment = uri.getLastPathSegment();
            if (SandboxUtils.isCacheKey(lastPathSegment)) {
                activity.openFileById(lastPathSegment, false);
            } else {
                activity.openPreviewFile(lastPathSegment, new ShareAuthLink(uri, mimeType, authInfo));
            }
        } else if (StringUtils.isSameString(uri.getScheme(), "content")) {
            Threads.scheduleDelayed(new AttachmentCopyTask(activity, uri, 0), 500L);
        } else {
            // For schemes other than sourceId and content, the URI is turned into a path. An empty
            // path opens nothing and reports nothing.
            String localPath = MediaStoreUtils.getPath(uri);
            if (StringUtils.isNotEmpty(localPath)) {
                Threads.postToMain(new OpenPathTask(activity, localPath, 0));
            }
        }
    }
}
