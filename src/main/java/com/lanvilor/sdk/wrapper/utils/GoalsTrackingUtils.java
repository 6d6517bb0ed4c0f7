/*
 * Reports which earlier step most recently came before a user's first upload or first
 * add-to-account, and how long ago that step happened. Callers record earlier steps with
 * recordPrevEvent. registerReceivers listens on the local broadcast manager for a completed upload
 * or a file-added broadcast, and each one calls reportGoal on the GoalsTracker instance.
 * reportGoal sets a stored preference so that it reports only once. It credits the newest matching
 * prior event from the GoalPair table, sends it to the goals tracker and unregisters both
 * receivers.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadStatusReceiver;

import java.util.HashMap;
import java.util.HashSet;

import static com.lanvilor.sdk.wrapper.utils.PackageUtils.getAppContext;
import static com.lanvilor.sdk.wrapper.utils.PackageUtils.getLocalBroadcastManager;
import static com.lanvilor.sdk.wrapper.utils.PackageUtils.is4sharedReader;

public class GoalsTrackingUtils {

    /**
     * Holds the firstFileAdded preference; reportGoal and registerReceivers both dereference it,
     * so it must be set before either one runs.
     */
    GoalTrackingPrefs settings;
    /**
     * Keeps the newest time for each prior event; recordPrevEvent overwrites it, and reportGoal
     * removes entries once a goal is reported.
     */
    private HashMap<PrevEvent, Long> prevEventTimes = new HashMap<>();
    private HashSet<GoalPair> goalPairs = null;

    /**
     * Built lazily on first use. UPLOAD and ADD_TO_ACCOUNT can be credited to LOGIN or
     * NOTIFICATION_B, and LOGIN can be credited to NOTIFICATION_A.
     */
    private HashSet<GoalPair> getGoalPairs() {
        if (goalPairs == null) {
            goalPairs = new HashSet<>(5);
            goalPairs.add(new GoalPair(MainEvent.UPLOAD, PrevEvent.LOGIN));
            goalPairs.add(new GoalPair(MainEvent.ADD_TO_ACCOUNT, PrevEvent.LOGIN));
            goalPairs.add(new GoalPair(MainEvent.UPLOAD, PrevEvent.NOTIFICATION_B));
            goalPairs.add(new GoalPair(MainEvent.ADD_TO_ACCOUNT, PrevEvent.NOTIFICATION_B));
            goalPairs.add(new GoalPair(MainEvent.LOGIN, PrevEvent.NOTIFICATION_A));
        }
        return goalPairs;
    }

    public void recordPrevEvent(PrevEvent prevEvent) {
        prevEventTimes.put(prevEvent, System.currentTimeMillis());
    }

    /**
     * Uses value equality over both events, so the set holds each pairing once.
     */
    public class GoalPair {
        public PrevEvent prevEvent;
        public MainEvent mainEvent;

        public GoalPair(MainEvent mainEvent, PrevEvent prevEvent) {
            this.prevEvent = prevEvent;
            this.mainEvent = mainEvent;
        }

        @Override
        public int hashCode() {
            int result = prevEvent != null ? prevEvent.hashCode() : 0;
            result = 31 * result + (mainEvent != null ? mainEvent.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            GoalPair goalPair = (GoalPair) obj;

            if (prevEvent != goalPair.prevEvent) return false;
            return mainEvent == goalPair.mainEvent;

        }
    }

    public enum PrevEvent {
        LOGIN("Login"),
        NOTIFICATION_A("Notification A"),
        NOTIFICATION_B("Notification B");

        private String value;

        PrevEvent(String value) {
            this.value = value;
        }
    }

    public enum MainEvent {
        LOGIN("Login"),
        UPLOAD("Upload - First"),
        ADD_TO_ACCOUNT("Add to my account - First");

        private String value;

        MainEvent(String value) {
            this.value = value;
        }
    }

    private enum TimeLabel {
        NONE(""),
        MINUTES("5 Minutes"),
        HOUR("Hour"),
        DAY("Day"),
        WEEK("Week"),
        MONTH("Month");

        private String value;

        TimeLabel(String value) {
            this.value = value;
        }

        /**
         * Sorts the age of prevTime into buckets, each bound inclusive: up to 5 minutes, an hour,
         * a day, a week, else MONTH. Example: an event 2 hours ago gives DAY. A prevTime in the
         * future gives a negative delta and so MINUTES; NONE is never returned here.
         */
        public static TimeLabel getTimeLabel(long prevTime) {
            long delta = System.currentTimeMillis() - prevTime;
            if (delta <= DateUtils.MINUTE_IN_MILLIS * 5) {
                return MINUTES;
            } else if (delta <= DateUtils.HOUR_IN_MILLIS) {
                return HOUR;
            } else if (delta <= DateUtils.DAY_IN_MILLIS) {
                return DAY;
            } else if (delta <= DateUtils.WEEK_IN_MILLIS) {
                return WEEK;
            } else {
                return MONTH;
            }
        }
    }


    public void reportGoal(MainEvent mainEvent) {
        // The preference is set before anything is sent, so only the first call ever reports;
        // later calls go straight to unregistering.
        if (!settings.firstFileAddedPref().getOr(Boolean.FALSE)) {
            settings.firstFileAddedPref().put(Boolean.TRUE);
            PrevEvent maxPrevEvent = null;
            long maxEventTime = 0;
            // Reads the table and the times of the GoalsTracker instance, not those of this
            // object.
            GoalsTrackingUtils gt = GoalsTracker.getInstance(getAppContext());
            for (GoalPair goalPair : gt.getGoalPairs()) {
                if (goalPair.mainEvent == mainEvent && gt.prevEventTimes.containsKey(goalPair.prevEvent)) {
                    // The strict '>' starting from 0 keeps the newest recorded prior event; when
                    // times are equal, the one met first in set iteration wins.
                    if (gt.prevEventTimes.get(goalPair.prevEvent) > maxEventTime) {
                        maxEventTime = gt.prevEventTimes.get(goalPair.prevEvent);
                        maxPrevEvent = goalPair.prevEvent;
                    }
                }
            }
            // Nothing is sent when no paired prior event was recorded, but the preference stays
            // set. Example: LOGIN 10 minutes ago and NOTIFICATION_B 3 minutes ago, then an upload
            // completes; NOTIFICATION_B is newer, so the hit carries "Upload - First",
            // "Notification B", "5 Minutes".
            if (maxPrevEvent != null) {
                TimeLabel label = TimeLabel.getTimeLabel(gt.prevEventTimes.get(maxPrevEvent));
                GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.GOALS_TRACKER, mainEvent.value, maxPrevEvent.value, label.value);
                // Clears the times of every prior event paired with this main event, and stops
                // early once the map is empty.
                for (GoalPair goalPair : gt.getGoalPairs()) {
                    if (goalPair.mainEvent == mainEvent && gt.prevEventTimes.containsKey(goalPair.prevEvent)) {
                        gt.prevEventTimes.remove(goalPair.prevEvent);
                        if (gt.prevEventTimes.size() == 0) {
                            break;
                        }
                    }
                }
            }
        }
        // Runs on every call, whether or not anything was reported, so after the first goal
        // neither receiver stays registered.
        if (uploadReceiver != null) {
            getLocalBroadcastManager().unregisterReceiver(uploadReceiver);
            uploadReceiver = null;
        }
        if (fileAddedReceiver != null) {
            getLocalBroadcastManager().unregisterReceiver(fileAddedReceiver);
            fileAddedReceiver = null;
        }
    }

    /**
     * Static, so all instances share one registration of each receiver.
     */
    private static BroadcastReceiver uploadReceiver, fileAddedReceiver;

    protected void registerReceivers() {
        // Nothing is registered when the PackageUtils check here returns true.
        if (is4sharedReader()) {
            return;
        }
        // Registers only while no goal has been reported; the null checks prevent a second
        // registration.
        if (!settings.firstFileAddedPref().getOr(Boolean.FALSE)) {
            if (uploadReceiver == null) {
                uploadReceiver = new UploadCompletedReceiver();
                IntentFilter filter = UploadStatusReceiver.createFilter();
                getLocalBroadcastManager().registerReceiver(uploadReceiver, filter);
            }
            if (fileAddedReceiver == null) {
                fileAddedReceiver = new AddToAccountReceiver();
                getLocalBroadcastManager().registerReceiver(fileAddedReceiver, new IntentFilter("file_added_to_account"));
            }
        }
    }

    private static class AddToAccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String newItemId = intent.getStringExtra("new_id");
            // Only a broadcast with a non-empty "new_id" extra counts as an added file.
            if (!TextUtils.isEmpty(newItemId)) {
                GoalsTracker.getInstance(getAppContext()).reportGoal(MainEvent.ADD_TO_ACCOUNT);
            }
        }
    }

    private static class UploadCompletedReceiver extends UploadStatusReceiver {

        @Override
        protected void onStatusChanged(UploadInfo info) {
            UploadInfo.UploadStatus status = info.getStatus();
            // Other statuses are ignored; only a completed upload reports the goal.
            if (status == UploadInfo.UploadStatus.COMPLETED) {
                GoalsTracker.getInstance(getAppContext()).reportGoal(MainEvent.UPLOAD);
            }
        }
    }


}
