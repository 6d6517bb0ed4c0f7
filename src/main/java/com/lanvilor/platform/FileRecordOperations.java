/*
 * Turns local device files and cloud file objects into content-provider writes on the file-record
 * tables, and adds each write to a caller-supplied BatchOperation instead of running it here. The
 * import methods first look up existing records through FileProcessor. They then decide whether to
 * do nothing, restore a trashed record, update a matching record or insert a new one, and can also
 * replace the file's history entry. Updates and single-row deletes locate their row through
 * buildFileUri. Bulk deletes and status changes use the all-files URIs with SQL selections.
 */
package com.lanvilor.platform;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudHistory;
import com.lanvilor.core.LinkFile;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CloudProvider;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.SandboxUtils;

import app.sync2.SyncStateOperations;

import java.io.File;
import java.util.Collection;

public class FileRecordOperations {

	/**
	 * Imports with the upload operation type, no history entry, and restoring of trashed records
	 * allowed.
	 */
	public static boolean importFile(File parentPath, String parentId, BatchOperation batch) {
		return importFileInternal(parentPath, parentId, false, CloudContract.OperationTypeValues.TYPE_UPLOAD, true, batch);
	}

	/**
	 * Imports under the fixed parent id "my_account" with the add-to-library type; the caller
	 * decides about history and trashed records.
	 */
	public static boolean importFileForMyAccount(File parentPath, boolean isBatch, boolean restoreTrashed, BatchOperation batch) {
		return importFileInternal(parentPath, "my_account", isBatch,
				CloudContract.OperationTypeValues.TYPE_ADD_TO_LIBRARY_FROM_DEVICE, restoreTrashed, batch);
	}

	/**
	 * Returns false when the file is skipped and true when a matching record already exists or a
	 * write was queued. Matching is tried in a fixed order: an existing local copy, then the
	 * sandbox-relative path, then a duplicate check, then the source id.
	 */
	private static boolean importFileInternal(File parentPath, String parentId, boolean isBatch,
			CloudContract.OperationTypeValues operationType, boolean restoreTrashed, BatchOperation batch) {
		// Only regular, visible files are imported.
		if (parentPath.isHidden() || parentPath.isDirectory()) {
			return false;
		}

		if (new LinkFile(parentPath.getAbsolutePath()).linkFileExists()) {
			return false;
		}

		// A local copy already in "normal" status needs no work; any other status falls through to
		// the matching steps below.
		CloudFile parentFile = FileProcessor.findLocalCopy(parentPath.getPath(), parentId);
		if (parentFile != null) {
			if ("normal".equals(parentFile.getStatus())) {
				return false;
			}
		}

		CloudFile localFile = CloudFile.fromFile(parentPath);
		localFile.setParentId(parentId);

		// The variable is cleared so that a non-normal local copy from above is not mistaken for a
		// path match.
		parentFile = null;
		String sandboxPath = SandboxUtils.relativeToSandboxOr(localFile.getPath(), true);
		if (sandboxPath != null) {
			parentFile = FileProcessor.findByPathAndType(sandboxPath, FileProcessor.FilesType.CLOUDS);
		}
		// Falls back to a duplicate match on absolute path, parent id and byte length when the
		// sandbox lookup found nothing or the path was not resolvable.
		if (parentFile == null) {
			parentFile = FileProcessor.findDuplicate(parentPath.getAbsolutePath(), parentId, parentPath.length());
		}

		// A path or duplicate match is kept as it is: only its status may be restored, and none of
		// its fields are overwritten from the device file.
		if (parentFile != null) {
			if ("trashed".equals(parentFile.getStatus())) {
				if (restoreTrashed) {
					updateFileStatus(parentFile, "normal", true, batch);
				} else {
					return false;
				}
			}

			// Adds a "downloaded" history entry, stamped with the file's modification time, only
			// when the matched source has no operation recorded yet.
			if (isBatch && OperationRecords.getOperationBySource(parentFile.getSourceId()) == null) {
				CloudHistory history = new CloudHistory(0L, CloudContract.OperationTypeValues.TYPE_DOWNLOADED,
						parentFile.getSourceId(), parentPath.lastModified());
				HistoryOperations.insertHistory(history, false, batch);
			}
			return true;
		}

		// No path match was found, so the record is looked up by the source id derived from the
		// device file.
		parentFile = FileProcessor.findBySourceIdScoped(localFile.getSourceId(), false);
		if (parentFile != null) {
			// A trashed record is overwritten, and so revived, only when restoreTrashed is set;
			// otherwise the import is refused.
			if (restoreTrashed || !"trashed".equals(parentFile.getStatus())) {
				updateFileRecord(parentFile, localFile, true, batch);
			} else {
				return false;
			}
		} else {
			insertFileRecord(localFile, true, batch);
		}

		if (isBatch) {
			CloudHistory history = OperationRecords.getOperationBySource(localFile.getSourceId());
			long finishTime = parentPath.lastModified();
			// Clamps future modification times: a file stamped an hour ahead gets the current time
			// as its finish time.
			if (finishTime > System.currentTimeMillis()) {
				finishTime = System.currentTimeMillis();
			}
			// An earlier history entry keeps its finish time, but its rows are deleted before the
			// new entry is inserted. Once the batch is applied, the source has a single entry of
			// the new operation type.
			if (history != null) {
				finishTime = history.getFinishTime();

				String selection = "source_id=?";
				batch.addDelete(CloudContract.History.getHistoryUri(), selection, new String[]{localFile.getSourceId()});
			}
			history = new CloudHistory(0L, operationType, localFile.getSourceId(), finishTime);
			HistoryOperations.insertHistory(history, false, batch);
		}

		return true;
	}

