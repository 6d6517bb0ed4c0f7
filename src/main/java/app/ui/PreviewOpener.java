package app.ui;

import android.os.Bundle;

import com.lanvilor.CloudActivity;
import com.lanvilor.controllers.NavigationItem;

/**
 * Opens a book of the library by its source id: My Library is shown with the id as "source_id",
 * and the library opens that item's preview once its list is loaded.
 */
public final class PreviewOpener implements Runnable {
    public final CloudActivity activity;
    public final String sourceId;

    public PreviewOpener(CloudActivity activity, String sourceId) {
        this.activity = activity;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        Bundle args = new Bundle();
        args.putString("source_id", sourceId);
        activity.selectNavItem(new NavigationItem(NavigationItem.Tab.READER_MY_LIBRARY), args);
    }
}
