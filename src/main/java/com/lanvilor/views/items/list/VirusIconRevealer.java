/*
 * Shows a row's virus icon when run and clears its pending flag so the row can schedule another
 * reveal; ListItemView posts it on the main looper.
 */
package com.lanvilor.views.items.list;

import android.view.View;

public final class VirusIconRevealer implements Runnable {
    public final ListItemView listItem;

    public VirusIconRevealer(ListItemView listItem) {
        this.listItem = listItem;
    }

    @Override
    public void run() {
        listItem.virusIcon.setVisibility(View.VISIBLE);
        listItem.checkPending = false;
    }
}
