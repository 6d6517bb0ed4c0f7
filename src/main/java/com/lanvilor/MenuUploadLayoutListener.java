package com.lanvilor;

import android.view.ViewTreeObserver;

import com.lanvilor.app.R;
import com.lanvilor.controllers.NavigationItem;

class MenuUploadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CloudActivity activity;

    MenuUploadLayoutListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // On other tabs the listener stays attached and keeps checking on each layout.
        if(activity.currentNavItem.getTab() != NavigationItem.Tab.MY_FILES) {
            return;
        }

        if(activity.toolbar.findViewById(R.id.menu_upload) != null) {
            // It detaches itself once the upload item exists, so each registration shows the
            // next due tip at most once.
            activity.toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            activity.tipsManager.getCallbacks().showNextTip(activity);
        }
    }
}
