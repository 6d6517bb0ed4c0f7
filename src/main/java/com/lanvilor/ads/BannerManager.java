/*
 * Front for banner ads that forwards lifecycle and preload calls to an implementation loaded by
 * class name, falling back to a no-op provider when that class is absent. showBanner with a config
 * posts CheckAndShowBannerTask. That task checks AdsManager and then either posts
 * ShowBannerWithImplTask, which hands the container to the implementation, or hides the container
 * through AdsUiTask. The overloads without a config post tasks that only prepare a config and log;
 * with ads disabled, the unknown-provider path posts ActionTask kind 3 instead. Public static
 * helpers let those task classes reach the private steps, always with null config and observer.
 */
package com.lanvilor.ads;

import app.async.Threads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adview.AdLoadingStates;
import app.notification.message.ActionTask;
import config.BannerConfig;

import com.lanvilor.ads.types.BannerFlowType;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;

/**
 * Single instance returned by getInstance as a BannerProvider. The delegate it forwards to is
 * static, so it is shared by every caller.
 */
@Keep
public class BannerManager implements BannerProvider {

    private static final String TAG = "BannerManager";
    /**
     * Class name resolved through ClassUtils.forName on first use. When the class is not found,
     * NoOpBannerProvider is used.
     */
    private static final String BANNER_MANAGER_IMPL = "com.lanvilor.ads.AdsBannerManager";

    private static BannerManager sInstance;
    /**
     * Delegate chosen by getInstanceIml on first use and reused on every later call.
     */
    private static BannerProvider sInstanceImpl;

    private BannerManager() {
    }

    /**
     * The single manager is created under the class lock with a double null check. Callers receive
     * it typed as BannerProvider.
     */
    public static BannerProvider getInstance() {
        if (sInstance == null) {
            synchronized (BannerManager.class) {
                if (sInstance == null) {
                    sInstance = new BannerManager();
                }
            }
        }
        return sInstance;
    }

    private BannerProvider getInstanceIml() {
        if (sInstanceImpl == null) {
            // getOrCreate turns the loaded class into the delegate instance, which is cast to
            // BannerProvider.
            final Class<?> clazz = ClassUtils.forName(BANNER_MANAGER_IMPL);
            if (clazz != null) {
                sInstanceImpl = (BannerProvider) ClassUtils.getOrCreate(clazz);
            } else {
                // ads implementation is not on the classpath
                sInstanceImpl = new NoOpBannerProvider();
            }
        }
        return sInstanceImpl;
    }

    /**
     * Always false while the no-op provider is the delegate.
     */
    @Override
    public boolean hasBanner(@NonNull final ViewGroup parent) {
        return getInstanceIml().hasBanner(parent);
    }

    @Override
    public void onDestroy(@NonNull final View view) {
        getInstanceIml().onDestroy(view);
    }

    @Override
    public void onPause(@NonNull final View view) {
        getInstanceIml().onPause(view);
    }


    @Override
    public void onPause(@NonNull final View view, final boolean useCheck) {
        getInstanceIml().onPause(view, useCheck);
    }

    @Override
    public void onResume(@NonNull final View view) {
        getInstanceIml().onResume(view);
    }

    @Override
    public void onResume(@NonNull final View view, final boolean useCheck) {
        getInstanceIml().onResume(view, useCheck);
    }

    /**
     * Nothing is loaded on the calling stack. preloadWithImpl reaches getInstanceIml only when the
     * delayed callback fires, so the delegate may be resolved for the first time at that point.
     */
    @Override
    public void preloadBanner(@NonNull final Context context, @Nullable final BannerConfig config,
                              @NonNull final ViewGroup parent, AdsListener adListener) {
        // A zero delay still defers the preload instead of running it inline. The implementation
        // receives ref as the container, along with the given config and listener.
        Threads.runDelayed(parent,
                ref -> preloadWithImpl(context, config, adListener, ref),
                0L);
    }

