/*
 * A base receiver for progress of items identified by source ID, carried over the app's local
 * broadcast manager. The static senders pack source ID, type and either byte counts or a state
 * into intents under one of two actions, and register subscribes an instance to both actions.
 * onReceive drops intents whose source ID matches neither the primary nor the secondary ID set on
 * the instance. It then decodes the extras and hands them to one of the two abstract callbacks.
 */
package com.lanvilor.views.items;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public abstract class UpdateProgressReceiver extends BroadcastReceiver {

    /**
     * Shared by all instances; built once in the static block and listing both actions the senders
     * use.
     */
    private final static IntentFilter progressFilter;

    /**
     * Both start null. TextUtils.equals counts null as matching null, and a missing source_id
     * reads as null, so such an intent matches while an ID is unset.
     */
    private String primarySourceId = null;
    private String secondarySourceId = null;

    static {
        progressFilter = new IntentFilter();
        progressFilter.addAction("action_update_state");
        progressFilter.addAction("action_update_progress");
    }

    public static void sendProgressBroadcast(final String sourceId, final IProgressItem.ProgressType type,
                                             final long progress, final long total) {
        // Nothing is sent for a null or empty ID.
        if (!TextUtils.isEmpty(sourceId)) {
            final Intent intent = new Intent("action_update_progress");
            intent.putExtra("source_id", sourceId);
            // The type travels as its ordinal and is rebuilt by indexing values(), so sender and
            // receiver depend on the same constant order.
            intent.putExtra("progress_type", type.ordinal());
            intent.putExtra("progress_state", IProgressItem.ProgressState.PROGRESS);
            intent.putExtra("progress", progress);
            intent.putExtra("max", total);
            PackageUtils.sendLocalBroadcast(intent);
        }
    }

    public static void sendStateBroadcast(final String sourceId, final IProgressItem.ProgressType type,
                                          final IProgressItem.ProgressState state) {
        if (!TextUtils.isEmpty(sourceId)) {
            final Intent intent = new Intent("action_update_state");
            intent.putExtra("source_id", sourceId);
            intent.putExtra("progress_type", type.ordinal());
            // The state also travels as an ordinal, decoded in onReceive by indexing
            // ProgressState.values().
            intent.putExtra("progress_state", state.ordinal());
            PackageUtils.sendLocalBroadcast(intent);
        }
    }

    /**
     * Protected so a subclass can change how intents are matched.
     */
    protected boolean matchesSourceId(String sourceId) {
        return TextUtils.equals(sourceId, primarySourceId)
                || TextUtils.equals(sourceId, secondarySourceId);
    }

    public void register() {
        // Subscribes this instance to both actions in progressFilter; filtering by source ID
        // happens in onReceive.
        PackageUtils.getLocalBroadcastManager().registerReceiver(this, progressFilter);
    }

    public void setSecondarySourceId(String sourceIdSecondary) {
        this.secondarySourceId = sourceIdSecondary;
    }

    public void setPrimarySourceId(String sourceIdPrimary) {
        this.primarySourceId = sourceIdPrimary;
    }

    /**
     * Handles the received events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String sourceId = intent.getStringExtra("source_id");
        if (matchesSourceId(sourceId)) {
            // A missing type extra defaults to ordinal 0, the first ProgressType; an ordinal
            // outside values() throws ArrayIndexOutOfBoundsException.
            IProgressItem.ProgressType type = IProgressItem.ProgressType.values()[intent.getIntExtra("progress_type", 0)];

            // An action other than the two below matches no case and triggers no callback.
            switch (intent.getAction()) {
                case "action_update_progress":
                    // Missing extras read as 0, so a bare intent reports 0 of 0.
                    final long progress = intent.getLongExtra("progress", 0L);
                    final long total = intent.getLongExtra("max", 0L);
                    onProgressUpdated(sourceId, type, progress, total);
                    break;
                case "action_update_state":
                    // A missing state extra defaults to the first ProgressState.
                    IProgressItem.ProgressState state = IProgressItem.ProgressState.values()[intent.getIntExtra("progress_state", 0)];
                    onStateUpdated(sourceId, type, state);
                    break;
            }
        }
    }

    /**
     * Notifies about the progress changes.
     *
     * @param sourceId Source ID to notify about.
     * @param type The type of progress to update.
     * @param progress Current progress.
     * @param total Maximum progress.
     */
    public abstract void onProgressUpdated(final String sourceId, final IProgressItem.ProgressType type,
                                           final long progress, final long total);

    /**
     * Notifies about the progress state changes.
     *
     * @param sourceId Source ID to notify about.
     * @param type The type of progress to update.
     * @param state Current progress state.
     */
    public abstract void onStateUpdated(final String sourceId, final IProgressItem.ProgressType type,
                                        final IProgressItem.ProgressState state);

}
