/*
 * Keeps the app's settings in one private SharedPreferences file, and each reader method ties one
 * fixed key string to a typed field with a default. A field returns its default until something
 * writes that key, so a fresh install runs entirely on the literals in this class. Writes go
 * through edit(), which wraps the same SharedPreferences in the nested Editor. Editor methods
 * return typed editor fields whose setters return the Editor, so several values can be staged in a
 * chain and stored together by one apply(). A reader and its writer are linked only by the key
 * string, which sometimes differs from both method names, so any change to a key has to be made on
 * both sides.
 */
package com.lanvilor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed access to the "Properties" shared preferences, each field with its default value.
 */
public final class PropertiesPrefs extends SharedPreferencesHelper {

	/**
	 * Opens the "Properties" file in Context.MODE_PRIVATE. Every reader and the
	 * Editor below use this one file. Renaming the file or any key string orphans values already
	 * stored on devices, and every reader then falls back to its default.
	 */
	public PropertiesPrefs(Context context) {
		// The Context keeps one SharedPreferences instance per file name within a process. Several
		// PropertiesPrefs objects therefore read and write the same in-memory map, and a value
		// applied through one is seen by the others.
		super(context.getSharedPreferences("Properties", Context.MODE_PRIVATE));
	}

	/**
	 * With no stored value this reads true, so suggestions count as on; only a stored false turns
	 * them off. Editor.audioSuggestionsEnabled writes this same key.
	 */
	public BooleanPrefField audioSuggestionsEnabled() {
		return booleanField("audioSuggestionsEnabled", true);
	}

	/**
	 * Default true, like audioSuggestionsEnabled; the two flags use separate keys and are written
	 * separately.
	 */
	public BooleanPrefField searchSuggestionsEnabled() {
		return booleanField("searchSuggestionsEnabled", true);
	}

	/**
	 * The key starts with a capital letter, unlike most keys here. SharedPreferences keys are
	 * case-sensitive, so a lowercase spelling anywhere else would name a different, empty entry.
	 * Until it is written, this reads 0.
	 */
	public IntPrefField attemptsNumber() {
		return intField("AttemptsNumber", 0);
	}

	/**
	 * Capitalised key, matched exactly by the ENABLE_SSL constant in Editor. Default false.
	 */
	public BooleanPrefField enableSSL() {
		return booleanField("EnableSSL", false);
	}

	/**
	 * Reads 0 until written; Editor.searchCutRepetition uses the same int type, which the stored
	 * value must keep.
	 */
	public IntPrefField searchCutRepetition() {
		return intField("searchCutRepetition", 0);
	}

	/**
	 * The one ringtone string with a non-empty default: callers get "all" until a value is written
	 * through Editor.ringtoneCountry.
	 */
	public StringPrefField ringtoneCountry() {
		return stringField("ringtoneCountry", "all");
	}

	/**
	 * Reads an empty string until written. A stored empty string and a missing key give the same
	 * result here, so callers cannot tell them apart through get().
	 */
	public StringPrefField ringtoneSearchRequest() {
		return stringField("ringtoneSearchRequest", "");
	}

	/**
	 * Same empty default as ringtoneSearchRequest, kept under its own key and written by its own
	 * Editor method.
	 */
	public StringPrefField ringtoneSearchMenuRequest() {
		return stringField("ringtoneSearchMenuRequest", "");
	}

	/**
	 * Third of the ringtone request strings; each has its own key, and none of them falls back to
	 * another.
	 */
	public StringPrefField ringtoneSearchPreviewRequest() {
		return stringField("ringtoneSearchPreviewRequest", "");
	}

	/**
	 * Unlike most reader methods, the name keeps an "is" prefix; the key and the Editor method use
	 * the same "isRingtoneEnabled" spelling. Default false.
	 */
	public BooleanPrefField isRingtoneEnabled() {
		return booleanField("isRingtoneEnabled", false);
	}

	// settings update

	public LongPrefField getSettingsUpdateFrequency() {
		// The reader has a "get" prefix, but the key and the Editor method do not, so
		// Editor.settingsUpdateFrequency writes what this returns. Default 14400000, which is a
		// sixth of the 86400000 used by popupRepeatDelay.
		return longField("settingsUpdateFrequency", 14400000L);
	}

	public BooleanPrefField settingsUpdateBackgroundEnabled() {
		// Default true, so background updating counts as allowed until a stored false says
		// otherwise.
		return booleanField("settingsUpdateBackgroundEnabled", true);
	}

	// sing in

	public LongPrefField signRepeatDelay() {
		// The method is named sign…, but the key is "singInRemindDelay", and
		// Editor.singInRemindDelay writes it. Default 172800000, twice the 86400000 used by
		// popupRepeatDelay.
		return longField("singInRemindDelay", 172800000L);
	}

	public LongPrefField signStartDelay() {
		// Reads key "singInStartDelay", written by Editor.singInStartDelay; 0 until then.
		return longField("singInStartDelay", 0L);
	}

	public LongPrefField signInBarTimeout() {
		// The method name has no match in its key "singInDuration", which Editor.singInDuration
		// writes. Default 21600000, a quarter of 86400000.
		return longField("singInDuration", 21600000L);
	}

	public BooleanPrefField signEnabled() {
		// Key "singInEnabled", default true; Editor.singInEnabled is the writer.
		return booleanField("singInEnabled", true);
	}

	public LongPrefField referralBannerFrequency() {
		// Default 1209600000, which is 14 times the 86400000 used by popupRepeatDelay.
		return longField("referralBannerFrequency", 1209600000L);
	}

	public BooleanPrefField getReferralEnabled() {
		// Writing false or true through Editor.referralEnabled changes this flag and popupEnabled
		// at once, because both read this key with the same false default.
		return booleanField("referralEnabled", false);
	}

	public LongPrefField popupRepeatDelay() {
		// The method name differs from its key "referralPopupDelay", which
		// Editor.referralPopupDelay writes. Default 86400000, the base figure the other long
		// defaults here are multiples of.
		return longField("referralPopupDelay", 86400000L);
	}

	public BooleanPrefField tutorialIsWaiting() {
		// Default false; Editor.tutorialIsWaiting writes it. tutorialShown further down is a
		// separate key with no Editor method.
		return booleanField("tutorialIsWaiting", false);
	}

	public StringPrefField tutorialSourceId() {
		// Empty until written through Editor.tutorialSourceId.
		return stringField("tutorialSourceId", "");
	}

	public BooleanPrefField waitFileForTutorial() {
		// Default false, kept apart from tutorialIsWaiting under its own key.
		return booleanField("waitFileForTutorial", false);
	}

	public IntPrefField uploadSegmentSizeWifi() {
		// Default 16777216 (2 to the 24th), which is 32 times the mobile default of 524288. This
		// is an int field, so no stored value can exceed Integer.MAX_VALUE.
		return intField("uploadSegmentSizeWifi", 16777216);
	}

	public IntPrefField uploadSegmentSizeMobile() {
		// Default 524288 (2 to the 19th); Editor.uploadSegmentSizeMobile must write an int, or a
		// later read of this key fails with ClassCastException.
		return intField("uploadSegmentSizeMobile", 524288);
	}

	public LongPrefField totalUploadingSize() {
		// Starts at 0 on a fresh install. The field only gets and sets, so a running total has to
		// be read, added to, and written back by the caller through Editor.totalUploadingSize.
		return longField("totalUploadingSize", 0L);
	}

	public LongPrefField totalDownloadingSize() {
		// Same pattern as totalUploadingSize: 0 until written, and any accumulation happens
		// outside this class.
		return longField("totalDownloadingSize", 0L);
	}

	public LongPrefField totalAddingToFavouitesSize() {
		// Key spelled "totalAddingToFavouitesSize", exactly as the Editor constant spells it;
		// correcting the spelling on only one side would split the value into two keys.
		return longField("totalAddingToFavouitesSize", 0L);
	}

	public IntPrefField uploadThreadsCountWifi() {
		// Default 0, while the mobile count defaults to 2, so the Wi-Fi count reads lower until a
		// value is stored.
		return intField("uploadThreadsCountWifi", 0);
	}

	public IntPrefField uploadThreadsCountMobile() {
		// Default 2; written as an int through Editor.uploadThreadsCountMobile.
		return intField("uploadThreadsCountMobile", 2);
	}

	public IntPrefField interstitialCount() {
		// Default 10; this int key is separate from interstitialsFrequency and
		// interstitialMinFrequency.
		return intField("interstitialCount", 10);
	}

	public StringPrefField defaultBannerObjects() {
		// Empty until Editor.defaultBannerObjects writes it; this class stores the string without
		// parsing it.
		return stringField("defaultBannerObjects", "");
	}

	public IntPrefField searchListBannerPosition() {
		// The key is "bannersSearchListPosition", not the method name;
		// Editor.searchListBannerPosition writes it. Default 10.
		return intField("bannersSearchListPosition", 10);
	}

	public IntPrefField searchListBannerFrequency() {
		// Key "bannersSearchListFrequency", default 20, which is twice the default list position
		// of 10.
		return intField("bannersSearchListFrequency", 20);
	}

	public IntPrefField searchGridBannerPosition() {
		// The grid keys mirror the list keys with the same defaults: position 10 here.
		return intField("bannersSearchGridPosition", 10);
	}

	public IntPrefField searchGridBannerFrequency() {
		// Grid frequency default 20, under key "bannersSearchGridFrequency".
		return intField("bannersSearchGridFrequency", 20);
	}

	public BooleanPrefField bannersEnabled() {
		// Default true, so banners count as on until a stored false turns them off.
		return booleanField("bannersEnabled", true);
	}

	public IntPrefField bannerAudioPreviewFrequency() {
		// Int with default 5; Editor.bannerAudioPreviewFrequency is its writer.
		return intField("bannerAudioPreviewFrequency", 5);
	}

	public StringPrefField bannersSearchTopPercents() {
		// Percent settings are kept as strings with empty defaults; this class never converts them
		// to numbers.
		return stringField("bannersSearchTopPercents", "");
	}

	public StringPrefField bannersSearchListPercents() {
		return stringField("bannersSearchListPercents", "");
	}

	public StringPrefField bannersAppTopPercents() {
		// The key string differs from the method name; Editor.bannersAppTopPercents writes the
		// same string through its BANNERS_APP_TOP_PERCENTS constant.
		return stringField("banners4sharedTopPercents", "");
	}

	public StringPrefField bannersSearchGridPercents() {
		return stringField("bannersSearchGridPercents", "");
	}

	public StringPrefField bannersApkPreviewPercents() {
		// The apk preview and apk small preview percents are separate keys, each with its own
		// Editor method.
		return stringField("bannersApkPreviewPercents", "");
	}

	public StringPrefField bannersApkSmallPreviewPercents() {
		return stringField("bannersApkSmallPreviewPercents", "");
	}

	public StringPrefField adAudioPreviewPercents() {
		// Empty until Editor.adAudioPreviewPercents writes it.
		return stringField("adAudioPreviewPercents", "");
	}

	public StringPrefField defaultBannerAudioPreviewPercents() {
		// The default-banner percent strings use their own keys, apart from the banners…Percents
		// keys above.
		return stringField("defaultBannerAudioPreviewPercents", "");
	}

	public StringPrefField defaultBannerSearchListPercents() {
		return stringField("defaultBannerSearchListPercents", "");
	}

	public StringPrefField defaultBannerSearchGridPercents() {
		return stringField("defaultBannerSearchGridPercents", "");
	}

