/*
 * Runs on the UI thread once its FileListFragment is ready, to open the row with a given source id
 * from the fragment's current cursor. A folder is handed to SaveFolderStateCallback, and a file
 * goes to the activity's showCursor, which requires the activity to implement Previewable.
 */
package com.lanvilor;

import androidx.fragment.app.Fragment;

import com.lanvilor.activities.Previewable;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class OpenFolderCallback extends PackageUtils.FragmentRunnable {
    final String sourceId;
    final FileListFragment fileList;
    public OpenFolderCallback(FileListFragment fileList, String sourceId) {
        super(fileList);
        this.fileList = fileList;
        this.sourceId = sourceId;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        ContentsCursor cursor = fileList.itemsView.getContentsCursor();
        if(cursor != null) {
            // Nothing happens when no cursor is loaded or it has no row with this source id. On a
            // match, the action mode is refreshed before opening.
            boolean found = cursor.moveToSourceId(sourceId);
            if(found) {
                fileList.updateActionMode();
                if(!cursor.isFile()) {
                    PackageUtils.runInUIThread(new SaveFolderStateCallback(fileList, fileList, sourceId));
                } else {
                    ((Previewable)fragment.getActivity()).showCursor(cursor);
                }
            }
        }
    }
}
