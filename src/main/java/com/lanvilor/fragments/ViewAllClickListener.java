/*
 * Expands the held section from its preview to VIEW_ALL on a tap, then refreshes the whole adapter
 * because that section's item count and every position after it change.
 */
package com.lanvilor.fragments;

import android.view.View;

import com.lanvilor.adapters.recyclerview.Section;

final class ViewAllClickListener implements View.OnClickListener {
    private MoreItemSection owner;

    ViewAllClickListener(MoreItemSection owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.section.setViewItemsState(Section.ViewItemsState.VIEW_ALL);
        ((CameraPhotoViewController)owner.section.getController()).adapter.notifyDataSetChanged();
    }
}
