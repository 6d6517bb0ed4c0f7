/*
 * Maps the four paths of the provider's authority to the codes that DownloadProvider switches on:
 * task 1, segment 2, task/# 3, segment/# 4. Here # matches a numeric id, and any other URI yields
 * NO_MATCH.
 */
package com.lanvilor.sdk.download.database;

import android.content.UriMatcher;

class DownloadUriMatcher extends UriMatcher {

    protected DownloadUriMatcher() {
        super(NO_MATCH);

        this.addURI("com.lanvilor.sdk.download_manager", DownloadProvider.TABLE_TASK,                1);
        this.addURI("com.lanvilor.sdk.download_manager", DownloadProvider.TABLE_SEGMENT,             2);
        this.addURI("com.lanvilor.sdk.download_manager", DownloadProvider.TABLE_TASK + "/#",         3);
        this.addURI("com.lanvilor.sdk.download_manager", DownloadProvider.TABLE_SEGMENT + "/#",      4);
    }
}
