package com.lanvilor.upload;

/**
 * A screen that knows the cloud folder chosen as the upload target.
 */
public interface FolderIdProvider {
    String getFolderId();
}
