/*
 * Binds the tile that ends a collapsed section. Its thumbnail comes from the items cursor's
 * current row when that cursor is in a valid state, its label counts the items past the preview,
 * and its tap expands the section through ViewAllClickListener.
 */
package com.lanvilor.fragments;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.lanvilor.adapters.recyclerview.CursorSection;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.utils.MimeUtils;

final class MoreItemSection extends CursorSection.ViewBinder {
    final CameraPhotoViewController.PhotoSection section;

    MoreItemSection(CameraPhotoViewController.PhotoSection section, CameraPhotoViewController controller) {
        // The qualified super call makes the section the enclosing instance of this inner
        // ViewBinder.
        section.super();
        this.section = section;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.camera_more_item;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(View view) {
        return section.getController().new MoreViewHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder vh, CursorWrapperEx renderSection, CursorWrapperEx cursor) {
        final CameraPhotoViewController.MoreViewHolder moreVH = (CameraPhotoViewController.MoreViewHolder) vh;
        if(cursor.isValidCursorState()){
            ContentsCursor ces = (ContentsCursor)cursor;
            String id = ces.getString("source_id");
            String mime = MimeUtils.resolveMimeType(ces.getString("mime_type"), null);
            moreVH.getThumbnail().setThumbnail(id, FilesRequestBuilder.ThumbnailSize.SMALL, MimeUtils.getIconForMime(mime), false);
        }
        // Counts every item beyond the first previewCount - 1: 20 items with a preview of 8 read
        // "+13".
        String moreCount = "+" + String.valueOf(cursor.getCount() - (section.getPreviewCount() - 1));
        moreVH.getMoreCountText().setText(moreCount);
        moreVH.setClickListener(new ViewAllClickListener(this));
    }
}
