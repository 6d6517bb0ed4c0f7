package com.lanvilor.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lanvilor.client.SourceIdentifiable;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.FileTypes;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Описание контракта с провайдером данных по нашему API
 */
public final class CloudContract {

    /**
     * Stays null until the first getBaseUri call, which stores the built URI here for reuse by
     * every later call.
     */
    private static Uri baseUri = null;

    /**
     * Resolved once when the class loads, and used as the authority of every URI this contract
     * produces.
     */
    public static final String AUTHORITY = PackageUtils.getString("provider_authority"); //$NON-NLS-1$

    // только активные записи
    public static final String stateFilter = new StringBuilder("(state NOT IN (")
            .append(StateValues.STATE_DELETING.getValue()).append(",")
            .append(StateValues.STATE_POSTING.getValue()).append(",")
            .append(StateValues.STATE_DELETED.getValue()).append(",")
            .append(StateValues.STATE_MOVING_TO_TRASH.getValue())
            .append("))")
            .toString();

    public static Uri getBaseUri() {
        if (baseUri == null) {
            baseUri = new Uri.Builder().scheme("content").authority(AUTHORITY).build(); //$NON-NLS-1$
        }

        return baseUri;
    }

    public static Uri getContentUri(String path) {
        return Uri.parse(getBaseUri().toString() + path);
    }

    /**
     * Состояние в котором находится запись
     */
    public enum StateValues {
        STATE_IDLE,                 // без операций
        STATE_POSTING,              // создается
        STATE_PUTTING,              // изменяется
        STATE_DELETING,             // удаляется
        STATE_COPYING,              // копируется
        STATE_MOVING,               // перемещается
        STATE_MOVING_TO_TRASH,      // удаляется в корзину
        STATE_RESTORING_FROM_TRASH, // восстанавливается из корзины
        STATE_DELETED;              // удалено

        /**
         * The stored number is the ordinal, so it depends on declaration order; inserting a
         * constant in the middle would shift the stored codes and the numbers in stateFilter.
         */
        public int getValue() {
            return ordinal();
        }

        /**
         * Indexes values() directly, so a value outside 0..8 throws ArrayIndexOutOfBoundsException
         * rather than returning a default; this overloads the built-in valueOf(String).
         */
        public static StateValues valueOf(int value) {
            return values()[value];
        }
    }

    /**
     * Тип контента папки
     */
    public enum FolderContentType {
        ALL,
        FOLDERS_ONLY,
        FILES_ONLY,
        FILES_ONLY_WITHOUT_ID3_TAG;

        /**
         * Compares value with each constant's ordinal as text, so "2" gives FILES_ONLY, while
         * null, "", "7" or "abc" all fall back to ALL.
         */
        public static FolderContentType fromString(String value) {
            if(!TextUtils.isEmpty(value)) {
                for (FolderContentType content : values()) {
                    if (String.valueOf(content.ordinal()).equals(value)) {
                        return content;
                    }
                }
            }

            return ALL;
        }

        /**
         * Returning the ordinal as text makes toString and fromString round-trip, e.g. FILES_ONLY
         * becomes "2" and back.
         */
        @Override
        public String toString() {
            return String.valueOf(ordinal());
        }
    }

    /**
     * Codes here are explicit ids rather than ordinals, so they can be negative and have gaps (no
     * constant has id 5).
     */
    public enum OperationTypeValues {
        TYPE_HEADER(-1),
        @Deprecated TYPE_ADDED_TO_FAVORITES(0),
        TYPE_UPLOAD(1),
        TYPE_RESTORE_FOLDER(2),
        TYPE_NOTIFICATION(3),
        TYPE_RESTORE_FILE(4),
        TYPE_UPLOADING(6),
        TYPE_DOWNLOADING(7),
        TYPE_DOWNLOADED(8),
        TYPE_OPENED(9),
        TYPE_ADD_TO_LIBRARY_FROM_DEVICE(10),
        TYPE_ADD_TO_LIBRARY_FROM_ACCOUNT(11);

