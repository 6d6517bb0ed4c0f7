/*
 * Resolves the file ids of a selection to CloudFile records and exports each one through
 * ExportFileController with the two stored flags. Folder ids in the selection are not read, and a
 * selection without file ids does nothing.
 */
package app.actions;

import com.lanvilor.SelectedItems;
import com.lanvilor.client.CloudFile;
import com.lanvilor.controllers.ExportFileController;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.utils.ArrayUtils;

public final class ExportSelectedRunnable implements Runnable{
    public final SelectedItems items;
    public final boolean selectStub;
    public final boolean skipLock;

    public ExportSelectedRunnable(SelectedItems items, boolean selectStub, boolean skipLock) {
        this.items = items;
        this.selectStub = selectStub;
        this.skipLock = skipLock;
    }

    @Override
    public final void run() {
        SelectedItems items = this.items;
        boolean selectStub = this.selectStub;
        boolean skipLock = this.skipLock;

        if (!ArrayUtils.isCollectionEmpty(items.getFileSourceIds())) {
            String selectedSourceIds[] = ArrayUtils.toTypedArray(items.getFileSourceIds(), String.class);
            // remoteOnly is only read on the scoped path below, so in effect it depends on whether
            // a non-null uri is a feed or favourites uri.
            boolean remoteOnly = (items.getUri() == null) || ContentUriMatcher.isFeedOrFavouritesUri(items.getUri());
            CloudFile files[];
            // Example: a selection from a feed uri calls findBySourceIdsScoped(ids, true), one
            // from another uri calls findBySourceIdsScoped(ids, false), and one with no uri calls
            // findBySourceIds(ids).
            if (items.getUri() != null) {
                files = FileProcessor.findBySourceIdsScoped(selectedSourceIds, remoteOnly);
            } else {
                files = FileProcessor.findBySourceIds(selectedSourceIds);
            }
            CloudFile aCloudFile[] = files;
            int i = 0;
            for (int len = aCloudFile.length; i < len; i++) {
                CloudFile cloudFile = aCloudFile[i];
                ExportFileController.getInstance().exportCloudFile(cloudFile, selectStub, skipLock);
            }
        }
    }
}
