/*
 * Each time any activity resumes, requests a connection check with the short 100 ms debounce.
 */
package com.lanvilor.utils;

import android.app.Activity;

class ResumeTracker extends ActivityCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        ConnectivityMonitor.updateConnectedState(true);
    }
}
