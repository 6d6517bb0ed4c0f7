/*
 * Plays a VAST video ad full screen through the IMA SDK and closes with RESULT_OK once the ad ends
 * or fails. onCreate builds the AdsLoader and requests ads from the URL that createIntent put into
 * the intent. The loaded AdsManager is stored, wired to this activity's event and error listeners
 * and initialised. A LOADED event starts playback at most once, waiting for the activity to be
 * resumed when needed, while completion, a content-resume request or any error ends the session
 * through closeWithResult.
 */
package com.lanvilor.ads.vastVideo;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.ads.AdsSession;
import com.lanvilor.app.R;
import com.lanvilor.analytics.AnalyticsTracker;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdVideoVastActivity extends BaseActivity implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    /**
     * Имя параметра для ссылки на VAST-ролик
     */
    private static final String PARAM_AD_URL = "PARAM_AD_URL";

    private VastVideoPlayer videoPlayer;
    private ViewGroup videoContainer;

    private AdsLoader adsLoader;
    private AdsManager adsManager;

    private ImaSdkFactory sdkFactory;

    /**
     * Guards startPlayback so that adsManager.start() runs only once, even when both the LOADED
     * handler and the resume callback try to start it.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * onCreate throws if this extra is missing or empty, so callers must pass a non-empty URL.
     */
    public static Intent createIntent(final String vastUrl) {
        Intent intent = new Intent(PackageUtils.getAppContext(), AdVideoVastActivity.class);
        intent.putExtra(PARAM_AD_URL, vastUrl);
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed and the loader's error listener removed, so neither SDK object
        // keeps calling back into a finished activity.
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(this);
            adsLoader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            onRestoreInstanceState(state);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ad_video_vast_activity);

        videoPlayer = (VastVideoPlayer) ViewUtils.findView(this, R.id.vastVideoPlayer);
        videoContainer = (ViewGroup) ViewUtils.findView(this, R.id.videoPlayerWithAdPlayback);

        // шапка:
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final AdVideoVastActivity _this = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _this.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Create an AdsLoader.
        this.sdkFactory = ImaSdkFactory.getInstance();
        // The listeners are attached before requestAds is called at the end of onCreate, so the
        // load result or error has a receiver when it arrives.
        adsLoader = sdkFactory.createAdsLoader(this, sdkFactory.createImaSdkSettings());
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            /**
             * An event raised when ads are successfully loaded from the ad server via an ad loader.
             */
            @Override
            public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the ads manager
                AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();
                // Attach event and error event listeners
                AdVideoVastActivity.this.adsManager = adsManager;
                adsManager.addAdErrorListener(AdVideoVastActivity.this);
                adsManager.addAdEventListener(AdVideoVastActivity.this);
                // init() makes the manager prepare the ad and later send LOADED to onAdEvent,
                // which is where playback starts.
                adsManager.init();
            }
        });
        videoPlayer.addCompletionListener(new VastVideoPlayer.CompletionListener() {
            @Override
            public final void onPlaybackCompleted() {
                // The null check covers a completion that arrives after onDestroy has cleared the
                // loader.
                if (adsLoader != null) {
                    adsLoader.contentComplete();
                }
            }
        });
        String adUrl = (getIntent() != null && getIntent().hasExtra(PARAM_AD_URL)
                ? getIntent().getStringExtra(PARAM_AD_URL) : null);
        if (TextUtils.isEmpty(adUrl)) {
            // A missing URL fails right away in onCreate, before any ads request is built.
            throw new IllegalArgumentException("VAST url can not be empty!");
        } else {
            AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
            adDisplayContainer.setAdContainer(videoContainer);

            // Now create an AdsRequest object and request ads.
            AdsRequest request = sdkFactory.createAdsRequest();
            request.setAdTagUrl(adUrl);
            request.setAdDisplayContainer(adDisplayContainer);
            // No content video plays alongside the ad, so content progress is always reported as
            // not ready.
            request.setContentProgressProvider(new ContentProgressProvider() {
                @Override
                public final VideoProgressUpdate getContentProgress() {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
            });

            adsLoader.requestAds(request);
        }
    }

    /**
     * Every ending path comes here: errors, a content-resume request and the completion of all
     * ads.
     */
    private void closeWithResult() {
        AdsSession.stop();
        AdsSession.clear();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        closeWithResult();
    }

    @Override
    public final void onAdEvent(AdEvent adEvent) {
        AdEvent.AdEventType eventType = adEvent.getType();
        switch (eventType) {
            case LOADED:
                // If the activity is not resumed yet, a callback tied to the "activity_resumed"
                // broadcast tries again, and it calls setReceived only when startPlayback
                // succeeds.
                if (!startPlayback()) {
                    // start as soon as the activity gets resumed
                    PackageUtils.runOnReceived(
                            AdVideoVastActivity.this,
                            "activity_resumed",
                            new PackageUtils.ReceiverRunnable() {
                                @Override
                                public final void run() { if (startPlayback()) setReceived(); }
                            }
                    );
                    // An immediate retry handles an activity that became resumed between the first
                    // check and registering the callback, and the started flag keeps this from
                    // starting twice.
                    startPlayback();
                }
                break;

            case CONTENT_RESUME_REQUESTED:
                closeWithResult();
                break;

            case ALL_ADS_COMPLETED:
                // Clearing the field here also turns the later check in onDestroy into a no-op.
                if (null != adsManager) {
                    adsManager.destroy();
                    adsManager = null;
                }
                closeWithResult();
                break;

            // Only skips and clicks are tracked here, because STARTED is tracked from
            // startPlayback.
            case SKIPPED:
            case CLICKED:
                trackAdEvent(eventType);
                break;

            default:
                break;
        }
    }

    protected final boolean startPlayback() {
        boolean played = false;

        // Both conditions must hold: the activity must be resumed, and compareAndSet sets started
        // only for the first caller, so any later call returns false without touching the manager.
        if (isActivityResumed() && started.compareAndSet(false, true)) {
            adsManager.start();
            trackAdEvent(AdEvent.AdEventType.STARTED);
            AnalyticsTracker.trackPlaybackStarted();
            played = true;
        }

        return played;
    }


    /**
     * Each tracked type sends one event with "Video" and "Video preview", plus "Show", "Skip" or
     * "Click" as the last value, and all other types send nothing.
     */
    private static void trackAdEvent(final AdEvent.AdEventType eventType) {
        switch (eventType) {
            case STARTED:
                GoogleAnalyticsUtils.getInstance().sendEvent(
                        GoogleAnalyticsUtils.TrackerName.ADS_TRACKER,
                        "Video",
                        "Video preview",
                        "Show");
                break;
            case SKIPPED:
                GoogleAnalyticsUtils.getInstance().sendEvent(
                        GoogleAnalyticsUtils.TrackerName.ADS_TRACKER,
                        "Video",
                        "Video preview",
                        "Skip");
                break;
            case CLICKED:
                GoogleAnalyticsUtils.getInstance().sendEvent(
                        GoogleAnalyticsUtils.TrackerName.ADS_TRACKER,
                        "Video",
                        "Video preview",
                        "Click");
                break;
            default:
                break;
        }
    }
}
