/*
 * Lists the visible entries of one directory on a background thread and hands back the directory,
 * the entries and the device's storage paths together in a FileListResult. Entries are sorted with
 * directories first, then by case-insensitive name. The filesystem root is handled specially: with
 * more than one storage path, the storage roots themselves become the list; otherwise the primary
 * external storage directory is listed in its place.
 */
package com.lanvilor.core;

import android.content.Context;
import android.os.Environment;

import androidx.loader.content.AsyncTaskLoader;

import com.lanvilor.sdk.wrapper.utils.StorageUtils;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.filefilter.HiddenFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListLoader extends AsyncTaskLoader<Object> {

    /**
     * Shared by every loader: directories sort before files, and ties are broken by
     * case-insensitive name.
     */
    private static CompositeFileComparator comparator =
            new CompositeFileComparator(
                    DirectoryFileComparator.DIRECTORY_COMPARATOR,
                    NameFileComparator.NAME_INSENSITIVE_COMPARATOR
            );
    private String path;

    /**
     * Only this path triggers the storage-root handling in loadInBackground; any other path is
     * listed as given.
     */
    public static File rootDir = new File(File.separator);

    public FileListLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public void deliverResult(Object ms) {
        super.deliverResult((FileListResult) ms);
    }

    @Override
    protected void onStopLoading() { }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        List<File> listFiles;
        String pathDir;

        // Read before the branch so the result carries the storage paths whichever branch runs.
        final String[] roots = StorageUtils.getStoragePaths();

        // Example: path "/" with two storage paths gives those two paths as File entries and keeps
        // "/" as the directory. With one storage path, the external storage directory is listed
        // and becomes the reported directory.
        if (this.path.equals(rootDir.getPath())) {
            // check if devices has two SD-CARDS or more
            if (roots.length > 1) {
                listFiles = new ArrayList<>(roots.length);

                for (String path : roots) {
                    listFiles.add(new File(path));
                }

                pathDir = this.path;
            } else {
                pathDir = Environment.getExternalStorageDirectory().getPath();
                listFiles = FileLister.listSortedFiles(pathDir, comparator, HiddenFileFilter.VISIBLE);
            }
        } else {
            pathDir = this.path;
            listFiles = FileLister.listSortedFiles(this.path, comparator, HiddenFileFilter.VISIBLE);
        }

        // Sorting again after listing puts the storage-root list from the first branch in the same
        // order as a normal listing.
        Collections.sort(listFiles, comparator);
        return new FileListResult(new File(pathDir), listFiles, roots);
    }

    public class FileListResult {
        private List<File> files;
        private File directory;
        private String[] storageRoots;

        public FileListResult(File directory, List<File> files, String[] storageRoots) {
            this.directory = directory;
            this.files = files;
            this.storageRoots = storageRoots;
        }

        public List<File> getFiles() {
            return files;
        }

        public File getDirectory() {
            return directory;
        }

        public String[] getStorageRoots() {
            return storageRoots;
        }
    };
}
