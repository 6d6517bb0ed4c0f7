/*
 * Image view that shows a thumbnail for the item bound to it, with a fixed background drawable as
 * a fallback. bind stores the source id, the blur flag and the callback, then calls loadThumbnail.
 * loadThumbnail asks ThumbnailDownloader for a thumbnail no larger than SMEDIUM and loads either a
 * cached blurred file or the returned file through Picasso. While the view is attached it listens
 * for the local broadcast "action_download_thumbnail". A broadcast that matches the current source
 * id and cache key reloads the view on the UI thread, so a download that finishes later replaces
 * the earlier image.
 */
package com.lanvilor.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lanvilor.app.R;
import com.lanvilor.BlurTransformation;
import com.lanvilor.cache.FileCache;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ApkPlaceHolder extends AppCompatImageView {

    /**
     * Copied from the cursor's isGlobalNonUser flag; it is passed to the request and the
     * transformation, and it selects the cache type.
     */
    private boolean blurred;

    private Callback callback;
    /**
     * Result of the last request. bind resets it to null, so a newly bound item always makes a
     * fresh request.
     */
    private ThumbnailDownloader.ThumbnailResult thumbnailInfo = null;

    String sourceId;
    /**
     * Cache key for the last requested size. The receiver compares it with the broadcast hash, so
     * only the awaited download triggers a reload.
     */
    String thumbnailHash;

    public ApkPlaceHolder(Context context) {
        super(context);
    }

    public ApkPlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApkPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            IntentFilter thumbnailDownloadFilter = new IntentFilter("action_download_thumbnail");
            LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).
                    registerReceiver(thumbnailReceiver, thumbnailDownloadFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the callback means a load that completes after detach reports to no one.
        callback = null;

        if (!isInEditMode()) {
            LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).
                    unregisterReceiver(thumbnailReceiver);
        }

        super.onDetachedFromWindow();
    }

    public final void bind(final ContentsCursor content, final Callback callback) {
        this.sourceId = content.getString("source_id");
        this.blurred = content.isGlobalNonUser();
        this.callback = callback;
        this.thumbnailInfo = null;
        loadThumbnail();
    }

    final void loadThumbnail() {
        FilesRequestBuilder.ThumbnailSize size = getThumbnailSize();
        // MEDIUM, LARGE and XLARGE are lowered to SMEDIUM, and smaller sizes pass through
        // unchanged. For example, a screen for which getThumbnailSize returns LARGE still requests
        // SMEDIUM.
        switch (size) {
            case MEDIUM:
            case LARGE:
            case XLARGE:
                size = FilesRequestBuilder.ThumbnailSize.SMEDIUM;
                break;
        }

        // A request is made only when nothing has been received yet, or when the received size
        // comes earlier in the enum order than the target. A result at or above the target is
        // kept, and nothing is reloaded.
        if (thumbnailInfo == null || thumbnailInfo.getSize().ordinal() < size.ordinal()) {
            ThumbnailDownloader helper = ThumbnailDownloader.getInstance();
            thumbnailHash = ThumbnailDownloader.buildCacheKey(sourceId, size);
            thumbnailInfo = helper.requestThumbnail(sourceId, blurred, size, true);

            FileCache fileCache = FileCache.getInstance();
            // A null result leads to the callback's onError and to the placeholder drawable, shown
            // without fade and kept out of Picasso's memory cache.
            if (thumbnailInfo == null) {
                if (callback != null) {
                    callback.onError();
                }
                Picasso.with(getContext()).
                        load(R.drawable.apk_screen_shots_bg).
                        noPlaceholder().noFade().memoryPolicy(MemoryPolicy.NO_CACHE,
                        MemoryPolicy.NO_STORE).into(this);
            } else {
                // A stored blurred file, keyed by the source id and THUMBNAIL_BLUR in the cache
                // type for this blur flag, takes precedence over the downloader's file.
                File file = fileCache.getFile(FileCache.getCacheKey(sourceId,
                        FileCache.CacheFileType.THUMBNAIL_BLUR), FileCache.getCacheType(blurred));
                if (file != null && file.exists()) {
                    // NO_CACHE and NO_STORE keep these bitmaps out of Picasso's memory cache, so a
                    // reload after a broadcast reads the file from disk again.
                    RequestCreator requestCreator = Picasso.with(getContext()).load(file)
                            .noFade().noPlaceholder().memoryPolicy(MemoryPolicy.NO_CACHE,
                                    MemoryPolicy.NO_STORE);

                    loadInto(requestCreator, sourceId, blurred);
                } else {
                    RequestCreator requestCreator = Picasso.with(getContext()).
                            load(thumbnailInfo.getFile()).noFade().noPlaceholder().
                            memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                    loadInto(requestCreator, sourceId, blurred);
                }
            }
        }
    }

    /**
     * Registered in onAttachedToWindow and unregistered on detach. Both the id and the hash must
     * match, so broadcasts for other items, or for other sizes of the same item, are ignored.
     */
    private final BroadcastReceiver thumbnailReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            final String id = intent.getStringExtra("param_thumbnail_id");
            final String hash = intent.getStringExtra("param_thumbnail_hash");

            if (TextUtils.equals(ApkPlaceHolder.this.sourceId, id) &&
                    TextUtils.equals(ApkPlaceHolder.this.thumbnailHash, hash)) {
                // The reload is posted to the UI thread because it changes this view and starts
                // Picasso requests.
                PackageUtils.runInUIThread(new Runnable() {

                    @Override
                    public void run() {
                        loadThumbnail();
                    }
                });
            }
        }
    };

    public final String getSourceId() {
        return sourceId;
    }

    /**
     * The smallest thumbnail size at least as wide as the screen, or the largest size on wider
     * screens.
     */
    static FilesRequestBuilder.ThumbnailSize getThumbnailSize() {
        // Uses the system display metrics, so this is the full screen width, not the width of this
        // view.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        FilesRequestBuilder.ThumbnailSize[] sizes = FilesRequestBuilder.ThumbnailSize.values();
        for (FilesRequestBuilder.ThumbnailSize size : sizes) {
            // The first constant in declaration order whose width is at least the screen width is
            // returned. For example, with widths 100, 300 and 600 and a 400 px screen, the 600
            // entry wins; with an 800 px screen, the loop finds none and the last constant is
            // used.
            if (size.getWidth() >= screenWidth) {
                return size;
            }
        }
        return sizes[sizes.length - 1];
    }

    /**
     * Every load, blurred or not, passes through BlurTransformation with the source id, the blur
     * flag and the THUMBNAIL_BLUR file type, and reports success or error to the bound callback.
     */
    private void loadInto(RequestCreator requestCreator, String sourceId, boolean blurred) {
        requestCreator.transform(new BlurTransformation(sourceId,
                null,
                true,
                20,
                blurred,
                true,
                true,
                FileCache.CacheFileType.THUMBNAIL_BLUR)).into(this, callback);
    }
}