    /**
     * Reorders the arguments into BannerProvider's preloadBanner order. adView is the reference
     * handed back by Threads.runDelayed.
     */
    private void preloadWithImpl(@NonNull final Context context,
                                 @Nullable final BannerConfig config,
                                 @Nullable final AdsListener adListener,
                                 @Nullable final ViewGroup adView) {
        getInstanceIml().preloadBanner(context, config, adView, adListener);
    }

    /**
     * Only context, container and flow travel in the posted task. The later call to the
     * implementation passes null for both config and observer, so the ones given here are not
     * used.
     */
    @Override
    public void showBanner(@NonNull final Context context,
                           @Nullable final BannerConfig config,
                           @NonNull final ViewGroup adView,
                           @NonNull final BannerFlowType flow,
                           AdsListener adObserver) {
        Threads.postToMain(new CheckAndShowBannerTask(this, context, adView, flow));
    }

    /**
     * This overload does not show a banner. It posts ReportUnknownProviderTask, which either
     * prepares a config, logs and marks the banner failed, or posts ActionTask when ads are off.
     */
    public void showBanner(@NonNull final Context context,
                           @NonNull final ViewGroup adView,
                           @NonNull final BannerFlowType flow,
                           AdsListener adObserver) {
        Threads.postToMain(new ReportUnknownProviderTask(this, flow, adView, context));
    }

    /**
     * Posts ReportMissingPreloadTask to the main thread. That task only asks AdsManager to prepare
     * the flow's banner and logs, so nothing is preloaded into adView.
     */
    public void preloadBanner(@NonNull final Context context,
                              @NonNull final ViewGroup adView,
                              @NonNull final BannerFlowType flow,
                              AdsListener adObserver) {
        Threads.postToMain(new ReportMissingPreloadTask(this, flow, context, adView));
    }

    /**
     * Runs from CheckAndShowBannerTask. The enabled check goes through AdsManager, so when the
     * no-op manager is in use, ads count as disabled and the container is hidden by AdsUiTask kind
     * 0.
     */
    private void checkAndShowBanner(@NonNull final Context context,
                                    @Nullable final BannerConfig config,
                                    @NonNull final ViewGroup adView,
                                    @NonNull final BannerFlowType flow,
                                    AdsListener adObserver) {
        if (AdsManager.getInstance().isAdsEnabled()) {
            Threads.runOrPost(new ShowBannerWithImplTask(this, context, adView, flow));
        } else {
            Threads.runOrPost(new AdsUiTask(adView, 0));
        }
    }

    private void showBannerWithImpl(@NonNull final Context context,
                                    @Nullable final BannerConfig config,
                                    @NonNull final ViewGroup adView,
                                    @NonNull final BannerFlowType flow,
                                    AdsListener adObserver) {
        getInstanceIml().showBanner(context, config, adView, flow, adObserver);
    }

    private void startBannerLoad(@NonNull final ViewGroup adView,
                                 @NonNull final Context context,
                                 @Nullable final BannerConfig config,
                                 @NonNull final BannerFlowType flow,
                                 AdsListener adObserver) {
        AdLoadingStates.setLoadingState(adView, AdLoadingState.START);
        showBanner(context, config, adView, flow, adObserver);
    }

    /**
     * The config returned by prepareBanner is discarded; only the debug line records the call.
     */
    private void reportMissingPreloadProvider(@NonNull final BannerFlowType flow,
                                              @NonNull final Context context,
                                              @NonNull final ViewGroup adView,
                                              AdsListener adObserver) {
        AdsManager.getInstance().prepareBanner(flow);
        Log.debug(TAG, "No provider for preload!");
    }

