package app.breadcrumbs;

import logging.Logger;

public class BreadcrumbsLogger implements BreadcrumbHandler {
    @Override
    public void onRegisterFailed(BreadcrumbReceiver failed) {
        // Only logs. The failed receiver is ignored, and nothing is retried.
        Logger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
