package com.lanvilor.platform;

import com.lanvilor.utils.StringUtils;
import app.sync2.FileDatabase;
import app.sync2.NotifyChangeController;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.widget.LambdaGroup;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItem;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.LinkFile;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.models.BaseModel;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Mirrors the contents of a local folder into the file database beside the server listing.
 */
public class LocalSyncProcessor {

    /**
     * Runs in three passes. First it lists local entries that have no server counterpart. Then it
     * deletes stale local records, except those with an incomplete upload. Last it inserts or
     * updates records for the entries kept. Local records get cache-key ids, and the folder
     * contents URI of rootSourceId is notified at the end in every case.
     */
    public static void syncLocalFiles(String rootSourceId, String folderPath,
                                      FolderInfo[] folders, FileInfo[] files) {

        // Incomplete uploads protect records and folders from deletion in the second pass.
        List<UploadInfo> uploads = Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, null);
        String[] officeDocs = FileTypes.getOfficeMimeTypes();
        String[] readerFiles = FileTypes.getReaderExtensions();

        File[] localFiles = SandboxUtils.listFilteredFiles(folderPath,
                CloudContract.FolderContentType.ALL, officeDocs,
                ArrayUtils.concatArrays(new String[][]{readerFiles, LinkFile.LINK_EXTENSIONS}));

        // In the Reader build only, existing local records under "my_account" are mapped by cache
        // key.
        HashMap dbLocals = null;
        if (PackageUtils.is4sharedReader()) {
            CloudFile[] storedFiles = FileProcessor.findChildrenByType(
                    "my_account", FileProcessor.FilesType.LOCALS);
            dbLocals = new SourceItemMap<>(storedFiles);
        }

        //Map FileInfo to filename
        HashMap<String, BaseModel> fileInfoHashMap = mapByName(files);

        //Map FolderInfo to filename
        HashMap<String, BaseModel> folderInfoHashMap = mapByName(folders);

        //Create list from treated files
        ArrayList<File> filteredFiles = new ArrayList<>(64);

        if (localFiles != null) {

            for (File file : localFiles) {
                File resolvedFile = file;
                // A link is replaced by its target. Links with no target, or with a target that is
                // neither an office type nor a reader extension, are ignored.
                if (LinkFile.isLinkFile(file)) {
                    resolvedFile = new LinkFile(file.getAbsolutePath()).readLinkTarget();
                    if (resolvedFile == null ||
                            !(MimeUtils.matchesAnyMimeType(resolvedFile, officeDocs) ||
                                    LocalFileUtils.matchesExtensions(resolvedFile, readerFiles))) {
                        continue;
                    }
                }

                // A matching "my_account" record is deleted at once in its own batch, not with the
                // later ones.
                if (dbLocals != null && PackageUtils.is4sharedReader()) {
                    CloudFile media = (CloudFile) dbLocals.get(SandboxUtils.toCacheKey(resolvedFile));
                    if (media != null) {
                        BatchOperation operations = new BatchOperation();
                        FileRecordOperations.deleteFileRecord(media, true, operations);
                        operations.execute(null);
                    }
                }
                boolean directory = resolvedFile.isDirectory();
                boolean exists = false;
                // A local entry counts as already on the server when a server entry has the same
                // name, ignoring case, and a non-cache-key id. A file must also have the same
                // size, unless the server lists it as audio or video.
                if (directory) {
                    //Get Server Sources
                    if (resolvedFile.isDirectory()) {
                        BaseModel info = folderInfoHashMap.get(resolvedFile.getName().toLowerCase());
                        if (info instanceof FolderInfo) {
                            exists = !SandboxUtils.isCacheKey((((FolderInfo) info).getId()));
                        }
                    }
                } else {
                    if (resolvedFile.isFile()) {
                        BaseModel info = fileInfoHashMap.get(resolvedFile.getName().toLowerCase());
                        if (info instanceof FileInfo) {
                            if (!SandboxUtils.isCacheKey(((FileInfo) info).getId())) {
                                //Check to see if files have the same size
                                exists = (resolvedFile.length() == ((FileInfo) info).getSize()) || MimeUtils.isAudioOrVideo(((FileInfo) info).getMimeType());
                            }
                        }
                    }
                }

                // Hidden and ignored folders are never synced. Files are kept whenever no server
                // match was found.
                if (!exists) {
                    if (!(directory && (LocalFileUtils.isHiddenFolder(resolvedFile)
                            || LocalFileUtils.isIgnoredFolder(resolvedFile)))) {
                        SandboxUtils.toCacheKey(file);
                        filteredFiles.add(file);
                    }
                }
            }
        }

        // These are the records of local files already stored under rootSourceId, and they are
        // candidates for deletion.
        FileProcessor.FilesType syncType = FileProcessor.FilesType.LOCALS;
        final CloudFile[] storedFiles = FileProcessor.findChildrenByType(rootSourceId, syncType);
        int type = CloudItemRepository.DEFAULT_VALUE;