	/**
	 * Writes only the download_status column, and only when the flag actually changes; the
	 * in-memory object is updated as well. Returns true when a write was queued.
	 */
	public static boolean updateDownloadStatus(CloudFile f, boolean isDirty, BatchOperation batch) {
		if (f.hasPendingTag()) {
			throw new IllegalArgumentException("Using only for user files");
		}

		boolean result = false;
		// When the flag is unchanged, the batch is left untouched and the method returns false.
		if (f.isDirty() != isDirty) {
			f.setDirty(isDirty);

			ContentValues values = new ContentValues(1);
			values.put("download_status", f.isDirty() ? 1 : 0);
			// The pending tag is known to be false here, so the folder-file URI is used whenever a
			// parent id exists.
			Uri uri = buildFileUri(f.hasPendingTag(), f.getParentId(), f.getSourceId());
			batch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(uri, true))
					.withValues(values).build());

			// Also marks the parent folder's contents URI as changed in the batch.
			if (!TextUtils.isEmpty(f.getParentId())) {
				uri = CloudContract.FolderUris.getFolderContentsUri(f.getParentId());
				batch.markChanged(uri);
			}

			result = true;
		}
		return result;
	}

	public static void updateFileFlag(CloudFile f, int flag, String tag, BatchOperation batch) {
		updateFlagByUri(f.hasPendingTag(), f.getSourceId(), f.getParentId(), flag, tag, batch);
	}

	/**
	 * A flag of 0 resets the sync state; any other flag is written together with its tag.
	 */
	public static void updateFlagByUri(boolean hasPendingTag, String sourceId, String parentId, int flag, String tag,
			BatchOperation batch) {
		Uri uri = buildFileUri(hasPendingTag, parentId, sourceId);
		if (flag == 0) {
			SyncStateOperations.resetState(uri, batch);
		} else {
			SyncStateOperations.resetStateWithArgs(uri, flag, tag, batch);
		}
	}

	public static void deleteFileRecord(CloudFile file, boolean syncAdapter, BatchOperation batch) {
		Uri uri = buildFileUri(file.hasPendingTag(), file.getParentId(), file.getSourceId());
		batch.addOperation(ContentProviderOperation.newDelete(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.build());
	}

	/**
	 * Deletes every child of parentId except the listed source ids. A null or empty list removes
	 * all children not protected by the 32-character rule.
	 */
	public static void deleteChildFiles(String parentId, String[] fileSourceIds, boolean syncAdapter, BatchOperation batch) {
		// Records whose source id is 32 characters long are left in place
		String selection;
		if (fileSourceIds != null && fileSourceIds.length > 0) {
			// The ids are inlined through joinQuoted, so only parent_id is passed as a selection
			// argument. For example, ids {"a","b"} give "parent_id=? AND LENGTH(source_id)<>32 AND
			// source_id NOT IN (...)".
			selection = "parent_id=? AND LENGTH(" + "source_id" + ")<>"
					+ 32 + " AND " + "source_id" + " NOT IN ("
					+ CloudProvider.joinQuoted(fileSourceIds) + ")";
		} else {
			selection = "parent_id=? AND LENGTH(" + "source_id" + ")<>"
					+ 32;
		}

		Uri uri = CloudContract.Files2.getSearchOrAllUri(false);
		batch.addOperation(ContentProviderOperation.newDelete(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.withSelection(selection, new String[]{parentId}).build());
	}

	/**
	 * Deletes all trashed records except the listed ones. No selection arguments are needed
	 * because the ids are inlined into the selection.
	 */
	public static void deleteTrashedFiles(String[] fileSourceIds, boolean syncAdapter, BatchOperation batch) {
		String selection;
		if (fileSourceIds != null && fileSourceIds.length > 0) {
			selection = "status='trashed' AND source_id NOT IN (" + CloudProvider.joinQuoted(fileSourceIds) + ")";
		} else {
			selection = "status='trashed'";
		}

		Uri uri = CloudContract.Files2.getSearchOrAllUri(false);
		batch.addOperation(ContentProviderOperation.newDelete(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.withSelection(selection, null).build());
	}

	/**
	 * Writes the full column set for a new row; download_status is stored as 1 or 0.
	 */
	public static void insertFileRecord(CloudFile file, boolean syncAdapter, BatchOperation batch) {
		ContentValues values = new ContentValues(64);
		values.put("source_id", file.getSourceId());
		values.put("name", file.getName());
		values.put("size", file.getSize());
		values.put("modified", file.getModified().getTime());
		values.put("path", file.getPath());
		values.put("parent_id", file.getParentId());
		values.put("download_page", file.getDownloadPage());
		values.put("owner_id", file.getOwnerId());
		values.put("mime_type", file.getMimeType());
		values.put("md5", file.getMd5());
		values.put("owner_only", file.isFolder());
		values.put("status", file.getStatus());
		values.put("virus_scan_result", file.getVirusScanResult());
		values.put("download_status", file.isDirty() ? 1 : 0);
		values.put("link_source_id", file.getSourceLink());
		values.put("tmp_name", file.getShareLink());
		values.put("large_thumbnail_data", file.getCachePath());
		values.put("medium_thumbnail_data", file.getPreviewUrl());
		values.put("small_thumbnail_data", file.getThumbnail());
		values.put("description", file.getDescription());

		// Sync-related global columns are filled only for records carrying a pending tag.
		if (file.hasPendingTag()) {
			values.put("global_request_uuid", file.getPendingTag());
			values.put("global_category", file.getSyncState());
			values.put("global_query", file.getSyncToken());
			values.put("global_index", file.getSyncFlags());
		}

		// ID3 data is stored twice: title, artist and album as separate columns, and the whole tag
		// as JSON built with Gson.
		FileInfo.Id3Tag id3Tag = file.getId3();
		if (id3Tag != null) {
			values.put("id3_title", id3Tag.getTitle());
			values.put("artist", id3Tag.getArtist());
			values.put("album", id3Tag.getAlbum());
			values.put("id3_info", ConvertUtils.getGson().toJson(id3Tag));
		}

		FileInfo.ExifData exifData = file.getExif();
		if (exifData != null) {
			values.put("exif", ConvertUtils.getGson().toJson(exifData));
		}

		FileInfo.ApkInfo apkInfo = file.getApkInfo();
		if (apkInfo != null) {
			values.put("apk_info", ConvertUtils.getGson().toJson(apkInfo));
		}

		boolean hasPending = file.hasPendingTag();
		String parentId = file.getParentId();
		// An empty or null parent id, or a pending tag, sends the insert to the search-or-all URI.
		// Otherwise it goes to base/folders/<parentId>/files. Unlike buildFileUri, an empty parent
		// id also takes the first branch here.
		Uri uri = TextUtils.isEmpty(parentId) || hasPending ? CloudContract.Files2.getSearchOrAllUri(hasPending)
				: Uri.withAppendedPath(CloudContract.getBaseUri(), "folders").buildUpon().appendPath(parentId)
						.appendPath("files").build();

		batch.addOperation(ContentProviderOperation.newInsert(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.withValues(values).build());
	}

	/**
	 * Locates the row through the old object's identity and writes values from the new one, so
	 * source_id, parent_id and path can all change. Optional fields are written only when
	 * non-empty, which leaves their stored values in place otherwise, and download_status is never
	 * touched.
	 */
	public static void updateFileRecord(CloudFile oldParent, CloudFile newParent, boolean syncAdapter, BatchOperation batch) {
		ContentValues values = new ContentValues(64);
		values.put("source_id", newParent.getSourceId());
		values.put("name", newParent.getName());
		values.put("size", newParent.getSize());
		values.put("modified", newParent.getModified().getTime());
		values.put("path", newParent.getPath());
		values.put("parent_id", newParent.getParentId());
		values.put("download_page", newParent.getDownloadPage());
		values.put("owner_id", newParent.getOwnerId());
		values.put("mime_type", newParent.getMimeType());
		values.put("md5", newParent.getMd5());
		values.put("owner_only", newParent.isFolder());
		values.put("status", newParent.getStatus());
		values.put("virus_scan_result", newParent.getVirusScanResult());
		values.put("small_thumbnail_data", newParent.getThumbnail());
		values.put("medium_thumbnail_data", newParent.getPreviewUrl());
		values.put("large_thumbnail_data", newParent.getCachePath());
		// An empty link keeps the stored link_source_id instead of clearing it.
		if (!TextUtils.isEmpty(newParent.getSourceLink())) {
			values.put("link_source_id", newParent.getSourceLink());
		}
		values.put("tmp_name", newParent.getShareLink());

		// The stored JSON strings are copied as-is. The separate ID3 columns are refreshed only
		// when the JSON is present and a parsed tag is available.
		String id3Json = newParent.getId3Json();
		if (!TextUtils.isEmpty(id3Json)) {
			values.put("id3_info", id3Json);
			FileInfo.Id3Tag id3Tag = newParent.getId3();
			if (id3Tag != null) {
				values.put("id3_title", id3Tag.getTitle());
				values.put("artist", id3Tag.getArtist());
				values.put("album", id3Tag.getAlbum());
			}
		}

		String exifJson = newParent.getExifJson();
		if (!TextUtils.isEmpty(exifJson)) {
			values.put("exif", exifJson);
		}

		String apkInfoJson = newParent.getApkInfoJson();
		if (!TextUtils.isEmpty(apkInfoJson)) {
			values.put("apk_info", apkInfoJson);
		}

		// Sync columns are copied only when the new object has localId -1 and the existing row has
		// a pending tag.
		if (newParent.localId == -1L && oldParent.hasPendingTag()) {
			values.put("global_request_uuid", newParent.getPendingTag());
			values.put("global_category", newParent.getSyncState());
			values.put("global_query", newParent.getSyncToken());
			values.put("global_index", newParent.getSyncFlags());
		}

		values.put("description", newParent.getDescription());

		// The URI comes from the old object, because the new values may have changed the parent or
		// source id.
		Uri uri = buildFileUri(oldParent.hasPendingTag(), oldParent.getParentId(), oldParent.getSourceId());
		batch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.withValues(values).build());
	}

	/**
	 * Changes only the status column of the single row located by buildFileUri.
	 */
	public static void updateFileStatus(CloudFile localFile, String status, boolean syncAdapter, BatchOperation batch) {
		ContentValues values = new ContentValues(1);
		values.put("status", status);

		Uri uri = buildFileUri(localFile.hasPendingTag(), localFile.getParentId(), localFile.getSourceId());
		batch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.withValues(values).build());
	}

	/**
	 * Changes only link_source_id of the row located by buildFileUri.
	 */
	public static void updateFileLink(CloudFile localFile, String linkSourceId, boolean syncAdapter, BatchOperation batch) {
		ContentValues values = new ContentValues(1);
		values.put("link_source_id", linkSourceId);

		Uri uri = buildFileUri(localFile.hasPendingTag(), localFile.getParentId(), localFile.getSourceId());
		batch.addOperation(ContentProviderOperation.newUpdate(SyncStateOperations.withSyncAdapterFlag(uri, syncAdapter))
				.withValues(values).build());
	}

	public static void updateStatusForFiles(Collection<String> fileIds, String status, boolean syncAdapter,
			BatchOperation batch) {
		// An empty collection queues nothing. Otherwise one update covers all ids through a
		// selection built by CloudContract, with no separate arguments.
		if (fileIds.size() > 0) {
			ContentValues values = new ContentValues(1);
			values.put("status", status);
			Uri uri = SyncStateOperations.withSyncAdapterFlag(CloudContract.Files2.getFilesUri(), syncAdapter);
			batch.addUpdate(uri, values, CloudContract.FolderUris.getSourceIdsSelection(fileIds), null);
		}
	}

	/**
	 * Records without a parent id, or with a pending tag, are addressed by source id alone, with
	 * the URI chosen by the pending flag. All others go through their folder. An empty, non-null
	 * parent id still takes the folder branch.
	 */
	public static Uri buildFileUri(boolean hasPendingTag, String parentId, String sourceId) {
		if (parentId == null || hasPendingTag) {
			return CloudContract.Files2.getSearchOrFolderUri(hasPendingTag, sourceId);
		}
		return CloudContract.Files2.getFolderFileUri(parentId, sourceId);
	}

	/**
	 * Same as deleteFileRecord.
	 */
	public static void removeFile(CloudFile file, boolean syncAdapter, BatchOperation batch) {
		deleteFileRecord(file, syncAdapter, batch);
	}

	/**
	 * Same as insertFileRecord.
	 */
	public static void addFile(CloudFile file, boolean syncAdapter, BatchOperation batch) {
		insertFileRecord(file, syncAdapter, batch);
	}
}
