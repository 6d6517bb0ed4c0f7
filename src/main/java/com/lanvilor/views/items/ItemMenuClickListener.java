/*
 * Remembers which row a popup menu was opened for. When an entry is chosen, it passes that row's
 * source ID, its position and the entry's ID to the owning ItemsView's menu callback, and returns
 * that callback's answer as the click result.
 */
package com.lanvilor.views.items;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final ItemsView.ItemsViewInteractionListener callbacks;
    public final String sourceId;
    public final int position;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return callbacks.itemsView.menuCallback.onItemMenuSelected(sourceId, position, item.getItemId());
    }

    public ItemMenuClickListener(ItemsView.ItemsViewInteractionListener callbacks, String sourceId, int position) {
        this.callbacks = callbacks;
        this.sourceId = sourceId;
        this.position = position;
    }
}
