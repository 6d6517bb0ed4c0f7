/*
 * Models a cloud folder on the client and converts it to and from the SDK FolderInfo. fromSdkEntry
 * copies SDK fields in, toSdkEntry copies them back, and the create*Entry factories build
 * synthetic top-level folders through buildFolderEntry. The static root helpers map ids and paths
 * to small integer root types, with -1 for none. Local availability runs from the path through the
 * sandbox and link resolution to a file-existence check.
 */
package com.lanvilor.client;

import android.text.TextUtils;

import com.lanvilor.core.LinkFile;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.util.Date;

public class CloudItem extends SourceItem {
    /**
     * True for the exact "/Shared with me" path or anything beneath it, and false for null; the
     * trailing slash in the prefix keeps a sibling such as "/Shared with meX" out.
     */
    public static boolean isSharedWithMePath(String str) {
        return str == null ? false : str.startsWith("/Shared with me/") || TextUtils.equals(str, "/Shared with me");
    }

    /**
     * Compares against the fixed id that createSharedWithMeEntry gives its folder; calling equals
     * on the literal makes a null argument return false.
     */
    public static boolean isSharedId(String str) {
        return "ggFKXjP8".equals(str);
    }

    /**
     * A parent counts as root when it is the literal "app_root_folder_id" or equals the user's
     * package data; when the package data is null, only the literal can match.
     */
    public static boolean isRootFolderId(String parentId) {
        if (TextUtils.equals(parentId, "app_root_folder_id")) {
            return true;
        }
        String packageData = UserUtils.getPackageData();
        if (packageData == null || !TextUtils.equals(parentId, packageData)) {
            return false;
        }
        return true;
    }

    /**
     * Fills every FolderInfo field for a synthetic folder: the name comes from
     * LocalFileUtils.getFileName(path), the counts are one child and no files, and modified is the
     * current time, so each call gets a new timestamp.
     */
    private static FolderInfo buildFolderEntry(String parentId, String sourceId, String path) {
        FolderInfo folderEntry = new FolderInfo();
		folderEntry.setParentId(parentId);
		folderEntry.setId(sourceId);
		folderEntry.setName(LocalFileUtils.getFileName(path));
		folderEntry.setDescription(null);
		folderEntry.setPath(path);
		folderEntry.setNumChildren(1);
		folderEntry.setNumFiles(0);
		folderEntry.setOwnerId(null);
		folderEntry.setPermissions("read");
		folderEntry.setPasswordProtected(false);
		folderEntry.setFolderLink(null);
		folderEntry.setStatus("normal");
		folderEntry.setHasMembers(false);
		folderEntry.setUserPermissions("owner");
		folderEntry.setAccess("private");
		folderEntry.setModified(new Date());
        return folderEntry;
    }

    /**
     * Child of the "my_account" entry and built with the shared id and path, so both isSharedId
     * and isSharedWithMePath match it.
     */
    public static FolderInfo createSharedWithMeEntry() {
        return buildFolderEntry("my_account", "ggFKXjP8", "/Shared with me");
    }

    public static FolderInfo createMyAccountEntry() {
        return buildFolderEntry(null, "my_account", "My account");
    }

    public static FolderInfo createLocalLibraryEntry() {
        return buildFolderEntry(null, "my_account", "/My local library");
    }

    /**
     * Starts from the no-arg defaults and overwrites the SDK-backed fields, so scope, cacheTime,
     * loaded and the access and sync times keep their defaults. The int casts keep only the low 32
     * bits if a count ever exceeds Integer.MAX_VALUE.
     */
    public static CloudItem fromSdkEntry(FolderInfo folderInfoSrc) {
        CloudItem result = new CloudItem();

        // base params
        result.setSourceId(folderInfoSrc.getId());

        // main
        result.name = folderInfoSrc.getName();
        result.parentId = folderInfoSrc.getParentId();
        result.path = folderInfoSrc.getPath();
        result.modified = folderInfoSrc.getModified();
        result.access = folderInfoSrc.getAccess();
        result.numChildren = (int) folderInfoSrc.getNumChildren();
        result.numFiles = (int) folderInfoSrc.getNumFiles();
        result.ownerId = folderInfoSrc.getOwnerId();
        result.permissions = folderInfoSrc.getPermissions();
        result.passwordProtected = folderInfoSrc.isPasswordProtected();
        result.folderLink = folderInfoSrc.getFolderLink();
        result.status = folderInfoSrc.getStatus();
        result.hasMembers = folderInfoSrc.isHasMembers();
        result.userPermissions = folderInfoSrc.getUserPermissions();

        return result;
    }

