package app.prefs;

import android.text.TextUtils;

import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.CountryUtils;
import com.lanvilor.utils.LocalBroadcast;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MapField;
import com.lanvilor.utils.StaticInit;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ipc2.StringConcat;

import org.androidannotations.api.sharedpreferences.StringPrefEditorField;

import dispatch.Dispatcher;

/**
 * Copies a flat key/value config into two stores: counter prefs get every raw entry, and settings
 * prefs get typed fields with the defaults given here.
 */
public class CloudSettingsStore {
    private static final String LOG_TAG = "CloudSettingsStore";

    /**
     * An absent or empty value reads as false.
     */
    private static boolean parseBool(String value) {
        return parseBoolOr(value, false);
    }

    /**
     * Only null or empty text gives the default. Any other text becomes false unless it reads
     * "true" in any case, even when the default is true. For example "yes" or "1" gives false,
     * while " TRUE " gives true after trimming.
     */
    private static boolean parseBoolOr(String value, boolean defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value.trim());
            }
        } catch (NumberFormatException e) {
            Log.error(LOG_TAG, "Wrong int value: ", value);
        }
        return defaultValue;
    }

    // Prefers the country-specific entry ("key.<country>") over the plain key.
    private static String findValue(Map<String, String> config, String key) {
        // The country code is lowercased and appended with a dot. For example, key
        // "ads.banner.flows" in country "US" looks up "ads.banner.flows.us". A present country
        // entry wins even if its value is null. Null is returned when neither entry exists.
        String trackingKey = StringConcat.concat(key, ".", CountryUtils.getCountryCode().toLowerCase());
        if (config.containsKey(trackingKey)) {
            String result = config.get(trackingKey);
            Log.debug(LOG_TAG, trackingKey, ": ", result);
            return result;
        }
        return config.get(key);
    }

    /**
     * Null or empty text gives the default quietly. Unparsable text gives the default and logs an
     * error. For example " 0.5 " gives 0.5f, and "abc" gives the default.
     */
    private static float parseFloatOr(String value, float defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value.trim());
            }
        } catch (NumberFormatException e) {
            Log.error(LOG_TAG, "Wrong float value: ", value);
        }
        return defaultValue;
    }

    /**
     * Absent, empty or unparsable values read as 0.
     */
    private static int parseIntOrZero(String value) {
        return parseIntOr(value, 0);
    }

    /**
     * Same rules as parseFloatOr, for whole numbers. For example " 42 " gives 42, while "1.5" or a
     * value beyond int range gives the default.
     */
    private static int parseIntOr(String value, int defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value.trim());
            }
        } catch (NumberFormatException e) {
            Log.error(LOG_TAG, "Wrong int value: ", value);
        }
        return defaultValue;
    }

    /**
     * Collects every entry whose key starts with prefix, with the prefix stripped. For example,
     * prefix "notifications.sound.file.id." and key "notifications.sound.file.id.a" give map key
     * "a". If nothing matches, the field is left untouched, so an earlier value survives.
     */
    private static void setPrefixedMap(StringPrefEditorField field,
                                       Map<String, String> config,
                                       String prefix) {
        MapField map = new MapField();
        for (String key : config.keySet()) {
            if (key.startsWith(prefix)) {
                map.add(key.substring(prefix.length()), config.get(key));
            }
        }
        if (map.size() > 0) {
            field.put(map.toString());
        }
    }

    /**
     * Unlike a direct put, an absent key leaves the stored value as it was. A key that is present
     * is written even when its value is null.
     */
    private static void setIfPresent(StringPrefEditorField field,
                                     Map<String, String> config,
                                     String key) {
        if (config.containsKey(key)) {
            field.put(config.get(key));
        }
    }

    /**
     * The config map is modified in debug mode, so callers see the forced entries afterwards.
     * Every field that is not guarded by setIfPresent or setPrefixedMap is rewritten on each call.
     * A key dropped from the config therefore falls back to the default given here.
     */
    public static void applyConfig(Map<String, String> config,
                                   String versionName) {
        // The value is not used.
        int unused = StaticInit.value;
        // The overrides are applied before both stores are written, so counter prefs and settings
        // prefs agree. Only the plain keys are replaced. For banners and interstitials, which are
        // read through findValue, a country entry in the config still wins over the forced value.
        if (Dispatcher.isDebugMode()) {
            config.put("ads.install.tracker.enabled", "true");
            config.put("ads.interstitial.enabled", "false");
            config.put("ads.banner.enabled", "false");
        }

        // Clearing first drops entries missing from the new config. "version.name" is written
        // before putAll, so a config entry of that name replaces it. "updated" is written after
        // putAll, so the timestamp always wins.
        PrefsProvider.getCounterPrefs().edit().clear()
                .putString("version.name", versionName)
                .putAll(config)
                .putLong("updated", System.currentTimeMillis())
                .apply();

        // Fields read with config.get ignore country entries; only the findValue lines honour
        // them.
        PropertiesPrefs.PropertiesEditor editor = PrefsProvider.getSettingsPrefs().edit();
        editor.getVersionName().put(versionName);
        editor.getHandleExceptions().put(config.get("handle.exceptions"));
        editor.getPublicAuthEnabled().put(parseBoolOr(config.get("rest.public.authorization.enabled"), true));
        editor.getSettingsUpdateBackgroundEnabled().put(parseBool(config.get("settings.update.background.enabled")));
        // Config values are raw ints with no unit parsing. The defaults are 16 * 1024 * 1024 =
        // 16777216 for wifi and 512 * 1024 = 524288 for mobile.
        editor.getUploadSegmentSizeWifi().put(parseIntOr(config.get("upload.segment.size.wifi"), 16 * 1024 * 1024));
        editor.getUploadSegmentSizeMobile().put(parseIntOr(config.get("upload.segment.size.mobile"), 512 * 1024));
        editor.getUploadThreadsCountWifi().put(parseIntOr(config.get("upload.threads.count.wifi"), 0));
        editor.getUploadThreadsCountMobile().put(parseIntOr(config.get("upload.threads.count.mobile"), 2));
        editor.getCameraUploadBarEnabled().put(parseBoolOr(config.get("camera.upload.bar.enabled"), false));
        editor.getCameraUploadDefaultVideoEnabled().put(parseBoolOr(config.get("camera.upload.default.video.enabled"), false));
        editor.getUpdateFileVersion().put(config.get("update.version"));
        editor.getUpdateFileUrl().put(config.get("update.file.url"));
        editor.getUpdateForce().put(parseBool(config.get("update.force")));
        editor.getUpdateFileId().put(config.get("update.file.id"));
        // Either spelling set to true turns updates on; both must be absent or not "true" for it
        // to be off.
        editor.getUpdateEnable().put(parseBool(config.get("update.enable")) || parseBool(config.get("update.enabled")));
        editor.getUpdate4sharedEnabled().put(parseBool(config.get("update.4shared.enabled")));
        editor.getUpdate4sharedPackage().put(config.get("update.4shared.package"));
        editor.getTrackingId().put(config.get("ga.tracking.id"));
        editor.getActiveTrackingId().put(config.get("ga.active.tracking.id"));
        editor.getActiveTrackingEnabled().put(parseBoolOr(config.get("ga.active.tracking.enabled"), true));
        editor.getBackgroundTrackingId().put(config.get("ga.background.tracking.id"));
        editor.getBackgroundTrackingEnabled().put(parseBoolOr(config.get("ga.background.tracking.enabled"), false));
        editor.getFileOperationTrackingId().put(config.get("ga.files.tracking.id"));
        editor.getFileOperationTrackingEnabled().put(parseBoolOr(config.get("ga.files.enabled"), true));
        editor.getFileOperationDownloadMp3TrackingId().put(config.get("ga.files.mp3.tracking.id"));
        editor.getFileOperationDownloadMp3TrackingEnabled().put(parseBoolOr(config.get("ga.files.mp3.enabled"), true));
        // With no valid value, the rate defaults to 100.
        editor.getSampleRate().put(parseFloatOr(config.get("ga.sample.rate"), 100));
        editor.getIsSendEvent().put(parseBoolOr(config.get("ga.send.event"), true));
        editor.getIsSendException().put(parseBoolOr(config.get("ga.send.exception"), true));
        editor.getIsSendScreen().put(parseBoolOr(config.get("ga.send.screen"), true));
        editor.getEventsFilter().put(config.get("ga.events.filter"));
        editor.getExceptionsFilter().put(config.get("ga.errors.filter"));
        editor.getEventsSendOnePerDay().put(config.get("ga.events.send.one.per.day"));
        editor.getAudioSuggestionsEnabled().put(parseBoolOr(config.get("audio.suggestions.enabled"), true));
        editor.getSearchSuggestionsEnabled().put(parseBoolOr(config.get("search.suggestions.enabled"), true));
        // "rate.enabled" decides when it has text. "ratingEnabled" is consulted only when
        // "rate.enabled" is null or empty, and true is the final default.
        editor.getRatingEnabled().put(parseBoolOr(config.get("rate.enabled"), parseBoolOr(config.get("ratingEnabled"), true)));
        // Duration defaults are in milliseconds. For example, 2 days is 172800000 and 14 days is
        // 1209600000.
        editor.getRatingFirstStartDelay().put(ConvertUtils.parseDuration(config.get("rate.start.delay"), TimeUnit.DAYS.toMillis(2)));
        editor.getRatingHideDelay().put(ConvertUtils.parseDuration(config.get("rate.remind.delay"), TimeUnit.DAYS.toMillis(14)));
        editor.getRatingSecondFrameEnabled().put(parseBoolOr(config.get("rate.second.frame.enabled"), true));
        editor.getRatingDuration().put(ConvertUtils.parseDuration(config.get("rate.duration"), TimeUnit.HOURS.toMillis(1)));
        editor.getTipsEnabled().put(parseBoolOr(config.get("tips.enabled"), false));
        editor.getTipsUsageFrequency().put(ConvertUtils.parseDuration(config.get("tips.usage.frequency"), TimeUnit.DAYS.toMillis(1)));
        editor.getTipsUsageDelay().put(ConvertUtils.parseDuration(config.get("tips.usage.delay"), TimeUnit.DAYS.toMillis(1)));
        editor.getReferralEnabled().put(parseBoolOr(config.get("referral.enabled"), false));
        editor.getReferralPopupDelay().put(ConvertUtils.parseDuration(config.get("referral.popup.delay"), TimeUnit.DAYS.toMillis(1)));
        editor.getReferralBannerFrequency().put(ConvertUtils.parseDuration(config.get("referral.banner.frequency"), TimeUnit.DAYS.toMillis(14)));
        editor.getKeepAliveTimeout().put(ConvertUtils.parseDuration(config.get("keepalive.timeout"), 0));
        editor.getSettingsUpdateFrequency().put(ConvertUtils.parseDuration(config.get("settings.update.frequency"), TimeUnit.HOURS.toMillis(4)));
        editor.getNotificationsSoundEnabled().put(parseBoolOr(config.get("notifications.sound.enabled"), false));
        editor.getNotificationsSoundNames().put(config.get("notifications.sound.names"));
        setPrefixedMap(editor.getNotificationsSoundFileIds(), config, "notifications.sound.file.id.");
        setPrefixedMap(editor.getNotificationsSoundStartDates(), config, "notifications.sound.date.start.");
        setPrefixedMap(editor.getNotificationsSoundStopDates(), config, "notifications.sound.date.stop.");
        editor.getJsCountEnabled().put(parseBoolOr(config.get("jscount.active.enabled"), true));
        editor.getJsCountFrequency().put(ConvertUtils.parseDuration(config.get("jscount.active.frequency"), TimeUnit.DAYS.toMillis(1)));
        editor.getJsCountBannerEnabled().put(parseBoolOr(config.get("jscount.banner.enabled"), false));
        editor.getJsCountInterstitialEnabled().put(parseBoolOr(config.get("jscount.interstitial.enabled"), false));
        editor.getJsCountNativeListEnabled().put(parseBoolOr(config.get("jscount.native.list.enabled"), true));
        editor.getJsCountNativeGridEnabled().put(parseBoolOr(config.get("jscount.native.grid.enabled"), true));
        editor.getJsCountNativeApkPreviewEnabled().put(parseBoolOr(config.get("jscount.native.apk.enabled"), true));
        editor.getJsCountAppwallEnabled().put(parseBoolOr(config.get("jscount.appwall.enabled"), true));
        editor.getJsCountCloudAppwallEnabled().put(parseBoolOr(config.get("jscount.cloud.appwall.enabled"), true));
        editor.getJsCountNativeVideoPreviewEnabled().put(parseBoolOr(config.get("jscount.native.video.enabled"), true));
        editor.getJsCountVastVideoPreviewEnabled().put(parseBoolOr(config.get("jscount.vast.video.enabled"), true));
        editor.getJsCountNativeAudioPreviewEnabled().put(parseBoolOr(config.get("jscount.native.audio.enabled"), true));
        editor.getJsCountDownloadTrafficLimitExceededEnabled().put(parseBoolOr(config.get("jscount.download.traffic.limit.exceeded.enabled"), true));
        editor.getJsCountDefaultBannerReaderClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.reader.enabled"), true));
        editor.getJsCountDefaultBannerStreamhubClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.streamhub.enabled"), true));
        editor.getJsCountDefaultBannerRingtonewizClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.ringtone.enabled"), true));
        editor.getJsCountDefaultBannerOtherClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.other.enabled"), true));
        editor.getJsCountDefaultBannerReaderShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.reader.enabled"), true));
        editor.getJsCountDefaultBannerStreamhubShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.streamhub.enabled"), true));
        editor.getJsCountDefaultBannerRingtonewizShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.ringtone.enabled"), true));
        editor.getJsCountDefaultBannerOtherShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.other.enabled"), true));
        editor.getPreviewBooksEnabled().put(parseBoolOr(config.get("preview.books.enabled"), false));
        editor.getPreviewBooksReaderPackage().put(config.get("preview.books.reader.package"));
        editor.getPreviewBooksTypes().put(config.get("preview.books.types"));
        editor.getPreviewDocsEnabled().put(parseBoolOr(config.get("preview.docs.enabled"), false));
        editor.getPreviewDocsReaderPackage().put(config.get("preview.docs.reader.package"));
        editor.getPreviewDocsTypes().put(config.get("preview.docs.types"));
        editor.getSingInEnabled().put(parseBoolOr(config.get("signin.enabled"), true));
        editor.getSingInStartDelay().put(ConvertUtils.parseDuration(config.get("signin.start.delay"), 0));
        editor.getSingInRemindDelay().put(ConvertUtils.parseDuration(config.get("signin.remind.delay"), TimeUnit.HOURS.toMillis(48)));
        editor.getSingInDuration().put(ConvertUtils.parseDuration(config.get("signin.duration"), TimeUnit.HOURS.toMillis(6)));
        // A country entry such as "search.cut.repetition.us" overrides the plain key. An absent or
        // unparsable value gives 0.
        editor.getSearchCutRepetition().put(parseIntOrZero(findValue(config, "search.cut.repetition")));
        setIfPresent(editor.getHelpCenterURL(), config, "help.center.url");
        editor.getOpenAppListAfterDownload().put(parseBoolOr(config.get("download.notification.applist"), false));
        editor.getOpenAfterDownloadTypes().put(config.get("download.notification.preview.types"));
        editor.getDownloadPreviewEnabled().put(parseBoolOr(config.get("download.preview.enabled"), false));
        editor.getAppseeEnabled().put(parseBoolOr(config.get("appsee.enabled"), false));
        editor.getAppseePercent().put(parseFloatOr(config.get("appsee.percent"), 0.1f));
        editor.getReSubscribeEnabled().put(parseBoolOr(config.get("notifications.resubsription.enabled"), true));
        setIfPresent(editor.getAdsServerUrl(), config, "ads.epom.server.url");
        editor.getTestBannerPlacementId().put(config.get("ads.banner.test.placementId"));
        editor.getAdsBannerTestBannerId().put(config.get("ads.banner.test.bannerId"));
        // Banners default to on, unlike interstitials, which default to off through parseBool.
        editor.getBannersEnabled().put(parseBoolOr(findValue(config, "ads.banner.enabled"), true));
        setIfPresent(editor.getDefaultBannerMy4sharedTopNames(), config, "ads.banner.my4shared.top.default.names");
        setIfPresent(editor.getDefaultBannerSearchListNames(), config, "ads.banner.search.list.default.names");
        setIfPresent(editor.getDefaultBannerSearchGridNames(), config, "ads.banner.search.grid.default.names");
        setIfPresent(editor.getDefaultBannerSearchTopNames(), config, "ads.banner.search.top.default.names");
        setIfPresent(editor.getDefaultBannerAudioPreviewNames(), config, "ads.banner.audio.preview.default.names");
        setPrefixedMap(editor.getDefaultBannerObjects(), config, "ads.banner.default.obj.");
        setPrefixedMap(editor.getDefaultBannerCountriesEnabled(), config, "ads.banner.default.country.enabled.obj.");
        setPrefixedMap(editor.getDefaultBannerCountriesDisabled(), config, "ads.banner.default.country.disabled.obj.");
        setIfPresent(editor.getDefaultBannerPackages(), config, "ads.banner.default.packages");
        setIfPresent(editor.getDefaultBannerSearchListPercents(), config, "ads.banner.search.list.default.percents");
        setIfPresent(editor.getDefaultBannerSearchGridPercents(), config, "ads.banner.search.grid.default.percents");
        setIfPresent(editor.getDefaultBannerAudioPreviewPercents(), config, "ads.banner.audio.preview.default.percents");
        setIfPresent(editor.getBannersSearchGridTopPercents(), config, "ads.banner.search.grid.top.percents");
        setIfPresent(editor.getBannersApkPreviewPercents(), config, "ads.banner.apk.preview.percents");
        setIfPresent(editor.getBannersApkSmallPreviewPercents(), config, "ads.banner.apk.preview.small.percents");
        editor.getBannersSearchListPosition().put(parseIntOr(config.get("ads.banner.search.list.position"), 10));
        editor.getBannersSearchListFrequency().put(parseIntOr(config.get("ads.banner.search.list.frequency"), 20));
        editor.getBannersSearchListPercents().put(findValue(config, "ads.banner.search.list.percents"));
        editor.getBannersSearchGridPosition().put(parseIntOr(config.get("ads.banner.search.grid.position"), 10));
        editor.getBannersSearchGridFrequency().put(parseIntOr(config.get("ads.banner.search.grid.frequency"), 20));
        editor.getBannersSearchGridPercents().put(findValue(config, "ads.banner.search.grid.percents"));
        editor.getBanners4sharedTopPercents().put(findValue(config, "ads.banner.my4shared.top.percents"));
        editor.getBannersSearchTopPercents().put(findValue(config, "ads.banner.search.top.percents"));
        editor.getBannersFlows().put(findValue(config, "ads.banner.flows"));
        editor.getBannersPlacements().put(config.get("ads.banner.placements"));
        editor.getBannerForceRefreshDelay().put(ConvertUtils.parseDuration(config.get("ads.banner.refresh.delay"), 0));
        editor.getBanner4sharedTopForceRefreshDelay().put(ConvertUtils.parseDuration(config.get("ads.banner.my4shared.top.refresh.delay"), 0));
        editor.getBannerSearchTopForceRefreshDelay().put(ConvertUtils.parseDuration(config.get("ads.banner.search.top.refresh.delay"), 0));
        editor.getAdVideoPreviewCount().put(parseIntOr(config.get("ads.banner.video.preview.count"), 10));
        editor.getAdVideoPreviewStart().put(parseIntOr(config.get("ads.banner.video.preview.start"), 3));
        editor.getAdVideoPreviewDuration().put(ConvertUtils.parseDuration(config.get("ads.banner.video.preview.duration"), TimeUnit.SECONDS.toMillis(10)));
        editor.getAdVideoPreviewSkip().put(ConvertUtils.parseDuration(config.get("ads.banner.video.preview.skip"), TimeUnit.SECONDS.toMillis(5)));
        editor.getAdVideoPreviewPercents().put(config.get("ads.banner.video.preview.percents"));
        editor.getAdVideoPreviewVastPercents().put(config.get("ads.banner.video.preview.vast.percents"));
        setPrefixedMap(editor.getAdVideoPreviewVastUrls(), config, "ads.banner.video.preview.vast.urls.");
        editor.getAdAudioPreviewPercents().put(config.get("ads.banner.audio.preview.percents"));
        editor.getBannerAudioPreviewFrequency().put(parseIntOr(config.get("ads.banner.audio.preview.frequency"), 5));
        setIfPresent(editor.getAdsBannerSearchListButtonType(), config, "ads.banner.search.list.button.type");
        setIfPresent(editor.getAdsBannerSearchGridButtonType(), config, "ads.banner.search.grid.button.type");
        setIfPresent(editor.getAdsBannerSearchGridTopButtonType(), config, "ads.banner.search.grid.top.button.type");
        setIfPresent(editor.getAdsBannerApkPreviewButtonType(), config, "ads.banner.apk.preview.button.type");
        setIfPresent(editor.getAdsBannerVideoPreviewButtonType(), config, "ads.banner.video.preview.button.type");
        setIfPresent(editor.getAdsBannerSearchTopButtonType(), config, "ads.banner.search.top.button.type");
        setIfPresent(editor.getAdsBannerMy4sharedTopButtonType(), config, "ads.banner.my4shared.top.button.type");
        editor.getTestInterstitialPlacementId().put(config.get("ads.interstitial.test.placementId"));
        editor.getAdsInterstitialTestBannerId().put(config.get("ads.interstitial.test.bannerId"));
        // Only the text "true" in the chosen entry enables interstitials; anything else gives
        // false.
        editor.getInterstitialsEnabled().put(parseBool(findValue(config, "ads.interstitial.enabled")));
        editor.getInterstitialMinFrequency().put(ConvertUtils.parseDuration(config.get("ads.interstitial.frequency.min"), TimeUnit.HOURS.toMillis(1)));
        editor.getInterstitialCount().put(parseIntOrZero(config.get("ads.interstitial.previews.count")));
        editor.getInterstitialsDelay().put(parseIntOrZero(config.get("ads.interstitial.delay")));
        editor.getInterstitialsFlows().put(findValue(config, "ads.interstitial.flows"));
        editor.getInterstitialPlacements().put(config.get("ads.interstitial.placements"));
        editor.getInterstitialEpomPlacements().put(config.get("ads.interstitial.placements.epom"));
        editor.getInterstitialEpomTestPlacements().put(config.get("ads.interstitial.placements.epom_test"));
        editor.getInterstitialFyberPlacements().put(config.get("ads.interstitial.placements.fyber"));
        editor.getInterstitialsFrequency().put(parseIntOr(config.get("ads.interstitial.frequency"), 8));
        editor.getInterstitialSearchDownloadFrequency().put(parseIntOr(config.get("ads.interstitial.download_search.frequency"), 15));
        editor.getInterstitialSearchDownloadDelay().put(parseIntOr(config.get("ads.interstitial.download_search.delay"), 2));
        editor.getAdsInterstitialProviders().put(config.get("ads.interstitial.providers.percents"));
        editor.getAdsInstallTrackerEnabled().put(parseBoolOr(config.get("ads.install.tracker.enabled"), false));
        editor.getAdsInstallTrackerProviders().put(findValue(config, "ads.install.tracker.providers"));
        editor.getIsRingtoneEnabled().put(parseBoolOr(config.get("ads.ringtone.enabled"), false));
        setIfPresent(editor.getRingtoneCountry(), config, "ads.ringtone.country");
        editor.getRingtoneSearchRequest().put(config.get("ads.ringtone.search"));
        editor.getRingtoneSearchMenuRequest().put(config.get("ads.ringtone.search.menu"));
        editor.getRingtoneSearchPreviewRequest().put(config.get("ads.ringtone.search.preview"));
        editor.getRecorderEnabled().put(parseBoolOr(config.get("ads.recorder.enabled"), false));
        editor.getRecorderStartDelay().put(ConvertUtils.parseDuration(config.get("ads.recorder.start"), TimeUnit.DAYS.toMillis(5)));
        editor.getRecorderFrequency().put(ConvertUtils.parseDuration(config.get("ads.recorder.frequency"), TimeUnit.DAYS.toMillis(7)));
        editor.getRewardedVideoEnabled().put(parseBoolOr(config.get("ads.rewarded.video.enabled"), false));
        editor.getRewardedVideoPrewCount().put(parseIntOrZero(config.get("ads.rewarded.video.previews.count")));
        editor.getComplementicsEnabled().put(parseBoolOr(config.get("data.collect.complementics.enabled"), false));
        editor.getAppwallCloudButtonEnabled().put(parseBoolOr(config.get("ads.appwall.cloud.enabled"), true));
        editor.getAppwallCloudButtonDelay().put(ConvertUtils.parseDuration(config.get("ads.appwall.cloud.delay"), TimeUnit.DAYS.toMillis(2)));
        editor.getTrackerTermsEnabled().put(parseBoolOr(config.get("ads.install.tracker.terms.enabled"), true));
        editor.getTrackerTermsUrl().put(config.get("ads.install.tracker.terms.url"));
        editor.getTrackerTermsFrequency().put(ConvertUtils.parseDuration(config.get("ads.install.tracker.terms.frequency"), TimeUnit.DAYS.toMillis(5)));
        editor.getLocationRequestEnabled().put(parseBoolOr(config.get("location.popup.enabled"), true));
        editor.getLocationRequestFrequency().put(ConvertUtils.parseDuration(config.get("location.popup.remind.delay"), TimeUnit.DAYS.toMillis(7)));
        // TimeUnit.DAYS.toMillis(0) is 0, so no delay unless one is configured.
        editor.getEmailRequestDelay().put(ConvertUtils.parseDuration(config.get("email.request.delay"), TimeUnit.DAYS.toMillis(0)));
        editor.getEmailRequestFrequency().put(ConvertUtils.parseDuration(config.get("email.request.frequency"), TimeUnit.DAYS.toMillis(8)));
        editor.getAdsAppnextWakeupDisable().put(parseBoolOr(config.get("ads.appnext.wakeup.disable"), false));
        editor.getEnableSSL().put(parseBool(config.get("EnableSSL")));
        editor.getAttemptsNumber().put(parseIntOrZero(config.get("AttemptsNumber")));
        editor.getTestModePlaces().put(config.get("mode.test.places"));
        editor.getTestModeEnabled().put(parseBoolOr(config.get("mode.test.enabled"), false));
        editor.getDiscoveryFolderId().put(config.get("discovery.folder_id"));
        // This is written with the same batch, so the timestamp matches the values stored
        // alongside it.
        editor.getPropertiesLastUpdatedTime().put(System.currentTimeMillis());
        editor.apply();
        // Sent after apply(), so receivers that read the settings see this batch.
        LocalBroadcast.sendBroadcastAction("ACTION_CONFIG_LOADED");
    }
}