	public StringPrefField adVideoPreviewPercents() {
		// The video-preview string keys come in three: plain percents, VAST percents and VAST
		// URLs, each with an empty default.
		return stringField("adVideoPreviewPercents", "");
	}

	public StringPrefField adVideoPreviewVastPercents() {
		return stringField("adVideoPreviewVastPercents", "");
	}

	public StringPrefField adVideoPreviewVastUrls() {
		// Stored as a single string; any splitting into several URLs happens in the callers.
		return stringField("adVideoPreviewVastUrls", "");
	}

	public IntPrefField adVideoPreviewCount() {
		// Default count 10, stored as an int.
		return intField("adVideoPreviewCount", 10);
	}

	public LongPrefField adVideoPreviewDuration() {
		// Long default 10000; the skip default of 5000 is half of this.
		return longField("adVideoPreviewDuration", 10000L);
	}

	public LongPrefField adVideoPreviewSkip() {
		// Default 5000, half the default duration; both are longs and must be written as longs.
		return longField("adVideoPreviewSkip", 5000L);
	}

	/**
	 * No Editor method writes this key, so it cannot be staged in an Editor batch along with the
	 * other settings.
	 */
	public BooleanPrefField streamingEnabled() {
		// Off until set: files are downloaded before they play.
		return booleanField("streamingEnabled", false);
	}

	public IntPrefField adVideoPreviewStart() {
		// Int default 3; Editor.adVideoPreviewStart writes it with the same type.
		return intField("adVideoPreviewStart", 3);
	}

	public Editor edit() {
		// Each call builds a new Editor over the shared SharedPreferences. Values staged in one
		// Editor are not visible to reads or to other Editors, and they are stored only when that
		// Editor's apply() runs.
		return new Editor(getSharedPreferences());
	}

	public StringPrefField defaultBannerAudioPreviewNames() {
		// Empty until Editor.defaultBannerAudioPreviewNames writes it; the Editor stores it
		// through a constant whose name differs from the key.
		return stringField("defaultBannerAudioPreviewNames", "");
	}

	public StringPrefField discoveryFolderId() {
		// The Editor writes this key through a constant named AUDIO_CATEGORY_ID; the key string,
		// not the constant name, is what links the two.
		return stringField("discoveryFolderId", "");
	}

	public StringPrefField discoveryLocaleFolderId() {
		// Written through the Editor constant AUDIO_LOCALE_CATEGORY_ID, whose string is this key.
		return stringField("discoveryLocaleFolderId", "");
	}

	public LongPrefField interstitialMinFrequency() {
		// This one is a long with default 3600000, a twenty-fourth of 86400000, while
		// interstitialsFrequency and interstitialsDelay are ints; each Editor field has to keep
		// its key's type.
		return longField("interstitialMinFrequency", 3600000L);
	}

	public IntPrefField interstitialsDelay() {
		// The key is plural ("interstitialsDelay"); Editor.interstitialsDelay writes an int,
		// default 0.
		return intField("interstitialsDelay", 0);
	}

	public StringPrefField interstitialsFlows() {
		// The key is plural, matching the Editor constant INTERSTITIAL_FLOWS.
		return stringField("interstitialsFlows", "");
	}

	public BooleanPrefField jsCountEnabled() {
		// Default true; written through Editor.jsCountEnabled.
		return booleanField("jsCountEnabled", true);
	}

	public LongPrefField jsCountFrequency() {
		// Default 86400000, the same as popupRepeatDelay and the tips delays.
		return longField("jsCountFrequency", 86400000L);
	}

	public StringPrefField defaultBannerSearchTopNames() {
		// The default-banner name strings for the top, list and grid positions each have their own
		// key and an empty default.
		return stringField("defaultBannerSearchTopNames", "");
	}

	public StringPrefField defaultBannerSearchListNames() {
		return stringField("defaultBannerSearchListNames", "");
	}

	public StringPrefField defaultBannerSearchGridNames() {
		return stringField("defaultBannerSearchGridNames", "");
	}

	public StringPrefField defaultBannerMyAppTopNames() {
		// The key string differs from the method name; the Editor constant
		// DEFAULT_BANNER_MY_APP_TOP_NAMES holds the same string.
		return stringField("defaultBannerMy4sharedTopNames", "");
	}

	public StringPrefField defaultBannerPackages() {
		// Empty until written through Editor.defaultBannerPackages.
		return stringField("defaultBannerPackages", "");
	}

	public StringPrefField getEventsSendOnePerDay() {
		// Reader names carry a "get" prefix, but the matching Editor methods, such as
		// eventsSendOnePerDay, do not; the keys have none.
		return stringField("eventsSendOnePerDay", "");
	}

	public StringPrefField getEventsFilter() {
		// Written by Editor.eventsFilter; empty by default.
		return stringField("eventsFilter", "");
	}

	public StringPrefField getExceptionsFilter() {
		// Written by Editor.exceptionsFilter; empty by default.
		return stringField("exceptionsFilter", "");
	}

	public StringPrefField handleExceptions() {
		// A string, not a boolean, despite the verb-like name; the Editor writes it with
		// stringField.
		return stringField("handleExceptions", "");
	}

	public BooleanPrefField getIsSendScreen() {
		// Default true; the key drops the "get" and matches Editor.isSendScreen.
		return booleanField("isSendScreen", true);
	}

	public BooleanPrefField getIsSendException() {
		// Default true, written by Editor.isSendException.
		return booleanField("isSendException", true);
	}

	public BooleanPrefField getIsSendEvent() {
		// Default true, written by Editor.isSendEvent.
		return booleanField("isSendEvent", true);
	}

	public StringPrefField openAfterDownloadTypes() {
		// Empty until Editor.openAfterDownloadTypes writes it.
		return stringField("openAfterDownloadTypes", "");
	}

	public BooleanPrefField openAppListAfterDownload() {
		// Default false; Editor.openAppListAfterDownload is its writer.
		return booleanField("openAppListAfterDownload", false);
	}

	public StringPrefField previewBooksTypes() {
		// The books preview group (types, reader package, enabled) mirrors the docs group below:
		// empty strings and a false flag until written.
		return stringField("previewBooksTypes", "");
	}

	public StringPrefField previewBooksReaderPackage() {
		return stringField("previewBooksReaderPackage", "");
	}

	public BooleanPrefField previewBooksEnabled() {
		// Default false, so book preview counts as off whatever the types and package strings
		// hold.
		return booleanField("previewBooksEnabled", false);
	}

	public StringPrefField previewDocsTypes() {
		// The docs preview group uses its own three keys, parallel to the books group.
		return stringField("previewDocsTypes", "");
	}

	public StringPrefField previewDocsReaderPackage() {
		return stringField("previewDocsReaderPackage", "");
	}

	public BooleanPrefField previewDocsEnabled() {
		// Default false; Editor.previewDocsEnabled writes it.
		return booleanField("previewDocsEnabled", false);
	}

	public BooleanPrefField updateAppEnabled() {
		// The key string differs from the method name; Editor.updateAppEnabled writes the same
		// string. Default false.
		return booleanField("update4sharedEnabled", false);
	}

	public StringPrefField updateAppPackage() {
		// Same key pattern as updateAppEnabled; empty until written.
		return stringField("update4sharedPackage", "");
	}

	public LongPrefField getKeepAliveTimeout() {
		// Reads 0 until Editor.keepAliveTimeout stores a long.
		return longField("keepAliveTimeout", 0L);
	}

	public LongPrefField getPropertiesLastUpdatedTime() {
		// Reads 0 until written; Editor.propertiesLastUpdatedTime is the writer, and it must store
		// a long.
		return longField("propertiesLastUpdatedTime", 0L);
	}

	public StringPrefField getVersionName() {
		// Empty until Editor.versionName writes it.
		return stringField("versionName", "");
	}

	public StringPrefField interstitialEpomPlacements() {
		// Placement lists are stored as plain strings with empty defaults, one key per list.
		return stringField("interstitialEpomPlacements", "");
	}

	public StringPrefField interstitialEpomTestPlacements() {
		return stringField("interstitialEpomTestPlacements", "");
	}

	public StringPrefField interstitialFyberPlacements() {
		return stringField("interstitialFyberPlacements", "");
	}

	public StringPrefField interstitialPlacements() {
		// The general placement list, separate from the other placement keys above.
		return stringField("interstitialPlacements", "");
	}

	public IntPrefField interstitialSearchDownloadDelay() {
		// Int default 0; written by Editor.interstitialSearchDownloadDelay.
		return intField("interstitialSearchDownloadDelay", 0);
	}

	public IntPrefField interstitialSearchDownloadFrequency() {
		// Int default 0, kept apart from interstitialsFrequency.
		return intField("interstitialSearchDownloadFrequency", 0);
	}

	public BooleanPrefField rewardedVideoEnabled() {
		// Default false; Editor.rewardedVideoEnabled writes it.
		return booleanField("rewardedVideoEnabled", false);
	}

	public IntPrefField rewardedVideoPrewCount() {
		// The key keeps the spelling "Prew", matched exactly by the Editor constant. Default 8.
		return intField("rewardedVideoPrewCount", 8);
	}

	public LongPrefField bannerSearchTopForceRefreshDelay() {
		// The three force-refresh delays are longs defaulting to 0.
		return longField("bannerSearchTopForceRefreshDelay", 0L);
	}

	public LongPrefField bannerForceRefreshDelay() {
		return longField("bannerForceRefreshDelay", 0L);
	}

	public LongPrefField bannerAppTopForceRefreshDelay() {
		// The key string differs from the method name; Editor.bannerAppTopForceRefreshDelay writes
		// that same string.
		return longField("banner4sharedTopForceRefreshDelay", 0L);
	}

	public BooleanPrefField recorderEnabled() {
		// Default false; written through Editor.recorderEnabled.
		return booleanField("recorderEnabled", false);
	}

	public LongPrefField recorderStartDelay() {
		// Default 432000000, which is 5 times 86400000.
		return longField("recorderStartDelay", 432000000L);
	}

	public LongPrefField recorderFrequency() {
		// Default 604800000, which is 7 times 86400000, the same as locationRequestFrequency.
		return longField("recorderFrequency", 604800000L);
	}

	public BooleanPrefField tipsEnabled() {
		// Default false; Editor.tipsEnabled writes it.
		return booleanField("tipsEnabled", false);
	}

	public StringPrefField getHelpCenterUrl() {
		// The key ends in uppercase "URL", and the Editor method helpCenterURL keeps that
		// spelling. Until written, a fixed URL is returned as the default.
		return stringField("helpCenterURL", "http://m.filehost.example/web/helpCenter?mobApp");
	}

	public LongPrefField tipsUsageDelay() {
		// Both tips values default to 86400000.
		return longField("tipsUsageDelay", 86400000L);
	}

	public LongPrefField tipsUsageFrequency() {
		return longField("tipsUsageFrequency", 86400000L);
	}

	public StringPrefField getTrackingId() {
		// Empty until Editor.trackingId writes it; the other tracking ids below are separate keys.
		return stringField("trackingId", "");
	}

	public BooleanPrefField jsCountBannerEnabled() {
		// Default false, unlike the per-banner and native counter flags that follow, most of which
		// default to true.
		return booleanField("jsCountBannerEnabled", false);
	}

