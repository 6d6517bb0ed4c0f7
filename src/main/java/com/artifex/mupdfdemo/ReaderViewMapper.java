package com.artifex.mupdfdemo;

import android.net.Uri;

import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

/**
 * Reader-build helper for change batches.
 */
public final class ReaderViewMapper {

    private ReaderViewMapper() {
    }

    /**
     * Adds the reader's library views (the feed and the library by name) to a set of changed
     * URIs, so they are notified with the batch.
     */
    public static void addDefaultUris(HashSet<Uri> uris) {
        uris.add(CloudContract.MyLibrary.getFeedViewUri());
        uris.add(CloudContract.MyLibrary.getMyLibraryNameUri());
    }
}
