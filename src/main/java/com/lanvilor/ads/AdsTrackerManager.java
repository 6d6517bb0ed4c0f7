/*
 * Decides, for each install-tracker provider, whether the tracker should run on this device, and
 * passes the result to the main thread. The lazily created singleton posts an init task.
 * updateAllTrackersSafely builds a map from provider to rate out of the settings, and
 * procWithProvider checks each provider in turn. That check compares the rate with a random number
 * fixed for the process, tests the plan, the setting and the country lists, stores the outcome in
 * counter prefs, and posts an AdsTrackerTask. updateStateResult starts or stops a tracker instance
 * created by reflection. inUpdateState stops startUpdateState from scheduling a second pass until
 * the current one finishes.
 */
package com.lanvilor.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.async.LocalReceivers;
import app.async.Threads;
import app.dispatch.StartupTask;
import app.model.CallbackAdapter;
import app.notification.message.ActionTask;
import app.prefs.AppSettings;
import app.tasks2.Result;

import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.prefs.StringArrayHolder;
import com.lanvilor.utils.ActivityRestarter;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ClassUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.CountryUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.PreferenceUtils;
import com.lanvilor.utils.UserUtils;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import com.lanvilor.sdk.wrapper.utils.KeyValueParser;

@Keep
public class AdsTrackerManager {

  private static final String TAG = "AdsTrackerManager";

  /**
   * Delay before the first scheduled pass, set once in the static block: 5000 in debug builds and
   * 120000 otherwise.
   */
  private static final long TIMEOUT_UPDATE_START;
  /**
   * Pause between providers within one pass; it applies only after a provider that ended enabled.
   */
  private static final long TIMEOUT_UPDATE_NEXT = 3000L;

  /**
   * A value from 0 to 99, drawn once per class load. A provider with rate r is enabled when this
   * value is below r. For example, RANDOM_RATE 42 enables rate 50 but not rate 40; rate 100
   * enables every device and rate 0 enables none.
   */
  private static final int RANDOM_RATE;
  private static AdsTrackerManager mInstance;

  /**
   * Set by startUpdateState when it schedules a pass, and cleared by updateAllTrackersSafely when
   * a pass ends.
   */
  private final AtomicBoolean inUpdateState = new AtomicBoolean(false);

  static {
    int flag = ActivityRestarter.ZERO;
    TIMEOUT_UPDATE_START = PackageUtils.isDebugVersion() ? 5000L : 120000L;
    RANDOM_RATE = new Random().nextInt(100);
  }

  @Keep
  public static AdsTrackerManager getInstance() {
    if (mInstance == null) {
      synchronized (AdsTrackerManager.class) {
        if (mInstance == null) {
          mInstance = new AdsTrackerManager();
          mInstance.onInit();
        }
      }
    }
    return mInstance;
  }

  /**
   * The Result argument is ignored; any init event just queues another update.
   */
  public static void handleInitEvent(AdsTrackerManager manager, Result result) {
    manager.updateState();
  }

  public static void startUpdateState(AdsTrackerManager manager) {
    // compareAndSet lets only the first caller schedule a pass; later calls do nothing until the
    // flag is reset.
    if (manager.inUpdateState.compareAndSet(false, true)) {
      Log.debug(TAG, "Start updateState");
      Threads.scheduleDelayed(new StartupTask(manager, 1), TIMEOUT_UPDATE_START);
    }

  }

  /**
   * Runs the app-init hook, queues an update, then subscribes a CallbackAdapter with code 3 to
   * ACTION_CONFIG_LOADED.
   */
  public static void finishInit(AdsTrackerManager manager) {
    manager.onAppInit();
    manager.updateState();
    LocalReceivers.subscribe(manager, "ACTION_CONFIG_LOADED", new CallbackAdapter(manager, 3));
  }

  public void onAppInit() {
  }

  private void onInit() {
    Threads.post(new ActionTask(this, 2));
  }

  /**
   * Trackers are allowed only on the free plan with adsInstallTrackerEnabled set; an unset value
   * counts as false.
   */
  private boolean getTrackersState() {
    return UserUtils.isFreePlan()
        && PrefsProvider.getSettingsPrefs()
        .adsInstallTrackerEnabled().getOr(Boolean.FALSE);
  }