    /**
     * Client-side field with no FolderInfo counterpart; like cacheTime, loaded, lastAccessTime and
     * lastSyncTime, it changes only through its setter and is not copied by fromSdkEntry or
     * toSdkEntry.
     */
    private int scope;

    private String name;
    private String access;
    private String parentId;
    private int numChildren;
    private int numFiles;
    private String path;
    private String ownerId;
    private String permissions;
    private boolean passwordProtected;
    private String folderLink;
    private String status;

    private boolean hasMembers;
    private String userPermissions;
    private long cacheTime;
    private Date modified;

    private boolean loaded;
    private long lastAccessTime;
    private long lastSyncTime;

    /**
     * Defaults that apply until fromSdkEntry overwrites the SDK-backed fields; a null coming from
     * the SDK replaces a default rather than keeping it.
     */
    public CloudItem() {
        access = "private";
        numChildren = 0;
        numFiles = 0;
        status = "normal";
        permissions = "owner";
        passwordProtected = false;
        hasMembers = false;
        userPermissions = "owner";
        scope = 0;
        cacheTime = 0;
        loaded = false;
        lastAccessTime = 0;
        lastSyncTime = 0;
    }

    /**
     * Takes every SDK-backed field explicitly; the client-side fields stay at the Java defaults of
     * zero and false, which equal what the no-arg constructor sets.
     */
    public CloudItem(long id, int sourceKind, String sourcePackage, String sourceId, String name,
            String parentId, String path, Date modified, String access, int numChildren, int numFiles,
            String ownerId, String permissions, boolean passwordProtected, String folderLink,
            String status, boolean hasMembers, String userPermissions) {

        super(id, sourceKind, sourcePackage, sourceId);

        this.name = name;
        this.parentId = parentId;
        this.path = path;
        this.modified = modified;
        this.access = access;
        this.numChildren = numChildren;
        this.numFiles = numFiles;
        this.ownerId = ownerId;
        this.permissions = permissions;
        this.passwordProtected = passwordProtected;
        this.folderLink = folderLink;
        this.status = status;
        this.hasMembers = hasMembers;
        this.userPermissions = userPermissions;
    }

    public String getUserPermissions() {
        return userPermissions;
    }

