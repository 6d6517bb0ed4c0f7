/*
 * Helpers that flag URIs as sync-adapter calls and queue a reset of a row's state to idle. Both
 * reset methods end in applyIdleState, which always flags its URI and touches only rows that are
 * not already idle.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

public class SyncStateOperations {

    /**
     * Returns the URI unchanged when syncAdapter is false. Otherwise it appends
     * caller_is_syncadapter=true as a query parameter.
     */
    public static Uri withSyncAdapterFlag(Uri uri, boolean syncAdapter) {
        return syncAdapter ? uri.buildUpon().appendQueryParameter(
                "caller_is_syncadapter", "true").build() : uri;
    }

    /**
     * Queues the same idle reset as resetState.
     */
    public static void resetStateWithArgs(Uri uri,
                                          int state, String stateExtra,
                                          BatchOperation batch) {
        applyIdleState(uri, batch);
    }

    public static void resetState(Uri uri, BatchOperation batch) {
        applyIdleState(uri, batch);
    }

    private static void applyIdleState(Uri uri, BatchOperation batch) {
        ContentValues values = new ContentValues();
        // state is set to the STATE_IDLE value and state_extra to the empty string.
        values.put("state", CloudContract.StateValues.STATE_IDLE.getValue());
        values.put("state_extra", "");

        // This is always flagged as a sync-adapter call, whatever fromSyncAdapter the caller used
        // elsewhere.
        Uri stateUri = withSyncAdapterFlag(uri, true);
        batch.addOperation(ContentProviderOperation
                .newUpdate(stateUri).withValues(values)
                .withSelection(idleSelection, null).build());
    }

    /**
     * The selection is state<> the idle value, so rows that are already idle are not rewritten.
     */
    private static final String idleSelection = new StringBuilder(
            "state<>").append(CloudContract.StateValues.STATE_IDLE.getValue()).toString();
}
