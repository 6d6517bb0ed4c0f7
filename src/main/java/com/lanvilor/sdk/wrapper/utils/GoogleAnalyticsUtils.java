/*
 * Sends Google Analytics hits through a set of named trackers. Per-category filters drop some
 * events and exceptions, and a once-per-day list lets chosen ones through at most daily.
 * initTrackers, run from onRegistered, builds the trackers from app properties and string
 * resources and reloads the filters; a tracker whose id is empty is never created, and senders
 * then skip it silently. Public track methods lead into sendEvent or trackException, which filter
 * and then hand sendHit to a background runner. Filter sets and last-sent times are static and
 * shared by all instances, while the trackers and the custom dimension belong to one instance and
 * are guarded by its lock.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lanvilor.app.R;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.utils.Log;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import static com.lanvilor.sdk.wrapper.utils.PackageUtils.getAppContext;
import static com.lanvilor.sdk.wrapper.utils.PackageUtils.getAppProperties;
import static com.lanvilor.sdk.wrapper.utils.PackageUtils.getPackageName;
import static com.lanvilor.sdk.wrapper.utils.PackageUtils.getString;
import static com.lanvilor.sdk.wrapper.utils.PackageUtils.runInNotUIThread;

/**
 * Provides functionality for sending Google Analytics tracking information of various types to our Google Analytics account.
 * Gets project analytics id(s) from application properties.
 * Enables sending event or exception tracking information to Google Analytics.
 * Enables creating event or exception key to identify event occurrence.
 * Updates the custom dimension of a Google Analytics tracker.
 */
public class GoogleAnalyticsUtils {
    private static final String TAG = GoogleAnalyticsUtils.class.getSimpleName();

    /**
     * Keys come from buildFilterKey as 'category'.'action', lowercased, and an action of '*'
     * covers a whole category; each set is locked on itself.
     */
    private static final HashSet<String> eventFilters = new HashSet<>(64);
    private static final HashSet<String> exceptionFilters = new HashSet<>(64);
    private static final HashSet<String> sendOncePerDayFilters = new HashSet<>(64);
    /**
     * Holds the last accepted send time for each exact once-per-day key. clearFilters leaves it
     * intact, so reloading the filters does not reset a daily window.
     */
    private static final Hashtable<String, Long> lastSentTimes = new Hashtable<>(64);

    public static final String[] EVENT_NAMES = new String[] {
            "Select file - Done",
            "Select file - Cancel",
            "Upload - Done"
    };

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Filled by initTrackers and guarded by lock.
     */
    private Map<TrackerName, TrackerHolder> trackers = new HashMap<>(8);
    private final Object lock = new Object();

    /**
     * Read from app properties in initTrackers; until then all three switches are true.
     */
    private boolean eventTrackingEnabled = true;
    private boolean exceptionTrackingEnabled = true;
    private boolean customDimensionEnabled = true;

    /**
     * Last dimension set through setCustomDimension on any tracker, used to detect a change.
     */
    private String customDimension;

    public enum TrackerName {
        APP_TRACKER,
        SCHEDULING_TRACKER,
        ACTIVE_USER_TRACKER,
        APP_INSTALL_TRACKER,
        FILE_OPEN_TRACKER,
        GOALS_TRACKER,
        ERRORS_TRACKER,
        TIPS_TRACKER,
        ACCOUNT_TRACKER,
        FILE_OPERATION_TRACKER,
        WIZARD_TRACKER,
        ADS_TRACKER,
        LOGIN_FLOW_TRACKER,
        LOGIN_ERROR_TRACKER
    }

    /**
     * Pairs a tracker with its id, which sendHit logs.
     */
    private static class TrackerHolder {
        private final Tracker tracker;
        private final String trackerId;
        private double sampleRate;

        TrackerHolder(GoogleAnalytics builder, String trackerId, double sampleRate) {
            this.trackerId = trackerId;
            this.tracker = builder.newTracker(trackerId);
            // sampleRate starts at 0.0, so the sample rate is set for any requested rate other
            // than 0; for example, 100 sets "&sf" to "100.0".
            if (this.sampleRate != sampleRate) {
                tracker.set("&sf", Double.toString(sampleRate));
                this.sampleRate = sampleRate;
            }
        }

