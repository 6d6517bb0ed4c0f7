/*
 * Sends a tap straight to onItemClicked, so the callback opens the item regardless of any
 * selection.
 */
package com.lanvilor.fragments;

import android.view.View;

final class OpenItemClickListener implements View.OnClickListener {
    private ItemBindRunnable owner;

    OpenItemClickListener(ItemBindRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View view) {
        owner.item.onItemClicked();
    }
}