        /**
         * Groups the upload, restore and download operation types; it is a mutable public set that
         * is not declared final.
         */
        public static EnumSet<OperationTypeValues> NO_SEEN_TYPE = EnumSet.of(
                        TYPE_UPLOAD,
                        TYPE_RESTORE_FOLDER,
                        TYPE_RESTORE_FILE,
                        TYPE_DOWNLOADING,
                        TYPE_DOWNLOADED
        );

        private int id;

        OperationTypeValues(int id) {
            this.id = id;
        }

        /**
         * Linear search by id; an unknown value such as 5 throws IllegalArgumentException with no
         * message, unlike TimeTypes.getEnum, which falls back to a default.
         */
        public static OperationTypeValues getEnum(int value) {
            for (OperationTypeValues v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            throw new IllegalArgumentException();
        }

        public int getValue() {
            return this.id;
        }

        /**
         * TYPE_ADDED_TO_FAVORITES has no case of its own, so it reaches the default branch and
         * yields an empty string.
         */
        @Override
        public String toString() {
            switch (this) {
                case TYPE_HEADER: return "Header";
                case TYPE_UPLOAD: return "Uploaded";
                case TYPE_RESTORE_FOLDER: return "Restored folder";
                case TYPE_NOTIFICATION: return "Notification";
                case TYPE_RESTORE_FILE: return "Restored file";
                case TYPE_UPLOADING: return "Uploading";
                case TYPE_DOWNLOADING: return "Downloading";
                case TYPE_DOWNLOADED: return "Downloaded";
                case TYPE_OPENED: return "Opened";
                case TYPE_ADD_TO_LIBRARY_FROM_DEVICE: return "Add to library from device";
                case TYPE_ADD_TO_LIBRARY_FROM_ACCOUNT: return "Add to library from account";

                default: return "";
            }
        }
    }

    public static class FolderUris implements BaseColumns {
        /**
         * Content для получения файлового дерева (либо родительской папки)
         */
        public static Uri getFolderContentsUri(String folderSourceId) {
            return Uri.withAppendedPath(
                    getBaseUri(), "folders"
            ).buildUpon().appendPath(folderSourceId)
                    .appendPath("contents").build();
        }

        /**
         * Content для получения файла или папки по ссылке deepLink
         */
        public static Uri getDeepLinkUri(String deepLink) {
            // The deep link becomes one encoded segment under deep_link.
            return Uri.withAppendedPath(
                    getBaseUri(), "deep_link"
            ).buildUpon().appendPath(deepLink).build();
        }

        /**
         * Content для получения локальных папок.
         *@param relativePath Путь к файлу или папке; если пуст, параметр не добавляется.
         */
        public static Uri getDirectLinkUri(String sourceId) {
            // Produces exactly the same URI as getDeepLinkUri for the same string.
            return getDeepLinkUri(sourceId);
        }

        /**
         * The path query parameter is added only for a non-empty value; null or "" returns the
         * bare local_folders URI.
         */
        public static Uri getLocalFoldersUri(String relativePath) {
            final Uri localFolders = Uri.withAppendedPath(getBaseUri(), "local_folders");
            if (!TextUtils.isEmpty(relativePath)) {
                return localFolders.buildUpon().appendQueryParameter("path", relativePath).build();
            } else {
                return localFolders;
            }
        }

        /**
         * Content для получения данных MediaStore
         */
        public static Uri getMediaStoreUri() {
            return Uri.withAppendedPath(getBaseUri(), "media_store");
        }

        /**
         * Content для восстановления папок/файлов из Trash
         */
        public static Uri getTrashUri() {
            return Uri.withAppendedPath(
                    getBaseUri(), "trash"
            );
        }