    /**
     * With ads on, the flow is prepared and logged, and the container is reported as failed
     * through AdsBannerTask kind 0, which sets the FAIL state. With ads off, ActionTask kind 3
     * receives the container instead.
     */
    private void reportUnknownProvider(@NonNull final BannerFlowType flow,
                                       @NonNull final ViewGroup adView,
                                       @NonNull final Context context,
                                       AdsListener adObserver) {
        if (AdsManager.getInstance().isAdsEnabled()) {
            AdsManager.getInstance().prepareBanner(flow);
            Log.debug(TAG, "Unknown provider for type: ", flow);
            Threads.runOrPost(new AdsBannerTask(adView));
        } else {
            Threads.runOrPost(new ActionTask(adView, 3));
        }
    }

    /**
     * Sets the FAIL state and hides the container. failBannerLoad, by contrast, leaves visibility
     * unchanged and notifies the observer.
     */
    private static void markBannerFailedNow(@NonNull final ViewGroup adView) {
        AdLoadingStates.setLoadingState(adView, AdLoadingState.FAIL);
        ViewUtils.setVisible(adView, false);
    }

    /**
     * NO_AD is reported only when an observer is given. onBannerLoadFailed passes null, so on that
     * path only the loading state changes.
     */
    private static void failBannerLoad(@NonNull final ViewGroup adView, AdsListener adObserver) {
        AdLoadingStates.setLoadingState(adView, AdLoadingState.FAIL);
        final AdsListener.Status status = AdsListener.Status.NO_AD;
        if (adObserver != null) {
            adObserver.onStatusChanged(status);
        }
    }

    private static void hideBannerViewNow(@NonNull final ViewGroup adView) {
        ViewUtils.setVisible(adView, false);
    }

    /**
     * Public path to markBannerFailedNow for callers outside this class.
     */
    public static void markBannerFailed(ViewGroup adView) {
        markBannerFailedNow(adView);
    }

    /**
     * Static entry points used by this package's task classes. Each one passes null for the config
     * and observer it forwards.
     */
    public static void checkAndShow(BannerManager manager, Context context, ViewGroup adView, BannerFlowType flow) {
        manager.checkAndShowBanner(context, null, adView, flow, null);
    }

    public static void reportMissingPreload(BannerManager manager, BannerFlowType flow, Context context, ViewGroup adView) {
        manager.reportMissingPreloadProvider(flow, context, adView, null);
    }

    public static void reportUnknown(BannerManager manager, BannerFlowType flow, ViewGroup adView, Context context) {
        manager.reportUnknownProvider(flow, adView, context, null);
    }

    public static void hideBannerView(ViewGroup adView) {
        hideBannerViewNow(adView);
    }

    public static void onBannerLoadFailed(ViewGroup adView) {
        failBannerLoad(adView, null);
    }

    public static void showWithImpl(BannerManager manager, Context context, ViewGroup adView, BannerFlowType flow) {
        manager.showBannerWithImpl(context, null, adView, flow, null);
    }

    /**
     * Used when the implementation class is missing: every call is ignored, and hasBanner returns
     * false.
     */
    private static class NoOpBannerProvider implements BannerProvider {

        @Override
        public void preloadBanner(@NonNull final Context context,
                                  @Nullable final BannerConfig config,
                                  @NonNull final ViewGroup adContainer,
                                  final AdsListener adObserver) {
        }

        @Override
        public void showBanner(
                @NonNull final Context context,
                @Nullable final BannerConfig config,
                @NonNull final ViewGroup adContainer,
                @NonNull final BannerFlowType flowType,
                final AdsListener adObserver) {
        }

        @Override
        public boolean hasBanner(@NonNull final ViewGroup adContainer) {
            return false;
        }

        @Override
        public void onResume(@NonNull final View view) {
        }

        @Override
        public void onResume(@NonNull final View view, final boolean useCheck) {
        }

        @Override
        public void onPause(@NonNull final View view) {
        }

        @Override
        public void onPause(@NonNull final View view, final boolean useCheck) {
        }

        @Override
        public void onDestroy(@NonNull final View view) {
        }
    }
}