        public Tracker getTracker() {
            return tracker;
        }

        public String getTrackerId() {
            return trackerId;
        }
    }

    /**
     * Trims, quotes and lowercases both parts into one key. Example: " Upload " and "Done" give
     * "'upload'.'done'", and "Upload" with "*" gives "'upload'.'*'". Filter entries and runtime
     * lookups both pass through here, so they match regardless of case or surrounding spaces.
     */
    private static String buildFilterKey(String category, String action) {
        category = quoteIfNeeded(category.trim()).toLowerCase();
        action = quoteIfNeeded(action.trim()).toLowerCase();
        return category + "." + action;
    }

    private static String quoteIfNeeded(String str) {
        // A value already wrapped in single quotes is kept as it is, so a quoted filter entry is
        // not quoted twice; because of the length check, a bare two-character "''" is still
        // wrapped.
        if (str.length() > 2 && str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'') {
            return str;
        } else {
            return "'" + str + "'";
        }
    }

    private static void addFilterIfNotEmpty(HashSet<String> filterSet, String filter) {
        if (!TextUtils.isEmpty(filter)) {
            filterSet.add(filter);
        }
    }

    public static class EventInfo {
        public TrackerName tracker;
        public String category;
        public String[] labels;

        public EventInfo(TrackerName tracker, String category, String[] labels) {
            this.tracker = tracker;
            this.category = category;
            this.labels = labels;
        }
    }

    /**
     * Synchronized on the class; returns the instance that GoogleAnalyticsTracker keeps for the
     * application context.
     */
    public static synchronized GoogleAnalyticsUtils getInstance() {
        return GoogleAnalyticsTracker.getInstance(getAppContext());
    }

    /**
     * Runs once in the background after the instance is created: builds the trackers.
     */
    void onRegistered() {
        initTrackers(this);
    }

