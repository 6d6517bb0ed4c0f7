/*
 * Fills the tutorial screen's sample file panel from a CloudFile when onFragmentReady runs. It
 * sets the name, the formatted size and the modified date, then shows a thumbnail for images,
 * videos and PDFs, or a type icon otherwise. Last, it wires the more button to a ClickHandler of
 * kind 0 with this binder as its target. The handler reaches the fragment through this binder's
 * fragment field to toggle the menu.
 */
package com.lanvilor.app;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.CommonUtils;
import com.lanvilor.utils.MimeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

class FileInfoBinder extends PackageUtils.FragmentRunnable {

    final CloudFile file;
    /**
     * The fragment whose views are filled; the Fragment passed to onFragmentReady is used only for
     * its context when loading the thumbnail.
     */
    final TutorialFragment fragment;

    FileInfoBinder(TutorialFragment fragment, Fragment target, CloudFile file) {
        super(target);
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        this.fragment.nameView.setText(file.getName());
        long size = file.getSize();
        this.fragment.sizeView.setText(ConvertUtils.formatFileSize(size));
        this.fragment.dateView.setText(CommonUtils.formatDateWithOffset(
                file.getModified(), TutorialFragment.DATE_FORMAT));

        // Load thumbnail
        String mimeType = file.getMimeType();
        // A null MIME type counts as non-media and gets the icon. For example, "image/png" and
        // "application/pdf" are media, while "text/plain" is not.
        boolean isMedia = mimeType == null ? false : (
                mimeType.startsWith("image/") ||
                mimeType.startsWith("video/") ||
                mimeType.equals("application/pdf"));

        ThumbnailDownloader.ThumbnailResult result = null;
        if (isMedia) {
            ThumbnailDownloader instance = ThumbnailDownloader.getInstance();
            result = instance.requestThumbnail(file.getSourceId(), file.hasPendingTag(),
                    FilesRequestBuilder.ThumbnailSize.XSMALL, true);
        }

        // A null result, whether from a non-media file or from the downloader, falls back to an
        // icon chosen from the MIME type and file name.
        if (result != null) {
            File thumbnail = result.getFile();
            RequestCreator requestCreator = Picasso.with(fragment.getContext()).load(Uri.fromFile(thumbnail)).noFade();
            requestCreator.into(this.fragment.thumbnailView);
        } else {
            this.fragment.thumbnailView.setImageResource(MimeUtils.getIconRes(mimeType, file.getName()));
        }

        // Until this runs, the more button has no listener, so the menu cannot be toggled.
        this.fragment.moreButton.setOnClickListener(new ClickHandler(this, 0));
    }
}
