/*
 * Adds the reader's URIs to a set of changed URIs once a batch finishes, and can also pass the
 * batch's files to the local-state and position stores. onChanged first adds a folder-contents URI
 * when package data exists, then the default URIs. Only when makeLocal is set does it hand the
 * files to the service's localStates and cloudPositions.
 */
package com.lanvilor.services;

import android.text.TextUtils;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.OperationRecords;
import com.lanvilor.platform.PositionStorage;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;

public final class BooksSyncCallback implements BatchOperation.BatchCallback {
    public final BooksManagerService service;
    public final boolean makeLocal;
    public final File[] files;

    @Override
    public final void onChanged(HashSet uris) {
        final BooksManagerService service = this.service;
        final boolean makeLocal = this.makeLocal;
        final File[] files = this.files;
        int defaultFlags = BooksManagerService.defaultFlags;
        // Fails fast with a NullPointerException when there is no service, before anything is
        // added to the set.
        Objects.requireNonNull(service);

        final String packageData = UserUtils.getPackageData();
        // The folder URI is added only when package data is present, and before ReaderViewMapper.addDefaultUris so it is
        // part of the set passed on.
        if (!TextUtils.isEmpty(packageData)) {
            uris.add(CloudContract.FolderUris.getFolderContentsUri(packageData));
        }
        ReaderViewMapper.addDefaultUris(uris);
        // Both calls use the same files array, so the file-operation records and the position
        // paths are updated for the same set of files.
        if (makeLocal) {
            OperationRecords.updateFileOperations(files, service.localStates);
            PositionStorage.assignPathsToPositions(files, service.cloudPositions);
        }
    }

    /**
     * All three values are kept as given and read again on every onChanged call.
     */
    public BooksSyncCallback(BooksManagerService service, boolean makeLocal, File[] files) {
        this.service = service;
        this.makeLocal = makeLocal;
        this.files = files;
    }
}
