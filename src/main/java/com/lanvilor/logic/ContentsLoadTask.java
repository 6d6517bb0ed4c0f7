/*
 * Starts the share flow for a cursor by requesting auth through PermissionDispatcher.
 * ContentsCallback then asks for contacts, and OpenContentsCallback shows the share screen.
 */
package com.lanvilor.logic;

import androidx.fragment.app.FragmentActivity;

import com.lanvilor.core.ContentsCursor;

import permission.PermissionDispatcher;

class ContentsLoadTask implements Runnable {
    final ContentsManager owner;
    final FragmentActivity activity;
    final ContentsCursor cursor;

    ContentsLoadTask(ContentsManager owner, FragmentActivity activity, ContentsCursor cursor) {
        this.owner = owner;
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        PermissionDispatcher.getInstance();
        PermissionDispatcher.requestAuth(new ContentsCallback(owner, activity, cursor));
    }
}