    public int getScope() {
        return scope;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public boolean getHasMembers() {
        return hasMembers;
    }

    /**
     * An empty path gives false without touching the file system; otherwise getLocalPath resolves
     * the path, following any link, and LocalFileUtils.fileExists decides the result.
     */
    public boolean isLocallyAvailable() {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String localPath = getLocalPath();
        boolean isLocallyAvailable = !TextUtils.isEmpty(localPath) && LocalFileUtils.fileExists(new File(localPath));
        return isLocallyAvailable;
    }

    public boolean isSharedWithMe() {
        boolean result = isSharedWithMePath(path);
        return result;
    }

    /**
     * Decided from the source id rather than the path: an item counts as sandboxed when
     * SandboxUtils treats its source id as a cache key.
     */
    public boolean isInSandbox() {
        boolean result = SandboxUtils.isCacheKey(getSourceId());
        return result;
    }

    public boolean getPasswordProtected() {
        return passwordProtected;
    }

    /**
     * Only the modified date and the file and child counts are compared, so a change that leaves
     * all three equal reports false.
     */
    public boolean hasChanged(FolderInfo newFolder) {
        return !ConvertUtils.datesEqual(modified, newFolder.getModified())
                || numFiles != newFolder.getNumFiles() || numChildren != newFolder.getNumChildren();
    }

    // returns -1 when no root type matches
    public static int resolveRootType(String cloudId, String sourceId, String sourcePath) {
        // Ids are tested first, so a cloud id equal to the shared id yields 2 from
        // getRootTypeById, while the 4 below is reached only through the source id.
        int folderByRootId = getRootTypeById(cloudId);
        if (folderByRootId != -1) {
            return folderByRootId;
        } else if (!TextUtils.isEmpty(sourceId) && isSharedId(sourceId)) {
            return 4;
        } else if (!TextUtils.isEmpty(sourcePath)) {
            // The sync-folder prefix depends on the package flavour that PackageUtils reports, so
            // the same path can match in one flavour and not in the other.
            boolean isSynchronizationFolder = sourcePath != null && (
                    (!PackageUtils.is4Sync() && sourcePath.startsWith("/My 4shared")) ||
                            PackageUtils.is4Sync() && sourcePath.startsWith("/My 4Sync")
            );
            if (isSynchronizationFolder) {
                return 3;
            } else if (isSharedWithMePath(sourcePath)) {
                // Example: with a cloud id and source id that match nothing and the path "/Shared
                // with me/docs", the sync test fails and this branch returns 5.
                return 5;
            }
        }

        return -1;
    }

    // returns -1 when the id is no known root
    public static int getRootTypeById(String sourceId) {
        // "my_account" is tested first, as 7 in the reader flavour and 0 otherwise. The user root
        // folder id is consulted only when no earlier test matched, and the shared id only after that.
        int rootType = -1;
        if (PackageUtils.is4sharedReader()
                && TextUtils.equals(sourceId, "my_account")) {
            rootType = 7;
        } else if (TextUtils.equals(sourceId, "my_account")) {
            rootType = 0;
        } else if (isRootFolderId(sourceId)) {
            rootType = 6;
        } else {
            // Read only after the earlier tests fail; a null root folder id skips type 1, so the
            // shared id still yields 2.
            final String userSyncFolderId = UserUtils.getRootFolderId();
            if (userSyncFolderId != null
                    && TextUtils.equals(sourceId, userSyncFolderId)) {
                rootType = 1;
            } else if (isSharedId(sourceId)) {
                rootType = 2;
            }
        }

        return rootType;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setNumChildren(int numChildren) {
        this.numChildren = numChildren;
    }

    public void setNumFiles(int numFiles) {
        this.numFiles = numFiles;
    }

    public void setParentId(String cloudId) {
        this.parentId = cloudId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Inverse of fromSdkEntry for the SDK-backed fields; the description is always null and
     * client-side fields such as scope, cacheTime and loaded are not carried over.
     */
    @Deprecated
    public FolderInfo toSdkEntry() {
    	FolderInfo folderInfo = new FolderInfo();
        folderInfo.setId(getSourceId());
        folderInfo.setName(name);
        folderInfo.setDescription(null);
        folderInfo.setParentId(parentId);
        folderInfo.setPath(path);
        folderInfo.setModified(modified);
        folderInfo.setAccess(access);
        folderInfo.setNumChildren(numChildren);
        folderInfo.setNumFiles(numFiles);
        folderInfo.setOwnerId(ownerId);
        folderInfo.setPermissions(permissions);
        folderInfo.setPasswordProtected(passwordProtected);
        folderInfo.setFolderLink(folderLink);
        folderInfo.setStatus(status);
        folderInfo.setHasMembers(hasMembers);
        folderInfo.setUserPermissions(userPermissions);
        return folderInfo;
    }

    public String getAccess() {
        return access;
    }

    public String getFolderLink() {
        return folderLink;
    }

    /**
     * Sandboxed items already hold a usable path, and other paths are mapped into the sandbox by
     * SandboxUtils.getAbsolutePathIn. A link path is then replaced by the file it points to, and
     * when LinkFile cannot resolve it, the link path itself is returned.
     */
    public String getLocalPath() {
        String result = (isInSandbox()) ? (path) : (SandboxUtils.getAbsolutePathIn(path));
        if (!TextUtils.isEmpty(result) && LinkFile.isLinkPath(result)) {
            File original = LinkFile.getLinkedFile(result);
            if (original != null) {
                result = original.getAbsolutePath();
            }
        }

        return result;
    }

    /**
     * Unlike getLocalPath, this does not follow links; a sandboxed item whose path SandboxUtils
     * does not place in the sandbox gives null.
     */
    public String getSandboxPath() {
        String result = (isInSandbox()) ? ((SandboxUtils.isInSandbox(path)) ? (path) : (null))
                : (SandboxUtils.getAbsolutePathIn(path));

        return result;
    }

    public Date getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public int getNumChildren() {
        return numChildren;
    }

    public int getNumFiles() {
        return numFiles;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getStatus() {
        return status;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("sourceId: ").
                append(getSourceId()).
                append(", name: \"").append(name).append("\", path: \"").append(path).append("\"").toString();
    }
}