        /**
         * Produces "source_id IN (...)", with the ids joined by CloudProvider.joinQuoted after the
         * collection is copied into an array.
         */
        public static String getSourceIdsSelection(Collection<String> sourceIds) {
            String[] ids = sourceIds.toArray(new String [sourceIds.size()]);
            return new StringBuilder("source_id IN (").append(CloudProvider.joinQuoted(ids)).append(")")
                    .toString();
        }
    }

    /**
     * Контракт для папок.
     */
    public static class Folders implements BaseColumns {
        /**
         * Content для получения контента папок
         */
        public static Uri getFoldersUri() {
            return Uri.withAppendedPath(getBaseUri(),
                    "folders");
        }

        /**
         * Content для получения папки
         */
        public static Uri getFolderUri(String id) {
            // Gives folders/<id>, the single-folder form of getFoldersUri.
            return getFoldersUri().buildUpon().appendPath(id).build();
        }

        /**
         * Content для получения вложенных папок
         */
        public static Uri getSubfoldersUri(String id) {
            // Gives folders/<id>/folders.
            return getFoldersUri().buildUpon().appendPath(id).appendPath("folders").build();
        }

        /**
         * Content для получения папки по номеру
         */
        @Deprecated
        public static Uri getFolderByNumberUri(String folderSourceId, long number) {
            // Gives folders/<folderSourceId>/folder/<number>, the same shape as getNestedFolderUri
            // with a number as the last segment.
            return getFoldersUri().buildUpon().appendPath(folderSourceId).appendPath("folder").appendPath(String.valueOf(number)).build();
        }

        /**
         * Content для получения вложенной папки
         */
        public static Uri getNestedFolderUri(String folderId, String subFolderId) {
            // Gives folders/<folderId>/folder/<subFolderId>.
            return getFoldersUri().buildUpon().appendPath(folderId).appendPath("folder").appendPath(subFolderId).build();
        }
    }

    /**
     * Контракт для Favorites.
     */
    public static class Favourites extends FolderUris {
        /**
         * Extending FolderUris lets callers reach the shared static helpers through Favourites as
         * well.
         */
        public static Uri getFavouritesUri() {
            return Uri.withAppendedPath(getBaseUri(), "favourites");
        }
    }

    /**
     * Контракт для Trash (корзины)
     */
    public static class TrashUris extends FolderUris {
        public static Uri getTrashFilesUri() {
            return Uri.withAppendedPath(getBaseUri(), "trash/files");
        }

        public static Uri getTrashFileUri(String fileSourceId) {
            // withAppendedPath treats its argument as already encoded, so the id is inserted as
            // raw text and is not escaped the way appendPath escapes it.
            return Uri.withAppendedPath(getBaseUri(), "trash/files/" + fileSourceId);
        }

        public static Uri getTrashFoldersUri() {
            return Uri.withAppendedPath(getBaseUri(), "trash/folders");
        }

        public static Uri getTrashFolderUri(String folderSourceId) {
            // As with getTrashFileUri, the folder id is appended as already-encoded text under
            // trash/folders.
            return Uri.withAppendedPath(getBaseUri(), "trash/folders/" + folderSourceId);
        }
    }

    /**
     * Контракт для файлов
     */
    public static class Files2 implements BaseColumns {
        /**
         * Content для получения файлов
         */
        public static Uri getFilesUri() {
            return Uri.withAppendedPath(getBaseUri(), "files");
        }

        /**
         * Content для получения контента файлов папки
         */
        public static Uri getFileContentsUri(String folderSourceId) {
            // Gives files/<folderSourceId>/contents, which parallels
            // FolderUris.getFolderContentsUri but under files.
            return getBaseUri().buildUpon().appendPath("files")
                    .appendPath(folderSourceId).appendPath("contents").build();
        }