        // Get local items
        Uri uri = CloudContract.Folders.getFoldersUri();
        String parentSelection;
        // An empty rootSourceId drops the parent filter, so local folders under every parent are
        // selected.
        if (TextUtils.isEmpty(rootSourceId)) {
            parentSelection = null;
        } else {
            parentSelection = "parent_id=?";
        }
        String[] selectionArgs = TextUtils.isEmpty(rootSourceId) ? null : new String[]{rootSourceId};

        // Build clause for select folder by type
        String typeSelection;
        // Local folders are told apart by a 32-character source_id. For LOCALS with a parent, the
        // selection is "parent_id=? AND LENGTH(source_id)=32".
        switch (syncType) {
            case CLOUDS:
                typeSelection = "LENGTH(source_id)<>32";
                break;
            case LOCALS:
                typeSelection = "LENGTH(source_id)=32";
                break;
            default:
                typeSelection = "";
                break;
        }
        String selection = !TextUtils.isEmpty(typeSelection)
                ? !TextUtils.isEmpty(parentSelection)
                        ? StringUtils.concatStrings(parentSelection, " AND ", typeSelection) : typeSelection
                : parentSelection;

        Cursor cursor = PackageUtils.getContentResolver().query(uri, null, selection, selectionArgs, null);

        CloudItem[] sources = ArrayUtils.toTypedArray(
                CloudItemRepository.toItemList(new CursorWrapperEx(cursor)), CloudItem.class);

