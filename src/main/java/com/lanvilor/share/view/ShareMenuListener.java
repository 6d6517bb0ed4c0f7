/*
 * Handles picks from the switcher's popup: share_file selects the file app list and any other item
 * selects the text list. The static flag is updated and the apps reloaded only when the choice
 * actually changes, and the click is always consumed.
 */
package com.lanvilor.share.view;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.lanvilor.app.R;

public final class ShareMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ShareFileLayout.ShareFileAdapter adapter;

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        ShareFileLayout.ShareFileAdapter adapter = this.adapter;
        boolean appSource = it.getItemId() == R.id.share_file;
        if (ShareFileLayout.appShareEnabled != appSource) {
            ShareFileLayout.appShareEnabled = appSource;
            adapter.reloadApps();
        }
        return true;
    }

    public ShareMenuListener(ShareFileLayout.ShareFileAdapter shareFileAdapter) {
        this.adapter = shareFileAdapter;
    }
}
