/*
 * An immutable pair of a CloudActivity and a path, used as a Chain argument.
 */
package app.dispatch;

import app.async.Chain;

import com.lanvilor.CloudActivity;

public final class OpenRequest implements Chain.Argument {
    public final CloudActivity activity;
    public final String path;

    public OpenRequest(CloudActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }
}
