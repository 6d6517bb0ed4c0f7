/*
 * Packs one of three deferred actions into a Task, chosen by kind. Kind 0 takes a string from
 * CloudActivity and, if it is a content URI, hands it to an attachment copy; otherwise each query
 * parameter becomes an open request. Kind 1 passes an authenticator result Intent to
 * AuthenticatorActivity. Any other kind asks PermissionDispatcher for an auth permission. The
 * untyped target and argument fields are cast in run according to kind, so each constructor must
 * pair them to match; the lifecycle hooks do nothing.
 */
package app.dispatch;

import android.content.Intent;
import android.net.Uri;

import app.async.Threads;
import app.tasks2.Task;

import com.lanvilor.CloudActivity;
import com.lanvilor.activities.BaseActivity;
import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.utils.StringUtils;
import permission.PermissionDispatcher;

import java.util.Objects;

public final class ActionTask implements Task {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Used for kinds 0 and 1: target must really be a CloudActivity for kind 0 or an
     * AuthenticatorActivity for kind 1, or the cast in run throws ClassCastException.
     */
    public ActionTask(BaseActivity baseActivity, Object argument, int kind) {
        this.kind = kind;
        this.target = baseActivity;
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
                String data = (String) this.argument;
                int mode = CloudActivity.DEFAULT_MODE;
                // Throws NullPointerException before any parsing if no activity was stored.
                Objects.requireNonNull(activity);
                Uri uri = Uri.parse(data);
                // Content URIs go to AttachmentCopyTask kind 0, scheduled after 500 ms, which
                // copies the content into the cache and opens the copy.
                if (StringUtils.isSameString(uri.getScheme(), "content")) {
                    Threads.scheduleDelayed(new AttachmentCopyTask(activity, uri, 0), 500L);
                } else {
                    // Treat the data as a query string and dispatch every parameter by its name
                    Uri query = Uri.parse("?" + data);
                    // With the leading '?', a string such as "a=1&b=2" yields the parameter names
                    // a and b.
                    for (String name : query.getQueryParameterNames()) {
                        String value = query.getQueryParameter(name);
                        // A name with no value is passed on as an empty string rather than null.
                        if (value == null) {
                            value = "";
                        }
                        // Each parameter is posted through Threads.named using its own name, with
                        // its value wrapped in an OpenUriTask under the tag "openUri".
                        Threads.named(name).post("openUri", new OpenUriTask(activity, value));
                    }
                }
                return;
            }
            case 1:
                AuthenticatorActivity.handleAuthResult((AuthenticatorActivity) this.target, (Intent) this.argument);
                return;
            default:
                // Other kinds use the layout of the second constructor: the argument is the
                // permission string and the target is the callback.
                PermissionDispatcher.requestAuthPermission((String) this.argument, (PermissionDispatcher.PermissionCallback) this.target);
                return;
        }
    }

    @Override // app.tasks2.Task
    public void safeExecute() {
        switch (this.kind) {
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }

    /**
     * Only way to build kind 2; the field roles match the casts in the default branch of run.
     */
    public ActionTask(String permission, PermissionDispatcher.PermissionCallback permissionCallback) {
        this.kind = 2;
        this.argument = permission;
        this.target = permissionCallback;
    }
}
