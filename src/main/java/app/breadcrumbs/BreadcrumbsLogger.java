/*
 * Implements the callback by writing one fixed debug message through the Crashlytics logger,
 * ignoring the handler passed in.
 */
package app.breadcrumbs;

import com.google.firebase.crashlytics.internal.Logger;

public class BreadcrumbsLogger implements BreadcrumbHandler {
    @Override
    public void onRegisterFailed(com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler failed) {
        Logger.getLogger().d("Could not register handler for breadcrumbs events.");
    }
}
