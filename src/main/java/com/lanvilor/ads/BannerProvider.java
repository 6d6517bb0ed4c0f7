/*
 * Contract for banner implementations. It covers preloading and showing a banner into a container,
 * reporting whether a container has one, and following the host's resume, pause and destroy calls.
 * BannerManager implements it as a front that forwards to a loaded implementation or to a no-op.
 */
package com.lanvilor.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvilor.ads.types.BannerFlowType;

import config.BannerConfig;

public interface BannerProvider {
    void preloadBanner(@NonNull Context context, @Nullable BannerConfig config, @NonNull ViewGroup adContainer, AdsListener adObserver);

    void showBanner(@NonNull Context context, @Nullable BannerConfig config, @NonNull ViewGroup adContainer, @NonNull BannerFlowType flowType, AdsListener adObserver);

    boolean hasBanner(@NonNull ViewGroup adContainer);

    void onResume(@NonNull View view);

    void onResume(@NonNull View view, boolean checkTime);

    void onPause(@NonNull View view);

    void onPause(@NonNull View view, boolean destroy);

    void onDestroy(@NonNull View view);
}
