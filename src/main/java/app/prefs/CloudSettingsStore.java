/*
 * Turns a flat map of string settings from a remote configuration into stored preferences. In
 * debug builds applyConfig first forces three ad switches into the caller's map. It then replaces
 * the whole counter preference store with the raw map, the version name and a timestamp, and maps
 * single keys onto typed fields of the settings preferences. Parse helpers fall back to a default
 * on missing or malformed text, findValue prefers a country-specific key, and setIfPresent and
 * setPrefixedMap leave a field untouched when the config has nothing for it. A local broadcast
 * announces that the work is done.
 */
package app.prefs;

import android.text.TextUtils;

import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.CountryUtils;
import com.lanvilor.utils.LocalBroadcast;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MapField;
import com.lanvilor.utils.StringUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import org.androidannotations.api.sharedpreferences.StringPrefEditorField;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class CloudSettingsStore {
    private static final String LOG_TAG = "CloudSettingsStore";

    /**
     * Missing values read as false. Example: " TRUE " is trimmed and gives true.
     */
    private static boolean parseBool(String value) {
        return parseBoolOr(value, false);
    }

    /**
     * Only null or empty text yields defaultValue. Any other text goes to Boolean.parseBoolean,
     * which is true only for "true" in any case. So parseBoolOr("1", true) returns false, not the
     * default.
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
        // Example: key "ads.banner.enabled" with country "US" looks up "ads.banner.enabled.us". If
        // that entry exists it wins even when its value is empty.
        String trackingKey = StringUtils.concatStrings(key, ".", CountryUtils.getCountryCode().toLowerCase(Locale.ROOT));
        if (config.containsKey(trackingKey)) {
            String result = config.get(trackingKey);
            // Only country-specific hits are logged.
            Log.debug(LOG_TAG, trackingKey, ": ", result);
            return result;
        }
        // With no country entry the plain key is used. This is null when absent, and the parse
        // helpers turn null into their default.
        return config.get(key);
    }

    /**
     * Example: " 2.5 " gives 2.5f, while "abc" is logged and gives defaultValue.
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

    private static int parseIntOrZero(String value) {
        return parseIntOr(value, 0);
    }

    /**
     * Text is trimmed before parsing, so " 42 " gives 42. Decimals like "4.5" and values beyond
     * int range like "3000000000" throw NumberFormatException, which is logged, and defaultValue
     * is returned.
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
     * Collects every entry whose key starts with prefix, with the prefix stripped. Example: prefix
     * "notifications.sound.file.id." and key "notifications.sound.file.id.ru" add the entry "ru".
     * With no match the field is not written, so its stored value stays.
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
     * Unlike the plain put(config.get(...)) calls in applyConfig, an absent key leaves the field's
     * stored value in place instead of overwriting it.
     */
    private static void setIfPresent(StringPrefEditorField field,
                                     Map<String, String> config,
                                     String key) {
        if (config.containsKey(key)) {
            field.put(config.get(key));
        }
    }

    /**
     * In debug builds config must be mutable, because overrides are put into the caller's own map.
     */
    public static void applyConfig(Map<String, String> config,
                                   String versionName) {
        // These overrides go in before both stores are written, so they reach the raw copy and the
        // typed fields alike. Typed fields read through findValue can still pick a
        // country-specific entry over them.
        if (PackageUtils.isDebug()) {
            config.put("ads.install.tracker.enabled", "true");
            config.put("ads.interstitial.enabled", "false");
            config.put("ads.banner.enabled", "false");
        }

        // Clearing first means keys missing from the new config do not linger in the counter
        // store. The raw map is saved with the version name and an "updated" time in epoch
        // milliseconds.
        PrefsProvider.getCounterPrefs().edit().clear()
                .putString("version.name", versionName)
                .putAll(config)
                .putLong("updated", System.currentTimeMillis())
                .apply();

        // This editor is not cleared. Fields written with put are replaced, but fields set through
        // setIfPresent or setPrefixedMap keep earlier values when their keys are absent. Nothing
        // is written until apply at the end.
        PropertiesPrefs.Editor editor = PrefsProvider.getSettingsPrefs().edit();
        editor.versionName().put(versionName);
        editor.handleExceptions().put(config.get("handle.exceptions"));
        // A missing key leaves public authorization on.
        editor.publicAuthEnabled().put(parseBoolOr(config.get("rest.public.authorization.enabled"), true));
        editor.settingsUpdateBackgroundEnabled().put(parseBool(config.get("settings.update.background.enabled")));
        // Defaults are 16 * 1024 * 1024 = 16,777,216 bytes on Wi-Fi and 512 * 1024 = 524,288 bytes
        // on mobile.
        editor.uploadSegmentSizeWifi().put(parseIntOr(config.get("upload.segment.size.wifi"), 16 * 1024 * 1024));
        editor.uploadSegmentSizeMobile().put(parseIntOr(config.get("upload.segment.size.mobile"), 512 * 1024));
        editor.uploadThreadsCountWifi().put(parseIntOr(config.get("upload.threads.count.wifi"), 0));
        editor.uploadThreadsCountMobile().put(parseIntOr(config.get("upload.threads.count.mobile"), 2));
        editor.cameraUploadBarEnabled().put(parseBoolOr(config.get("camera.upload.bar.enabled"), false));
        editor.cameraUploadDefaultVideoEnabled().put(parseBoolOr(config.get("camera.upload.default.video.enabled"), false));
        editor.updateFileVersion().put(config.get("update.version"));
        editor.updateFileUrl().put(config.get("update.file.url"));
        editor.updateForce().put(parseBool(config.get("update.force")));
        editor.updateFileId().put(config.get("update.file.id"));
        // Either spelling of the key turns updates on; both missing gives false.
        editor.updateEnable().put(parseBool(config.get("update.enable")) || parseBool(config.get("update.enabled")));
        editor.updateAppEnabled().put(parseBool(config.get("update.4shared.enabled")));
        editor.updateAppPackage().put(config.get("update.4shared.package"));
        editor.trackingId().put(config.get("ga.tracking.id"));
        editor.activeTrackingId().put(config.get("ga.active.tracking.id"));
        editor.activeTrackingEnabled().put(parseBoolOr(config.get("ga.active.tracking.enabled"), true));
        editor.backgroundTrackingId().put(config.get("ga.background.tracking.id"));
        editor.backgroundTrackingEnabled().put(parseBoolOr(config.get("ga.background.tracking.enabled"), false));
        editor.fileOperationTrackingId().put(config.get("ga.files.tracking.id"));
        editor.fileOperationTrackingEnabled().put(parseBoolOr(config.get("ga.files.enabled"), true));
        editor.fileOperationDownloadMp3TrackingId().put(config.get("ga.files.mp3.tracking.id"));
        editor.fileOperationDownloadMp3TrackingEnabled().put(parseBoolOr(config.get("ga.files.mp3.enabled"), true));
        // Sample rate defaults to 100 when missing or not a number.
        editor.sampleRate().put(parseFloatOr(config.get("ga.sample.rate"), 100));
        editor.isSendEvent().put(parseBoolOr(config.get("ga.send.event"), true));
        editor.isSendException().put(parseBoolOr(config.get("ga.send.exception"), true));
        editor.isSendScreen().put(parseBoolOr(config.get("ga.send.screen"), true));
        editor.eventsFilter().put(config.get("ga.events.filter"));
        editor.exceptionsFilter().put(config.get("ga.errors.filter"));
        editor.eventsSendOnePerDay().put(config.get("ga.events.send.one.per.day"));
        editor.audioSuggestionsEnabled().put(parseBoolOr(config.get("audio.suggestions.enabled"), true));
        editor.searchSuggestionsEnabled().put(parseBoolOr(config.get("search.suggestions.enabled"), true));
        // Fallback chain: a non-empty "rate.enabled" decides; otherwise "ratingEnabled" decides;
        // otherwise true. Example: no "rate.enabled" and ratingEnabled "false" gives false.
        editor.ratingEnabled().put(parseBoolOr(config.get("rate.enabled"), parseBoolOr(config.get("ratingEnabled"), true)));
        // Durations are stored in milliseconds. Two days is the default here, 172,800,000 ms.
        editor.ratingFirstStartDelay().put(ConvertUtils.parseDuration(config.get("rate.start.delay"), TimeUnit.DAYS.toMillis(2)));
        // Fourteen days is 1,209,600,000 ms.
        editor.ratingHideDelay().put(ConvertUtils.parseDuration(config.get("rate.remind.delay"), TimeUnit.DAYS.toMillis(14)));
        editor.ratingSecondFrameEnabled().put(parseBoolOr(config.get("rate.second.frame.enabled"), true));
        // One hour is 3,600,000 ms.
        editor.ratingDuration().put(ConvertUtils.parseDuration(config.get("rate.duration"), TimeUnit.HOURS.toMillis(1)));
        editor.tipsEnabled().put(parseBoolOr(config.get("tips.enabled"), false));
        // One day is 86,400,000 ms, the default for both tips timings.
        editor.tipsUsageFrequency().put(ConvertUtils.parseDuration(config.get("tips.usage.frequency"), TimeUnit.DAYS.toMillis(1)));
        editor.tipsUsageDelay().put(ConvertUtils.parseDuration(config.get("tips.usage.delay"), TimeUnit.DAYS.toMillis(1)));
        editor.referralEnabled().put(parseBoolOr(config.get("referral.enabled"), false));
        editor.referralPopupDelay().put(ConvertUtils.parseDuration(config.get("referral.popup.delay"), TimeUnit.DAYS.toMillis(1)));
        editor.referralBannerFrequency().put(ConvertUtils.parseDuration(config.get("referral.banner.frequency"), TimeUnit.DAYS.toMillis(14)));
        // A missing keep-alive timeout stores 0.
        editor.keepAliveTimeout().put(ConvertUtils.parseDuration(config.get("keepalive.timeout"), 0));
        // Four hours is 14,400,000 ms.
        editor.settingsUpdateFrequency().put(ConvertUtils.parseDuration(config.get("settings.update.frequency"), TimeUnit.HOURS.toMillis(4)));
        editor.notificationsSoundEnabled().put(parseBoolOr(config.get("notifications.sound.enabled"), false));
        editor.notificationsSoundNames().put(config.get("notifications.sound.names"));
        // These three prefix maps are each written only when at least one key with their prefix
        // exists.
        setPrefixedMap(editor.notificationsSoundFileIds(), config, "notifications.sound.file.id.");
        setPrefixedMap(editor.notificationsSoundStartDates(), config, "notifications.sound.date.start.");
        setPrefixedMap(editor.notificationsSoundStopDates(), config, "notifications.sound.date.stop.");
        editor.jsCountEnabled().put(parseBoolOr(config.get("jscount.active.enabled"), true));
        editor.jsCountFrequency().put(ConvertUtils.parseDuration(config.get("jscount.active.frequency"), TimeUnit.DAYS.toMillis(1)));
        editor.jsCountBannerEnabled().put(parseBoolOr(config.get("jscount.banner.enabled"), false));
        editor.jsCountInterstitialEnabled().put(parseBoolOr(config.get("jscount.interstitial.enabled"), false));
        editor.jsCountNativeListEnabled().put(parseBoolOr(config.get("jscount.native.list.enabled"), true));
        editor.jsCountNativeGridEnabled().put(parseBoolOr(config.get("jscount.native.grid.enabled"), true));
        editor.jsCountNativeApkPreviewEnabled().put(parseBoolOr(config.get("jscount.native.apk.enabled"), true));
        editor.jsCountAppwallEnabled().put(parseBoolOr(config.get("jscount.appwall.enabled"), true));
        editor.jsCountCloudAppwallEnabled().put(parseBoolOr(config.get("jscount.cloud.appwall.enabled"), true));
        editor.jsCountNativeVideoPreviewEnabled().put(parseBoolOr(config.get("jscount.native.video.enabled"), true));
        editor.jsCountVastVideoPreviewEnabled().put(parseBoolOr(config.get("jscount.vast.video.enabled"), true));
        editor.jsCountNativeAudioPreviewEnabled().put(parseBoolOr(config.get("jscount.native.audio.enabled"), true));
        editor.jsCountDownloadTrafficLimitExceededEnabled().put(parseBoolOr(config.get("jscount.download.traffic.limit.exceeded.enabled"), true));
        editor.jsCountDefaultBannerReaderClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.reader.enabled"), true));
        editor.jsCountDefaultBannerStreamhubClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.streamhub.enabled"), true));
        editor.jsCountDefaultBannerRingtonewizClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.ringtone.enabled"), true));
        editor.jsCountDefaultBannerOtherClickEnabled().put(parseBoolOr(config.get("jscount.banner.clicked.other.enabled"), true));
        editor.jsCountDefaultBannerReaderShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.reader.enabled"), true));
        editor.jsCountDefaultBannerStreamhubShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.streamhub.enabled"), true));
        editor.jsCountDefaultBannerRingtonewizShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.ringtone.enabled"), true));
        editor.jsCountDefaultBannerOtherShowEnabled().put(parseBoolOr(config.get("jscount.banner.shown.other.enabled"), true));
        editor.previewBooksEnabled().put(parseBoolOr(config.get("preview.books.enabled"), false));
        editor.previewBooksReaderPackage().put(config.get("preview.books.reader.package"));
        editor.previewBooksTypes().put(config.get("preview.books.types"));
        editor.previewDocsEnabled().put(parseBoolOr(config.get("preview.docs.enabled"), false));
        editor.previewDocsReaderPackage().put(config.get("preview.docs.reader.package"));
        editor.previewDocsTypes().put(config.get("preview.docs.types"));
        editor.singInEnabled().put(parseBoolOr(config.get("signin.enabled"), true));
        editor.singInStartDelay().put(ConvertUtils.parseDuration(config.get("signin.start.delay"), 0));
        // Forty-eight hours is 172,800,000 ms, and the sign-in duration default below is 6 hours,
        // 21,600,000 ms.
        editor.singInRemindDelay().put(ConvertUtils.parseDuration(config.get("signin.remind.delay"), TimeUnit.HOURS.toMillis(48)));
        editor.singInDuration().put(ConvertUtils.parseDuration(config.get("signin.duration"), TimeUnit.HOURS.toMillis(6)));
        // Read with the country-specific lookup; missing or malformed text gives 0.
        editor.searchCutRepetition().put(parseIntOrZero(findValue(config, "search.cut.repetition")));
        setIfPresent(editor.helpCenterURL(), config, "help.center.url");
        editor.openAppListAfterDownload().put(parseBoolOr(config.get("download.notification.applist"), false));
        editor.openAfterDownloadTypes().put(config.get("download.notification.preview.types"));
        editor.downloadPreviewEnabled().put(parseBoolOr(config.get("download.preview.enabled"), false));
        editor.appseeEnabled().put(parseBoolOr(config.get("appsee.enabled"), false));
        // The default fraction is 0.1f.
        editor.appseePercent().put(parseFloatOr(config.get("appsee.percent"), 0.1f));
        editor.reSubscribeEnabled().put(parseBoolOr(config.get("notifications.resubsription.enabled"), true));
        setIfPresent(editor.adsServerUrl(), config, "ads.epom.server.url");
        editor.testBannerPlacementId().put(config.get("ads.banner.test.placementId"));
        editor.adsBannerTestBannerId().put(config.get("ads.banner.test.bannerId"));
        // Banners default to on. Because findValue prefers the country key, a country entry
        // overrides the debug-forced "false" on the plain key.
        editor.bannersEnabled().put(parseBoolOr(findValue(config, "ads.banner.enabled"), true));
        setIfPresent(editor.defaultBannerMyAppTopNames(), config, "ads.banner.my4shared.top.default.names");
        setIfPresent(editor.defaultBannerSearchListNames(), config, "ads.banner.search.list.default.names");
        setIfPresent(editor.defaultBannerSearchGridNames(), config, "ads.banner.search.grid.default.names");
        setIfPresent(editor.defaultBannerSearchTopNames(), config, "ads.banner.search.top.default.names");
        setIfPresent(editor.defaultBannerAudioPreviewNames(), config, "ads.banner.audio.preview.default.names");
        // The object prefix "ads.banner.default.obj." is not a prefix of the country keys
        // "ads.banner.default.country...obj.", so country entries do not leak into the object map.
        setPrefixedMap(editor.defaultBannerObjects(), config, "ads.banner.default.obj.");
        setPrefixedMap(editor.defaultBannerCountriesEnabled(), config, "ads.banner.default.country.enabled.obj.");
        setPrefixedMap(editor.defaultBannerCountriesDisabled(), config, "ads.banner.default.country.disabled.obj.");
        setIfPresent(editor.defaultBannerPackages(), config, "ads.banner.default.packages");
        setIfPresent(editor.defaultBannerSearchListPercents(), config, "ads.banner.search.list.default.percents");
        setIfPresent(editor.defaultBannerSearchGridPercents(), config, "ads.banner.search.grid.default.percents");
        setIfPresent(editor.defaultBannerAudioPreviewPercents(), config, "ads.banner.audio.preview.default.percents");
        setIfPresent(editor.bannersSearchGridTopPercents(), config, "ads.banner.search.grid.top.percents");
        setIfPresent(editor.bannersApkPreviewPercents(), config, "ads.banner.apk.preview.percents");
        setIfPresent(editor.bannersApkSmallPreviewPercents(), config, "ads.banner.apk.preview.small.percents");
        // List banners default to position 10 and frequency 20, and the grid uses the same
        // defaults below.
        editor.searchListBannerPosition().put(parseIntOr(config.get("ads.banner.search.list.position"), 10));
        editor.searchListBannerFrequency().put(parseIntOr(config.get("ads.banner.search.list.frequency"), 20));
        editor.bannersSearchListPercents().put(findValue(config, "ads.banner.search.list.percents"));
        editor.searchGridBannerPosition().put(parseIntOr(config.get("ads.banner.search.grid.position"), 10));
        editor.searchGridBannerFrequency().put(parseIntOr(config.get("ads.banner.search.grid.frequency"), 20));
        editor.bannersSearchGridPercents().put(findValue(config, "ads.banner.search.grid.percents"));
        editor.bannersAppTopPercents().put(findValue(config, "ads.banner.my4shared.top.percents"));
        editor.bannersSearchTopPercents().put(findValue(config, "ads.banner.search.top.percents"));
        editor.bannersFlows().put(findValue(config, "ads.banner.flows"));
        editor.bannersPlacements().put(config.get("ads.banner.placements"));
        // Refresh delays default to 0 ms when missing.
        editor.bannerForceRefreshDelay().put(ConvertUtils.parseDuration(config.get("ads.banner.refresh.delay"), 0));
        editor.bannerAppTopForceRefreshDelay().put(ConvertUtils.parseDuration(config.get("ads.banner.my4shared.top.refresh.delay"), 0));
        editor.bannerSearchTopForceRefreshDelay().put(ConvertUtils.parseDuration(config.get("ads.banner.search.top.refresh.delay"), 0));
        editor.adVideoPreviewCount().put(parseIntOr(config.get("ads.banner.video.preview.count"), 10));
        editor.adVideoPreviewStart().put(parseIntOr(config.get("ads.banner.video.preview.start"), 3));
        // Defaults are 10 seconds, 10,000 ms, for duration and 5 seconds, 5,000 ms, for skip.
        editor.adVideoPreviewDuration().put(ConvertUtils.parseDuration(config.get("ads.banner.video.preview.duration"), TimeUnit.SECONDS.toMillis(10)));
        editor.adVideoPreviewSkip().put(ConvertUtils.parseDuration(config.get("ads.banner.video.preview.skip"), TimeUnit.SECONDS.toMillis(5)));
        editor.adVideoPreviewPercents().put(config.get("ads.banner.video.preview.percents"));
        editor.adVideoPreviewVastPercents().put(config.get("ads.banner.video.preview.vast.percents"));
        setPrefixedMap(editor.adVideoPreviewVastUrls(), config, "ads.banner.video.preview.vast.urls.");
        editor.adAudioPreviewPercents().put(config.get("ads.banner.audio.preview.percents"));
        editor.bannerAudioPreviewFrequency().put(parseIntOr(config.get("ads.banner.audio.preview.frequency"), 5));
        setIfPresent(editor.adsBannerSearchListButtonType(), config, "ads.banner.search.list.button.type");
        setIfPresent(editor.adsBannerSearchGridButtonType(), config, "ads.banner.search.grid.button.type");
        setIfPresent(editor.adsBannerSearchGridTopButtonType(), config, "ads.banner.search.grid.top.button.type");
        setIfPresent(editor.adsBannerApkPreviewButtonType(), config, "ads.banner.apk.preview.button.type");
        setIfPresent(editor.adsBannerVideoPreviewButtonType(), config, "ads.banner.video.preview.button.type");
        setIfPresent(editor.adsBannerSearchTopButtonType(), config, "ads.banner.search.top.button.type");
        setIfPresent(editor.adsBannerMyAppTopButtonType(), config, "ads.banner.my4shared.top.button.type");
        editor.testInterstitialPlacementId().put(config.get("ads.interstitial.test.placementId"));
        editor.adsInterstitialTestBannerId().put(config.get("ads.interstitial.test.bannerId"));
        // Interstitials default to off. As with banners, a country-specific entry beats the plain
        // key, including the debug override.
        editor.interstitialsEnabled().put(parseBool(findValue(config, "ads.interstitial.enabled")));
        // The minimum spacing defaults to one hour, 3,600,000 ms.
        editor.interstitialMinFrequency().put(ConvertUtils.parseDuration(config.get("ads.interstitial.frequency.min"), TimeUnit.HOURS.toMillis(1)));
        editor.interstitialCount().put(parseIntOrZero(config.get("ads.interstitial.previews.count")));
        editor.interstitialsDelay().put(parseIntOrZero(config.get("ads.interstitial.delay")));
        editor.interstitialsFlows().put(findValue(config, "ads.interstitial.flows"));
        editor.interstitialPlacements().put(config.get("ads.interstitial.placements"));
        editor.interstitialEpomPlacements().put(config.get("ads.interstitial.placements.epom"));
        editor.interstitialEpomTestPlacements().put(config.get("ads.interstitial.placements.epom_test"));
        editor.interstitialFyberPlacements().put(config.get("ads.interstitial.placements.fyber"));
        // Defaults: frequency 8, search-download frequency 15 and search-download delay 2, when
        // keys are missing or not integers.
        editor.interstitialsFrequency().put(parseIntOr(config.get("ads.interstitial.frequency"), 8));
        editor.interstitialSearchDownloadFrequency().put(parseIntOr(config.get("ads.interstitial.download_search.frequency"), 15));
        editor.interstitialSearchDownloadDelay().put(parseIntOr(config.get("ads.interstitial.download_search.delay"), 2));
        editor.adsInterstitialProviders().put(config.get("ads.interstitial.providers.percents"));
        // This reads the plain key only, so in debug builds the forced "true" always takes effect.
        editor.adsInstallTrackerEnabled().put(parseBoolOr(config.get("ads.install.tracker.enabled"), false));
        editor.adsInstallTrackerProviders().put(findValue(config, "ads.install.tracker.providers"));
        editor.isRingtoneEnabled().put(parseBoolOr(config.get("ads.ringtone.enabled"), false));
        setIfPresent(editor.ringtoneCountry(), config, "ads.ringtone.country");
        editor.ringtoneSearchRequest().put(config.get("ads.ringtone.search"));
        editor.ringtoneSearchMenuRequest().put(config.get("ads.ringtone.search.menu"));
        editor.ringtoneSearchPreviewRequest().put(config.get("ads.ringtone.search.preview"));
        editor.recorderEnabled().put(parseBoolOr(config.get("ads.recorder.enabled"), false));
        // Start delay defaults to 5 days, 432,000,000 ms, and frequency to 7 days, 604,800,000 ms.
        editor.recorderStartDelay().put(ConvertUtils.parseDuration(config.get("ads.recorder.start"), TimeUnit.DAYS.toMillis(5)));
        editor.recorderFrequency().put(ConvertUtils.parseDuration(config.get("ads.recorder.frequency"), TimeUnit.DAYS.toMillis(7)));
        editor.rewardedVideoEnabled().put(parseBoolOr(config.get("ads.rewarded.video.enabled"), false));
        editor.rewardedVideoPrewCount().put(parseIntOrZero(config.get("ads.rewarded.video.previews.count")));
        editor.complementicsEnabled().put(parseBoolOr(config.get("data.collect.complementics.enabled"), false));
        editor.appwallCloudButtonEnabled().put(parseBoolOr(config.get("ads.appwall.cloud.enabled"), true));
        // Two days, 172,800,000 ms.
        editor.appwallCloudButtonDelay().put(ConvertUtils.parseDuration(config.get("ads.appwall.cloud.delay"), TimeUnit.DAYS.toMillis(2)));
        editor.trackerTermsEnabled().put(parseBoolOr(config.get("ads.install.tracker.terms.enabled"), true));
        editor.trackerTermsUrl().put(config.get("ads.install.tracker.terms.url"));
        // Five days, 432,000,000 ms.
        editor.trackerTermsFrequency().put(ConvertUtils.parseDuration(config.get("ads.install.tracker.terms.frequency"), TimeUnit.DAYS.toMillis(5)));
        editor.locationRequestEnabled().put(parseBoolOr(config.get("location.popup.enabled"), true));
        editor.locationRequestFrequency().put(ConvertUtils.parseDuration(config.get("location.popup.remind.delay"), TimeUnit.DAYS.toMillis(7)));
        // TimeUnit.DAYS.toMillis(0) is 0, so the email request has no delay by default. Its
        // frequency defaults to 8 days, 691,200,000 ms.
        editor.emailRequestDelay().put(ConvertUtils.parseDuration(config.get("email.request.delay"), TimeUnit.DAYS.toMillis(0)));
        editor.emailRequestFrequency().put(ConvertUtils.parseDuration(config.get("email.request.frequency"), TimeUnit.DAYS.toMillis(8)));
        editor.adsAppnextWakeupDisable().put(parseBoolOr(config.get("ads.appnext.wakeup.disable"), false));
        // These two keys are looked up with capital letters. Map keys are case-sensitive, so
        // "enablessl" would not match.
        editor.enableSSL().put(parseBool(config.get("EnableSSL")));
        editor.attemptsNumber().put(parseIntOrZero(config.get("AttemptsNumber")));
        editor.testModePlaces().put(config.get("mode.test.places"));
        editor.testModeEnabled().put(parseBoolOr(config.get("mode.test.enabled"), false));
        editor.discoveryFolderId().put(config.get("discovery.folder_id"));
        // Stamps when typed settings were last written, in epoch milliseconds.
        editor.propertiesLastUpdatedTime().put(System.currentTimeMillis());
        editor.apply();
        // The broadcast is sent after apply, so receivers hear of the new config only once every
        // field above has been handed to the editor.
        LocalBroadcast.sendBroadcastAction("ACTION_CONFIG_LOADED");
    }
}