	public BooleanPrefField jsCountDefaultBannerOtherShowEnabled() {
		// The eight default-banner show and click counter flags all default to true, each under
		// its own key and Editor method.
		return booleanField("jsCountDefaultBannerOtherShowEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerRingtonewizShowEnabled() {
		return booleanField("jsCountDefaultBannerRingtonewizShowEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerStreamhubShowEnabled() {
		return booleanField("jsCountDefaultBannerStreamhubShowEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerReaderShowEnabled() {
		return booleanField("jsCountDefaultBannerReaderShowEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerStreamhubClickEnabled() {
		return booleanField("jsCountDefaultBannerStreamhubClickEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerReaderClickEnabled() {
		return booleanField("jsCountDefaultBannerReaderClickEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerRingtonewizClickEnabled() {
		return booleanField("jsCountDefaultBannerRingtonewizClickEnabled", true);
	}

	public BooleanPrefField jsCountDefaultBannerOtherClickEnabled() {
		return booleanField("jsCountDefaultBannerOtherClickEnabled", true);
	}

	public BooleanPrefField jsCountDownloadTrafficLimitExceededEnabled() {
		// Default true, written by Editor.jsCountDownloadTrafficLimitExceededEnabled.
		return booleanField("jsCountDownloadTrafficLimitExceededEnabled", true);
	}

	public BooleanPrefField jsCountNativeApkPreviewEnabled() {
		// The native and VAST preview counter flags default to true.
		return booleanField("jsCountNativeApkPreviewEnabled", true);
	}

	public BooleanPrefField jsCountNativeAudioPreviewEnabled() {
		return booleanField("jsCountNativeAudioPreviewEnabled", true);
	}

	public BooleanPrefField jsCountNativeVideoPreviewEnabled() {
		return booleanField("jsCountNativeVideoPreviewEnabled", true);
	}

	public BooleanPrefField jsCountVastVideoPreviewEnabled() {
		return booleanField("jsCountVastVideoPreviewEnabled", true);
	}

	public BooleanPrefField jsCountNativeGridEnabled() {
		// The grid, grid-top and list counter flags default to true.
		return booleanField("jsCountNativeGridEnabled", true);
	}

	public BooleanPrefField jsCountNativeGridTopEnabled() {
		return booleanField("jsCountNativeGridTopEnabled", true);
	}

	public BooleanPrefField jsCountNativeListEnabled() {
		return booleanField("jsCountNativeListEnabled", true);
	}

	public BooleanPrefField jsCountInterstitialEnabled() {
		// Among the jsCount…Enabled flags shown, this one and jsCountBannerEnabled default to
		// false; the rest default to true.
		return booleanField("jsCountInterstitialEnabled", false);
	}

	public BooleanPrefField jsCountAppwallEnabled() {
		// Default true; the cloud appwall flag that follows is a separate key.
		return booleanField("jsCountAppwallEnabled", true);
	}

	public BooleanPrefField jsCountCloudAppwallEnabled() {
		return booleanField("jsCountCloudAppwallEnabled", true);
	}

	public StringPrefField updateFileVersion() {
		// The update-file group (version, enable, id, URL, force) starts empty or false and is
		// written field by field through Editor.
		return stringField("updateFileVersion", "");
	}

	public BooleanPrefField updateEnable() {
		// The key is "updateEnable" without the "d"; the Editor constant UPDATE_FILE_ENABLED holds
		// the same string.
		return booleanField("updateEnable", false);
	}

	public StringPrefField updateFileId() {
		return stringField("updateFileId", "");
	}

	public StringPrefField updateFileUrl() {
		return stringField("updateFileUrl", "");
	}

	public BooleanPrefField updateForce() {
		// Default false; written through Editor.updateForce.
		return booleanField("updateForce", false);
	}

	public BooleanPrefField appwallCloudButtonEnabled() {
		// Default true; Editor.appwallCloudButtonEnabled writes it.
		return booleanField("appwallCloudButtonEnabled", true);
	}

	public LongPrefField appwallCloudButtonDelay() {
		// Default 172800000, the same as signRepeatDelay.
		return longField("appwallCloudButtonDelay", 172800000L);
	}

	public StringPrefField fileOperationTrackingId() {
		// Each tracking id has its own enabled flag under a separate key; id strings are empty
		// until written.
		return stringField("fileOperationTrackingId", "");
	}

	public BooleanPrefField fileOperationTrackingEnabled() {
		// Default true.
		return booleanField("fileOperationTrackingEnabled", true);
	}

	public StringPrefField fileOperationDownloadMp3TrackingId() {
		return stringField("fileOperationDownloadMp3TrackingId", "");
	}

	public BooleanPrefField fileOperationDownloadMp3TrackingEnabled() {
		// Default true, independent of fileOperationTrackingEnabled.
		return booleanField("fileOperationDownloadMp3TrackingEnabled", true);
	}

	public StringPrefField getActiveTrackingId() {
		// The Editor writes this through constant EVENTS_TRACKING_ID, whose string is
		// "activeTrackingId".
		return stringField("activeTrackingId", "");
	}

	public BooleanPrefField activeTrackingEnabled() {
		// Default true; the Editor constant for it is EVENTS_TRACKING_ENABLED.
		return booleanField("activeTrackingEnabled", true);
	}

	public StringPrefField backgroundTrackingId() {
		return stringField("backgroundTrackingId", "");
	}

	public BooleanPrefField backgroundTrackingEnabled() {
		// Default false, the only tracking flag here that starts off.
		return booleanField("backgroundTrackingEnabled", false);
	}

	public LongPrefField locationRequestFrequency() {
		// Default 604800000, 7 times 86400000.
		return longField("locationRequestFrequency", 604800000L);
	}

	public LongPrefField emailRequestFrequency() {
		// Default 691200000, 8 times 86400000.
		return longField("emailRequestFrequency", 691200000L);
	}

	public LongPrefField emailRequestDelay() {
		// Default 0; written as a long through Editor.emailRequestDelay.
		return longField("emailRequestDelay", 0L);
	}

	public FloatPrefField getSampleRate() {
		// Stored as a float with default 100.0F; Editor.sampleRate must write a float, or reading
		// this key throws ClassCastException.
		return floatField("sampleRate", 100.0F);
	}

	public BooleanPrefField getPublicAuthEnabled() {
		// Default true; Editor.publicAuthEnabled writes it.
		return booleanField("publicAuthEnabled", true);
	}

	public StringPrefField notificationsSoundFileIds() {
		// The four notification-sound strings are separate keys with no link in code. A caller
		// that treats them as related can write them in one Editor and one apply(), so they are
		// not stored in separate batches.
		return stringField("notificationsSoundFileIds", "");
	}

	public StringPrefField notificationsSoundNames() {
		return stringField("notificationsSoundNames", "");
	}

	public StringPrefField notificationsSoundStartDates() {
		return stringField("notificationsSoundStartDates", "");
	}

	public StringPrefField notificationsSoundStopDates() {
		return stringField("notificationsSoundStopDates", "");
	}

	public BooleanPrefField notificationsSoundEnabled() {
		// Default false, so no notification sound is enabled until this is written.
		return booleanField("notificationsSoundEnabled", false);
	}

	public BooleanPrefField testModeEnabled() {
		// Default false; testModePlaces is the related string key.
		return booleanField("testModeEnabled", false);
	}

	public StringPrefField testModePlaces() {
		return stringField("testModePlaces", "");
	}

	public FloatPrefField appseePercent() {
		// Float with default 0.1F, a thousandth of sampleRate's 100.0F default.
		return floatField("appseePercent", 0.1F);
	}

	public BooleanPrefField appseeEnabled() {
		// Default false.
		return booleanField("appseeEnabled", false);
	}

	public BooleanPrefField alertFirstFileWasShown() {
		// Default false; written through Editor.alertFirstFileWasShown.
		return booleanField("alertFirstFileWasShown", false);
	}

	public LongPrefField trackerTermsFrequency() {
		// Default 432000000, 5 times 86400000, the same as recorderStartDelay.
		return longField("trackerTermsFrequency", 432000000L);
	}

	public StringPrefField trackerTermsUrl() {
		// Returns a fixed URL as the default until Editor.trackerTermsUrl writes a value.
		return stringField("trackerTermsUrl", "https://www.filehost.example/privacyForApps.jsp?mobApp");
	}

	public BooleanPrefField trackerTermsEnabled() {
		// Default true.
		return booleanField("trackerTermsEnabled", true);
	}

	public BooleanPrefField reSubscribeEnabled() {
		// Default true; Editor.reSubscribeEnabled writes it.
		return booleanField("reSubscribeEnabled", true);
	}

	public BooleanPrefField cameraUploadBarEnabled() {
		// Both camera-upload flags default to false.
		return booleanField("cameraUploadBarEnabled", false);
	}

	public BooleanPrefField cameraUploadDefaultVideoEnabled() {
		return booleanField("cameraUploadDefaultVideoEnabled", false);
	}

	public StringPrefField testBannerPlacementId() {
		// Test placement ids start empty.
		return stringField("testBannerPlacementId", "");
	}

	public StringPrefField testInterstitialPlacementId() {
		return stringField("testInterstitialPlacementId", "");
	}

	public BooleanPrefField adsAppnextWakeupDisable() {
		// Here a stored true means disable, the reverse of the …Enabled flags; the default is
		// false.
		return booleanField("adsAppnextWakeupDisable", false);
	}

	public StringPrefField adsInstallTrackerProviders() {
		// Empty until written; adsInstallTrackerEnabled next defaults to false.
		return stringField("adsInstallTrackerProviders", "");
	}

	public BooleanPrefField adsInstallTrackerEnabled() {
		return booleanField("adsInstallTrackerEnabled", false);
	}

	public StringPrefField adsInterstitialProviders() {
		// Empty until Editor.adsInterstitialProviders writes it.
		return stringField("adsInterstitialProviders", "");
	}

	public StringPrefField adsInterstitialTestBannerId() {
		return stringField("adsInterstitialTestBannerId", "");
	}

	public BooleanPrefField interstitialsEnabled() {
		// Default false; the key is plural, matching the Editor constant INTERSTITIAL_ENABLED.
		return booleanField("interstitialsEnabled", false);
	}

	public IntPrefField interstitialsFrequency() {
		// Int default 0, plural key "interstitialsFrequency"; not to be confused with the long
		// interstitialMinFrequency.
		return intField("interstitialsFrequency", 0);
	}

	public StringPrefField adsServerUrl() {
		// Returns a fixed server URL until Editor.adsServerUrl stores one.
		return stringField("adsServerUrl", "http://adserver.example");
	}

	public StringPrefField adsBannerApkPreviewButtonType() {
		// Button-type strings default to "download", except the search-list one, which defaults to
		// "install".
		return stringField("adsBannerApkPreviewButtonType", "download");
	}

	public StringPrefField adsBannerMyAppTopButtonType() {
		// The key string differs from the method name; the Editor constant
		// ADS_BANNER_MY_APP_TOP_BUTTON_TYPE holds it.
		return stringField("adsBannerMy4sharedTopButtonType", "download");
	}

	public StringPrefField adsBannerSearchGridButtonType() {
		return stringField("adsBannerSearchGridButtonType", "download");
	}

	public StringPrefField adsBannerSearchGridTopButtonType() {
		return stringField("adsBannerSearchGridTopButtonType", "download");
	}

	public StringPrefField adsBannerSearchListButtonType() {
		// The one button type whose default is "install".
		return stringField("adsBannerSearchListButtonType", "install");
	}

	public StringPrefField adsBannerSearchTopButtonType() {
		return stringField("adsBannerSearchTopButtonType", "download");
	}

	public StringPrefField adsBannerTestBannerId() {
		// Empty default, unlike the button-type strings around it.
		return stringField("adsBannerTestBannerId", "");
	}

	public StringPrefField adsBannerVideoPreviewButtonType() {
		return stringField("adsBannerVideoPreviewButtonType", "download");
	}

	public BooleanPrefField ratingEnabled() {
		// Default false; the Editor writes it through the RATE_APP_ENABLED constant.
		return booleanField("ratingEnabled", false);
	}

	public BooleanPrefField ratingSecondFrameEnabled() {
		// Default true.
		return booleanField("ratingSecondFrameEnabled", true);
	}

	public LongPrefField ratingStartDelay() {
		// The key is "ratingFirstStartDelay", written by Editor.ratingFirstStartDelay. Default 0.
		return longField("ratingFirstStartDelay", 0L);
	}

	public LongPrefField ratingRepeatDelay() {
		// The key is "ratingHideDelay", written by Editor.ratingHideDelay. Default 0.
		return longField("ratingHideDelay", 0L);
	}

	public LongPrefField ratingDuration() {
		// Default 3600000, a twenty-fourth of 86400000.
		return longField("ratingDuration", 3600000L);
	}

	public StringPrefField bannersFlows() {
		// Flows and placements for banners are stored as plain strings, each with its own key.
		return stringField("bannersFlows", "");
	}

	public StringPrefField bannersPlacements() {
		return stringField("bannersPlacements", "");
	}

	public StringPrefField defaultBannerCountriesDisabled() {
		// The enabled and disabled country lists are independent keys. Both can hold values at
		// once, and callers decide how the two combine.
		return stringField("defaultBannerCountriesDisabled", "");
	}

	public StringPrefField defaultBannerCountriesEnabled() {
		return stringField("defaultBannerCountriesEnabled", "");
	}

	public BooleanPrefField complementicsEnabled() {
		// Default false; written through Editor.complementicsEnabled.
		return booleanField("complementicsEnabled", false);
	}

	public StringPrefField bannersSearchGridTopPercents() {
		// Empty until written through Editor.bannersSearchGridTopPercents.
		return stringField("bannersSearchGridTopPercents", "");
	}

	public BooleanPrefField downloadPreviewEnabled() {
		// Default true; Editor.downloadPreviewEnabled writes it.
		return booleanField("downloadPreviewEnabled", true);
	}

	public BooleanPrefField locationRequestEnabled() {
		// Default true; its frequency is the separate long key locationRequestFrequency.
		return booleanField("locationRequestEnabled", true);
	}


	/**
	 * There is no matching popupEnabled method in Editor; writes go through
	 * Editor.referralEnabled.
	 */
	public BooleanPrefField popupEnabled() {
		// The referral popup shows while referrals are enabled; same key as getReferralEnabled.
		return booleanField("referralEnabled", false);
	}

	/**
	 * No Editor method writes this key; it stays separate from tutorialIsWaiting and
	 * waitFileForTutorial.
	 */
	public BooleanPrefField tutorialShown() {
		return booleanField("tutorialShown", false);
	}

	/**
	 * This key and bookReaderBlocked have no Editor methods; both default to false.
	 */
	public BooleanPrefField bookReaderDisabled() {
		return booleanField("bookReaderDisabled", false);
	}

	public BooleanPrefField bookReaderBlocked() {
		return booleanField("bookReaderBlocked", false);
	}

	/**
	 * No Editor method writes this key; default false.
	 */
	public BooleanPrefField forceStreamableDownloads() {
		return booleanField("forceStreamableDownloads", false);
	}

	/**
	 * Default false, with no Editor counterpart.
	 */
	public BooleanPrefField openInOtherApp() {
		return booleanField("openInOtherApp", false);
	}

	/**
	 * The helpFlag and statusFlag keys default to false and have no Editor methods.
	 */
	public BooleanPrefField getHelpFlag() {
		return booleanField("helpFlag", false);
	}

	public BooleanPrefField getStatusFlag() {
		return booleanField("statusFlag", false);
	}

	/**
	 * This URL and the next two strings default to empty, and Editor has no methods for them.
	 */
	public StringPrefField disclosureUrl() {
		return stringField("disclosureUrl", "");
	}

	public StringPrefField getRingtoneSearchUrl() {
		return stringField("ringtoneSearchUrl", "");
	}

	public StringPrefField getMarketAppPackage() {
		return stringField("marketAppPackage", "");
	}

	/**
	 * Writes to the same file in batches. Each method returns a typed editor field bound to a key
	 * constant; put on that field stages a value and returns this Editor, so calls chain, and
	 * apply() stores the batch. Each key string must match the reader's string exactly, and each
	 * field type must match the reader's type, or reads return the default or throw
	 * ClassCastException.
	 */
	public static final class Editor extends EditorHelper<Editor> {

		/**
		 * Package-private, so outside code gets an Editor only from PropertiesPrefs.edit(), which
		 * passes the shared SharedPreferences.
		 */
		Editor(SharedPreferences preferences) {
			super(preferences);
		}

		/**
		 * The key strings here are copies of the reader literals, not shared with them; editing
		 * one copy alone splits a setting across two keys.
		 */
		private static final String ENABLE_SSL = "EnableSSL";

		public BooleanPrefEditorField<Editor> enableSSL() {
			return booleanField(ENABLE_SSL);
		}

		/**
		 * Capitalised key string, identical to the one attemptsNumber() reads.
		 */
		private static final String ATTEMPTS_NUMBER = "AttemptsNumber";

		public IntPrefEditorField<Editor> attemptsNumber() {
			return intField(ATTEMPTS_NUMBER);
		}

		private static final String ADS_APPNEXT_WAKEUP_DISABLE = "adsAppnextWakeupDisable";

		public BooleanPrefEditorField<Editor> adsAppnextWakeupDisable() {
			return booleanField(ADS_APPNEXT_WAKEUP_DISABLE);
		}

		private static final String ADS_INSTALL_TRACKER_ENABLED = "adsInstallTrackerEnabled";

		public BooleanPrefEditorField<Editor> adsInstallTrackerEnabled() {
			return booleanField(ADS_INSTALL_TRACKER_ENABLED);
		}

		private static final String ADS_INSTALL_TRACKER_PROVIDERS = "adsInstallTrackerProviders";

		public StringPrefEditorField<Editor> adsInstallTrackerProviders() {
			return stringField(ADS_INSTALL_TRACKER_PROVIDERS);
		}

		private static final String ADS_INTERSTITIAL_PROVIDERS = "adsInterstitialProviders";

		public StringPrefEditorField<Editor> adsInterstitialProviders() {
			return stringField(ADS_INTERSTITIAL_PROVIDERS);
		}

		private static final String ADS_INTERSTITIAL_TEST_BANNER_ID = "adsInterstitialTestBannerId";

		public StringPrefEditorField<Editor> adsInterstitialTestBannerId() {
			return stringField(ADS_INTERSTITIAL_TEST_BANNER_ID);
		}

		/**
		 * Staging a value here changes what adsServerUrl() returns, and with it the fixed URL
		 * fallback stops applying.
		 */
		private static final String ADS_SERVER_URL = "adsServerUrl";

		public StringPrefEditorField<Editor> adsServerUrl() {
			return stringField(ADS_SERVER_URL);
		}

		private static final String ALERT_FIRST_FILE_WAS_SHOWN = "alertFirstFileWasShown";

		public BooleanPrefEditorField<Editor> alertFirstFileWasShown() {
			return booleanField(ALERT_FIRST_FILE_WAS_SHOWN);
		}

		/**
		 * A float field, matching the float reader and its 0.1F default.
		 */
		private static final String APPSEE_PERCENT = "appseePercent";

		public FloatPrefEditorField<Editor> appseePercent() {
			return floatField(APPSEE_PERCENT);
		}

		private static final String APPSEE_ENABLED = "appseeEnabled";

		public BooleanPrefEditorField<Editor> appseeEnabled() {
			return booleanField(APPSEE_ENABLED);
		}

		private static final String EVENTS_SEND_ONE_PER_DAY = "eventsSendOnePerDay";

		public StringPrefEditorField<Editor> eventsSendOnePerDay() {
			return stringField(EVENTS_SEND_ONE_PER_DAY);
		}

		private static final String EVENTS_FILTER = "eventsFilter";

		public StringPrefEditorField<Editor> eventsFilter() {
			return stringField(EVENTS_FILTER);
		}

		private static final String EXCEPTIONS_FILTER = "exceptionsFilter";

		public StringPrefEditorField<Editor> exceptionsFilter() {
			return stringField(EXCEPTIONS_FILTER);
		}

		private static final String HANDLE_EXCEPTIONS = "handleExceptions";

		public StringPrefEditorField<Editor> handleExceptions() {
			return stringField(HANDLE_EXCEPTIONS);
		}

		/**
		 * Uppercase "URL" in the key must stay as is to match getHelpCenterUrl().
		 */
		private static final String HELP_CENTER_URL = "helpCenterURL";

		public StringPrefEditorField<Editor> helpCenterURL() {
			return stringField(HELP_CENTER_URL);
		}

		private static final String AUDIO_SUGGESTIONS_ENABLED = "audioSuggestionsEnabled";

		public BooleanPrefEditorField<Editor> audioSuggestionsEnabled() {
			return booleanField(AUDIO_SUGGESTIONS_ENABLED);
		}

		private static final String SEARCH_SUGGESTIONS_ENABLED = "searchSuggestionsEnabled";

		public BooleanPrefEditorField<Editor> searchSuggestionsEnabled() {
			return booleanField(SEARCH_SUGGESTIONS_ENABLED);
		}

		private static final String AD_AUDIO_PREVIEW_PERCENTS = "adAudioPreviewPercents";

		public StringPrefEditorField<Editor> adAudioPreviewPercents() {
			return stringField(AD_AUDIO_PREVIEW_PERCENTS);
		}

		private static final String AD_VIDEO_PREVIEW_PERCENTS = "adVideoPreviewPercents";

		public StringPrefEditorField<Editor> adVideoPreviewPercents() {
			return stringField(AD_VIDEO_PREVIEW_PERCENTS);
		}

		private static final String AD_VIDEO_PREVIEW_VAST_PERCENTS = "adVideoPreviewVastPercents";

		public StringPrefEditorField<Editor> adVideoPreviewVastPercents() {
			return stringField(AD_VIDEO_PREVIEW_VAST_PERCENTS);
		}

		private static final String AD_VIDEO_PREVIEW_VAST_URLS = "adVideoPreviewVastUrls";

		public StringPrefEditorField<Editor> adVideoPreviewVastUrls() {
			return stringField(AD_VIDEO_PREVIEW_VAST_URLS);
		}

		/**
		 * A long field, matching the long reader adVideoPreviewSkip().
		 */
		private static final String AD_VIDEO_PREVIEW_SKIP = "adVideoPreviewSkip";

		public LongPrefEditorField<Editor> adVideoPreviewSkip() {
			return longField(AD_VIDEO_PREVIEW_SKIP);
		}

		/**
		 * An int field, matching the int reader with default 3.
		 */
		private static final String AD_VIDEO_PREVIEW_START = "adVideoPreviewStart";

		public IntPrefEditorField<Editor> adVideoPreviewStart() {
			return intField(AD_VIDEO_PREVIEW_START);
		}

		private static final String AD_VIDEO_PREVIEW_COUNT = "adVideoPreviewCount";

		public IntPrefEditorField<Editor> adVideoPreviewCount() {
			return intField(AD_VIDEO_PREVIEW_COUNT);
		}

		private static final String AD_VIDEO_PREVIEW_DURATION = "adVideoPreviewDuration";

		public LongPrefEditorField<Editor> adVideoPreviewDuration() {
			return longField(AD_VIDEO_PREVIEW_DURATION);
		}

		private static final String APPWALL_CLOUD_BUTTON_DELAY = "appwallCloudButtonDelay";

		public LongPrefEditorField<Editor> appwallCloudButtonDelay() {
			return longField(APPWALL_CLOUD_BUTTON_DELAY);
		}

		private static final String APPWALL_CLOUD_BUTTON_ENABLED = "appwallCloudButtonEnabled";

		public BooleanPrefEditorField<Editor> appwallCloudButtonEnabled() {
			return booleanField(APPWALL_CLOUD_BUTTON_ENABLED);
		}

		/**
		 * The constant's name does not match its string; the string "discoveryFolderId" is what
		 * pairs it with the reader discoveryFolderId().
		 */
		private static final String AUDIO_CATEGORY_ID = "discoveryFolderId";

		public StringPrefEditorField<Editor> discoveryFolderId() {
			return stringField(AUDIO_CATEGORY_ID);
		}

		/**
		 * As with AUDIO_CATEGORY_ID, only the string links this constant to
		 * discoveryLocaleFolderId().
		 */
		private static final String AUDIO_LOCALE_CATEGORY_ID = "discoveryLocaleFolderId";

		public StringPrefEditorField<Editor> discoveryLocaleFolderId() {
			return stringField(AUDIO_LOCALE_CATEGORY_ID);
		}

		/**
		 * The constant name differs from its key; the reader is defaultBannerAudioPreviewNames().
		 */
		private static final String AUDIO_PREVIEW_BANNER_NAMES = "defaultBannerAudioPreviewNames";

		public StringPrefEditorField<Editor> defaultBannerAudioPreviewNames() {
			return stringField(AUDIO_PREVIEW_BANNER_NAMES);
		}

		private static final String BACKGROUND_TRACKING_ID = "backgroundTrackingId";

		public StringPrefEditorField<Editor> backgroundTrackingId() {
			return stringField(BACKGROUND_TRACKING_ID);
		}

		private static final String BACKGROUND_TRACKING_ENABLED = "backgroundTrackingEnabled";

		public BooleanPrefEditorField<Editor> backgroundTrackingEnabled() {
			return booleanField(BACKGROUND_TRACKING_ENABLED);
		}

		private static final String BANNERS_SEARCH_GRID_TOP_PERCENTS = "bannersSearchGridTopPercents";

		public StringPrefEditorField<Editor> bannersSearchGridTopPercents() {
			return stringField(BANNERS_SEARCH_GRID_TOP_PERCENTS);
		}

		private static final String BANNERS_PLACEMENTS = "bannersPlacements";

		public StringPrefEditorField<Editor> bannersPlacements() {
			return stringField(BANNERS_PLACEMENTS);
		}

		private static final String BANNERS_FLOWS = "bannersFlows";

		public StringPrefEditorField<Editor> bannersFlows() {
			return stringField(BANNERS_FLOWS);
		}

		/**
		 * Pairs with the reader getSettingsUpdateFrequency(), which has a "get" prefix this method
		 * lacks.
		 */
		private static final String SETTINGS_UPDATE_FREQUENCY = "settingsUpdateFrequency";

		public LongPrefEditorField<Editor> settingsUpdateFrequency() {
			return longField(SETTINGS_UPDATE_FREQUENCY);
		}

		private static final String SETTINGS_UPDATE_BACKGROUND_ENABLED = "settingsUpdateBackgroundEnabled";

		public BooleanPrefEditorField<Editor> settingsUpdateBackgroundEnabled() {
			return booleanField(SETTINGS_UPDATE_BACKGROUND_ENABLED);
		}

		/**
		 * The SING_IN_* keys here are the ones the sign… reader methods read.
		 */
		private static final String SING_IN_REMIND_DELAY = "singInRemindDelay";

		/**
		 * Read back by signRepeatDelay().
		 */
		public LongPrefEditorField<Editor> singInRemindDelay() {
			return longField(SING_IN_REMIND_DELAY);
		}

		private static final String SING_IN_ENABLED = "singInEnabled";

		/**
		 * Read back by signEnabled().
		 */
		public BooleanPrefEditorField<Editor> singInEnabled() {
			return booleanField(SING_IN_ENABLED);
		}

		private static final String SING_IN_START_DELAY = "singInStartDelay";

		/**
		 * Read back by signStartDelay().
		 */
		public LongPrefEditorField<Editor> singInStartDelay() {
			return longField(SING_IN_START_DELAY);
		}

		private static final String SING_IN_DURATION = "singInDuration";

		/**
		 * Read back by signInBarTimeout().
		 */
		public LongPrefEditorField<Editor> singInDuration() {
			return longField(SING_IN_DURATION);
		}

		private static final String REFERRAL_BANNER_FREQUENCY = "referralBannerFrequency";

		public LongPrefEditorField<Editor> referralBannerFrequency() {
			return longField(REFERRAL_BANNER_FREQUENCY);
		}

		/**
		 * Read back by both getReferralEnabled() and popupEnabled().
		 */
		private static final String REFERRAL_ENABLED = "referralEnabled";

		public BooleanPrefEditorField<Editor> referralEnabled() {
			return booleanField(REFERRAL_ENABLED);
		}

		private static final String REFERRAL_POPUP_DELAY = "referralPopupDelay";

		/**
		 * Read back by popupRepeatDelay().
		 */
		public LongPrefEditorField<Editor> referralPopupDelay() {
			return longField(REFERRAL_POPUP_DELAY);
		}

		private static final String TUTORIAL_IS_WAITING = "tutorialIsWaiting";

		public BooleanPrefEditorField<Editor> tutorialIsWaiting() {
			return booleanField(TUTORIAL_IS_WAITING);
		}

		private static final String TUTORIAL_SOURCE_ID = "tutorialSourceId";

		public StringPrefEditorField<Editor> tutorialSourceId() {
			return stringField(TUTORIAL_SOURCE_ID);
		}

		private static final String WAIT_FILE_FOR_TUTORIAL = "waitFileForTutorial";

		public BooleanPrefEditorField<Editor> waitFileForTutorial() {
			return booleanField(WAIT_FILE_FOR_TUTORIAL);
		}

		/**
		 * An int field; values stored here must fit in an int, matching the reader's 16777216
		 * default type.
		 */
		private static final String UPLOAD_SEGMENT_SIZE_WIFI = "uploadSegmentSizeWifi";

		public IntPrefEditorField<Editor> uploadSegmentSizeWifi() {
			return intField(UPLOAD_SEGMENT_SIZE_WIFI);
		}

		private static final String UPLOAD_SEGMENT_SIZE_MOBILE = "uploadSegmentSizeMobile";

		public IntPrefEditorField<Editor> uploadSegmentSizeMobile() {
			return intField(UPLOAD_SEGMENT_SIZE_MOBILE);
		}

		private static final String TOTAL_UPLOADING_SIZE = "totalUploadingSize";

		/**
		 * A long field; a caller adding to the total reads the reader field first and puts the sum
		 * here.
		 */
		public LongPrefEditorField<Editor> totalUploadingSize() {
			return longField(TOTAL_UPLOADING_SIZE);
		}

		private static final String TOTAL_DOWNLOADING_SIZE = "totalDownloadingSize";

		public LongPrefEditorField<Editor> totalDownloadingSize() {
			return longField(TOTAL_DOWNLOADING_SIZE);
		}

		private static final String TOTAL_ADDING_TO_FAVOURITES_SIZE = "totalAddingToFavouitesSize";

		public LongPrefEditorField<Editor> totalAddingToFavouitesSize() {
			return longField(TOTAL_ADDING_TO_FAVOURITES_SIZE);
		}

		private static final String UPLOAD_THREADS_COUNT_WIFI = "uploadThreadsCountWifi";

		public IntPrefEditorField<Editor> uploadThreadsCountWifi() {
			return intField(UPLOAD_THREADS_COUNT_WIFI);
		}

		private static final String UPLOAD_THREADS_COUNT_MOBILE = "uploadThreadsCountMobile";

		public IntPrefEditorField<Editor> uploadThreadsCountMobile() {
			return intField(UPLOAD_THREADS_COUNT_MOBILE);
		}

		private static final String INTERSTITIAL_COUNT = "interstitialCount";

		public IntPrefEditorField<Editor> interstitialCount() {
			return intField(INTERSTITIAL_COUNT);
		}

		/**
		 * The constant is singular, but its string is the plural key "interstitialsEnabled".
		 */
		private static final String INTERSTITIAL_ENABLED = "interstitialsEnabled";

		public BooleanPrefEditorField<Editor> interstitialsEnabled() {
			return booleanField(INTERSTITIAL_ENABLED);
		}

		/**
		 * The string is the plural key "interstitialsFrequency", read as an int.
		 */
		private static final String INTERSTITIAL_FREQUENCY = "interstitialsFrequency";

		public IntPrefEditorField<Editor> interstitialsFrequency() {
			return intField(INTERSTITIAL_FREQUENCY);
		}

		private static final String OPEN_AFTER_DOWNLOAD_TYPES = "openAfterDownloadTypes";

		public StringPrefEditorField<Editor> openAfterDownloadTypes() {
			return stringField(OPEN_AFTER_DOWNLOAD_TYPES);
		}

		private static final String OPEN_APP_LIST_AFTER_DOWNLOAD = "openAppListAfterDownload";

		public BooleanPrefEditorField<Editor> openAppListAfterDownload() {
			return booleanField(OPEN_APP_LIST_AFTER_DOWNLOAD);
		}

		private static final String PREVIEW_BOOKS_TYPES = "previewBooksTypes";

		public StringPrefEditorField<Editor> previewBooksTypes() {
			return stringField(PREVIEW_BOOKS_TYPES);
		}

		private static final String PREVIEW_BOOKS_READER_PACKAGE = "previewBooksReaderPackage";

		public StringPrefEditorField<Editor> previewBooksReaderPackage() {
			return stringField(PREVIEW_BOOKS_READER_PACKAGE);
		}

		private static final String PREVIEW_BOOKS_ENABLED = "previewBooksEnabled";

		public BooleanPrefEditorField<Editor> previewBooksEnabled() {
			return booleanField(PREVIEW_BOOKS_ENABLED);
		}

		private static final String PREVIEW_DOCS_TYPES = "previewDocsTypes";

		public StringPrefEditorField<Editor> previewDocsTypes() {
			return stringField(PREVIEW_DOCS_TYPES);
		}

		private static final String PREVIEW_DOCS_READER_PACKAGE = "previewDocsReaderPackage";

		public StringPrefEditorField<Editor> previewDocsReaderPackage() {
			return stringField(PREVIEW_DOCS_READER_PACKAGE);
		}

		private static final String PREVIEW_DOCS_ENABLED = "previewDocsEnabled";

		public BooleanPrefEditorField<Editor> previewDocsEnabled() {
			return booleanField(PREVIEW_DOCS_ENABLED);
		}

		private static final String DOWNLOAD_PREVIEW_ENABLED = "downloadPreviewEnabled";

		public BooleanPrefEditorField<Editor> downloadPreviewEnabled() {
			return booleanField(DOWNLOAD_PREVIEW_ENABLED);
		}

		private static final String LOCATION_REQUEST_ENABLED = "locationRequestEnabled";

		public BooleanPrefEditorField<Editor> locationRequestEnabled() {
			return booleanField(LOCATION_REQUEST_ENABLED);
		}

		/**
		 * The key string differs from the constant name and must stay equal to what
		 * updateAppEnabled() reads.
		 */
		private static final String UPDATE_APP_ENABLED = "update4sharedEnabled";

		public BooleanPrefEditorField<Editor> updateAppEnabled() {
			return booleanField(UPDATE_APP_ENABLED);
		}

		private static final String UPDATE_APP_PACKAGE = "update4sharedPackage";

		public StringPrefEditorField<Editor> updateAppPackage() {
			return stringField(UPDATE_APP_PACKAGE);
		}

		private static final String KEEP_ALIVE_TIMEOUT = "keepAliveTimeout";

		public LongPrefEditorField<Editor> keepAliveTimeout() {
			return longField(KEEP_ALIVE_TIMEOUT);
		}

		/**
		 * A long field, matching the long reader, which defaults to 0.
		 */
		private static final String PROPERTIES_LAST_UPDATED_TIME = "propertiesLastUpdatedTime";

		public LongPrefEditorField<Editor> propertiesLastUpdatedTime() {
			return longField(PROPERTIES_LAST_UPDATED_TIME);
		}

		/**
		 * A long field, where the other interstitial timing keys are ints.
		 */
		private static final String INTERSTITIAL_MIN_FREQUENCY = "interstitialMinFrequency";

		public LongPrefEditorField<Editor> interstitialMinFrequency() {
			return longField(INTERSTITIAL_MIN_FREQUENCY);
		}

		private static final String SEARCH_CUT_REPETITION = "searchCutRepetition";

		public IntPrefEditorField<Editor> searchCutRepetition() {
			return intField(SEARCH_CUT_REPETITION);
		}

		private static final String RINGTONE_COUNTRY = "ringtoneCountry";

		public StringPrefEditorField<Editor> ringtoneCountry() {
			return stringField(RINGTONE_COUNTRY);
		}

		private static final String RINGTONE_SEARCH_REQUEST = "ringtoneSearchRequest";

		public StringPrefEditorField<Editor> ringtoneSearchRequest() {
			return stringField(RINGTONE_SEARCH_REQUEST);
		}

		private static final String RINGTONE_SEARCH_MENU_REQUEST = "ringtoneSearchMenuRequest";

		public StringPrefEditorField<Editor> ringtoneSearchMenuRequest() {
			return stringField(RINGTONE_SEARCH_MENU_REQUEST);
		}

		private static final String RINGTONE_SEARCH_PREVIEW_REQUEST = "ringtoneSearchPreviewRequest";

		public StringPrefEditorField<Editor> ringtoneSearchPreviewRequest() {
			return stringField(RINGTONE_SEARCH_PREVIEW_REQUEST);
		}

		private static final String JS_COUNT_FREQUENCY = "jsCountFrequency";

		public LongPrefEditorField<Editor> jsCountFrequency() {
			return longField(JS_COUNT_FREQUENCY);
		}

		private static final String JS_COUNT_ENABLED = "jsCountEnabled";

		public BooleanPrefEditorField<Editor> jsCountEnabled() {
			return booleanField(JS_COUNT_ENABLED);
		}

		private static final String JS_COUNT_BANNER_ENABLED = "jsCountBannerEnabled";

		public BooleanPrefEditorField<Editor> jsCountBannerEnabled() {
			return booleanField(JS_COUNT_BANNER_ENABLED);
		}

		/**
		 * The per-banner counter constants repeat the reader keys one for one; all of them are
		 * boolean.
		 */
		private static final String JS_COUNT_DEFAULT_BANNER_STREAMHUB_SHOW_ENABLED = "jsCountDefaultBannerStreamhubShowEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerStreamhubShowEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_STREAMHUB_SHOW_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_RINGTONEWIZ_SHOW_ENABLED = "jsCountDefaultBannerRingtonewizShowEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerRingtonewizShowEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_RINGTONEWIZ_SHOW_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_OTHER_SHOW_ENABLED = "jsCountDefaultBannerOtherShowEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerOtherShowEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_OTHER_SHOW_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_READER_SHOW_ENABLED = "jsCountDefaultBannerReaderShowEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerReaderShowEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_READER_SHOW_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_STREAMHUB_CLICK_ENABLED = "jsCountDefaultBannerStreamhubClickEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerStreamhubClickEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_STREAMHUB_CLICK_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_READER_CLICK_ENABLED = "jsCountDefaultBannerReaderClickEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerReaderClickEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_READER_CLICK_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_RINGTONEWIZ_CLICK_ENABLED = "jsCountDefaultBannerRingtonewizClickEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerRingtonewizClickEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_RINGTONEWIZ_CLICK_ENABLED);
		}

		private static final String JS_COUNT_DEFAULT_BANNER_OTHER_CLICK_ENABLED = "jsCountDefaultBannerOtherClickEnabled";
		public BooleanPrefEditorField<Editor> jsCountDefaultBannerOtherClickEnabled() {
			return booleanField(JS_COUNT_DEFAULT_BANNER_OTHER_CLICK_ENABLED);
		}

		private static final String JS_COUNT_DOWNLOAD_TRAFFIC_LIMIT_EXCEEDED_ENABLED = "jsCountDownloadTrafficLimitExceededEnabled";
		public BooleanPrefEditorField<Editor> jsCountDownloadTrafficLimitExceededEnabled() {
			return booleanField(JS_COUNT_DOWNLOAD_TRAFFIC_LIMIT_EXCEEDED_ENABLED);
		}

		private static final String JS_COUNT_NATIVE_APK_PREVIEW_ENABLED = "jsCountNativeApkPreviewEnabled";
		public BooleanPrefEditorField<Editor> jsCountNativeApkPreviewEnabled() {
			return booleanField(JS_COUNT_NATIVE_APK_PREVIEW_ENABLED);
		}

		private static final String JS_COUNT_NATIVE_AUDIO_PREVIEW_ENABLED = "jsCountNativeAudioPreviewEnabled";
		public BooleanPrefEditorField<Editor> jsCountNativeAudioPreviewEnabled() {
			return booleanField(JS_COUNT_NATIVE_AUDIO_PREVIEW_ENABLED);
		}

		private static final String JS_COUNT_NATIVE_VIDEO_PREVIEW_ENABLED = "jsCountNativeVideoPreviewEnabled";
		public BooleanPrefEditorField<Editor> jsCountNativeVideoPreviewEnabled() {
			return booleanField(JS_COUNT_NATIVE_VIDEO_PREVIEW_ENABLED);
		}

		private static final String JS_COUNT_VAST_VIDEO_PREVIEW_ENABLED = "jsCountVastVideoPreviewEnabled";
		public BooleanPrefEditorField<Editor> jsCountVastVideoPreviewEnabled() {
			return booleanField(JS_COUNT_VAST_VIDEO_PREVIEW_ENABLED);
		}

		private static final String JS_COUNT_NATIVE_GRID_ENABLED = "jsCountNativeGridEnabled";
		public BooleanPrefEditorField<Editor> jsCountNativeGridEnabled() {
			return booleanField(JS_COUNT_NATIVE_GRID_ENABLED);
		}

		private static final String JS_COUNT_NATIVE_GRID_TOP_ENABLED = "jsCountNativeGridTopEnabled";
		public BooleanPrefEditorField<Editor> jsCountNativeGridTopEnabled() {
			return booleanField(JS_COUNT_NATIVE_GRID_TOP_ENABLED);
		}

		private static final String JS_COUNT_NATIVE_LIST_ENABLED = "jsCountNativeListEnabled";
		public BooleanPrefEditorField<Editor> jsCountNativeListEnabled() {
			return booleanField(JS_COUNT_NATIVE_LIST_ENABLED);
		}

		private static final String JS_COUNT_APPWALL_ENABLED = "jsCountAppwallEnabled";
		public BooleanPrefEditorField<Editor> jsCountAppwallEnabled() {
			return booleanField(JS_COUNT_APPWALL_ENABLED);
		}

		/**
		 * Read back by jsCountCloudAppwallEnabled(), default true.
		 */
		private static final String JS_COUNT_CLOUD_APPWALL_ENABLED = "jsCountCloudAppwallEnabled";

		public BooleanPrefEditorField<Editor> jsCountCloudAppwallEnabled() {
			return booleanField(JS_COUNT_CLOUD_APPWALL_ENABLED);
		}

		/**
		 * Read back by jsCountInterstitialEnabled(), whose default is false.
		 */
		private static final String JS_COUNT_INTERSTITIAL_ENABLED = "jsCountInterstitialEnabled";
		public BooleanPrefEditorField<Editor> jsCountInterstitialEnabled() {
			return booleanField(JS_COUNT_INTERSTITIAL_ENABLED);
		}

		private static final String UPDATE_FILE_VERSION = "updateFileVersion";

		public StringPrefEditorField<Editor> updateFileVersion() {
			return stringField(UPDATE_FILE_VERSION);
		}

		/**
		 * The constant name says ENABLED, but the key is "updateEnable", which updateEnable()
		 * reads.
		 */
		private static final String UPDATE_FILE_ENABLED = "updateEnable";

		public BooleanPrefEditorField<Editor> updateEnable() {
			return booleanField(UPDATE_FILE_ENABLED);
		}

		private static final String UPDATE_FILE_ID = "updateFileId";

		public StringPrefEditorField<Editor> updateFileId() {
			return stringField(UPDATE_FILE_ID);
		}

		private static final String UPDATE_FILE_URL = "updateFileUrl";

		public StringPrefEditorField<Editor> updateFileUrl() {
			return stringField(UPDATE_FILE_URL);
		}

		private static final String UPDATE_FORCE = "updateForce";

		public BooleanPrefEditorField<Editor> updateForce() {
			return booleanField(UPDATE_FORCE);
		}

		/**
		 * The constant name and the key differ; the key "activeTrackingEnabled" is read by
		 * activeTrackingEnabled().
		 */
		private static final String EVENTS_TRACKING_ENABLED = "activeTrackingEnabled";
		public BooleanPrefEditorField<Editor> activeTrackingEnabled() {
			return booleanField(EVENTS_TRACKING_ENABLED);
		}

		/**
		 * The key "activeTrackingId" is read by getActiveTrackingId().
		 */
		private static final String EVENTS_TRACKING_ID = "activeTrackingId";
		public StringPrefEditorField<Editor> activeTrackingId() {
			return stringField(EVENTS_TRACKING_ID);
		}

		private static final String FILE_OPERATION_TRACKING_ENABLED = "fileOperationTrackingEnabled";
		public BooleanPrefEditorField<Editor> fileOperationTrackingEnabled() {
			return booleanField(FILE_OPERATION_TRACKING_ENABLED);
		}

		private static final String FILE_OPERATION_TRACKING_ID = "fileOperationTrackingId";
		public StringPrefEditorField<Editor> fileOperationTrackingId() {
			return stringField(FILE_OPERATION_TRACKING_ID);
		}

		private static final String FILE_OPERATION_DOWNLOAD_MP3_TRACKING_ID = "fileOperationDownloadMp3TrackingId";
		public StringPrefEditorField<Editor> fileOperationDownloadMp3TrackingId() {
			return stringField(FILE_OPERATION_DOWNLOAD_MP3_TRACKING_ID);
		}

		private static final String FILE_OPERATION_DOWNLOAD_MP3_TRACKING_ENABLED = "fileOperationDownloadMp3TrackingEnabled";
		public BooleanPrefEditorField<Editor> fileOperationDownloadMp3TrackingEnabled() {
			return booleanField(FILE_OPERATION_DOWNLOAD_MP3_TRACKING_ENABLED);
		}

		private static final String EMAIL_REQUEST_DELAY = "emailRequestDelay";
		public LongPrefEditorField<Editor> emailRequestDelay() {
			return longField(EMAIL_REQUEST_DELAY);
		}

		private static final String EMAIL_REQUEST_FREQUENCY = "emailRequestFrequency";
		public LongPrefEditorField<Editor> emailRequestFrequency() {
			return longField(EMAIL_REQUEST_FREQUENCY);
		}

		private static final String IS_SEND_SCREEN = "isSendScreen";
		public BooleanPrefEditorField<Editor> isSendScreen() {
			return booleanField(IS_SEND_SCREEN);
		}

		private static final String IS_SEND_EVENT = "isSendEvent";
		public BooleanPrefEditorField<Editor> isSendEvent() {
			return booleanField(IS_SEND_EVENT);
		}

		private static final String IS_SEND_EXCEPTION = "isSendException";
		public BooleanPrefEditorField<Editor> isSendException() {
			return booleanField(IS_SEND_EXCEPTION);
		}

		private static final String LOCATION_REQUEST_FREQUENCY = "locationRequestFrequency";
		public LongPrefEditorField<Editor> locationRequestFrequency() {
			return longField(LOCATION_REQUEST_FREQUENCY);
		}

		/**
		 * A float field, matching getSampleRate(), whose default is 100.0F.
		 */
		private static final String SAMPLE_RATE = "sampleRate";
		public FloatPrefEditorField<Editor> sampleRate() {
			return floatField(SAMPLE_RATE);
		}

		private static final String PUBLIC_AUTH_ENABLED = "publicAuthEnabled";
		public BooleanPrefEditorField<Editor> publicAuthEnabled() {
			return booleanField(PUBLIC_AUTH_ENABLED);
		}

		/**
		 * The five notification-sound keys can be staged together here before one apply().
		 */
		private static final String NOTIFICATIONS_SOUND_ENABLED = "notificationsSoundEnabled";
		public BooleanPrefEditorField<Editor> notificationsSoundEnabled() {
			return booleanField(NOTIFICATIONS_SOUND_ENABLED);
		}

		private static final String NOTIFICATIONS_SOUND_FILE_IDS = "notificationsSoundFileIds";
		public StringPrefEditorField<Editor> notificationsSoundFileIds() {
			return stringField(NOTIFICATIONS_SOUND_FILE_IDS);
		}

		private static final String NOTIFICATIONS_SOUND_NAMES = "notificationsSoundNames";
		public StringPrefEditorField<Editor> notificationsSoundNames() {
			return stringField(NOTIFICATIONS_SOUND_NAMES);
		}

		private static final String NOTIFICATIONS_SOUND_START_DATES = "notificationsSoundStartDates";
		public StringPrefEditorField<Editor> notificationsSoundStartDates() {
			return stringField(NOTIFICATIONS_SOUND_START_DATES);
		}

		private static final String NOTIFICATIONS_SOUND_STOP_DATES = "notificationsSoundStopDates";
		public StringPrefEditorField<Editor> notificationsSoundStopDates() {
			return stringField(NOTIFICATIONS_SOUND_STOP_DATES);
		}

		private static final String TEST_MODE_ENABLED = "testModeEnabled";
		public BooleanPrefEditorField<Editor> testModeEnabled() {
			return booleanField(TEST_MODE_ENABLED);
		}

		private static final String TEST_MODE_PLACES = "testModePlaces";
		public StringPrefEditorField<Editor> testModePlaces() {
			return stringField(TEST_MODE_PLACES);
		}

		private static final String TEST_BANNER_PLACEMENT_ID = "testBannerPlacementId";
		public StringPrefEditorField<Editor> testBannerPlacementId() {
			return stringField(TEST_BANNER_PLACEMENT_ID);
		}

		private static final String TEST_INTERSTITIAL_PLACEMENT_ID = "testInterstitialPlacementId";
		public StringPrefEditorField<Editor> testInterstitialPlacementId() {
			return stringField(TEST_INTERSTITIAL_PLACEMENT_ID);
		}

		/**
		 * These eight constants are declared together, ahead of their methods; each still pairs
		 * with one reader key.
		 */
		private static final String ADS_BANNER_APK_PREVIEW_BUTTON_TYPE = "adsBannerApkPreviewButtonType";
		private static final String ADS_BANNER_VIDEO_PREVIEW_BUTTON_TYPE = "adsBannerVideoPreviewButtonType";
		private static final String ADS_BANNER_SEARCH_TOP_BUTTON_TYPE = "adsBannerSearchTopButtonType";
		private static final String ADS_BANNER_SEARCH_LIST_BUTTON_TYPE = "adsBannerSearchListButtonType";
		private static final String ADS_BANNER_SEARCH_GRID_BUTTON_TYPE = "adsBannerSearchGridButtonType";
		/**
		 * The string differs from the constant name and matches adsBannerMyAppTopButtonType() on
		 * the reader side.
		 */
		private static final String ADS_BANNER_MY_APP_TOP_BUTTON_TYPE = "adsBannerMy4sharedTopButtonType";
		private static final String ADS_BANNER_TEST_BANNER_ID = "adsBannerTestBannerId";
		private static final String ADS_BANNER_SEARCH_GRID_TOP_BUTTON_TYPE = "adsBannerSearchGridTopButtonType";

		public StringPrefEditorField<Editor> adsBannerApkPreviewButtonType() {
			return stringField(ADS_BANNER_APK_PREVIEW_BUTTON_TYPE);
		}

		public StringPrefEditorField<Editor> adsBannerTestBannerId() {
			return stringField(ADS_BANNER_TEST_BANNER_ID);
		}

		public StringPrefEditorField<Editor> adsBannerVideoPreviewButtonType() {
			return stringField(ADS_BANNER_VIDEO_PREVIEW_BUTTON_TYPE);
		}

		public StringPrefEditorField<Editor> adsBannerSearchTopButtonType() {
			return stringField(ADS_BANNER_SEARCH_TOP_BUTTON_TYPE);
		}

		public StringPrefEditorField<Editor> adsBannerSearchListButtonType() {
			return stringField(ADS_BANNER_SEARCH_LIST_BUTTON_TYPE);
		}

		public StringPrefEditorField<Editor> adsBannerSearchGridButtonType() {
			return stringField(ADS_BANNER_SEARCH_GRID_BUTTON_TYPE);
		}

		public StringPrefEditorField<Editor> adsBannerSearchGridTopButtonType() {
			return stringField(ADS_BANNER_SEARCH_GRID_TOP_BUTTON_TYPE);
		}

		public StringPrefEditorField<Editor> adsBannerMyAppTopButtonType() {
			return stringField(ADS_BANNER_MY_APP_TOP_BUTTON_TYPE);
		}

		/**
		 * Storing a value here replaces the fixed URL fallback that trackerTermsUrl() returns.
		 */
		private static final String TRACKER_TERMS_URL = "trackerTermsUrl";

		public StringPrefEditorField<Editor> trackerTermsUrl() {
			return stringField(TRACKER_TERMS_URL);
		}

		private static final String TRACKER_TERMS_ENABLED = "trackerTermsEnabled";

		public BooleanPrefEditorField<Editor> trackerTermsEnabled() {
			return booleanField(TRACKER_TERMS_ENABLED);
		}

		/**
		 * A long field; the reader defaults to 432000000.
		 */
		private static final String TRACKER_TERMS_FREQUENCY = "trackerTermsFrequency";

		public LongPrefEditorField<Editor> trackerTermsFrequency() {
			return longField(TRACKER_TERMS_FREQUENCY);
		}

		private static final String TRACKING_ID = "trackingId";

		public StringPrefEditorField<Editor> trackingId() {
			return stringField(TRACKING_ID);
		}

		private static final String RE_SUBSCRIBE_ENABLED = "reSubscribeEnabled";

		public BooleanPrefEditorField<Editor> reSubscribeEnabled() {
			return booleanField(RE_SUBSCRIBE_ENABLED);
		}

		private static final String RECORDER_FREQUENCY = "recorderFrequency";
		public LongPrefEditorField<Editor> recorderFrequency() {
			return longField(RECORDER_FREQUENCY);
		}

		private static final String RECORDER_START_DELAY = "recorderStartDelay";
		public LongPrefEditorField<Editor> recorderStartDelay() {
			return longField(RECORDER_START_DELAY);
		}

		private static final String RECORDER_ENABLED = "recorderEnabled";
		public BooleanPrefEditorField<Editor> recorderEnabled() {
			return booleanField(RECORDER_ENABLED);
		}

		/**
		 * The RATE_APP_* constants hold the rating… keys.
		 */
		private static final String RATE_APP_ENABLED = "ratingEnabled";
		public BooleanPrefEditorField<Editor> ratingEnabled() {
			return booleanField(RATE_APP_ENABLED);
		}

		private static final String RATE_APP_SECOND_FRAME = "ratingSecondFrameEnabled";
		public BooleanPrefEditorField<Editor> ratingSecondFrameEnabled() {
			return booleanField(RATE_APP_SECOND_FRAME);
		}

		/**
		 * Read back by ratingStartDelay().
		 */
		private static final String RATE_APP_FIRST_START_DELAY = "ratingFirstStartDelay";
		public LongPrefEditorField<Editor> ratingFirstStartDelay() {
			return longField(RATE_APP_FIRST_START_DELAY);
		}

		/**
		 * Read back by ratingRepeatDelay().
		 */
		private static final String RATE_APP_HIDE_DELAY = "ratingHideDelay";
		public LongPrefEditorField<Editor> ratingHideDelay() {
			return longField(RATE_APP_HIDE_DELAY);
		}

		/**
		 * Read back by ratingDuration(), default 3600000.
		 */
		private static final String RATE_APP_DURATION = "ratingDuration";
		public LongPrefEditorField<Editor> ratingDuration() {
			return longField(RATE_APP_DURATION);
		}

		private static final String BANNERS_ENABLED = "bannersEnabled";
		public BooleanPrefEditorField<Editor> bannersEnabled() {
			return booleanField(BANNERS_ENABLED);
		}

		private static final String BANNER_AUDIO_PREVIEW_FREQUENCY = "bannerAudioPreviewFrequency";

		public IntPrefEditorField<Editor> bannerAudioPreviewFrequency() {
			return intField(BANNER_AUDIO_PREVIEW_FREQUENCY);
		}

		private static final String BANNERS_SEARCH_TOP_PERCENTS = "bannersSearchTopPercents";

		public StringPrefEditorField<Editor> bannersSearchTopPercents() {
			return stringField(BANNERS_SEARCH_TOP_PERCENTS);
		}

		private static final String BANNERS_SEARCH_LIST_PERCENTS = "bannersSearchListPercents";

		public StringPrefEditorField<Editor> bannersSearchListPercents() {
			return stringField(BANNERS_SEARCH_LIST_PERCENTS);
		}

		/**
		 * The key string differs from the constant name and matches bannersAppTopPercents() on the
		 * reader side.
		 */
		private static final String BANNERS_APP_TOP_PERCENTS = "banners4sharedTopPercents";

		public StringPrefEditorField<Editor> bannersAppTopPercents() {
			return stringField(BANNERS_APP_TOP_PERCENTS);
		}

		private static final String BANNERS_SEARCH_GRID_PERCENTS = "bannersSearchGridPercents";

		public StringPrefEditorField<Editor> bannersSearchGridPercents() {
			return stringField(BANNERS_SEARCH_GRID_PERCENTS);
		}

		private static final String BANNERS_APK_PREVIEW_PERCENTS = "bannersApkPreviewPercents";

		public StringPrefEditorField<Editor> bannersApkPreviewPercents() {
			return stringField(BANNERS_APK_PREVIEW_PERCENTS);
		}

		private static final String BANNERS_APK_SMALL_PREVIEW_PERCENTS = "bannersApkSmallPreviewPercents";

		public StringPrefEditorField<Editor> bannersApkSmallPreviewPercents() {
			return stringField(BANNERS_APK_SMALL_PREVIEW_PERCENTS);
		}

		private static final String DEFAULT_BANNER_SEARCH_LIST_PERCENTS = "defaultBannerSearchListPercents";
		public StringPrefEditorField<Editor> defaultBannerSearchListPercents() {
			return stringField(DEFAULT_BANNER_SEARCH_LIST_PERCENTS);
		}

		private static final String DEFAULT_BANNER_SEARCH_GRID_PERCENTS = "defaultBannerSearchGridPercents";
		public StringPrefEditorField<Editor> defaultBannerSearchGridPercents() {
			return stringField(DEFAULT_BANNER_SEARCH_GRID_PERCENTS);
		}

		/**
		 * The constant is BANNER_…, but the key begins "bannersSearch…", as the reader
		 * searchGridBannerPosition() uses.
		 */
		private static final String BANNER_SEARCH_GRID_POSITION = "bannersSearchGridPosition";
		public IntPrefEditorField<Editor> searchGridBannerPosition() {
			return intField(BANNER_SEARCH_GRID_POSITION);
		}

		/**
		 * Read back by searchListBannerPosition(), default 10.
		 */
		private static final String BANNER_SEARCH_LIST_POSITION = "bannersSearchListPosition";
		public IntPrefEditorField<Editor> searchListBannerPosition() {
			return intField(BANNER_SEARCH_LIST_POSITION);
		}
		/**
		 * Read back by searchListBannerFrequency(), default 20.
		 */
		private static final String BANNER_SEARCH_LIST_FREQUENCY = "bannersSearchListFrequency";
		public IntPrefEditorField<Editor> searchListBannerFrequency() {
			return intField(BANNER_SEARCH_LIST_FREQUENCY);
		}
		/**
		 * Read back by searchGridBannerFrequency(), default 20.
		 */
		private static final String BANNER_SEARCH_GRID_FREQUENCY = "bannersSearchGridFrequency";
		public IntPrefEditorField<Editor> searchGridBannerFrequency() {
			return intField(BANNER_SEARCH_GRID_FREQUENCY);
		}
		private static final String DEFAULT_BANNER_AUDIO_PREVIEW_PERCENTS = "defaultBannerAudioPreviewPercents";
		public StringPrefEditorField<Editor> defaultBannerAudioPreviewPercents() {
			return stringField(DEFAULT_BANNER_AUDIO_PREVIEW_PERCENTS);
		}

		private static final String COMPLEMENTICS_ENABLED = "complementicsEnabled";
		public BooleanPrefEditorField<Editor> complementicsEnabled() {
			return booleanField(COMPLEMENTICS_ENABLED);
		}

		private static final String DEFAULT_BANNER_SEARCH_TOP_NAMES = "defaultBannerSearchTopNames";
		public StringPrefEditorField<Editor> defaultBannerSearchTopNames() {
			return stringField(DEFAULT_BANNER_SEARCH_TOP_NAMES);
		}

		private static final String DEFAULT_BANNER_SEARCH_LIST_NAMES = "defaultBannerSearchListNames";
		public StringPrefEditorField<Editor> defaultBannerSearchListNames() {
			return stringField(DEFAULT_BANNER_SEARCH_LIST_NAMES);
		}

		private static final String DEFAULT_BANNER_SEARCH_GRID_NAMES = "defaultBannerSearchGridNames";
		public StringPrefEditorField<Editor> defaultBannerSearchGridNames() {
			return stringField(DEFAULT_BANNER_SEARCH_GRID_NAMES);
		}

		/**
		 * The key string differs from the constant name and matches defaultBannerMyAppTopNames().
		 */
		private static final String DEFAULT_BANNER_MY_APP_TOP_NAMES = "defaultBannerMy4sharedTopNames";
		public StringPrefEditorField<Editor> defaultBannerMyAppTopNames() {
			return stringField(DEFAULT_BANNER_MY_APP_TOP_NAMES);
		}

		/**
		 * The constant is singular; the key is plural, "interstitialsFlows".
		 */
		private static final String INTERSTITIAL_FLOWS = "interstitialsFlows";
		public StringPrefEditorField<Editor> interstitialsFlows() {
			return stringField(INTERSTITIAL_FLOWS);
		}

		/**
		 * An int field; the plural key "interstitialsDelay" is read by interstitialsDelay().
		 */
		private static final String INTERSTITIAL_DELAY = "interstitialsDelay";
		public IntPrefEditorField<Editor> interstitialsDelay() {
			return intField(INTERSTITIAL_DELAY);
		}

		/**
		 * The constant names differ from their keys; the key strings are what match the reader's
		 * country lists.
		 */
		private static final String DEFAULT_COUNTRY_ENABLED = "defaultBannerCountriesEnabled";
		public StringPrefEditorField<Editor> defaultBannerCountriesEnabled() {
			return stringField(DEFAULT_COUNTRY_ENABLED);
		}

		private static final String DEFAULT_COUNTRY_DISABLED = "defaultBannerCountriesDisabled";
		public StringPrefEditorField<Editor> defaultBannerCountriesDisabled() {
			return stringField(DEFAULT_COUNTRY_DISABLED);
		}

		private static final String DEFAULT_BANNER_OBJECTS = "defaultBannerObjects";
		public StringPrefEditorField<Editor> defaultBannerObjects() {
			return stringField(DEFAULT_BANNER_OBJECTS);
		}

		private static final String DEFAULT_BANNER_PACKAGES = "defaultBannerPackages";
		public StringPrefEditorField<Editor> defaultBannerPackages() {
			return stringField(DEFAULT_BANNER_PACKAGES);
		}

		private static final String IS_RINGTONE_ENABLED = "isRingtoneEnabled";

		public BooleanPrefEditorField<Editor> isRingtoneEnabled() {
			return booleanField(IS_RINGTONE_ENABLED);
		}

		private static final String INTERSTITIAL_EPOM_PLACEMENTS = "interstitialEpomPlacements";

		public StringPrefEditorField<Editor> interstitialEpomPlacements() {
			return stringField(INTERSTITIAL_EPOM_PLACEMENTS);
		}

		private static final String INTERSTITIAL_EPOM_TEST_PLACEMENTS = "interstitialEpomTestPlacements";

		public StringPrefEditorField<Editor> interstitialEpomTestPlacements() {
			return stringField(INTERSTITIAL_EPOM_TEST_PLACEMENTS);
		}

		private static final String INTERSTITIAL_FYBER_PLACEMENTS = "interstitialFyberPlacements";

		public StringPrefEditorField<Editor> interstitialFyberPlacements() {
			return stringField(INTERSTITIAL_FYBER_PLACEMENTS);
		}

		private static final String INTERSTITIAL_PLACEMENTS = "interstitialPlacements";

		public StringPrefEditorField<Editor> interstitialPlacements() {
			return stringField(INTERSTITIAL_PLACEMENTS);
		}

		private static final String INTERSTITIAL_SEARCH_DOWNLOAD_DELAY = "interstitialSearchDownloadDelay";

		public IntPrefEditorField<Editor> interstitialSearchDownloadDelay() {
			return intField(INTERSTITIAL_SEARCH_DOWNLOAD_DELAY);
		}

		private static final String INTERSTITIAL_SEARCH_DOWNLOAD_FREQUENCY = "interstitialSearchDownloadFrequency";

		public IntPrefEditorField<Editor> interstitialSearchDownloadFrequency() {
			return intField(INTERSTITIAL_SEARCH_DOWNLOAD_FREQUENCY);
		}

		private static final String REWARDED_VIDEO_ENABLED = "rewardedVideoEnabled";

		public BooleanPrefEditorField<Editor> rewardedVideoEnabled() {
			return booleanField(REWARDED_VIDEO_ENABLED);
		}

		/**
		 * Keeps the "Prew" spelling, so it matches rewardedVideoPrewCount() on the reader side.
		 */
		private static final String REWARDED_VIDEO_PREW_COUNT = "rewardedVideoPrewCount";

		public IntPrefEditorField<Editor> rewardedVideoPrewCount() {
			return intField(REWARDED_VIDEO_PREW_COUNT);
		}

		private static final String BANNER_SEARCH_TOP_FORCE_REFRESH_DELAY = "bannerSearchTopForceRefreshDelay";

		public LongPrefEditorField<Editor> bannerSearchTopForceRefreshDelay() {
			return longField(BANNER_SEARCH_TOP_FORCE_REFRESH_DELAY);
		}

		private static final String BANNER_FORCE_REFRESH_DELAY = "bannerForceRefreshDelay";

		public LongPrefEditorField<Editor> bannerForceRefreshDelay() {
			return longField(BANNER_FORCE_REFRESH_DELAY);
		}

		/**
		 * The key string differs from the constant name and matches
		 * bannerAppTopForceRefreshDelay().
		 */
		private static final String BANNER_APP_TOP_FORCE_REFRESH_DELAY = "banner4sharedTopForceRefreshDelay";

		public LongPrefEditorField<Editor> bannerAppTopForceRefreshDelay() {
			return longField(BANNER_APP_TOP_FORCE_REFRESH_DELAY);
		}

		/**
		 * Read back by getVersionName().
		 */
		private static final String VERSION_NAME = "versionName";

		public StringPrefEditorField<Editor> versionName() {
			return stringField(VERSION_NAME);
		}

		private static final String TIPS_ENABLED = "tipsEnabled";

		public BooleanPrefEditorField<Editor> tipsEnabled() {
			return booleanField(TIPS_ENABLED);
		}

		/**
		 * Both tips values are longs, matching the reader defaults of 86400000.
		 */
		private static final String TIPS_USAGE_DELAY = "tipsUsageDelay";

		public LongPrefEditorField<Editor> tipsUsageDelay() {
			return longField(TIPS_USAGE_DELAY);
		}

		private static final String TIPS_USAGE_FREQUENCY = "tipsUsageFrequency";

		public LongPrefEditorField<Editor> tipsUsageFrequency() {
			return longField(TIPS_USAGE_FREQUENCY);
		}

		/**
		 * Read back by cameraUploadBarEnabled(), default false.
		 */
		private static final String CAMERA_UPLOAD_BAR_ENABLED = "cameraUploadBarEnabled";

		public BooleanPrefEditorField<Editor> cameraUploadBarEnabled() {
			return booleanField(CAMERA_UPLOAD_BAR_ENABLED);
		}

		/**
		 * Read back by cameraUploadDefaultVideoEnabled(), default false.
		 */
		private static final String CAMERA_UPLOAD_DEFAULT_VIDEO_ENABLED = "cameraUploadDefaultVideoEnabled";

		public BooleanPrefEditorField<Editor> cameraUploadDefaultVideoEnabled() {
			return booleanField(CAMERA_UPLOAD_DEFAULT_VIDEO_ENABLED);
		}
	}
}
