/*
 * Contract of the ads implementation: build a banner config for a flow, and report whether ads are
 * enabled.
 */
package com.lanvilor.ads;

import com.lanvilor.ads.types.BannerFlowType;

import config.BannerConfig;

public interface AdsManagerApi {
    BannerConfig prepareBanner(BannerFlowType bannerFlowType);

    boolean isAdsEnabled();
}
