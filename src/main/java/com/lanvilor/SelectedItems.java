/*
 * Keeps a selection of source ids split into a file set and a folder set, plus an optional Uri.
 * After construction the sets are read and changed under the instance lock, and the getters hand
 * out copies. The selection persists two ways that do not mix: saveToBundle writes JSON string
 * arrays under "uri", "files" and "folders", read back by the Bundle constructor or restoreState,
 * while writeToParcel writes the uri and two string arrays in the order the Parcel constructor
 * reads them.
 */
package com.lanvilor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SelectedItems implements Parcelable {

    /**
     * clear() leaves the uri in place; restoreState resets it to null when the bundle has none.
     * setUri and getUri take no lock.
     */
    private Uri uri = null;
    /**
     * Sets, so adding an id twice stores it once; the capacities are only initial sizes.
     */
    private final HashSet<String> fileSourceIds = new HashSet<>(16);
    private final HashSet<String> folderSourceIds = new HashSet<>(4);

    /**
     * A null uri writes no key, which is why readers check containsKey. Example: files {a, b} are
     * stored as the JSON string ["a","b"], in HashSet iteration order.
     */
    public synchronized void saveToBundle(final Bundle outState) {
        if (uri != null) {
            outState.putString("uri", uri.toString());
        }
        final String [] files = ArrayUtils.toTypedArray(fileSourceIds, String.class);
        outState.putString("files", ConvertUtils.getGson().toJson(files));
        final String [] folders = ArrayUtils.toTypedArray(folderSourceIds, String.class);
        outState.putString("folders", ConvertUtils.getGson().toJson(folders));
    }

    /**
     * Despite its name, outState is read here; missing keys leave the sets empty.
     */
    public SelectedItems(final Bundle outState) {
        if (outState.containsKey("uri")) {
            uri = Uri.parse(outState.getString("uri"));
        }
        fileSourceIds.addAll(getStringList(outState, "files"));
        folderSourceIds.addAll(getStringList(outState, "folders"));
    }

    public SelectedItems(final SelectedItems source) {
        // The Uri object is shared, while the ids arrive through the getters as fresh copies.
        uri = source.uri;
        fileSourceIds.addAll(source.getFileSourceIds());
        folderSourceIds.addAll(source.getFolderSourceIds());
    }

    public SelectedItems() {
    }

    /**
     * Null arrays add nothing.
     */
    public SelectedItems(final String[] fileIds, final String[] folderIds, final Uri uri) {
        this.uri = uri;
        if (fileIds != null) {
            fileSourceIds.addAll(Arrays.asList(fileIds));
        }
        if (folderIds != null) {
            folderSourceIds.addAll(Arrays.asList(folderIds));
        }
    }

    /**
     * Same as saveToBundle.
     */
    public void writeToBundle(final Bundle outState) {
        saveToBundle(outState);
    }

    protected SelectedItems(final Parcel in) {
        // Reads in the order writeToParcel wrote: uri, file ids, folder ids; readStringList
        // accepts the arrays writeStringArray produced.
        uri = in.readParcelable(Uri.class.getClassLoader());
        ArrayList<String> formatTypeValues = new ArrayList<String>(32);
        in.readStringList(formatTypeValues);
        fileSourceIds.addAll(formatTypeValues);
        formatTypeValues = new ArrayList<String>(32);
        in.readStringList(formatTypeValues);
        folderSourceIds.addAll(formatTypeValues);
    }

    public synchronized boolean isEmpty() {
        return fileSourceIds.isEmpty() && folderSourceIds.isEmpty();
    }

    public void addItem(final String sourceId, final boolean isFile) {
        // File ids take addFile's lock; folder ids lock here, since selectSourceIds itself takes
        // none.
        if (isFile) {
            addFile(sourceId);
        } else {
            synchronized (this) {
                selectSourceIds(false).add(sourceId);
            }
        }
    }

    public synchronized void addFile(final String sourceId) {
        selectSourceIds(true).add(sourceId);
    }

    /**
     * Adds a file id, as addFile does.
     */
    public synchronized void add(final String sourceId) {
        addFile(sourceId);
    }

    public synchronized void remove(final String sourceId, final boolean isFile) {
        // Removing an absent id changes nothing.
        selectSourceIds(isFile).remove(sourceId);
    }

    /**
     * Replaces the selection with the one saveToBundle wrote into the bundle.
     */
    public synchronized void restoreState(final Bundle state) {
        // Unlike the Bundle constructor, this clears first, so ids missing from the bundle are
        // dropped.
        uri = state.containsKey("uri") ? Uri.parse(state.getString("uri")) : null;
        fileSourceIds.clear();
        fileSourceIds.addAll(getStringList(state, "files"));
        folderSourceIds.clear();
        folderSourceIds.addAll(getStringList(state, "folders"));
    }

    /**
     * Returns a copy, so callers cannot change the selection through it. It holds the instance
     * lock, the same monitor the synchronized methods hold.
     */
    public HashSet<String> getFileSourceIds() {
        synchronized (this) {
            return new HashSet<>(fileSourceIds);
        }
    }

    public HashSet<String> getFolderSourceIds() {
        synchronized (this) {
            return new HashSet<>(folderSourceIds);
        }
    }

    /**
     * Returns the live set, not a copy; each caller in this class holds the lock while using it.
     */
    protected HashSet<String> selectSourceIds(final boolean isFile) {
        final HashSet<String> result;
        if (isFile) {
            result = fileSourceIds;
        } else {
            result = folderSourceIds;
        }
        return result;
    }

    public synchronized void toggle(final String sourceId, final boolean isFile) {
        final HashSet<String> ids = isFile ? fileSourceIds : folderSourceIds;

        // Example: toggle("x", true) on an empty selection adds x to the files; a second identical
        // call removes it.
        if (ids.contains(sourceId)) {
            ids.remove(sourceId);
        } else {
            ids.add(sourceId);
        }
    }

    public synchronized boolean contains(final String sourceId, final boolean isFile) {
        final HashSet<String> ids = isFile ? fileSourceIds : folderSourceIds;
        boolean result = ids.contains(sourceId);
        return result;
    }

    public synchronized int size() {
        // The sets are separate, so an id held as both file and folder counts twice: "a" in each
        // gives 2.
        return fileSourceIds.size() + folderSourceIds.size();
    }

    public void setUri(final Uri uri) {
        this.uri = uri;
    }

    public synchronized void clear() {
        fileSourceIds.clear();
        folderSourceIds.clear();
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public synchronized String toString() {
        // Example output: SelectedItems{uri=null, fileSourceIds=[a], foldersSourceIds=[]}.
        final StringBuilder sb = new StringBuilder();
        sb.append("SelectedItems");
        sb.append("{uri=").append(uri != null ? uri.toString() : "null");
        sb.append(", fileSourceIds=").append(fileSourceIds.toString());
        sb.append(", foldersSourceIds=").append(folderSourceIds.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(final Parcel dest, final int flags) {
        // writeParcelable accepts a null uri, which readParcelable returns as null.
        dest.writeParcelable(uri, 0);
        dest.writeStringArray(fileSourceIds.toArray(new String[fileSourceIds.size()]));
        dest.writeStringArray(folderSourceIds.toArray(new String[folderSourceIds.size()]));
    }

    // Reads a JSON-encoded string array stored under the given key
    private ArrayList<String> getStringList(final Bundle outState, final String key) {
        final ArrayList<String> listResult;
        final String jsonString = outState.getString(key);
        // A missing key gives an empty list rather than null, so callers can addAll directly.
        if (jsonString != null) {
            final String[] list = ConvertUtils.getGson().fromJson(jsonString, String[].class);
            listResult = ArrayUtils.listOf(list);
        } else {
            listResult = new ArrayList<>();
        }
        return listResult;
    }

    /**
     * Parcelable requires this static CREATOR for unparceling; it calls the Parcel constructor.
     */
    public static final Parcelable.Creator<SelectedItems> CREATOR = new Parcelable.Creator<SelectedItems>() {
        @Override
        public SelectedItems createFromParcel(final Parcel in) {
            return new SelectedItems(in);
        }

        @Override
        public SelectedItems[] newArray(final int size) {
            return new SelectedItems[size];
        }
    };
}
