/*
 * Reads archives through 7-Zip-JBinding into an in-memory folder tree, extracts single entries or
 * batches to local files, and keeps one extraction state per source id. readArchive builds an
 * ArchiveRoot whose nodes carry 7-Zip item indexes. toClientFolder and toClientFile turn these
 * nodes into CloudItem and CloudFile records whose ids come from buildArchiveKey and
 * buildEntryKey. The extract methods read the index back out of such an id and pass
 * index-to-output maps to extractEntries, which checks for cancellation and reports progress
 * through an ExtractCallback. Every state change is stored in stateMap and broadcast locally under
 * the action that getIntentFilter matches.
 */
package com.lanvilor.platform;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Logger;
import com.lanvilor.utils.ConvertUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

public final class ArchiveProcessor {
    /**
     * Extraction state per source id, shared by every caller and thread in the process. Hashtable
     * synchronizes each single get and put. Ids that are absent read as NONE through getState.
     */
    private static final Hashtable<String, ExtractState> stateMap = new Hashtable<>();
    /**
     * Key of the root in the folder map that readArchive builds. findEntry maps a null parent path
     * to it, so top-level entries hang under the root.
     */
    private static final File rootFile = new File("");

    /**
     * Инициализация нативной библиотеки 7-Zip.
     */
    public static void init() {
        try {
            // The native part is copied into a directory of this process's own: in the shared
            // default one, another process's start rewrites the file that this one has loaded.
            File tmpDirectory = Files.createTempDirectory("SevenZipJBinding").toFile();
            tmpDirectory.deleteOnExit();
            // The library names no platform for an ARM64 Linux JVM ("aarch64"): its native part
            // is chosen by the name it is packed under.
            if ("aarch64".equals(System.getProperty("os.arch"))
                    && System.getProperty("os.name", "").startsWith("Linux")) {
                SevenZip.initSevenZipFromPlatformJAR("Linux-arm64", tmpDirectory);
            } else {
                SevenZip.initSevenZipFromPlatformJAR(tmpDirectory);
            }
            // deleteOnExit removes files in the reverse order of registration. Registering from
            // the end of the array therefore deletes the artifacts in array order at exit, and the
            // temp directory, registered earlier, goes last.
            File[] artifacts = SevenZip.getTemporaryArtifacts();
            for (int i = artifacts.length - 1; i >= 0; i--) {
                artifacts[i].deleteOnExit();
            }
        } catch (SevenZipNativeInitializationException | IOException e) {
            // Failures are only logged. init returns normally either way, so callers cannot tell
            // from it whether loading worked.
            Logger.log("ArchiveProcessor", e.getMessage(), e);
        }
    }

    /**
     * Проверка файла на поддержку в библиотеке.
     */
    public static boolean isArchiveFile(File localPath) {
        // The extension alone decides the result. The file's contents and existence are not
        // checked here.
        return isSupportedFormat(LocalFileUtils.getExtension(localPath.getName()));
    }

