/*
 * Forwards an item tap to handleClick, which toggles selection while one exists and opens the item
 * otherwise.
 */
package com.lanvilor.fragments;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private ItemBindRunnable owner;

    ItemClickListener(ItemBindRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View view) {
        owner.item.handleClick();
    }
}
