/*
 * Deferred step, run once the fragment is ready, that moves a list fragment to another folder.
 * First it saves the first visible position of the folder being left and stores the target
 * sourceId as the last folder of the current navigation mode; then it loads sourceId. Saving
 * happens only when a folder is shown, while the load happens in every case.
 */
package com.lanvilor;

import androidx.fragment.app.Fragment;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class SaveFolderStateCallback extends PackageUtils.FragmentRunnable {

    final FileListFragment listFragment;
    final String sourceId;

    SaveFolderStateCallback(FileListFragment listFragment, Fragment fragment, String sourceId) {
        super(fragment);

        this.listFragment = listFragment;
        this.sourceId = sourceId;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        if (listFragment.currentFolder != null) {
            String folderId = listFragment.currentFolder.getSourceId();

            // Save the first visible position of the current folder
            listFragment.putSavedPosition(
                    listFragment.currentContentsMatchId(),
                    folderId,
                    listFragment.itemsView.getFirstVisiblePosition());

            //region Save preferences
            switch (listFragment.navigationMode) {
                case 0:
                    listFragment.preferences.lastMyFilesFolderId().put(sourceId);
                    break;

                case 1:
                    listFragment.preferences.lastSharedWithMeFolderId().put(sourceId);
                    break;

                // Navigation modes other than 0 and 1 store no last folder.
                default:
                    break;
            }
            //endregion
        }

        // Start loading new folder contents
        listFragment.loadFolder(sourceId);
    }

}
