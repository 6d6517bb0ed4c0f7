/*
 * Rounded image view that shows the thumbnail named by thumbnailId and thumbnailSize. It asks
 * ThumbnailDownloader for a local file and hands it to Picasso, with an optional placeholder
 * drawable shown while nothing is available. setThumbnail, setImageResource, visibility changes,
 * attaching and a matching action_download_thumbnail broadcast all lead to refreshImage.
 * refreshImage clears the image when not VISIBLE, shows the placeholder when the id or size is
 * missing, and otherwise reaches fetchThumbnail. Detaching unregisters the receiver and drops the
 * current result and target, so the next attach loads again.
 */
package com.lanvilor.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanvilor.app.R;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class ThumbnailView extends RoundedImageView {

    private String thumbnailId = null;
    private FilesRequestBuilder.ThumbnailSize thumbnailSize = null;
    /**
     * -1 means no placeholder. Every check is > 0, so 0 also means none.
     */
    private int placeholderRes = -1;

    /**
     * Replaced in the constructor by the scale type from XML. It is reapplied when a bitmap
     * arrives, because placeholders switch the view to CENTER_INSIDE.
     */
    private ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;
    private ImageView.ScaleType placeholderScaleType = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * Last result handed to Picasso. Null makes the next fetch run and use the placeholder.
     */
    private volatile ThumbnailDownloader.ThumbnailResult currentThumbnail = null;
    private boolean preferCache;
    /**
     * Kept in a field so the Target stays strongly referenced while Picasso loads into it. It is
     * created lazily, reused across requests, and set to null when the view is hidden or detached.
     */
    private PicassoTarget target = null;

    public ThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultScaleType = getScaleType();
    }

    /**
     * see {@link #refreshImage()}
     *
     * @param view ThumbnailView for refresh
     */
    public static void refresh(ThumbnailView view) {
        view.refreshImage();
    }

    /**
     * Calls fetchThumbnail directly, skipping refreshImage's checks for visibility, edit mode and
     * a missing id or size.
     */
    public static void reloadThumbnail(ThumbnailView view) {
        view.fetchThumbnail();
    }

    private void showPlaceholder() {
        // Dropping the result means a later fetch is not skipped as a duplicate and uses the
        // placeholder.
        if (currentThumbnail != null) {
            currentThumbnail = null;
            setImageBitmap(null);

        }
        // Without a positive placeholder the view is left empty after the clear above.
        if (placeholderRes > 0) {
            setScaleType(placeholderScaleType);
            super.setImageDrawable(ViewUtils.loadDrawable(placeholderRes));
        }
    }

    private void fetchThumbnail() {
        ThumbnailDownloader.ThumbnailResult thumbnail =
                ThumbnailDownloader.getInstance().requestThumbnail(thumbnailId, preferCache, thumbnailSize, true);
        if (thumbnail != null) {
            // prevent duplicate downloads by Picasso
            if ((currentThumbnail != null) && (currentThumbnail.equals(thumbnail))) {
                // The same result delivered again, for instance after a download broadcast, does
                // not restart Picasso.
                return;
            }

            // The placeholder is used only for the first load after a reset. When replacing a
            // thumbnail, noPlaceholder gives onPrepareLoad a null drawable, so the old bitmap
            // stays until the new one arrives.
            boolean usePlaceholder = (currentThumbnail != null) ? false : true;

            currentThumbnail = thumbnail;

            RequestCreator requestCreator = Picasso.with(getContext()).load(thumbnail.getFile());
            if (usePlaceholder && (placeholderRes > 0)) {
                requestCreator.placeholder(ViewUtils.loadDrawable(placeholderRes));
            } else {
                requestCreator.noPlaceholder();
            }

            if (target == null) {
                target = new PicassoTarget();
            }
            requestCreator
                    .noFade()
                    .into(target);
        } else {
            // A null result from the downloader means no file yet, so the placeholder shows; a
            // later matching broadcast retries.
            showPlaceholder();
        }
    }

    /**
     * Clear current thumbnail and set image source with provided resource id
     */
    public void clearWithResource(int resId) {
        // Clear the thumbnail options to prohibit loading in first place.
        thumbnailId = null;
        thumbnailSize = null;
        // Resetting to -1 makes the override below see a change for any positive resId. With resId
        // 5: placeholderRes becomes 5, refreshImage finds no id, and showPlaceholder displays 5
        // with CENTER_INSIDE.
        placeholderRes = -1;
        setImageResource(resId);
    }

    /**
     * @param thumbnailId     The id of thumbnail to retrieve. Also can be used as an optimizations to prevent unnecessary calls.
     * @param thumbnailSize   optional size of thumbnail
     * @param placeholderId   resource id of placeholder for real thumbnail
     * @param preferFromCache try obtain from cache
     */
    public void setThumbnail(String thumbnailId, FilesRequestBuilder.ThumbnailSize thumbnailSize,
                             int placeholderId, boolean preferFromCache) {
        // An unchanged id returns early even if size, placeholder or cache preference differ, and
        // null equals null.
        if (TextUtils.equals(thumbnailId, this.thumbnailId)) {
            return;
        }

        this.thumbnailId = thumbnailId;
        this.thumbnailSize = thumbnailSize;
        this.placeholderRes = placeholderId;
        this.preferCache = preferFromCache;
        // With no current result, refreshImage shows the placeholder and fetches at once.
        currentThumbnail = null;
        setImageBitmap(null);
        refreshImage();
    }

    protected void refreshImage() {
        // A hidden view releases its result, target and bitmap. setVisibility back to VISIBLE
        // calls refreshImage again.
        if (getVisibility() != View.VISIBLE) {
            currentThumbnail = null;
            target = null;
            setImageBitmap(null);
            return;
        }

        // The layout editor gets a fixed color and never touches the downloader.
        if (isInEditMode()) {
            super.setImageResource(R.color.black_10);
            return;
        }

        if (TextUtils.isEmpty(thumbnailId) || thumbnailSize == null) {
            showPlaceholder();
            return;
        }

        // A first load shows the placeholder and then fetches. With a result already shown, the
        // fetch goes through PackageUtils.runInUIThread and no placeholder is drawn, so the
        // current image stays until fetchThumbnail replaces it or finds it unchanged.
        if (currentThumbnail == null) {
            showPlaceholder();
            fetchThumbnail();
        } else {
            // post back
            PackageUtils.runInUIThread(() -> fetchThumbnail());
        }
    }



    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String thumbnailId = intent.getStringExtra("param_thumbnail_id");

            // Only broadcasts naming this view's current id refresh it, and refreshImage's own
            // checks still apply.
            if (TextUtils.equals(ThumbnailView.this.thumbnailId, thumbnailId)) {
                refreshImage();
            }
        }
    };
    /**
     * One filter shared by every instance; each view registers its own receiver with it.
     */
    private static final IntentFilter downloadFilter = new IntentFilter("action_download_thumbnail");

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            PackageUtils.getLocalBroadcastManager().registerReceiver(downloadReceiver, downloadFilter);
        }
        // try to reload thumbnail
        PackageUtils.runInUIThread(() -> refreshImage());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(downloadReceiver);
        }

        // Cleared so refreshImage after the next attach treats the view as empty and fetches
        // again.
        currentThumbnail = null;
        setImageBitmap(null);
        target = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageResource(int resId) {
        // Treats the resource as the placeholder. An unchanged resId is ignored. A new one is
        // stored, the image is cleared, and refreshImage decides what to show.
        if (placeholderRes != resId) {
            placeholderRes = resId;
            setImageBitmap(null);
            refreshImage();
        }
    }

    @Override
    public void setVisibility(int newVisibility) {
        // Acts only on a real change, so repeated calls with the same value do not reload.
        if (getVisibility() != newVisibility) {
            super.setVisibility(newVisibility);
            refreshImage();
        }
    }

    private class PicassoTarget implements Target {
        PicassoTarget() {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // showPlaceholder also clears currentThumbnail, so the next refresh retries instead of
            // being skipped as a duplicate.
            showPlaceholder();
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Restores the scale type captured in the constructor, undoing CENTER_INSIDE set for a
            // placeholder.
            setScaleType(defaultScaleType);
            setImageBitmap(bitmap);

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Applies the placeholder only when getDrawable returns null, so an image already set
            // is not covered.
            if (placeHolderDrawable != null) {
                if (getDrawable() == null) {
                    setScaleType(placeholderScaleType);
                    setImageDrawable(placeHolderDrawable);
                }
            }
        }
    }

}
