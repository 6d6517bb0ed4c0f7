/*
 * Runnable that starts the folder-dialog flow for a selection by requesting auth, with
 * SelectedItemsCallback acting on the result.
 */
package com.lanvilor.logic;

import com.lanvilor.SelectedItems;

import permission.PermissionDispatcher;

class SelectedItemsLoadTask implements Runnable {
    final ContentsManager owner;
    final SelectedItems items;
    final boolean enabled;

    SelectedItemsLoadTask(ContentsManager owner, SelectedItems items, boolean enabled) {
        this.owner = owner;
        this.items = items;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        PermissionDispatcher.getInstance();
        PermissionDispatcher.requestAuth(new SelectedItemsCallback(owner, items, enabled));
    }
}
