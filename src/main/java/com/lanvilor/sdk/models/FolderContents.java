/*
 * Pairs the folders and files listed in one folder, with equality and hashing based on the arrays'
 * contents rather than their identity.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;

@SuppressWarnings("unused")
public class FolderContents {
    private FolderInfo[] folders;
    private FileInfo[] files;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || FolderContents.class != obj.getClass()) return false;

        FolderContents that = (FolderContents) obj;

        return Arrays.equals(this.files, that.files) &&
                Arrays.equals(this.folders, that.folders);
    }

    public FileInfo[] getFiles() {
        return files;
    }

    public void setFiles(FileInfo[] files) {
        this.files = files;
    }

    public FolderInfo[] getFolders() {
        return folders;
    }

    public void setFolders(FolderInfo[] folders) {
        this.folders = folders;
    }

    @Override
    public int hashCode() {
        // deepHashCode hashes each array by its elements, so two instances holding distinct but
        // element-wise equal arrays, which equals accepts, also hash alike.
        return Arrays.deepHashCode(new Object[] { folders, files });
    }
}