        /**
         * Content для получения файла в папке
         */
        public static Uri getFolderFileUri(String folderSourceId, String fileSourceId) {
            // Lives under folders rather than files: folders/<folderSourceId>/file/<fileSourceId>.
            return Uri.withAppendedPath(getBaseUri(), "folders").buildUpon()
                    .appendPath(folderSourceId).appendPath("file")
                    .appendPath(fileSourceId).build();
        }

        /**
         * Content для получения результатов поиска (файлов)
         */
        public static Uri getSearchUri() {
            return Uri.withAppendedPath(getBaseUri(), "search");
        }

        /**
         * Content для получения результатов поиска по ключу
         */
        public static Uri getSearchQueryUri(String query) {
            // The query becomes a single encoded segment after search.
            return getBaseUri().buildUpon().appendPath("search").appendPath(query).build();
        }

        /**
         * Content для получения списка категорий для поиска
         */
        public static Uri getSearchCategoriesUri() {
            return Uri.withAppendedPath(getBaseUri(), "search_category");
        }

        public static Uri getSearchCategoryUri(long id) {
            // Appends the numeric id as the last segment, e.g. id 4 gives search_category/4.
            return ContentUris.withAppendedId(getSearchCategoriesUri(), id);
        }


        public static Uri getSearchOrFolderUri(boolean searchMode, String query) {
            // When not searching, the same string is read as a folder source id, so false with
            // "abc" gives files/abc/contents.
            return searchMode ? getSearchQueryUri(query) : getFileContentsUri(query);
        }

        public static Uri getSearchOrAllUri(boolean searchMode) {
            return searchMode ? getSearchUri() : getFilesUri();
        }

        /**
         * Identical to getSearchOrAllUri.
         */
        public static Uri getContentUri(boolean searchMode) {
            return getSearchOrAllUri(searchMode);
        }

        public static Uri getCopyToUri(String copyToId) {
            // Always uses the files URI, never search, with copy_to as a query parameter.
            return getSearchOrAllUri(false).buildUpon()
                    .appendQueryParameter("copy_to", copyToId).build();
        }

        public static Uri getSearchCopyToUri(String query, String copyToId) {
            // Gives search/<query>?copy_to=<copyToId>.
            return Uri.withAppendedPath(getBaseUri(), "search").buildUpon()
                    .appendPath(query).appendQueryParameter("copy_to", copyToId).build();
        }

        /**
         * 0 - по наименованию А-Я
         * 1 - по наименованию Я-А
         * 2 - по дате модификации убыв.
         * 3 - по дате модификации возраст.
         */
        public static String getSortOrder(int sortType) {
            // Any value outside 0..3 is rejected before a sort string is chosen.
            if (sortType < 0 || sortType > 3) {
                throw new IllegalArgumentException("Wrong sort order.");
            }

            if (sortType == 0) {
                // download_lastmod is the first key in every order and uses the default ascending
                // direction; ASC or DESC applies only to the final term. For example, sortType 2
                // yields "download_lastmod,modified DESC".
                return "download_lastmod,name COLLATE UNICODE ASC";
            } else if (sortType == 1) {
                return "download_lastmod,name COLLATE UNICODE DESC";
            } else if (sortType == 2) {
                return "download_lastmod,modified DESC";
            } else if (sortType == 3) {
                return "download_lastmod,modified ASC";
            }

            // Unreachable after the range check, since each value in 0..3 returns above.
            return null;
        }
    }

    /**
     * Контракт для No Sync Uploads
     */
    public static class Uploads implements BaseColumns {
        /**
         * Content для получения контента No Sync Uploads
         */
        public static Uri getUploadsUri() {
            return Uri.withAppendedPath(getBaseUri(), "uploads");
        }

    }

    /**
     * Набор загрузок по source id
     */
    public static class UploadItems extends SourceItemMap<UploadItem> {
        /**
         * The size is passed straight to the SourceItemMap constructor.
         */
        public UploadItems(int size) {
            super(size);
        }
    }

    /**
     * Загрузка, идентифицируемая по source id
     */
    public static class UploadItem implements SourceIdentifiable {
        private final UploadInfo uploadInfo;

