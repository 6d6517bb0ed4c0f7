/*
 * Base fragment that reports the shown folder and the items view's state to search and preview
 * hosts. The cursor and search query come from itemsView, or are null before it exists; the title,
 * loading flag and placeholder come from currentFolder, which subclasses set.
 */
package com.lanvilor;

import com.lanvilor.controllers.CloudController;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.core.ContentsCursor;

import app.preview.ContentsListHost;
import app.preview.SearchSource;

public abstract class CloudContentsFragment extends ItemsListFragment
        implements SearchSource, ContentsListHost {
    protected AccountInfo currentFolder = null;

    @Override
    public ContentsCursor getCursor() {
        return itemsView == null ? null : itemsView.getContentsCursor();
    }

    @Override
    public void setSearchQuery(String query) {
        if (itemsView != null) {
            itemsView.setCurrentSourceId(query);
        }
    }

    @Override
    public String getTitle() {
        return CloudController.makeNewFolderName(currentFolder != null ?
                currentFolder.getSourceId() : null, 0, 0);
    }

    @Override
    public String getSearchQuery() {
        return itemsView == null ? null : itemsView.getCurrentSourceId();
    }

    @Override
    public boolean isLoading() {
        // Loading is reported only for a folder that is neither the user's own account nor a group
        // and whose avatar URL is not the string "read"; a null folder gives false.
        if (currentFolder != null &&
                !currentFolder.isMyAccount() &&
                !currentFolder.isGroup() &&
                !"read".equals(currentFolder.getAvatarUrl())) {
            return true;
        }
        return false;
    }

    @Override
    public AccountInfo getPlaceholder() {
        return currentFolder;
    }
}
