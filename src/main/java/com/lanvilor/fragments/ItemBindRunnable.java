/*
 * Finishes binding an item holder on the UI thread after loadThumbnail posts it, setting icon
 * visibility and, by the callback's selection mode, the menu, progress bar, checkbox and the
 * listener that the item view's taps reach. Without a callback or a bound cursor, the cell is made
 * inert: menu, progress bar and checkbox are hidden and taps are disabled. The listeners it
 * installs keep this runnable and reach the holder through its item field.
 */
package com.lanvilor.fragments;

import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ViewUtils;

final class ItemBindRunnable implements Runnable {

    /**
     * Listeners created here read this holder at tap time, so they act on whatever cursor it holds
     * then.
     */
    final CameraPhotoViewController.ItemViewHolder item;

    ItemBindRunnable(CameraPhotoViewController.ItemViewHolder thiz) {
        this.item = thiz;
    }

    public final void run() {
        if (item.getController().callback == null || item.cursor == null) {
            ViewUtils.setVisible(item.menuButton, false);
            ViewUtils.setVisible(item.progressBar, false);
            item.itemView.setClickable(false);
            item.itemView.setLongClickable(false);
            ViewUtils.setVisible(item.selectedCheckBox, false);
            item.selectedCheckBox.i(null);
        } else {
            ViewUtils.setVisible(item.videoIcon, MimeUtils.isVideo(item.cursor.getString("mime_type")));
            ViewUtils.setVisible(item.downloadStatusIcon, item.cursor.isDownloaded());
            boolean selected = item.isSelected();
            switch(item.getController().callback.getSelectionMode()){
                // NONE leaves the menu, progress bar, checkbox and listeners as an earlier bind
                // set them.
                case NONE:
                    break;
                case OPEN_OR_SELECT_MODE:
                    CameraPhotoViewController.ItemViewHolder.bindProgress(item.progressBar, item.cursor);
                    // The menu shows only when bindProgress left the bar hidden, so the two are
                    // never visible together.
                    ViewUtils.setVisible(item.menuButton, !ViewUtils.isVisible(item.progressBar));
                    item.itemView.setClickable(true);
                    // Taps go to handleClick and long presses toggle, so a long press starts a
                    // selection and later taps extend it.
                    item.itemView.setOnClickListener(new ItemClickListener(this));
                    item.itemView.setLongClickable(true);
                    item.itemView.setOnLongClickListener(new ItemLongClickListener(this));
                    // Checkbox visibility and check state both follow the item's current
                    // membership.
                    ViewUtils.setVisible(item.selectedCheckBox, selected);
                    item.selectedCheckBox.setCheckedImmediately(selected);
                    break;
                case OPEN_ITEMS_MODE:
                    ViewUtils.setVisible(item.menuButton, true);
                    ViewUtils.setVisible(item.progressBar, false);
                    ViewUtils.setVisible(item.selectedCheckBox, false);
                    item.selectedCheckBox.i(null);
                    item.itemView.setLongClickable(false);
                    item.itemView.setClickable(true);
                    // Taps only open here; long press is turned off and the checkbox is hidden.
                    item.itemView.setOnClickListener(new OpenItemClickListener(this));
                    break;
                case SELECT_ITEMS_MODE:
                    ViewUtils.setVisible(item.menuButton, false);
                    ViewUtils.setVisible(item.progressBar, false);
                    item.itemView.setLongClickable(false);
                    item.itemView.setClickable(true);
                    // Taps toggle selection directly, even when nothing is selected yet.
                    item.itemView.setOnClickListener(new SelectClickListener(this));
                    ViewUtils.setVisible(item.selectedCheckBox, selected);
                    item.selectedCheckBox.setCheckedImmediately(selected);
                    break;
            }
        }
    }
}