        public UploadItem(UploadInfo uploadInfo) {
            this.uploadInfo = uploadInfo;
        }

        public UploadInfo getUploadInfo() {
            return uploadInfo;
        }

        @Override
        public String getSourceId() {
            // Items are keyed by the upload id of the wrapped UploadInfo.
            return uploadInfo.getUploadId();
        }
    }

    /**
     * Контракт для Downloads
     */
    public static class Downloads implements BaseColumns {
        /**
         * Content для получения контента Downloads
         */
        public static Uri getDownloadsUri() {
            return Uri.withAppendedPath(getBaseUri(), "downloads");
        }

    }

    /**
     * Контракт для History.
     */
    public static class History implements BaseColumns {

        public static Uri getHistoryUri() {
            return Uri.withAppendedPath(getBaseUri(), "history");
        }

    }

    /**
     * Контракт для Notifications.
     */
    public static class Notifications implements BaseColumns {
        /**
         * Content для нотификаций
         */
        public static Uri getNotificationsUri() {
            return Uri.withAppendedPath(getBaseUri(), "notifications");
        }

        /**
         * Content для конкретной нотификации
         */
        public static Uri getNotificationUri(long id) {
            // Gives notifications/<id>, e.g. id 12 yields notifications/12.
            return ContentUris.withAppendedId(getNotificationsUri(), id);
        }

    }

    /**
     * Feed view.
     * Uri: feed_view
     */
    public static class FeedView {
        /**
         * FeedView Uri
         */
        public static Uri getFeedViewUri() {
            return Uri.withAppendedPath(getBaseUri(), "feed_view");
        }
    }

    /**
     * MyLibrary view.
     * Uri: my_library
     * Uri: my_library_name
     *
     */
    public static class MyLibrary extends FeedView {

        /**
         * These three strings are filled once by the static block below and are then fixed for the
         * life of the class.
         */
        public static final String operationTypeSelection;
        public static final String selection;
        public static final String query;

