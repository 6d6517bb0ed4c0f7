package com.lanvilor.logic;

import app.actions.AddToAccountTask;

import com.lanvilor.SelectedItems;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;

/**
 * Adds the selected files to the user's own root folder, off the UI thread. For a download the
 * pending ids kept by ContentsLogic continue the flow once the files are added.
 */
final class AddItemsTask implements Runnable {
    private final ContentsManager manager;
    private final SelectedItems items;
    private final boolean forDownload;

    AddItemsTask(ContentsManager manager, SelectedItems items, boolean forDownload) {
        this.manager = manager;
        this.items = items;
        this.forDownload = forDownload;
    }

    @Override
    public void run() {
        final AddToAccountTask task = new AddToAccountTask(manager, items, UserUtils.getPackageData());
        PackageUtils.runInNotUIThread(task::safeExecute);
    }
}