    /**
     * Must run before anything is sent, since until then the tracker map is empty and sendHit
     * finds nothing.
     */
    public static void initTrackers(GoogleAnalyticsUtils ga) {
        TrackerName appTrackerName;
        synchronized (ga.lock) {
            Context context = getAppContext();
            GoogleAnalytics builder = GoogleAnalytics.getInstance(context);
            PropertiesPrefs properties = getAppProperties();

            // Create the application tracker
            String trackingId = properties.getTrackingId().getOr("");
            // The property comes first, then the string resource. If both are empty, an
            // IllegalStateException ends initialisation before any tracker or filter is set.
            if (TextUtils.isEmpty(trackingId)) {
                trackingId = getString(R.string.ga_trackingId);
                if (TextUtils.isEmpty(trackingId)) {
                    throw new IllegalStateException("set ga_trackingId!");
                }
            }

            double sampleRate = properties.getSampleRate().get();

            appTrackerName = TrackerName.APP_TRACKER;
            ga.createTracker(builder, appTrackerName, trackingId, sampleRate);

            // Init filters
            ga.clearFilters();
            // The filter sets were cleared just above, so a second run of initTrackers replaces
            // the old rules instead of adding to them.
            ga.addSendOncePerDayFilters(properties.getEventsSendOnePerDay().get());
            ga.addEventFilters(properties.getEventsFilter().get());
            ga.addExceptionFilters(properties.getExceptionsFilter().get());
            ga.eventTrackingEnabled = properties.getIsSendEvent().get();
            ga.exceptionTrackingEnabled = properties.getIsSendException().get();
            ga.customDimensionEnabled = properties.getIsSendScreen().get();

            // Create the active user tracker
            String activeTrackerId = properties.getActiveTrackingId().get();
            // Only the active user tracker falls back from a property to a resource; the trackers
            // below use resources alone.
            if (TextUtils.isEmpty(activeTrackerId)) {
                activeTrackerId = getString(R.string.ga_active_user_tracker);
            }
            // Most trackers are sampled at 100, while the errors and tips trackers use the sample
            // rate from properties.
            ga.createTrackerFromResource(builder, TrackerName.SCHEDULING_TRACKER, R.string.ga_scheduling_tracker, 100);
            ga.createTracker(builder, TrackerName.ACTIVE_USER_TRACKER, activeTrackerId, 100);
            ga.createTrackerFromResource(builder, TrackerName.APP_INSTALL_TRACKER, R.string.ga_app_install_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.FILE_OPEN_TRACKER, R.string.ga_file_open_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.GOALS_TRACKER, R.string.ga_goals_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.ERRORS_TRACKER, R.string.ga_errors_tracker, sampleRate);
            ga.createTrackerFromResource(builder, TrackerName.TIPS_TRACKER, R.string.ga_tips_tracker, sampleRate);
            ga.createTrackerFromResource(builder, TrackerName.ACCOUNT_TRACKER, R.string.ga_account_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.FILE_OPERATION_TRACKER, R.string.ga_file_operation_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.WIZARD_TRACKER, R.string.ga_wizard_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.ADS_TRACKER, R.string.ga_ads_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.LOGIN_FLOW_TRACKER, R.string.ga_login_flow_tracker, 100);
            ga.createTrackerFromResource(builder, TrackerName.LOGIN_ERROR_TRACKER, R.string.ga_login_error_tracker, 100);
        }
        // Advertising id collection is turned on only for the app tracker, in a separate locked
        // block whose failures are logged rather than thrown.
        try {
            synchronized (ga.lock) {
                TrackerHolder trackerHolder = ga.getTracker(appTrackerName);
                if (trackerHolder != null) {
                    trackerHolder.getTracker().enableAdvertisingIdCollection(true);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "GA Exception", e);
        }
    }

    /**
     * Enables sending event tracking information to Google Analytics.
     * Unless the event is due by its once-per-day filter, builds exact filter "category.action" or "category.*"
     * and drops the event if it matches one of them.
     * Otherwise it calls method {@link #sendInBackground(TrackerName, String, String, String, Long)}
     * to send information about event to Google Analytics.
     *
     * @args category - the event category
     *       action - the event action
     *       trackerName - the tracker name
     *       label - the event label
     *
     * @see #sendInBackground(TrackerName, String, String, String, Long)
     * @see #addEventFilters(String) to add filter for dropped events
     */
    public static void trackEventFiltered(GoogleAnalyticsUtils instance, String category, String action, TrackerName trackerName, String label) {
        // Order matters here, because isAllowedOncePerDay also records the send time when it
        // returns true. An event that is due on the once-per-day list skips the drop filters. Any
        // other event, including a once-per-day one already sent within the day, is dropped only
        // if it matches an event filter on its exact action or on '*'.
        if (!instance.eventTrackingEnabled) {
            return;
        }

        if (!instance.isAllowedOncePerDay(category, action)) {
            synchronized (eventFilters) {
                if (eventFilters.contains(buildFilterKey(category, action))
                        || eventFilters.contains(buildFilterKey(category, "*"))) {
                    return;
                }
            }
        }
        // Passes (label, category, action) into parameters named (category, action, label).
        // Combined with the reordering in sendEvent, the hit gets sendEvent's category as its
        // category, eventValue as its action and eventLabel as its label.
        instance.sendInBackground(trackerName, label, category, action, null);
    }

    public static void sendHit(GoogleAnalyticsUtils instance, TrackerName trackerName, String category, String action, String label, Long value) {
        // Runs on the background runner and holds the instance lock, so lookup and send do not
        // overlap initTrackers. A tracker that was never created sends nothing, and any exception
        // is logged, not thrown.
        try {
            synchronized (instance.lock) {
                TrackerHolder trackerHolder = instance.trackers.get(trackerName);
                if (trackerHolder != null) {
                    HitBuilders.HitBuilder<HitBuilders.EventBuilder> builder = new HitBuilders.EventBuilder();
                    builder.set("&ec", category);
                    builder.set("&ea", action);
                    builder.set("&el", label);
                    // The value is set only when given; trackException passes 0, so exception hits
                    // carry "0" and events carry no value.
                    if (value != null) {
                        builder.set("&ev", Long.toString(value));
                    }
                    Log.debug(TAG, "Tracker: " + trackerHolder.getTrackerId()
                            + "; Category: " + category
                            + "; Action: " + action
                            + "; Label: " + label);
                    trackerHolder.getTracker().send(builder.build());
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "GA Exception", e);
        }
    }

    protected void sendInBackground(TrackerName trackerName, String category, String action, String label, Long value) {
        // Captures the arguments in a lambda and leaves the threading to
        // PackageUtils.runInBackground.
        PackageUtils.runInBackground(() -> sendHit(GoogleAnalyticsUtils.this, trackerName, category, action, label, value));
    }

    private void setCustomDimension(TrackerName trackerName, String dimension, boolean sendEmptySession) {
        try {
            // "&cd" stays set on the tracker for later hits. With sendEmptySession, a screen view
            // is sent only when the new value is non-empty and differs, ignoring case, from the
            // stored one; both callers here pass false.
            if (!customDimensionEnabled) {
                return;
            }
            TrackerHolder tracker = getTracker(trackerName);
            synchronized (lock) {
                if (tracker != null) {
                    tracker.getTracker().set("&cd", dimension);
                    if (sendEmptySession && !TextUtils.isEmpty(dimension) && !dimension.equalsIgnoreCase(customDimension)) {
                        // Send a new screen view when a non-empty dimension changes
                        tracker.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
                    }
                    // Stored only when the tracker exists; a missing tracker leaves the last value
                    // unchanged.
                    customDimension = dimension;
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "GA Exception", e);
        }
    }

    private void createTrackerFromResource(GoogleAnalytics builder, TrackerName trackerName, int trackingIdResId, double sampleRate) {
        String trackingId = getAppContext().getString(trackingIdResId);
        createTracker(builder, trackerName, trackingId, sampleRate);
    }

    private void createTracker(GoogleAnalytics builder, TrackerName trackerName, String trackingId, double sampleRate) {
        // An empty id creates no holder, so that name stays absent from the map; a holder already
        // under the same name is replaced.
        if (!TextUtils.isEmpty(trackingId)) {
            trackers.put(trackerName, new TrackerHolder(builder, trackingId, sampleRate));
        }
    }

    private TrackerHolder getTracker(TrackerName trackerName) {
        return trackers.get(trackerName);
    }

    public void trackAccountEvent(String deviceId, String category, String label) {
        TrackerName trackerName = TrackerName.ACCOUNT_TRACKER;
        // Holds the lock so the dimension is set before the event is passed on; sendEvent only
        // queues the event here.
        synchronized (lock) {
            setCustomDimension(trackerName, deviceId, false);
            sendEvent(trackerName, "Event", category, label);
        }
    }

    public void trackAppEvent(String category, String label) {
        // Example: ("Login", "Done") sends category "Event", action "Login" and label "Done" on
        // the app tracker, filtered under the key "'login'.'done'".
        sendEvent(TrackerName.APP_TRACKER, "Event", category, label);
    }

    public void trackAppEventWithDimension(String dimension, String category, String label) {
        synchronized (lock) {
            TrackerName trackerName = TrackerName.APP_TRACKER;
            setCustomDimension(trackerName, dimension, false);
            sendEvent(trackerName, "Event", category, label);
        }
    }

    public void trackError(String category, String action, String label) {
        trackException(TrackerName.ERRORS_TRACKER, category, action, label);
    }

    public void trackTip(String eventLabel, String eventTip) {
        sendEvent(TrackerName.TIPS_TRACKER, "Event", eventLabel, eventTip);
    }

    /**
     * Enables sending exception tracking information to Google Analytics.
     *
     * @param throwable the exception or error which is thrown
     * @see #trackException(TrackerName, String, String, String) to send information to Google Analytics
     */
    public void trackThrowable(Throwable throwable) {
        TrackerName trackerName = TrackerName.ERRORS_TRACKER;
        StringBuilder builder = new StringBuilder();
        // The class name becomes the category and the message becomes the action; a null message
        // is replaced with "exception" in trackException.
        appendStackTrace(builder, throwable);
        String description = builder.toString();
        trackException(trackerName, throwable.getClass().getName(), throwable.getMessage(), description);
    }

    /**
     * Enables sending exception tracking information to Google Analytics.
     * Creates exception action, if in argument was passed empty value.
     * Unless the exception is due by its once-per-day filter, builds exact filter "category.action" or "category.*"
     * and drops the exception if it matches one of them.
     * Keeps only the first line and the application's own stack frames of the description if it is specified.
     * Creates event using exception category, action and description.
     * Sends event information to Google Analytics using
     * {@link #sendInBackground(TrackerName, String, String, String, Long)}
     *
     * @param trackerName the tracker name
     * @param category the exception category
     * @param action the exception action
     * @param description the exception description
     * @see #sendInBackground(TrackerName, String, String, String, Long) for sending exception information to Google Analytics
     * @see #addExceptionFilters(String) to add filter for dropped exceptions
     */
    private void trackException(TrackerName trackerName, String category, String action, String description) {
        // Replaced before the filter checks, so exception filters and once-per-day keys see
        // "exception" in place of an empty action.
        if (TextUtils.isEmpty(action)) {
            action = "exception";
        }
        if (!exceptionTrackingEnabled) {
            return;
        }

        // Exceptions without a category are never sent.
        if (TextUtils.isEmpty(category)) {
            return;
        }

        if (!isAllowedOncePerDay(category, action)) {
            synchronized (exceptionFilters) {
                if (exceptionFilters.contains(buildFilterKey(category, action))
                        || exceptionFilters.contains(buildFilterKey(category, "*"))) {
                    return;
                }
            }
        }
        // Keeps the first line and then only lines that start with a tab, "at " and the app
        // package name, dropping every other frame. An empty description is sent unchanged.
        if (!TextUtils.isEmpty(description)) {
            StringBuilder descriptionBuffer = new StringBuilder(description.length());
            Scanner scanner = new Scanner(description);
            if (scanner.hasNextLine()) {
                String firstLine = scanner.nextLine();
                descriptionBuffer.append(firstLine).append(LINE_SEPARATOR);

                String getAppPackage = "\tat " + getPackageName();
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (line.startsWith(getAppPackage)) {
                        descriptionBuffer.append(line).append(LINE_SEPARATOR);
                    }
                }
            }
            scanner.close();
            description = descriptionBuffer.toString();
        }
        // Category, action and the shortened description become the hit's category, action and
        // label, with value 0.
        sendInBackground(trackerName, category, action, description, 0L);
    }

    public static String buildOnOffLabel(String label, boolean enabled) {
        // Example: ("Sound", true) gives "Sound - On".
        return new StringBuilder().append(label).append(enabled ? " - On" : " - Off").toString();
    }

    public static String joinLabels(String...args) {
        // Example: ("A", "B", "C") gives "A - B - C".
        return TextUtils.join(" - ", args);
    }

    private void appendStackTrace(StringBuilder stringBuilder, Throwable throwable) {
        // Recurses into the cause before appending this throwable's trace, adding one line
        // separator per level. For A caused by B caused by C, the text is two separators, then C's
        // trace, then B's, and A's last.
        if (throwable.getCause() != null) {
            stringBuilder.append(LINE_SEPARATOR);
            appendStackTrace(stringBuilder, throwable.getCause());
        }
        stringBuilder.append(android.util.Log.getStackTraceString(throwable));
    }

    public void sendEvent(TrackerName trackerName, String category, String eventValue, String eventLabel) {
        // Hands filtering and sending to runInNotUIThread. The filter key is built from eventValue
        // and eventLabel, not from category; for example, (APP_TRACKER, "Event", "Login", "Done")
        // is checked against "'login'.'done'" and "'login'.'*'".
        runInNotUIThread(() -> trackEventFiltered(this, eventValue, eventLabel, trackerName, category));
    }

    public void addEventFilters(String rawFilters) {
        // KeyValueParser.parse splits the raw string into key and value entries. An entry with an
        // empty value is stored with the action '*', which filters its whole category; for
        // example, ("Upload", "") adds "'upload'.'*'". Filters only accumulate until clearFilters
        // runs.
        List<Map.Entry<String, String>> filters = KeyValueParser.parse(rawFilters);
        for (Map.Entry<String, String> filter : filters) {
            String key = filter.getKey();
            String value = TextUtils.isEmpty(filter.getValue()) ? "*" : filter.getValue();

            synchronized (eventFilters) {
                String exactFilterKey = buildFilterKey(key, value);
                addFilterIfNotEmpty(eventFilters, exactFilterKey);
                Log.debug(TAG, String.format("Add event filter: %s", exactFilterKey));
            }
        }
    }

    public void addSendOncePerDayFilters(String rawFilters) {
        // Parsed the same way as in addEventFilters, but stored in the once-per-day set.
        List<Map.Entry<String, String>> filters = KeyValueParser.parse(rawFilters);
        for (Map.Entry<String, String> filter : filters) {
            String key = filter.getKey();
            String value = TextUtils.isEmpty(filter.getValue()) ? "*" : filter.getValue();

            synchronized (sendOncePerDayFilters) {
                String exactFilterKey = buildFilterKey(key, value);
                addFilterIfNotEmpty(sendOncePerDayFilters, exactFilterKey);
                Log.debug(TAG, String.format("Add event send one day filter: %s", exactFilterKey));
            }
        }
    }

    public void addExceptionFilters(String rawFilters) {
        // Parsed the same way as in addEventFilters, but stored in the exception filter set.
        List<Map.Entry<String, String>> filters = KeyValueParser.parse(rawFilters);
        for (Map.Entry<String, String> filter : filters) {
            String key = filter.getKey();
            String value = TextUtils.isEmpty(filter.getValue()) ? "*" : filter.getValue();

            synchronized (exceptionFilters) {
                String exactFilterKey = buildFilterKey(key, value);
                addFilterIfNotEmpty(exceptionFilters, exactFilterKey);
                Log.debug(TAG, String.format("Add exception filter: %s", exactFilterKey));
            }
        }
    }

    public boolean isAllowedOncePerDay(String category, String action) {
        // Returns true only for a category and action on the once-per-day list, matched exactly or
        // through '*', whose exact key was not accepted in the last day; in that case it records
        // the current time for the key. The comparison is a strict '>', so a send at t refuses a
        // call at t + 86,400,000 ms and accepts one at t + 86,400,001 ms. A match through '*'
        // still keeps its time under the exact action.
        synchronized (sendOncePerDayFilters) {
            boolean res = false;
            synchronized (sendOncePerDayFilters) {
                res = sendOncePerDayFilters.contains(buildFilterKey(category, action));
                res |= sendOncePerDayFilters.contains(buildFilterKey(category, "*"));
            }
            if (!res) {
                return false;
            }
            String key = buildFilterKey(category, action);
            Long currentTime = System.currentTimeMillis();
            if (lastSentTimes.containsKey(key)) {
                Long lastSent = lastSentTimes.get(key);
                if (currentTime - lastSent > DateUtils.DAY_IN_MILLIS) {
                    res = true;
                } else {
                    res = false;
                }
            } else {
                res = true;
            }
            if (res) {
                lastSentTimes.put(key, currentTime);
            }
            return res;
        }
    }

    public void clearFilters() {
        // Leaves lastSentTimes, the trackers and the enable flags as they are.
        synchronized (sendOncePerDayFilters) {
            sendOncePerDayFilters.clear();
        }
        synchronized (eventFilters) {
            eventFilters.clear();
        }
        synchronized (exceptionFilters) {
            exceptionFilters.clear();
        }
    }
}
