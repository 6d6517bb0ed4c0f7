/*
 * Read-only contract for a large set of configuration values, grouped by the inline comments into
 * areas such as ads, banners, ratings, updates and tracking. It holds no state, and every
 * implementer must supply each getter. Names do not show the return type: getters named Enabled,
 * Frequency, Delay or Percents may return boolean, int, long, float or String, so callers must go
 * by the declared type.
 */
package com.lanvilor.prefs;

public interface AppSettingsReader {

    // other
    boolean getTrackerTermsFrequency();
    String getTrackingId();
    boolean getTrackerTermsEnabled();
    boolean getRewardedVideoEnabled();
    boolean getSettingsUpdateFrequency();
    /**
     * getSettingsUpdateBackgroundEnabled returns a String, so any flag meaning has to be parsed by
     * the caller.
     */
    String getSettingsUpdateBackgroundEnabled();
    String getUpdateFileId();
    String getRewardedVideoPrewCount();
    String getIsRingtoneEnabled();
    /**
     * getRecorderEnabled is declared long and getRecorderStartDelay int, not boolean.
     */
    long getRecorderEnabled();
    String getRecorderFrequency();
    int getRecorderStartDelay();
    String getReferralPopupDelay();
    boolean getReferralEnabled();
    boolean getReSubscribeEnabled();
    boolean getReferralBannerFrequency();
    /**
     * The app identity getters (name, flavor, package and version) all return String.
     */
    String getAppName();
    String getAppFlavor();
    String getAppPackage();
    String getAppVersion();
    int getAppwallFrequencyCount();
    long getAppwallFrequencyStart();
    String getHandleExceptions();
    boolean getComplementicsEnabled();
    String getAttemptsNumber();
    boolean getTestModePlaces();
    /**
     * The test placement ids differ in type: getTestBannerPlacementId returns a long,
     * getTestInterstitialPlacementId a String.
     */
    long getTestBannerPlacementId();
    String getTestInterstitialPlacementId();
    String getTestModeEnabled();
    String getSupportEmail();
    int getEventsFilter();
    String getEventsSendOnePerDay();
    String getExceptionsFilter();
    String getActiveTrackingId();
    String getActiveTrackingEnabled();
    String getNotificationsSoundEnabled();
    String getNotificationsSoundFileIds();
    /**
     * The sound start and stop date getters both return boolean here.
     */
    boolean getNotificationsSoundStartDates();
    boolean getNotificationsSoundStopDates();
    String getNotificationsSoundNames();
    String getDefaultBannerPackages();
    boolean getDefaultBannerCountriesEnabled();
    long getDefaultBannerCountriesDisabled();
    int getDefaultBannerObjects();
    long getDefaultBannerAudioPreviewNames();
    boolean getDefaultBannerAudioPreviewPercents();
    boolean getDefaultBannerMy4sharedTopNames();
    long getDefaultBannerSearchGridNames();
    String getDefaultBannerSearchGridPercents();
    long getDefaultBannerSearchListNames();
    long getDefaultBannerSearchListPercents();
    long getDefaultBannerSearchTopNames();
    boolean getCameraUploadBarEnabled();
    long getCameraUploadDefaultVideoEnabled();
    long getTotalAddingToFavouitesSize();
    long getTotalDownloadingSize();
    long getTotalUploadingSize();
    boolean getPublicAuthEnabled();
    String getExternalFolderId();
    long getExternalLocaleFolderId();
    int getFileOperationDownloadMp3TrackingEnabled();
    String getFileOperationDownloadMp3TrackingId();
    int getFileOperationTrackingEnabled();
    String getFileOperationTrackingId();
    int getKeepAliveTimeout();
    /**
     * getPropertiesLastUpdatedTime returns a String, not a long timestamp.
     */
    String getPropertiesLastUpdatedTime();
    String getSingInDuration();
    boolean getSingInEnabled();
    int getSingInRemindDelay();
    long getSingInStartDelay();
    String getLocationRequestEnabled();
    String getLocationRequestFrequency();
    String getTutorialSourceId();
    long getTutorialIsWaiting();
    String getSettingsUpdateEnabled();
    String getEmailRequestFrequency();
    int getEmailRequestDelay();
    String getRatingEnabled();
    String getRatingDuration();
    int getRatingFirstStartDelay();
    String getRatingFrequency();
    String getRatingHideDelay();
    /**
     * The interstitial getters mix int (getInterstitialCount, getInterstitialsFlows), long,
     * boolean and String.
     */
    int getInterstitialCount();
    String getInterstitialEpomPlacements();
    long getInterstitialEpomTestPlacements();
    boolean getInterstitialSearchDownloadDelay();
    String getInterstitialSearchDownloadFrequency();
    boolean getInterstitialFyberPlacements();
    String getInterstitialPlacements();
    String getInterstitialsDelay();
    String getInterstitialsEnabled();
    int getInterstitialsFlows();
    String getInterstitialsFrequency();
    boolean getRatingSecondFrameEnabled();

    // RingstoneSearch configuration
    boolean getRingtoneSearchRequest();
    boolean getRingtoneSearchPreviewRequest();
    String getRingtoneSearchMenuRequest();
    String getRingtoneCountry();

