/*
 * Lazily resolves the ads implementation by reflection and forwards every AdsManagerApi call to
 * it. The first call to prepareBanner or isAdsEnabled loads com.lanvilor.ads.AdsManagerImpl
 * through its static getInstance. If that fails for any reason, the error is logged and a no-op
 * provider that turns ads off is used instead. Whichever provider is chosen is kept for all later
 * calls.
 */
package com.lanvilor.ads;

import com.lanvilor.ads.types.BannerFlowType;
import com.lanvilor.utils.Log;

import config.BannerConfig;

public class AdsManager implements AdsManagerApi {
    private static AdsManager INSTANCE = new AdsManager();
    /**
     * Null until the first loadImpl call. After that it holds the reflected implementation or
     * NoOpAdsManager, and nothing shown resets it.
     */
    private AdsManagerApi provider = null;

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    private AdsManagerApi loadImpl() {
        // The outer test skips locking once provider is set. The inner test stops a second thread
        // that also saw null from loading the implementation again.
        if (provider == null) {
            synchronized (this) {
                if (provider == null) {
                    try {
                        final Class<?> AdsManagerImplClass = Class.forName("com.lanvilor.ads.AdsManagerImpl");
                        // The Class object is passed to invoke as the receiver; for a static
                        // getInstance the receiver is ignored.
                        provider = (AdsManagerApi) AdsManagerImplClass.getMethod("getInstance").invoke(AdsManagerImplClass);
                    } catch (Exception e) {
                        Log.error("AdsManager", e.getMessage(), e);
                        provider = new NoOpAdsManager();
                    }
                }
            }
        }
        return provider;
    }

    @Override
    public BannerConfig prepareBanner(BannerFlowType bannerFlowType) {
        return loadImpl().prepareBanner(bannerFlowType);
    }

    @Override
    public boolean isAdsEnabled() {
        return loadImpl().isAdsEnabled();
    }

    /**
     * Fallback used when the implementation cannot be loaded: it returns no banner config and
     * reports ads as disabled.
     */
    private static class NoOpAdsManager implements AdsManagerApi {
        @Override
        public BannerConfig prepareBanner(final BannerFlowType bannerFlowType) {
            return null;
        }

        @Override
        public boolean isAdsEnabled() {
            return false;
        }
    }
}
