/*
 * Wraps a CloudItem as a serializable account entry by copying five of its fields at construction.
 * It then answers questions about the entry: which known root it maps to, and whether it is the
 * signed-in user's root, a shared entry or the account entry.
 */
package com.lanvilor.core;

import android.text.TextUtils;

import com.lanvilor.client.CloudItem;
import com.lanvilor.utils.UserUtils;

import java.io.Serializable;

public class AccountInfo implements Serializable {

    private String sourceId;
    private String email;
    private String name;
    private String url;
    private String avatarUrl;

    /**
     * Fields are mapped by position, not by name: email comes from the item's parent id, url from
     * its path, and avatarUrl from its user permissions. No reference to the item is kept.
     */
    public AccountInfo(CloudItem item) {
        String sourceId = item.getSourceId();
        String email = item.getParentId();
        String name = item.getName();
        String url = item.getPath();
        String avatarUrl = item.getUserPermissions();

        this.sourceId = sourceId;
        this.email = email;
        this.name = name;
        this.url = url;
        this.avatarUrl = avatarUrl;

    }

    /**
     * Delegates to CloudItem.resolveRootType with the source id, email and url; isRoot reads -1
     * from it as no known root.
     */
    public int getKey() {
        return CloudItem.resolveRootType(sourceId, email, url);
    }

    public String getEmail() { return email; }

    public String getUrl() {
        return url;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Gives false when UserUtils reports no root folder id, so a null sourceId cannot match a null
     * root id through TextUtils.equals.
     */
    public boolean isCurrentUser() {
        String currentId = sourceId;
        String rootId = UserUtils.getRootFolderId();
        return rootId != null && TextUtils.equals(currentId, rootId);
    }

    public boolean isGroup() {
        return CloudItem.isSharedId(sourceId);
    }

    public String getName() {
        return name;
    }

    /**
     * The item's user permissions ("read", "write", "owner"); the constructor keeps them in
     * avatarUrl.
     */
    public String getPermission() {
        return avatarUrl;
    }

    /**
     * One of the known roots (see getKey).
     */
    public boolean isRoot() {
        return getKey() != -1;
    }

    /**
     * The account entry or the shared entry: a list that is no real folder.
     */
    public boolean isVirtual() {
        return isMyAccount() || isGroup();
    }

    public boolean isMyAccount() {
        return TextUtils.equals(
                sourceId, "my_account");
    }
}