        // выборка файлов библиотеки из истории операций с фильтром по типам файлов
        static {
            // The file-type filter is built from the office MIME types and reader extensions, the
            // same lists that getMyLibraryUri puts into query parameters.
            String fileTypesSelection = CloudProvider.buildFileSelection(FileTypes.getOfficeMimeTypes(),
                    FileTypes.getReaderExtensions());
            // With the ids defined above, this becomes "H.operation_type IN (9,10,7,8,1,6,11)",
            // which selects opened, added-to-library, download and upload history entries.
            operationTypeSelection = new StringBuilder("H.operation_type IN (")
                    .append(String.valueOf(OperationTypeValues.TYPE_OPENED.getValue())).append(",")
                    .append(String.valueOf(OperationTypeValues.TYPE_ADD_TO_LIBRARY_FROM_DEVICE.getValue())).append(",")
                    .append(String.valueOf(OperationTypeValues.TYPE_DOWNLOADING.getValue())).append(",")
                    .append(String.valueOf(OperationTypeValues.TYPE_DOWNLOADED.getValue())).append(",")
                    .append(String.valueOf(OperationTypeValues.TYPE_UPLOAD.getValue())).append(",")
                    .append(String.valueOf(OperationTypeValues.TYPE_UPLOADING.getValue())).append(",")
                    .append(String.valueOf(OperationTypeValues.TYPE_ADD_TO_LIBRARY_FROM_ACCOUNT.getValue())).append(")")
                    .toString();
            // Adds " AND F.status='normal'" and, when the file-type filter is non-empty, " AND "
            // plus that filter with every occurrence of mime_type and name rewritten with an F.
            // prefix so that they bind to the contents_files alias.
            selection = new StringBuilder(operationTypeSelection).append(" AND F.").append("status").append("='")
                    .append("normal").append("'")
                    .append(!TextUtils.isEmpty(fileTypesSelection)
                    ? new StringBuilder(" AND ").append(fileTypesSelection.replaceAll("mime_type", "F.mime_type")
                    .replaceAll("name", "F.name")).toString() : "")
                    .toString();
            // Joins contents_files (F) to history_view_with_groupdate (H) on source_id, with the
            // selection placed inside the ON clause. Each row's _id is 'file-' followed by the
            // file _id, item_type, content_type and grp_count are constant 1, and folder-specific
            // columns are NULL. DISTINCT drops only rows that are identical in every selected
            // column.
            query = " SELECT DISTINCT ('file-' || F._id) AS _id,H.operation_type, H.operation_finish_time, H.time_count, H.time_type, 1 AS grp_count, 1 AS item_type, 1 AS content_type,F._id AS content_id,F.source_id AS source_id,F.name AS name,F.path AS path,F.modified AS modified,F.parent_id AS parent_id,F.small_thumbnail_data AS small_thumbnail_data,F.medium_thumbnail_data AS medium_thumbnail_data,F.large_thumbnail_data AS large_thumbnail_data,F.owner_id AS owner_id,F.status AS status,NULL AS access,NULL AS has_members,NULL AS user_permissions,NULL AS children_synchronized,NULL AS subfiles_synchronized,F.size AS size,F.description AS description,F.page,F.mime_type AS mime_type,F.virus_scan_result AS virus_scan_result,F.download_status AS download_status,F.download_total_bytes AS download_total_bytes,F.download_current_bytes AS download_current_bytes,F.download_manager_id AS download_manager_id,NULL AS folder_num_children_and_files,NULL AS permissions,NULL AS synchronized,F.state AS state,F.id3_title AS id3_title,F.artist AS artist,F.album AS album,F.id3_info AS id3_info,F.exif AS exif,F.apk_info AS apk_info,0 AS view_type,F.global_request_uuid AS global_request_uuid,F.link_source_id AS link_source_id,F.tmp_name AS tmp_name,F.global_query AS global_query,F.num_files,F.folder_num_support_files,F.position,F.total FROM contents_files AS F INNER JOIN history_view_with_groupdate AS H ON (H.source_id=F.source_id AND "
                    + selection + ")";
        }

        /**
         * MyLibrary Uri
         */
        public static Uri getMyLibraryUri() {
            // Adds the same MIME-type and extension lists as query parameters through
            // appendFileFilters.
            return appendFileFilters(Uri.withAppendedPath(getBaseUri(), "my_library"),
                    FileTypes.getOfficeMimeTypes(), FileTypes.getReaderExtensions());
        }

        /**
         * Returns  My Library Name View Uri
         */
        @Deprecated
        public static Uri getMyLibraryNameUri() {
            return appendFileFilters(Uri.withAppendedPath(getBaseUri(), "my_library_name"),
                    FileTypes.getOfficeMimeTypes(), FileTypes.getReaderExtensions());
        }

        /**
         * Each parameter is added only when its array is non-empty; for example, no MIME types and
         * two extensions adds only files_ext.
         */
        private static Uri appendFileFilters(final Uri uri, final String[] mimeTypes, final String[] extensions) {
            Uri updatedUri = uri;
            if (mimeTypes.length > 0) {
                updatedUri = updatedUri.buildUpon().appendQueryParameter("files_mime_type",
                        FileTypes.joinNullable(mimeTypes)).build();
            }

            if (extensions.length > 0) {
                updatedUri = updatedUri.buildUpon().appendQueryParameter("files_ext",
                        FileTypes.joinExtensions(extensions)).build();
            }

            return updatedUri;
        }
    }

    /**
     * GroupedHistory view.
     * Uri: history_grouped
     */
    public static class GroupedHistory implements BaseColumns {