  /**
   * Each provider's class is loaded by name and an instance is obtained by reflection. A class
   * that is not found gives null, which is handed to ifNotNull. Only trackers reporting isEnabled
   * get onInit.
   */
  private void initProviders(@NonNull final AdsTrackerProvider ... providers) {
    for (AdsTrackerProvider provider : providers) {
      Object[] args = new Object[0];
      Class<?> providerClass = ClassUtils.forName(provider.getClassName());
      Object object = providerClass != null ? ClassUtils.getOrCreate(providerClass, args) : null;

      Threads.ifNotNull((IAdsTracker) object, (@NonNull IAdsTracker tracker) -> {
        if (tracker.isEnabled()) {
          tracker.onInit();
        }
      });
    }
  }

  private boolean procWithProvider(@NonNull AdsTrackerProvider provider,
                                   @Nullable final String rate) {

    // Each pref key is this prefix followed by user, enabled or country, enabled or country,
    // disabled, and then the provider name.
    StringArrayHolder advertisingKey = new StringArrayHolder(
        new String[]{"ads", "install", "tracker"});

    StringArrayHolder currentRateKey = new StringArrayHolder(advertisingKey,
        new String[]{"user", "enabled", provider.getName()});

    StringArrayHolder countriesOnKey = new StringArrayHolder(advertisingKey,
        new String[]{"country", "enabled", provider.getName()});

    StringArrayHolder countriesOffKey = new StringArrayHolder(advertisingKey,
        new String[]{"country", "disabled", provider.getName()});

    boolean isTrackerEnabled = false;
    AppSettings counterPrefs = PrefsProvider.getCounterPrefs();
    // The last stored rate is the fallback when the new rate text is not a number. It may be
    // negative from an earlier disabled result.
    int currentRate = counterPrefs.getWithDefault(currentRateKey, Integer.class, 0).intValue();
    String countriesOn = counterPrefs.getWithDefault(countriesOnKey, String.class, null);
    String countriesOff = counterPrefs.getWithDefault(countriesOffKey, String.class, null);

    Log.debug(TAG, provider, ": currentRate: ", currentRate);
    Log.debug(TAG, provider, ": randomRate: ", RANDOM_RATE);
    Log.debug(TAG, provider, ": countriesOn: ", countriesOn);
    Log.debug(TAG, provider, ": countriesOff: ", countriesOff);
    // An empty country list means no restriction; otherwise countriesOn must match the device's
    // country and countriesOff must not.
    if (getTrackersState()
        && (TextUtils.isEmpty(countriesOn) || CountryUtils.isInCountryList(countriesOn))
        && (TextUtils.isEmpty(countriesOff) || !CountryUtils.isInCountryList(countriesOff))) {
      // A null or unparsable rate falls back to currentRate.
      int newRate = ConvertUtils.parseIntOrDefault(rate, currentRate);
      Log.debug(TAG, provider, ": newRate: ", newRate);
      // Example: with rate "30" and RANDOM_RATE 12, 12 < 30, so the tracker is enabled and 30 is
      // stored. With RANDOM_RATE 55 it is disabled and -30 is stored, which keeps the rate's size
      // while marking the loss.
      if (RANDOM_RATE < newRate) {
        Log.debug(TAG, provider, ": enabled with new rate: ", newRate);
        PreferenceUtils.saveInt(counterPrefs, counterPrefs.getKeyFromBuilder(currentRateKey), newRate);
        isTrackerEnabled = true;
      } else {
        Log.debug(TAG, provider, ": disabled with new rate: ", newRate);
        PreferenceUtils.saveInt(counterPrefs, counterPrefs.getKeyFromBuilder(currentRateKey), newRate * -1);
      }
    } else {
      Log.debug(TAG, provider, ": disabled due to properties or countries");
      // Failing the plan, setting or country checks stores 0, whatever the rate.
      PreferenceUtils.saveInt(counterPrefs, counterPrefs.getKeyFromBuilder(currentRateKey), 0);
    }

    // When tracker terms are on, an enabled result is replaced by isDisclosureRequired, so it can
    // still turn false; the stored rate stays as written.
    if (isTrackerEnabled && PrefsProvider.getSettingsPrefs().trackerTermsEnabled().get()) {
      isTrackerEnabled = UserUtils.isDisclosureRequired();
    }
    // The result is posted for every provider, whether enabled or not.
    updateStateResults(provider, isTrackerEnabled);

    return isTrackerEnabled;
  }

