/*
 * When onFragmentReady runs, moves the owner's cursor to folderName and, only if that source id is
 * found, passes it to owner.onSourceChanged, which enters a folder or handles a file. This lets a
 * load result open an item after the current load step has finished.
 */
package com.lanvilor;

import androidx.fragment.app.Fragment;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class FolderNavigationTask extends PackageUtils.FragmentRunnable {
    final String folderName;
    final LocalFilesFragment owner;

    FolderNavigationTask(LocalFilesFragment owner, Fragment fragment, String folderName) {
        super(fragment);
        this.owner = owner;
        this.folderName = folderName;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {

        // Запускаем обработчик
        ContentsCursor cursor = owner.getCursor();
        if (cursor != null) {
            if (cursor.moveToSourceId(folderName)) {
                owner.onSourceChanged(folderName);
            }
        }

    }
}
