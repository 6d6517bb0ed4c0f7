/*
 * Builds and sends REST calls for folders and their members through the BaseRequestBuilder
 * helpers. Every operation formats a path under folders and may fill FormParams. It then calls
 * requestJson or requestJsonOptional to get a parsed FolderInfo or list wrapper, or requestRaw
 * when nothing is returned. The listing calls share paging through applyPaging and add a query
 * only when one is given. The file listing borrows FilesRequestBuilder's extra-field helper, so
 * its entries carry the same extras as a single-file fetch.
 */
package com.lanvilor.sdk.apis;

import android.net.Uri;
import android.text.TextUtils;

import app.net2.FormParams;

import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.RequestExecutor.Method;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.models.FileListResponse;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.models.FolderListResponse;
import com.lanvilor.sdk.models.MemberInfo;
import com.lanvilor.sdk.models.MemberListResponse;

import java.util.List;

public class FoldersRequestBuilder extends BaseRequestBuilder {

    /**
     * Constant names are sent as they are through name(), so the server receives read or write in
     * lowercase.
     */
    public static enum PermissionType {
        read,
        write
    }

    public FoldersRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    /**
     * Returns the segment after the first folders segment that has a successor, typically the
     * folder id: folders/42/members gives 42. Returns null when no such pair exists.
     */
    @Override
    public String getRequestTag(Uri requestUri) {
        List<String> pathSegments = requestUri.getPathSegments();

        for (int i = 0; i < pathSegments.size(); i++) {
            if (TextUtils.equals(pathSegments.get(i), "folders") && i < pathSegments.size() - 1) {
                return pathSegments.get(i + 1);
            }
        }

        return null;
    }

    /**
     * Posts the target folder id to folders/{sourceId}/copy and returns the parsed FolderInfo.
     */
    public FolderInfo copyFolder(String sourceId, String targetId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("folderId", targetId);

        if (!TextUtils.isEmpty(null)) {
            params.put("name", null);
        }
        final String path = String.format("folders/%s/copy", sourceId);
        return requestJson(path, Method.POST, params, FolderInfo.class);
    }

    /**
     * Creates a folder by posting the parent id, name and description to the folders collection
     * itself rather than to a per-id path.
     */
    public FolderInfo createFolder(String parentId, String name, String description) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("folderId", parentId);
        params.put("name", name);
        params.put("description", description);
        return requestJson("folders", Method.POST, params, FolderInfo.class);
    }

    /**
     * Posts with no parameters to folders/{id}/trash and returns the parsed FolderInfo.
     */
    public FolderInfo trashFolder(final String id) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final String path = String.format("folders/%s/trash", id);
        return requestJson(path, Method.POST, null, FolderInfo.class);
    }

    /**
     * The name is added only when it is non-empty, so null or an empty string posts the untrash
     * request with no parameters.
     */
    public FolderInfo untrashFolder(String id, String toName) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        final String path = String.format("folders/%s/untrash", id);

        if (!TextUtils.isEmpty(toName)) {
            params.put("name", toName);
        }

        return requestJson(path, Method.POST, params, FolderInfo.class);
    }

    /**
     * Grants access by email: type is fixed to email, value carries the address, and permissions
     * carries the enum name.
     */
    public void addMember(String folderId, String email, final PermissionType permission) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("type", "email");
        params.put("value", email);
        params.put("permissions", permission.name());
        final String path = String.format("folders/%s/members", folderId);
        requestRaw(path, Method.POST, params);
    }

    /**
     * Sends name, description, access and permissions together, so each PUT carries all four
     * fields taken from the passed FolderInfo.
     */
    public FolderInfo updateFolder(FolderInfo folder) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("name", folder.getName());
        params.put("description", folder.getDescription());
        params.put("access", folder.getAccess());
        params.put("permissions", folder.getPermissions());
        return requestJson(buildFolderPath(folder.getId()), Method.PUT, params, FolderInfo.class);
    }

    /**
     * Only the member's permissions are sent, addressed by folder id and member id in the path.
     */
    public void updateMember(String folderId, MemberInfo member) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("permissions", member.getPermissions());
        final String path = String.format("folders/%s/members/%s", folderId, member.getId());
        requestRaw(path, Method.PUT, params);
    }

    /**
     * Posts the target folder id to folders/{sourceId}/move and returns the parsed FolderInfo.
     */
    public FolderInfo moveFolder(String sourceId, String targetId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        params.put("folderId", targetId);

        if (!TextUtils.isEmpty(null)) {
            params.put("name", null);
        }
        final String path = String.format("folders/%s/move", sourceId);
        return requestJson(path, Method.POST, params, FolderInfo.class);
    }

    /**
     * Uses requestRaw because nothing is parsed, so JSON syntax errors are not among the thrown
     * exceptions.
     */
    public void deleteFolder(String folderId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException {
        requestRaw(buildFolderPath(folderId), Method.DELETE, null);
    }

    public void removeMember(String folderId, String memberId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestStatusCodeException {
        final String path = String.format("folders/%s/members/%s", folderId, memberId);
        requestRaw(path, Method.DELETE, null);
    }

    /**
     * Fetches folders/{id} with no parameters through requestJsonOptional.
     */
    public FolderInfo getFolder(String folderId) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        return requestJsonOptional(buildFolderPath(folderId), Method.GET, null, false, FolderInfo.class);
    }

    /**
     * The applyPaging call passes limit before offset, the reverse of this method's own parameter
     * order. The query is sent only when non-empty, and the folder array is unwrapped from
     * FolderListResponse.
     */
    public FolderInfo[] getSubfolders(String folderId, int offset, int limit, String query) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        applyPaging(params, limit, offset);

        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        final String path = String.format("folders/%s/children", folderId);
        return requestJsonOptional(path, Method.GET, params, false, FolderListResponse.class).getFolders();
    }

    /**
     * Requests the same four extra fields as FilesRequestBuilder.getFile, so listed files carry
     * exif, id3, apkInfo and description data alongside paging and the optional query.
     */
    public FileInfo[] getFolderFiles(String folderId, int offset, int limit, String query) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FilesRequestBuilder.AddField[] fields = {FilesRequestBuilder.AddField.EXIF,
            FilesRequestBuilder.AddField.ID3, FilesRequestBuilder.AddField.APK_INFO,
            FilesRequestBuilder.AddField.DESCRIPTION};
        final FormParams params = new FormParams();
        applyPaging(params, limit, offset);
        FilesRequestBuilder.putAddFields(params, fields);

        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        final String path = String.format("folders/%s/files", folderId);
        return requestJsonOptional(path, Method.GET, params, false, FileListResponse.class).getFiles();
    }

    /**
     * Handles paging and the query the same way as the other listings, but goes through
     * requestJson rather than requestJsonOptional before unwrapping the member array.
     */
    public MemberInfo[] listMembers(String folderId, int offset, int limit, String query) throws
        NotAllowedConnectionException, NotAllowedRequestExecution,
        RestIOException, RestJsonSyntaxException, RestStatusCodeException {
        final FormParams params = new FormParams();
        applyPaging(params, limit, offset);

        if (!TextUtils.isEmpty(query)) {
            params.put("query", query);
        }
        final String path = String.format("folders/%s/members", folderId);
        return requestJson(path, Method.GET, params, MemberListResponse.class).getMembers();
    }

    /**
     * Private counterpart of FilesRequestBuilder.buildFilePath used by updateFolder, deleteFolder
     * and getFolder; folder id 42 gives folders/42.
     */
    private static String buildFolderPath(String folderId) {
        return String.format("folders/%s", folderId);
    }

}