    /**
     * Проверка идентификатора формата на поддержку в библиотеке.
     */
    public static boolean isSupportedFormat(String formatId) {
        ArchiveFormat[] formatList = ArchiveFormat.values();
        boolean result = false;
        for (ArchiveFormat format : formatList) {
            // The extension is compared, ignoring case, with each format's method name; the loop
            // stops at the first match. A null formatId matches nothing and gives false.
            if (format.getMethodName().equalsIgnoreCase(formatId)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * Указана ли локальный путь на файл который поддерживается в библиотеке.
     */
    public static boolean isArchivePath(String path) {
        // With no id, the state key is built from the file name of the path.
        return isArchiveAvailable(path, null);
    }

    /**
     * Проверяет указанный путь на файл архива и что он готов к дальнейшей работе с ним.
     */
    public static boolean isArchiveAvailable(String path, String id) {
        // The checks short-circuit in order: non-empty, valid path, supported extension, then the
        // state under the archive key. Only ERROR rejects, so NONE, INIT, CANCEL and the others
        // all pass.
        return !TextUtils.isEmpty(path) && LocalFileUtils.isValidPath(path) && isArchiveFile(new File(path))
                && getState(buildArchiveKey(
                TextUtils.isEmpty(id) ? LocalFileUtils.getFileName(path) : id)) != ExtractState.ERROR;
    }

    /**
     * Формирование уникального идентификатора архива.
     */
    public static String buildArchiveKey(final String id) {
        // For an id "abc" this gives "ARCH_abc@". stripArchiveKey relies on the prefix and the
        // trailing "@".
        return "ARCH_" + id + "@";
    }

    /**
     * Формирование ключа для элемента архива.
     */
    private static String buildEntryKey(String archKey, ArchiveEntry item) {

        // The root gets the bare archive key, so records whose parent is the root point to the
        // archive itself.
        if (!(item instanceof ArchiveRoot)) {

            final int index = item.getIndex();

            // Appends the hex of the entry path's String hashCode, then "#" and the 7-Zip index. A
            // negative index, as on placeholder folders, leaves nothing after "#". An example is
            // "ARCH_abc@<hex>#3", from which parseEntryIndex reads 3.
            archKey = archKey + Integer.toHexString(item.getFile().getPath().hashCode()) + "#"
                    + (index >= 0 ? index : "");
        }

        return archKey;
    }

    /**
     * Проверка на идентификатор открытого архива.
     */
    public static boolean isArchiveKey(final String id) {
        return id != null && id.startsWith("ARCH_");
    }

    /**
     * Получение из идентификатора ключа архива.
     */
    public static String stripArchiveKey(final String id) {
        if (isArchiveKey(id)) {
            final int pos = id.lastIndexOf("@");
            // Drops the five-character "ARCH_" prefix and cuts at the last "@". For
            // "ARCH_abc@1f#3" this gives "abc", the archive's own source id.
            return pos >= 0 ? id.substring(5, pos) : id.substring(5);
        }
        return id;
    }

    private static int parseEntryIndex(final String filePath) {
        // Parses the text after the last "#" and falls back to the -1 default passed for null or
        // empty input. Without any "#", lastIndexOf is -1, so the whole string is parsed.
        return !TextUtils.isEmpty(filePath) ? ConvertUtils.parseIntOrDefault(
                        filePath.substring(filePath.lastIndexOf("#") + 1), -1) : -1;
    }

    private static ArchiveFolder findEntry(final File path, final HashMap<File, ArchiveFolder> folders) {
        // A null path, the parent of a top-level entry, resolves to the root.
        return folders.get(path == null ? rootFile : path);
    }

    /**
     * Missing ancestors are created recursively with index -1 as placeholders, and each is linked
     * into its parent's folder list. The recursion ends at a top-level path, whose null parent
     * resolves to the root. If a placeholder already exists, for example "a/b" created for
     * "a/b/c.txt" before the folder item "a/b" appeared, only its index is updated to the real
     * one.
     */
    private static ArchiveFolder getOrCreateEntry(final int storageIndex, final File path, final HashMap<File, ArchiveFolder> folders) {
        ArchiveFolder res = findEntry(path, folders);
        if (res == null) {
            final File parentPath = path.getParentFile();
            ArchiveFolder parent = findEntry(parentPath, folders);
            if (parent == null) {
                parent = getOrCreateEntry(-1, parentPath, folders);
            }
            res = new ArchiveFolder(storageIndex, path, parent);
            folders.put(path, res);
            parent.getFolders().add(res);
        } else {
            res.setIndex(storageIndex);
        }
        return res;
    }

    /**
     * Close failures are logged rather than thrown, so cleanup in a finally block cannot replace
     * an exception that is already propagating.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.log("ArchiveProcessor", e.getMessage(), e);
        }
    }

    private static void closeQuietly(final RandomAccessFileOutStream stream) {
        try {
            stream.close();
        } catch (Exception e) {
            Logger.log("ArchiveProcessor", e.getMessage(), e);
        }
    }

    /**
     * Построение структуру архива в виде дерева папок и элементов архива.
     */
    public static ArchiveRoot readArchive(File archivePath) throws FileNotFoundException, SevenZipException {
        // The root holds the archive file itself with index -1. Its children list is flat: every
        // file and every folder that the archive lists as an item, but not the placeholder folders
        // created for missing parents.
        final ArchiveRoot root = new ArchiveRoot(archivePath);
        final RandomAccessFile raf = new RandomAccessFile(archivePath, "r");
        final RandomAccessFileInStream ras = new RandomAccessFileInStream(raf);
        try {
            final IInArchive archive = SevenZip.openInArchive(null, ras);
            try {
                final ISimpleInArchive simple = archive.getSimpleInterface();
                final ISimpleInArchiveItem[] items = simple.getArchiveItems();
                // The map is keyed by entry path relative to the archive and lets later items find
                // folders created for earlier ones.
                final HashMap<File, ArchiveFolder> folders = new HashMap<>(256);
                folders.put(rootFile, root);

                root.getChildren().ensureCapacity(items.length);

                for (ISimpleInArchiveItem entry : items) {
                    String path = entry.getPath();

                    // An item with an empty path is named after the archive file without its
                    // extension.
                    if (TextUtils.isEmpty(path)) {
                        path = LocalFileUtils.getNameWithoutExtension(archivePath.getName());
                    }

                    final File entryFile = new File(path);
                    if (entry.isFolder()) {
                        root.getChildren().add(getOrCreateEntry(entry.getItemIndex(), entryFile, folders));
                    } else {
                        final File parentPath = entryFile.getParentFile();
                        // The file is attached to its folder, which is created as a placeholder if
                        // the archive has not yet listed it.
                        ArchiveFolder itemFolder = findEntry(parentPath, folders);
                        if (itemFolder == null) {
                            itemFolder = getOrCreateEntry(-1, parentPath, folders);
                        }
                        final ArchiveFile item = new ArchiveFile(entry.getItemIndex(),
                                entryFile, entry.getSize(), itemFolder);
                        // The creation time falls back to the item's last-write time and then to
                        // the archive file's own modification time, so it is never null.
                        Date creationTime = entry.getCreationTime();
                        if (creationTime == null) {
                            creationTime = entry.getLastWriteTime();

                            if (creationTime == null) {
                                creationTime = new Date(archivePath.lastModified());
                            }
                        }
                        item.setCreationTime(creationTime);
                        itemFolder.getFiles().add(item);
                        root.getChildren().add(item);
                    }
                }
            } finally {
                // The archive is closed before the stream it reads, and each close runs even when
                // reading throws.
                closeQuietly(archive);
            }
        } finally {
            closeQuietly(ras);
        }
        return root;
    }

    /**
     * Throws when the folder is absent and cannot be created. An existing path passes without
     * further checks.
     */
    private static void ensureDirectory(final File path) throws FileNotFoundException {
        if (!path.exists() && !path.mkdirs()) {
            throw new FileNotFoundException("Destination folder create fail");
        }
    }

    /**
     * Установка состояния распаковки для элементов по их ключам.
     */
    public static void setStates(final ExtractState state, final String... itemKeys) {
        // Forwards to the collection form.
        setStates(state, ArrayUtils.listOf(itemKeys));
    }

    /**
     * Receivers registered with this filter get the intents that setStates sends, carrying
     * "sourceId" and the state name under "state".
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter("action_archive_state_changed");
    }

    /**
     * Присвоение состояния распаковки файлам в списке.
     */
    public static void setStates(final ExtractState newState, final Collection<String> sourceIds) {
        for (final String sourceId : sourceIds) {
            Logger.log("ArchiveProcessor", "Set state: " + sourceId + " - " + newState.name());
            // The map is updated at once, and the broadcast is queued in the background. A
            // receiver may therefore call getState and already see a newer state than the one in
            // the intent it is handling.
            stateMap.put(sourceId, newState);
            PackageUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent("action_archive_state_changed");
                    intent.putExtra("sourceId", sourceId);
                    intent.putExtra("state", newState.name());
                    PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Получение текущего состояния распаковки архива.
     */
    public static ExtractState getState(final String sourceId) {
        final ExtractState state = stateMap.get(sourceId);
        // Ids never set read as NONE.
        return state == null ? ExtractState.NONE : state;
    }

    public static boolean isInProgress(final String sourceId) {
        // Only INIT and EXTRACT_PROGRESS count as running. Every other state, INIT_COMPLETE
        // included, gives false.
        switch (getState(sourceId)) {
            case INIT:
            case EXTRACT_PROGRESS:
                return true;
        }
        return false;
    }

    /**
     * Извлечение не сжатого содержимого файла из архива.
     */
    public static File extractForExport(final CloudFile file, final boolean setTemporaryState) {
        // With state tracking, the entry is marked INIT before any lookup, and every failure below
        // ends in ERROR.
        if (setTemporaryState) {
            setStates(ExtractState.INIT, file.getSourceId());
        }
        File res = null;

        // The archive's source id is recovered from the entry id and looked up in FileProcessor to
        // reach its local file.
        final String archKey = stripArchiveKey(file.getSourceId());
        final CloudFile cachedFile = FileProcessor.findBySourceId(archKey);
        if (cachedFile != null) {
            final String localPath = cachedFile.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                final File archFile = new File(localPath);
                if (archFile.exists()) {
                    final String tmpKey = FileCache.buildKey(file.getSourceId(), file.getName());
                    // The output goes into an EXPORT cache file under a key built from the entry
                    // id and name. It is committed only when extraction leaves the file in place
                    // and discarded on failure.
                    res = FileCache.getInstance().createFile(tmpKey, FileCache.CacheType.EXPORT);
                    if (res != null) {
                        try {
                            // Only one entry is extracted, the index parsed from the entry id.
                            final int index = parseEntryIndex(file.getSourceId());

                            final Map<Integer, File> map = new HashMap<>();
                            map.put(index, res);

                            // Errors inside a single entry are caught in extractEntries; failures
                            // outside it, such as opening the archive, or an entry whose output was
                            // removed, reach the catch below and discard the cache file.
                            extractEntries(archFile,
                                    map,
                                    new FileExtractCallback(file, setTemporaryState));
                            if (!res.exists()) {
                                throw new FileNotFoundException("Entry extract fail: " + tmpKey);
                            }

                            FileCache.getInstance().commit(tmpKey, FileCache.CacheType.EXPORT);
                        } catch (FileNotFoundException | SevenZipException e) {
                            Logger.log("ArchiveProcessor", e.getMessage(), e);
                            FileCache.getInstance().discard(tmpKey, FileCache.CacheType.EXPORT);
                            res = null;
                        }
                    } else {
                        Logger.warn("ArchiveProcessor", "Export file create fail: " + tmpKey);
                    }
                } else {
                    Logger.warn("ArchiveProcessor", "Archive file not exists: " + localPath);
                }
            } else {
                Logger.warn("ArchiveProcessor", "Local path for archive is empty: " + archKey);
            }
        } else {
            Logger.warn("ArchiveProcessor", "Archive file info not found in DB: " + archKey);
        }
        // Each failure path leaves res null, so tracked calls always end in ERROR when no file is
        // returned.
        if (res == null && setTemporaryState) {
            setStates(ExtractState.ERROR, file.getSourceId());
        }
        return res;
    }

    /**
     * Синхронное извлечение файлов из архива.
     */
    public static boolean extractAll(final CloudFile archFile, final List<CloudFile> items) {
        boolean res = false;
        final String localPath = archFile.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            final File archPath = new File(localPath);
            if (archPath.exists()) {
                // Every item is marked INIT by source id before any output folder is prepared.
                final SourceItemMap<CloudFile> cloudFiles = new SourceItemMap<>(items.toArray(new CloudFile[0]));
                setStates(ExtractState.INIT, cloudFiles.keySet());
                final Map<Integer, File> entries = new HashMap<>(items.size());
                final Map<Integer, CloudFile> exported = new HashMap<>(items.size());
                for (CloudFile file : items) {
                    final String outPath = file.getCachePath();
                    // Items with an empty cache path are left out of the extraction maps.
                    if (!TextUtils.isEmpty(outPath)) {
                        final File tmpFile = new File(outPath);
                        try {
                            ensureDirectory(tmpFile.getParentFile());
                            // A later item with the same parsed index replaces the earlier one in
                            // both maps.
                            final int index = parseEntryIndex(file.getSourceId());
                            entries.put(index, tmpFile);
                            exported.put(index, file);
                        } catch (FileNotFoundException e) {
                            Logger.log("ArchiveProcessor", e.getMessage(), e);
                            // One output folder that cannot be created aborts the whole call. The
                            // states are set to ERROR.
                            setStates(ExtractState.ERROR, cloudFiles.keySet());
                            return false;
                        }
                    }
                }
                try {
                    // A true result means only that the archive was opened and walked. Failures of
                    // single entries are reported as ERROR or CANCEL states through the callback
                    // and do not change res.
                    extractEntries(archPath, entries, new ItemsExtractCallback(exported));
                    res = true;
                } catch (FileNotFoundException | SevenZipException e) {
                    Logger.log("ArchiveProcessor", e.getMessage(), e);
                    res = false;
                }
            } else {
                Logger.warn("ArchiveProcessor", "Archive file not exists: " + localPath);
            }
        } else {
            Logger.warn("ArchiveProcessor", "Local path for archive is empty: " + archFile.getSourceId());
        }
        return res;
    }

    /**
     * Получение несжатого файла из архива.
     */
    public static File getExportFile(final CloudFile file, final boolean addTempToTransfers) {
        File res = null;
        final String parentId = file.getParentId();
        CloudFile arch;
        // If the parent id resolves to a record whose local file is valid, that local file is
        // returned as is.
        if (!TextUtils.isEmpty(parentId) && (arch = FileProcessor.findBySourceId(parentId)) != null) {
            final String localPath = arch.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                final File archFile = new File(localPath);
                if (LocalFileUtils.isValidFile(archFile)) {
                    res = archFile;
                }
            }
        }
        if (res == null) {
            // Otherwise a committed EXPORT cache file is reused, and only if none exists is the
            // entry extracted, without state tracking.
            final String cacheKey = FileCache.buildKey(file.getSourceId(), file.getName());
            res = FileCache.getInstance().getFile(cacheKey, FileCache.CacheType.EXPORT);
            if (res == null) {
                res = extractForExport(file, false);
            }
        }
        return res;
    }

    /**
     * The archive is opened once for all entries. Failures while opening it propagate to the
     * caller, while errors inside one entry are caught per entry and the loop goes on with the
     * next.
     */
    private static void extractEntries(final File archFile,
                                       final Map<Integer, File> entries,
                                       final ExtractCallback callback) throws FileNotFoundException, SevenZipException {
        final RandomAccessFile raf = new RandomAccessFile(archFile, "r");
        final RandomAccessFileInStream ras = new RandomAccessFileInStream(raf);
        try {
            final IInArchive archive = SevenZip.openInArchive(null, ras);
            try {
                final ISimpleInArchive simple = archive.getSimpleInterface();
                for (final Map.Entry<Integer, File> entry : entries.entrySet()) {

                    final int index = entry.getKey();
                    final File outFile = entry.getValue();

                    try {
                        // Cancellation is checked before EXTRACT_PROGRESS is reported, so a
                        // cancelled entry goes straight to CANCEL.
                        callback.checkCancelled(index);
                        callback.setState(index, ExtractState.EXTRACT_PROGRESS);
                        ensureDirectory(outFile.getParentFile());
                        final ISimpleInArchiveItem item = simple.getArchiveItem(index);
                        // Output goes through a RandomAccessFile in "rw" mode, which creates the
                        // file if it is missing.
                        final RandomAccessFile out = new RandomAccessFile(outFile, "rw");
                        final RandomAccessFileOutStream ros = new RandomAccessFileOutStream(out);
                        final ExtractOperationResult result;
                        try {
                            result = item.extractSlow(ros);
                            Logger.log("ArchiveProcessor", "Extracted: " + outFile.getAbsolutePath());
                        } finally {
                            // The output stream is closed even when extractSlow throws, before the
                            // result is checked.
                            closeQuietly(ros);
                        }
                        // Any result other than OK deletes the partial output and becomes ERROR
                        // through the catch below.
                        if (result != ExtractOperationResult.OK) {
                            outFile.delete();
                            throw new SevenZipException("Extract fail: " + result);
                        }
                        callback.setState(index, ExtractState.COMPLETE);
                    } catch (FileNotFoundException | SevenZipException e) {
                        Logger.log("ArchiveProcessor", e.getMessage(), e);
                        callback.setState(index, ExtractState.ERROR);
                    } catch (InterruptedException e) {
                        Logger.log("ArchiveProcessor", e.getMessage(), e);
                        callback.setState(index, ExtractState.CANCEL);
                    }
                }
            } finally {
                closeQuietly(archive);
            }
        } finally {
            closeQuietly(ras);
        }
    }


    /**
     * The folder's id is its entry key under archKey. The parent id is the parent's key, which is
     * the bare archKey for a folder directly under the root, and null for the root itself. The
     * counts are taken from the folder's direct subfolder and file lists.
     */
    public static CloudItem toClientFolder(final String archKey, final ArchiveFolder folder) {
        final File folderFile = folder.getFile();
        final String parentId = folder.getParent() != null ? buildEntryKey(archKey, folder.getParent()) : null;
        return new CloudItem(-1, 0, null, buildEntryKey(archKey, folder), folderFile.getName(), parentId,
                folderFile.getPath(), null, "private", folder.getFolders().size(), folder.getFiles().size(),
                null, "owner", false, null, "normal", false, "owner");
    }

    /**
     * The file's id and parent id come from buildEntryKey, so the extract methods can read the
     * 7-Zip index back out of the id. The MIME type is derived from the entry's file.
     */
    public static CloudFile toClientFile(final String archKey, final ArchiveFile file) {
        final File itemFile = file.getFile();
        return new CloudFile(-1, 0, null, buildEntryKey(archKey, file), itemFile.getName(), file.getSize(),
                file.getCreationTime(), null, itemFile.getPath(), buildEntryKey(archKey, file.getParent()), null,
                null, LocalFileUtils.getMimeType(itemFile), null, false, "normal", null, null, null, null);
    }

    /**
     * extractEntries calls checkCancelled first and then setState for each entry index.
     * Implementations map the index to a source id.
     */
    interface ExtractCallback {
        void setState(int index, ExtractState state);

        void checkCancelled(int index) throws InterruptedException;
    }

    /**
     * Values are stored in stateMap and sent by name in broadcasts, so renaming a constant changes
     * what receivers get.
     */
    public enum ExtractState {
        NONE,
        INIT,
        INIT_COMPLETE,
        EXTRACT_PROGRESS,
        COMPLETE,
        ERROR,
        CANCEL
    }

    /**
     * The index is the 7-Zip item index and is -1 for the root and for placeholder folders.
     * setIndex lets readArchive give a placeholder its real index later.
     */
    public static class ArchiveEntry {
        private int index;
        private final File file;
        private final ArchiveFolder parent;

        ArchiveEntry(int index, File file, ArchiveFolder parent) {
            this.index = index;
            this.file = file;
            this.parent = parent;
        }

        public final int getIndex() {
            return index;
        }

        final void setIndex(int index) {
            this.index = index;
        }

        public final File getFile() {
            return file;
        }

        public final ArchiveFolder getParent() {
            return parent;
        }
    }

    /**
     * Besides the tree, the root keeps a flat list of the files and listed folders in the order
     * the archive lists them.
     */
    public final static class ArchiveRoot extends ArchiveFolder {
        private ArrayList<ArchiveEntry> children = new ArrayList<>();

        ArchiveRoot(File file) {
            super(file);
        }

        public final ArrayList<ArchiveEntry> getChildren() {
            return children;
        }
    }

    /**
     * Holds the direct children only. Deeper entries are reached through the subfolder lists.
     */
    public static class ArchiveFolder extends ArchiveEntry {
        private final List<ArchiveFile> files = new ArrayList<>(16);
        private final List<ArchiveFolder> folders = new ArrayList<>(16);

        ArchiveFolder(int index, File file, ArchiveFolder parent) {
            super(index, file, parent);
        }

        /**
         * Used for the root: index -1 and no parent.
         */
        ArchiveFolder(File file) {
            super(-1, file, null);
        }

        public final List<ArchiveFile> getFiles() {
            return files;
        }

        public final List<ArchiveFolder> getFolders() {
            return folders;
        }

    }

    /**
     * The size and creation time are copied from the 7-Zip item when readArchive builds the tree.
     */
    public final static class ArchiveFile extends ArchiveEntry {
        private long size;

        private Date creationTime;

        ArchiveFile(int index, File file, long size, ArchiveFolder parent) {
            super(index, file, parent);
            this.size = size;
        }

        public final long getSize() {
            return size;
        }

        public final Date getCreationTime() {
            return creationTime;
        }

        public final void setCreationTime(Date creationTime) {
            this.creationTime = creationTime;
        }

    }

    /**
     * Extraction callback bound to one file, whose state is shared through ArchiveProcessor by
     * source id.
     */
    static final class FileExtractCallback implements ArchiveProcessor.ExtractCallback {
        /**
         * When trackState is false, no state is ever written, but cancellation is still read from
         * this file's state.
         */
        private CloudFile file;
        private boolean trackState;

        FileExtractCallback(CloudFile file, boolean trackState) {
            this.file = file;
            this.trackState = trackState;
        }

        @Override
        public final void checkCancelled(int index) throws InterruptedException {
            // Cancellation is checked before an entry starts. Throwing here skips the entry.
            if (ArchiveProcessor.getState(file.getSourceId()) == ArchiveProcessor.ExtractState.CANCEL) {
                throw new InterruptedException();
            }
        }

        /**
         * The index is ignored, so any entry updates the single file's state.
         */
        @Override
        public final void setState(int index, ArchiveProcessor.ExtractState state) {
            if (trackState) {
                ArchiveProcessor.setStates(state, file.getSourceId());
            }
        }
    }

    /**
     * Maps entry indexes to CloudFile records. Indexes with no record are ignored by both methods:
     * no state is set and there is no cancellation.
     */
    static final class ItemsExtractCallback implements ArchiveProcessor.ExtractCallback {
        private Map itemMap;

        ItemsExtractCallback(Map map) {
            this.itemMap = map;
        }

        @Override
        public final void setState(int index, ArchiveProcessor.ExtractState state) {
            CloudFile sourceFile = (CloudFile) this.itemMap.get(index);
            if (sourceFile != null) {
                ArchiveProcessor.setStates(state, sourceFile.getSourceId());
            }
        }

        @Override
        public final void checkCancelled(int index) throws InterruptedException {
            CloudFile sourceFile = (CloudFile) this.itemMap.get(index);
            // An entry is skipped only when its own file's state is CANCEL. The other entries in
            // the batch go on.
            if (sourceFile != null && ArchiveProcessor.getState(sourceFile.getSourceId()) == ArchiveProcessor.ExtractState.CANCEL) {
                throw new InterruptedException();
            }
        }
    }
}