        // Delete obsolete files
        if (!ArrayUtils.isArrayEmpty(storedFiles) || !ArrayUtils.isArrayEmpty(sources)) {

            BatchOperation operations = new BatchOperation();

            for (CloudFile file : storedFiles) {
                boolean exists = false;

                String localPath = file.getLocalPath();

                // A record survives only if its local path equals a kept file's path, ignoring
                // case. A record with an empty path is always a candidate for deletion.
                if (!TextUtils.isEmpty(localPath)) {
                    for (File listedFile : filteredFiles) {
                        if (listedFile.isFile() && listedFile.getAbsolutePath().equalsIgnoreCase(localPath)) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (!exists) {
                    String sourceId = file.getSourceId();
                    boolean processing = false;
                    // An upload protects the record when its cached file name, or else the
                    // registered path of its local file, equals the record's source id.
                    for (final UploadInfo fileInfo : uploads) {
                        // Check uploading files
                        String source = !TextUtils.isEmpty(fileInfo.getCachedFileName())
                                ? fileInfo.getCachedFileName()
                                : SandboxUtils.registerPath(fileInfo.getLocalFileName());

                        if (TextUtils.equals(sourceId, source)) {
                            processing = true;
                            break;
                        }
                    }
                    if (!processing) {
                        FileRecordOperations.deleteFileRecord(file, true, operations);
                    }
                }
            }

            for (CloudItem item : sources) {
                boolean exists = false;

                String localPath = item.getLocalPath();

                if (!TextUtils.isEmpty(localPath)) {
                    for (File listedFile : filteredFiles) {
                        if (listedFile.isDirectory() && listedFile.getAbsolutePath().equalsIgnoreCase(localPath)) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (!exists) {
                    // The trailing separator keeps "/a/b" from claiming an upload of "/a/bc/x" as
                    // its child.
                    String localFilePrefix = LocalFileUtils.addTrailingSeparator(item.getLocalPath().toLowerCase());
                    boolean processing = false;
                    for(final UploadInfo fileInfo : uploads) {
                        // Check uploading files
                        String localFile = fileInfo.getLocalFileName().toLowerCase();
                        if (localFile.startsWith(localFilePrefix)) {
                            processing = true;
                            break;
                        }
                    }

                    if (!processing) {
                        // Rows under the folder's path are deleted before the folder row itself.
                        String sourceId = item.getPath();

                        if (!TextUtils.isEmpty(sourceId)) {
                            FileDatabase.deleteByPathPrefix(sourceId, operations);
                        }
                        FileDatabase.deleteFile(item, true, operations);
                    }
                }
            }

            // All deletions of this pass are applied in one batch.
            operations.execute(null);
        }

        // The parent is looked up by registered path, then by sandbox-relative path. If neither is
        // found, nothing is inserted.
        if (!ArrayUtils.isCollectionEmpty(filteredFiles)) {
            int localType = CloudItemRepository.DEFAULT_VALUE;
            SourceItem parentFolder = CloudItemRepository.getItemBySourceId(SandboxUtils.registerPath(folderPath), false);
            if (parentFolder == null) {
                parentFolder = CloudItemRepository.getItemByPath(
                        SandboxUtils.relativeToSandbox(folderPath));
            }
            if (parentFolder != null) {

                BatchOperation batchOperation = new BatchOperation();

                for (File file : filteredFiles) {
                    File resolvedFile = file;
                    // A link's target may have disappeared since the first pass, so it is read
                    // again and skipped if missing.
                    if (LinkFile.isLinkFile(file)) {
                        resolvedFile = new LinkFile(file.getAbsolutePath()).readLinkTarget();
                        if (resolvedFile == null) {
                            continue;
                        }
                    }
                    if (resolvedFile.isDirectory()) {
                        FolderInfo folderInfo = new FolderInfo();

                        File target = file;
                        if (LinkFile.isLinkFile(file)) {
                            target = new LinkFile(file.getAbsolutePath()).readLinkTarget();
                        }

                        // NumFiles is the second count minus the directory count. For counts of 3
                        // and 10, NumFiles is 7.
                        int directories = LocalFileUtils.countChildren(target, true);
                        int filesNumber = LocalFileUtils.countChildren(target, false) - directories;

                        // The id, path and modification date come from the listed entry, which may
                        // be the link file itself. The name, size and child counts come from its
                        // target.
                        folderInfo.setId(SandboxUtils.toCacheKey(file));
                        folderInfo.setDescription(null);
                        folderInfo.setName(target.getName());
                        folderInfo.setParentId(parentFolder.getSourceId());
                        folderInfo.setPath(file.getAbsolutePath());
                        folderInfo.setModified(new Date(file.lastModified()));
                        folderInfo.setAccess("private");
                        folderInfo.setNumChildren(directories);
                        folderInfo.setNumFiles(filesNumber);
                        folderInfo.setOwnerId(UserUtils.getId());
                        folderInfo.setPermissions("read");
                        folderInfo.setPasswordProtected(false);
                        folderInfo.setFolderLink(null);
                        folderInfo.setStatus("normal");
                        folderInfo.setHasMembers(false);
                        folderInfo.setUserPermissions("owner");
                        // An existing row with the same cache-key id is updated; otherwise a new
                        // row is inserted.
                        CloudItem source = CloudItemRepository.getItemBySourceId(folderInfo.getId(), false);
                        if (source != null) {
                            FileDatabase.updateFile(source.localId, folderInfo, source, false,
                                    false, false, true, batchOperation);
                        } else {
                            FileDatabase.insertRemoteFile(folderInfo, false,
                                    false, false, true, batchOperation);
                        }
                    } else {
                        FileInfo mediaFile = new FileInfo();

                        File target = file;
                        if (LinkFile.isLinkFile(file)) {
                            target = new LinkFile(file.getAbsolutePath()).readLinkTarget();
                        }
                        mediaFile.setId(SandboxUtils.toCacheKey(file));
                        mediaFile.setName(target.getName());
                        mediaFile.setSize(target.length());
                        mediaFile.setModified(new Date(file.lastModified()));
                        mediaFile.setPath(file.getAbsolutePath());
                        mediaFile.setParentId(parentFolder.getSourceId());
                        mediaFile.setDownloadPage(null);
                        mediaFile.setOwnerId(UserUtils.getId());
                        mediaFile.setMimeType(MimeUtils.getFileMimeType(target));
                        mediaFile.setMd5(null);
                        mediaFile.setOwnerOnly(false);
                        mediaFile.setStatus("normal");
                        mediaFile.setVirusScanResult("not checked");
                        mediaFile.setId3(null);
                        mediaFile.setExif(null);

                        CloudFile wrap = CloudFile.fromSdkModel(mediaFile);

                        CloudFile weak = FileProcessor.findBySourceId(wrap.getSourceId());
                        if (weak != null) {
                            FileRecordOperations.updateFileRecord(weak, wrap, true, batchOperation);
                        } else {
                            FileRecordOperations.insertFileRecord(wrap, true, batchOperation);
                        }

                        // The Reader build also imports the target file into the user's own
                        // account, in the same batch.
                        if (PackageUtils.is4sharedReader()) {
                            FileRecordOperations.importFileForMyAccount(resolvedFile, true, true, batchOperation);
                        }
                    }
                }

                batchOperation.execute(new LambdaGroup(parentFolder, 3));
            }
        }

        // Observers are notified even when no pass changed anything.
        NotifyChangeController.getInstance().notifyChange(CloudContract.FolderUris.getFolderContentsUri(rootSourceId));
    }

    /**
     * The element type is taken from the first entry, and all entries are assumed to share it.
     * Keys are lowercased names, entries with an empty name are skipped, and a later duplicate
     * name replaces an earlier one. books must not be null.
     */
    private static HashMap<String, BaseModel> mapByName(BaseModel[] books) {
        HashMap<String, BaseModel> hash = new HashMap<String, BaseModel>(books.length);

        if (books.length > 0) {
            if (books[0] instanceof FileInfo) {
                for(BaseModel bookInfo: books) {
                    String bookName = ((FileInfo)bookInfo).getName();
                    if (!TextUtils.isEmpty(bookName)) {
                        hash.put(bookName.toLowerCase(), bookInfo);
                    }
                }
            }
            else if (books[0] instanceof FolderInfo) {
                for(BaseModel folderInfo: books) {
                    String bookName = ((FolderInfo)folderInfo).getName();
                    if (!TextUtils.isEmpty(bookName)) {
                        hash.put(bookName.toLowerCase(), folderInfo);
                    }
                }
            }
        }

        return hash;
    }
}
