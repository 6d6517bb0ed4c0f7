/*
 * Second step of the share flow, after the auth permission request. Whether auth is granted or
 * denied, it requests contacts next and passes the same owner, activity and cursor on to
 * OpenContentsCallback.
 */
package com.lanvilor.logic;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.core.ContentsCursor;

import java.util.List;

import permission.PermissionDispatcher;

import tips.TipsManager;

class ContentsCallback implements PermissionDispatcher.PermissionCallback {
    final ContentsLogic owner;
    final FragmentActivity activity;
    final ContentsCursor cursor;

    ContentsCallback(ContentsLogic owner, FragmentActivity activity, ContentsCursor cursor) {
        this.owner = owner;
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public void onGranted() {
        // The tip is marked as shown only when auth is granted.
        TipsManager.getInstance().getCallbacks().markShown();
        PermissionDispatcher.getInstance();
        PermissionDispatcher.requestContacts(new OpenContentsCallback(owner, activity, cursor));
    }

    @Override
    public void onDenied(List<String> list) {
        PermissionDispatcher.getInstance();
        PermissionDispatcher.requestContacts(new OpenContentsCallback(owner, activity, cursor));
    }
}
