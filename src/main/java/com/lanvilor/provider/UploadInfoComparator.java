/*
 * Orders UploadInfo objects by folder id alone, using its compareTo; both arguments must be
 * UploadInfo instances.
 */
package com.lanvilor.provider;

import com.lanvilor.sdk.upload.UploadInfo;

import java.util.Comparator;

public final class UploadInfoComparator implements Comparator {

    public static final UploadInfoComparator INSTANCE = new UploadInfoComparator();

    private UploadInfoComparator() {}

    @Override
    public final int compare(Object o1, Object o2) {
        UploadInfo f1 = (UploadInfo) o1;
        UploadInfo f2 = (UploadInfo) o2;

        return f1.getFolderId().compareTo(f2.getFolderId());
    }
}
