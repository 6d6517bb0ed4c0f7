/*
 * Last step of the share flow. When the contacts permission is granted it shows the share screen
 * for the cursor; when it is denied nothing happens.
 */
package com.lanvilor.logic;

import androidx.fragment.app.FragmentActivity;

import app.share.ShareManager;

import com.lanvilor.core.ContentsCursor;

import java.util.List;

import permission.PermissionDispatcher;

class OpenContentsCallback implements PermissionDispatcher.PermissionCallback {
    final FragmentActivity activity;
    final ContentsCursor cursor;

    /**
     * owner is accepted but not stored.
     */
    OpenContentsCallback(ContentsLogic owner, FragmentActivity activity, ContentsCursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public void onGranted() {
        ShareManager.getInstance().show(this.activity, this.cursor);
    }

    @Override
    public void onDenied(List<String> list) {
    }
}