        // загрузки за период: основные записи и вложенные записи той же папки
        public static final String uploadGroupSelection =
                new StringBuilder("(item_type=1) AND (operation_type=")
                            .append(OperationTypeValues.TYPE_UPLOAD.getValue())
                            .append(") AND ").append("(operation_finish_time >=?) AND (operation_finish_time<=?)")
                            .append(" OR (")
                            .append("item_type")
                            .append("=").append(2)
                            .append(") AND EXISTS (SELECT DISTINCT S.")
                            .append(BaseColumns._ID).append(" FROM ").append("history_grouped")
                            .append(" AS S WHERE ").append("(operation_finish_time >=?) AND (operation_finish_time<=?)")
                            .append(" AND (s.").append("folder_id").append("=")
                            .append("history_grouped").append(".").append("folder_id").append(") AND (s.")
                            .append("operation_type")
                            .append("=").append(OperationTypeValues.TYPE_UPLOAD.getValue())
                            .append("))")
                            .toString();

    // скачанные файлы за период: основные записи и вложенные записи той же папки
    public static final String downloadGroupSelection =
                new StringBuilder("(item_type=1) AND (operation_type=")
                            .append(OperationTypeValues.TYPE_DOWNLOADED.getValue())
                            .append(") AND (")
                            .append("download_status")
                            .append(" > 0) AND ").append("(operation_finish_time >=?) AND (operation_finish_time<=?)")
                            .append(" OR (")
                            .append("item_type")
                            .append("=").append(2)
                            .append(") AND EXISTS (SELECT DISTINCT S.")
                            .append(BaseColumns._ID).append(" FROM ").append("history_grouped")
                            .append(" AS S WHERE ").append("(operation_finish_time >=?) AND (operation_finish_time<=?)")
                            .append(" AND (s.").append("folder_id").append("=")
                            .append("history_grouped").append(".").append("folder_id").append(") AND (s.")
                            .append("operation_type")
                            .append("=").append(OperationTypeValues.TYPE_DOWNLOADED.getValue())
                            .append(") AND (")
                            .append("download_status")
                            .append(" >0))").toString();


        /**
         * GroupedHistory Uri
         */
        public static Uri getGroupedHistoryUri() {
            // Both selection strings above reference this table name in their correlated subquery.
            // Each takes four ? arguments: a start and end time for the top-level rows, then the
            // same pair for the subquery. Because AND binds tighter than OR, each reads as
            // in-range item_type=1 rows of the operation, or item_type=2 rows whose folder has an
            // in-range record of that operation.
            return Uri.withAppendedPath(getBaseUri(), "history_grouped");
        }
    }

    /**
     * Контракт для Shares.
     */
    public static class Shares implements BaseColumns {
        /**
         * Content для запросов Sharing
         */
        public static Uri getSharesUri() {
            return Uri.withAppendedPath(getBaseUri(),
                    "shares");
        }

        /**
         * Content для конкретного Share
         */
        public static Uri getShareUri(long id) {
            // Gives shares/<id>.
            return ContentUris.withAppendedId(getSharesUri(), id);
        }
    }

    /**
     * Контракт для Permissions.
     */
    public static class Permissions implements BaseColumns {
        /**
         * Content для запросов Permissions
         */
        public static Uri getPermissionsUri() {
            return Uri.withAppendedPath(getBaseUri(),
                    "permissions");
        }
    }

    public static class Users implements BaseColumns {
        public static Uri getUsersUri() {
            return Uri.withAppendedPath(getBaseUri(),
                    "users");
        }
        
        public static Uri getOwnersUri() {
            // Unlike the other getters in this class, this one points to the owners path rather
            // than users.
            return Uri.withAppendedPath(getBaseUri(),
                    "owners");
        }
    }

    /**
     * Позиции записей
     */
    public static class Positions {
        /**
         * Content для получения позиций записей
         */
        public static Uri getPositionsUri() {
            // Gives positions under the base URI.
            return Uri.withAppendedPath(getBaseUri(), "positions");
        }
    }
}