  private void updateAllTrackersState() {
    PropertiesPrefs properties = PrefsProvider.getSettingsPrefs();
    Log.debug(TAG, "trackersState: ", getTrackersState(), "; countryOfMine: ", CountryUtils.getCountryCode(), "; RANDOM_RATE: ", RANDOM_RATE);

    boolean lastStep = false;
    // Every provider except NONE starts at rate "0", which never beats RANDOM_RATE. Providers
    // missing from the settings therefore end the pass disabled.
    HashMap<AdsTrackerProvider, String> providers = new HashMap<>(32);
    for (AdsTrackerProvider provider : AdsTrackerProvider.values()) {
      if (provider != AdsTrackerProvider.NONE) {
        providers.put(provider, "0");
      }
    }

    String providersText = properties
        .adsInstallTrackerProviders().getOr("");
    // The settings text is parsed into name and rate pairs. Unknown names, which map to NONE, and
    // empty rates are logged and skipped, so the default "0" stays in place.
    for (java.util.Map.Entry<String, String> item : KeyValueParser.parse(providersText)) {
      AdsTrackerProvider provider = AdsTrackerProvider.getProviderByName(item.getKey());
      if (provider == AdsTrackerProvider.NONE) {
        Log.error(TAG, "Unknown provider: ", item);
        continue;
      }

      String rate = item.getValue();
      if (TextUtils.isEmpty(rate)) {
        Log.error(TAG, "Bad provider rate: ", item);
        continue;
      }

      providers.put(provider, rate);
    }

    // HashMap iteration order is unspecified, so the order in which providers run, and where the
    // pauses fall, can vary.
    for (AdsTrackerProvider provider : providers.keySet()) {
      // lastStep holds whether the previous provider ended enabled, so the thread sleeps only
      // after an enabled provider.
      if (lastStep) {
        SystemClock.sleep(TIMEOUT_UPDATE_NEXT);
      }

      lastStep = procWithProvider(provider, providers.get(provider));
    }
  }

  private void updateStateResults(@NonNull AdsTrackerProvider provider, boolean state) {
    // The state is applied through an AdsTrackerTask posted to the main thread.
    Threads.postToMain(new AdsTrackerTask(provider, state));
  }

  public void updateState() {
    // Queues AdsTask code 0 with Threads.post, without touching the inUpdateState guard.
    Threads.post(new AdsTask(this, 0));
  }

  public static void updateAllTrackersSafely(AdsTrackerManager manager) {
    // finally resets inUpdateState even if the pass throws, so startUpdateState can schedule
    // again.
    try {
      manager.updateAllTrackersState();
    } finally {
      manager.inUpdateState.set(false);
    }
  }

  private static void updateState(@NonNull final AdsTrackerProvider provider,
                                  final AtomicBoolean isTrackerEnabled) {

    // A provider whose class can no longer be loaded is only logged as removed.
    Class<? extends IAdsTracker> providerClass =
        ClassUtils.forName(provider.getClassName());
    if (providerClass != null) {
      updateState(provider, providerClass, isTrackerEnabled);
    } else {
      Log.warn(TAG, "Provider removed: ", provider);
    }

  }

  private static void updateState(@NonNull final AdsTrackerProvider provider,
                         @NonNull final Class<? extends IAdsTracker> providerClass,
                         final AtomicBoolean isTrackerEnabled) {

    try {
      // Failures to create the instance are caught and logged, so they do not reach the caller.
      updateState(provider, ClassUtils.getOrCreate(providerClass), isTrackerEnabled);
    } catch (Exception e) {
      Log.error(TAG, e);
    }
  }

  private static void updateState(@NonNull AdsTrackerProvider provider,
                         @NonNull IAdsTracker tracker,
                         final AtomicBoolean isTrackerEnabled) {

    try {
      // An enabled state calls onInit and then onStart; a disabled state calls only onStop. Any
      // Throwable is logged, not rethrown.
      if (isTrackerEnabled.get()) {
        tracker.onInit();
        tracker.onStart();
      } else {
        tracker.onStop();
      }
      Log.debug(TAG, "Set tracker state: ", provider.name(), " - ", tracker.isEnabled());
    } catch (Throwable e) {
      Log.error(TAG, e);
    }
  }

  public static void updateStateResult(AdsTrackerProvider provider, boolean state) {
    // The flag is wrapped in a new AtomicBoolean for the overloads above, which read it with get.
    AdsTrackerManager.updateState(provider, new AtomicBoolean(state));
  }

}
