/*
 * Single-method callback receiving a Crashlytics breadcrumbs BreadcrumbHandler, which shares this
 * interface's simple name.
 */
package app.breadcrumbs;

public interface BreadcrumbHandler {
    void onRegisterFailed(com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler failed);
}