    // Complementics
    boolean getJsCountEnabled();
    String getJsCountDefaultBannerEnabled();
    /**
     * getJsCountFrequency returns an int, while its neighbours mix boolean, long and String.
     */
    int getJsCountFrequency();
    long getJsCountAppwallEnabled();
    boolean getJsCountCloudAppwallEnabled();
    boolean getJsCountNativeAudioPreviewEnabled();
    String getJsCountNativeVideoPreviewEnabled();
    boolean getJsCountNativeGridTopEnabled();
    String getJsCountNativeGridEnabled();
    String getJsCountNativeListEnabled();
    String getJsCountNativeApkPreviewEnabled();
    boolean getJsCountDownloadTrafficLimitExceededEnabled();
    boolean getJsCountInterstitialEnabled();
    long getJsCountDefaultBannerOtherShowEnabled();
    boolean getJsCountDefaultBannerOtherClickEnabled();
    boolean getJsCountDefaultBannerReaderShowEnabled();
    long getJsCountDefaultBannerReaderClickEnabled();
    boolean getJsCountDefaultBannerStreamhubShowEnabled();
    boolean getJsCountDefaultBannerStreamhubClickEnabled();
    boolean getJsCountDefaultBannerRingtonewizShowEnabled();
    String getJsCountDefaultBannerRingtonewizClickEnabled();
    /**
     * getJsCountVastVideoPreviewEnabled returns an int.
     */
    int getJsCountVastVideoPreviewEnabled();

    //AppSee
    String getAppseeEnabled();
    /**
     * getAppseePercent returns a float, while getAppseeEnabled above returns a String.
     */
    float getAppseePercent();
    //Banner Settings
    boolean getBannersEnabled();
    boolean getBannersFlows();
    String getBannersPlacements();
    boolean getBannerForceRefreshDelay();
    boolean getBanner4sharedTopForceRefreshDelay();
    boolean getBannerSearchTopForceRefreshDelay();
    boolean getBannersSearchTopPercents();
    boolean getBanners4sharedTopPercents();
    boolean getBannersSearchListFrequency();
    String getBannersSearchListPosition();
    boolean getBannersSearchListPercents();
    boolean getBannersSearchGridFrequency();
    /**
     * The grid position and grid percents return int, while the list position returns a String and
     * the list percents a boolean.
     */
    int getBannersSearchGridPosition();
    int getBannersSearchGridPercents();
    boolean getBannersSearchGridTopPercents();

    // Ads
    String getAdsServerUrl();
    String getAdsInstallTrackerProviders();
    boolean getAdsInstallTrackerEnabled();
    boolean getAdsInterstitialProviders();
    boolean getAdsBannerSearchGridTopButtonType();
    boolean getAdsBannerSearchGridButtonType();
    boolean getAdsBannerVideoPreviewButtonType();
    boolean getAdsBannerMy4sharedTopButtonType();
    boolean getAdsBannerSearchTopButtonType();
    boolean getAdsBannerSearchListButtonType();
    boolean getAdsBannerApkPreviewButtonType();
    long getAdsBannerTestBannerId();
    String getAdsInterstitialTestBannerId();
    long getAdAudioPreviewPercents();
    boolean getAdVideoPreviewStart();
    int getAdVideoPreviewCount();
    /**
     * AppPrefs has methods named getAdVideoPreviewDuration and getAdVideoPreviewSkip that return
     * BooleanPrefField. Here the first returns boolean and the second long, and nothing shown
     * links the two.
     */
    boolean getAdVideoPreviewDuration();
    long getAdVideoPreviewSkip();
    boolean getAdVideoPreviewPercents();
    String getAdVideoPreviewVastUrls();
    boolean getAdVideoPreviewVastPercents();
    boolean getAdsAppnextWakeupDisable();

    // Update
    boolean getUpdateEnable();
    boolean getUpdate4sharedEnabled();
    String getUpdate4sharedPackage();

    // Book Reader
    String getPreviewBooksEnabled();
    long getPreviewBooksTypes();
    String getPreviewBooksReaderPackage();
    int  getPreviewDocsEnabled();
    /**
     * getPreviewDocsTypes returns a float and getPreviewDocsReaderPackage a long, unlike the
     * String book reader package.
     */
    float getPreviewDocsTypes();
    long getPreviewDocsReaderPackage();

    // Tips
    String getTipsEnabled();
    boolean getTipsUsageFrequency();
    long getTipsUsageDelay();

    /**
     * The Sorce getters come in threes for each kind of ad. The Apps entry returns a String for
     * banners but a boolean for interstitial and video.
     */
    String getBannerSorceApps();
    String getBannerSorceFirst();
    String getBannerSorceSecond();
    boolean getInterstitialSorceApps();
    String getInterstitialSorceFirst();
    String getInterstitialSorceSecond();
    boolean getVideoSorceApps();
    String getVideoSorceFirst();
    String getVideoSorceSecond();
    long getInterstitialMinFrequency();
    long getSearchCutRepetition();
    String getRingtoneCountryMAX();

    // OpenAfterDownload menu
    boolean getAudioSuggestionsEnabled();
    boolean getSearchSuggestionsEnabled();
    String getOpenAfterDownloadTypes();
    long getOpenAppListAfterDownload();

    /**
     * getAlertFirstFileWasShown returns an int, not a boolean.
     */
    int getAlertFirstFileWasShown();
    long getAppwallCloudButtonEnabled();
    String getAppKey();
    String getJavaLibraryPath();
    String getSampleRate();
    String getTWTransaction();


}
