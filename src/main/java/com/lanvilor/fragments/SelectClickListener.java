/*
 * Sends each tap to toggleSelection, so taps add or remove the item even when nothing is selected
 * yet.
 */
package com.lanvilor.fragments;

import android.view.View;

final class SelectClickListener implements View.OnClickListener {
    private ItemBindRunnable owner;

    SelectClickListener(ItemBindRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(android.view.View view) {
        owner.item.toggleSelection();
    }
}
