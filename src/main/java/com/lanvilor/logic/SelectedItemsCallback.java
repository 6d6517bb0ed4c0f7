/*
 * When the auth permission is granted, hands a ShowFolderDialogTask for the owner, flag and
 * selection to Threads.execute. A denial does nothing.
 */
package com.lanvilor.logic;

import com.lanvilor.SelectedItems;

import app.actions.ShowFolderDialogTask;

import app.async.Threads;

import java.util.List;

import permission.PermissionDispatcher;

class SelectedItemsCallback implements PermissionDispatcher.PermissionCallback {
    final ContentsLogic owner;
    final SelectedItems items;
    final boolean enabled;

    SelectedItemsCallback(ContentsLogic owner, SelectedItems items, boolean enabled) {
        this.owner = owner;
        this.items = items;
        this.enabled = enabled;
    }

    @Override
    public void onGranted() {
        Threads.execute(new ShowFolderDialogTask(owner, enabled, items));
    }

    @Override
    public void onDenied(List<String> list) {
    }
}
