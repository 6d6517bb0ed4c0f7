/*
 * Shows avatars and other images in ImageViews through Picasso. loadAvatar looks up the user's
 * avatar file in FileCache and draws it with loadFileInto. When there is no usable file, it can
 * show the placeholder and asks SyncService for the avatar, throttled per user by a map that every
 * caller of the singleton shares. loadUriInto is a separate static path for any URI.
 */
package com.lanvilor.core;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvilor.cache.FileCache;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.UserUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AvatarLoader {
    /**
     * 4 h = 14,400,000 ms between two avatar requests for the same user.
     */
    private static final long REFRESH_INTERVAL = TimeUnit.HOURS.toMillis(4);

    /**
     * Maps a user id to the time of its last SyncService.getUserAvatar call; it is only read or
     * written while holding this map's monitor.
     */
    private final Map<String, Long> lastRequestTimes;

    /**
     * Returns the AvatarLoaderImpl singleton, which is built on the application context on the
     * first call.
     */
    public static synchronized AvatarLoader getInstance() {
        return AvatarLoaderImpl.obtain(PackageUtils.getAppContext());
    }

    private static void loadFileInto(File file, ImageView imageView, int placeHolder) {

        // Cancelling first keeps an older, slower request from finishing later and overwriting
        // what this call shows.
        Picasso.with(imageView.getContext()).cancelRequest(imageView);

        RequestCreator requestCreator;
        if (file != null && LocalFileUtils.isFileValid(file, Long.MAX_VALUE)) {
            requestCreator = Picasso.with(imageView.getContext()).load(file);
            if (placeHolder > 0) {
                requestCreator.placeholder(placeHolder);
            } else {
                requestCreator.noPlaceholder();
            }
            // Bypassing Picasso's memory cache for both reads and writes makes the file be decoded
            // from disk each time, so a rewritten file at the same path is not hidden by an older
            // cached bitmap.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        } else if (placeHolder > 0) {
            requestCreator = Picasso.with(imageView.getContext()).load(placeHolder);
        } else {
            imageView.setImageDrawable(null);
            return;
        }
        requestCreator.into(imageView);
    }

    /**
     * A null URI shows the placeholder, or clears the view when placeHolder is 0 or below;
     * otherwise the URI is loaded with the placeholder, if there is one.
     */
    public static void loadUriInto(final Uri imageUri, final ImageView imageView, final int placeHolder) {
        if (imageUri == null && placeHolder > 0) {
            Picasso.with(imageView.getContext())
                    .load(placeHolder)
                    .noPlaceholder()
                    .into(imageView);
        } else if (imageUri == null) {
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        } else {
            RequestCreator requestCreator = Picasso.with(imageView.getContext())
                    .load(imageUri);

            if (placeHolder > 0) {
                requestCreator.placeholder(placeHolder);
            } else {
                requestCreator.noPlaceholder();
            }
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // On failure the same URI is retried once, with no placeholder and no
                    // callback, so a second failure ends there.
                    Picasso.with(imageView.getContext())
                            .load(imageUri)
                            .noPlaceholder()
                            .into(imageView);
                }
            });
        }
    }

    public AvatarLoader() {
        this.lastRequestTimes = new HashMap<String, Long>(32);
    }

    public void loadAvatar(String userId, ImageView imageView, boolean needPlaceholder, int placeHolder) {
        File file = null;

        // An empty id leaves file null, so it also reaches the not-found branch below; that branch
        // skips the sync because the id is empty.
        if (TextUtils.isEmpty(userId)) {
            loadFileInto(null, imageView, placeHolder);
        }

        if (!TextUtils.isEmpty(userId)) {
            String fileName = FileCache.buildFileName(userId, FileCache.CacheFileType.USER_AVATAR);

            FileCache.CacheType cacheType = FileCache.CacheType.SEARCH;
            // The signed-in user's avatar is looked up in the USER cache, and anyone else's in
            // SEARCH.
            if (TextUtils.equals(UserUtils.getId(), userId)) {
                cacheType = FileCache.CacheType.USER;
            }
            file = FileCache.getInstance().getFile(fileName, cacheType);
        }

        if ((file != null) && LocalFileUtils.isFileValid(file, Long.MAX_VALUE)) {
            loadFileInto(file, imageView, placeHolder);
        } else {
            if (needPlaceholder) {
                loadFileInto(null, imageView, placeHolder);
            }
            if (!TextUtils.isEmpty(userId)) {
                synchronized (lastRequestTimes) {
                    Long lastRequestTime = lastRequestTimes.get(userId);
                    long currentTime = System.currentTimeMillis();
                    // Example: a request at 10:00 blocks later calls until just after 14:00,
                    // because at exactly 14:00 the gap is not greater. The time is stored before
                    // the request, so a request that yields no file still blocks the next one for
                    // the whole interval.
                    if ((lastRequestTime == null) || ((currentTime - lastRequestTime) > REFRESH_INTERVAL)) {
                        lastRequestTimes.put(userId, currentTime);
                        SyncService.getUserAvatar(userId);
                    }
                }
            }
        }
    }
}
