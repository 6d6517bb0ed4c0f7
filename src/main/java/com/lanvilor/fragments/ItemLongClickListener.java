/*
 * Toggles the held item's selection on a long press and returns true, so the press is consumed and
 * no tap follows.
 */
package com.lanvilor.fragments;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    private ItemBindRunnable owner;

    ItemLongClickListener(ItemBindRunnable owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(android.view.View view) {
        owner.item.toggleSelection();
        return true;
    }
}
