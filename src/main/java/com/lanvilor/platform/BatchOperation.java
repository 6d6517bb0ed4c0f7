/*
 * Queues content provider operations against the CloudContract authority, applies them in a single
 * applyBatch call, and then reports which URIs changed. The add and update methods fill the
 * operations list, and markChanged adds URIs directly. execute applies the list on the calling
 * thread, or through a background TaskRunnable when called from the UI thread. Afterwards the URI
 * set goes to the caller's callback, which may add to it, then to Registrar.dispatch and
 * NotifyChangeController. Both collections are emptied at the end, so the same instance can be
 * filled and executed again.
 */
package com.lanvilor.platform;

import startup.Registrar;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.dispatch2.TaskRunnable;
import app.sync2.NotifyChangeController;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Collects content provider operations and applies them as one batch.
 * Call execute() to run them; the changed URIs are passed to the callback and notified.
 */

public class BatchOperation {

    /**
     * Pending operations in insertion order. applyBatch returns its results in the same order, and
     * executeOperations pairs each result with its operation by index.
     */
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>(50);

    /**
     * URIs from applied operations and from markChanged. It keeps its contents across add calls
     * until notifyChanged clears it, so URIs marked before execute are reported with that batch.
     */
    private final HashSet<Uri> changedUris = new HashSet<>(50);

    public interface BatchCallback {
        void onChanged(HashSet<Uri> uris);
    }

    /**
     * Runs the batch directly on the current thread, without the UI-thread check that execute
     * makes.
     */
    public static void runBatch(final BatchOperation batch, final BatchCallback callback) {
        batch.executeOperations(callback);
    }

    /**
     * With no operations, the marked URIs are still reported. A failed applyBatch is only logged:
     * results stay null and no operation URIs are added, but the list is still cleared and the
     * callback still runs with what markChanged collected.
     */
    private void executeOperations(BatchCallback callback) {
        ContentProviderResult[] results = null;
        if (operations.size() == 0) {
            notifyChanged(callback);
            return;
        }

        try {
            results = PackageUtils.getContentResolver()
                    .applyBatch(CloudContract.AUTHORITY, operations);
        } catch (OperationApplicationException | RemoteException e) {
            Log.error("BatchOperation", "Execute failed: " + e.getMessage(), e);
        }

        if (results != null) {
            for (int index = 0; index < operations.size(); ++index) {
                ContentProviderOperation operation = operations.get(index);
                ContentProviderResult result = results[index];

                // An operation counts as a change when it returned a URI or touched at least one
                // row. For example, an update matching 0 rows adds nothing, while a delete with
                // count 3 adds its target URI. The operation's own URI is recorded, not
                // result.uri.
                if (result.uri != null) {
                    changedUris.add(operation.getUri());
                } else if (result.count != null && result.count > 0) {
                    changedUris.add(operation.getUri());
                }
            }
        }

        // This runs after a failure too, so a later execute does not reapply these operations.
        operations.clear();

        notifyChanged(callback);
    }

    private void notifyChanged(BatchCallback callback) {
        // The callback receives the live set, not a copy, so any URIs it adds are dispatched and
        // notified below.
        if (callback != null) {
            callback.onChanged(changedUris);
        }
        // Handlers registered at start-up add the URIs that every change touches.
        if (!changedUris.isEmpty()) {
            Registrar.dispatch(changedUris);
        }

        if (!changedUris.isEmpty()) {
            // A copy is passed because the set is cleared on the next line and reused by this
            // instance.
            NotifyChangeController.getInstance().notifyChanges(new HashSet<>(changedUris));
        }
        changedUris.clear();
    }

    public void addOperation(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * Adds a delete operation.
     *
     * @param uri       uri to delete from
     * @param where     part of db query SELECT * FROM name WHERE ...
     * @param whereArgs part of db query SELECT * FROM name WHERE ...
     */
    public void addDelete(Uri uri, String where, String[] whereArgs) {
        ContentProviderOperation.Builder update = ContentProviderOperation.newDelete(uri);
        // Without a selection the delete has no WHERE clause and applies to every row the URI
        // addresses.
        if (!TextUtils.isEmpty(where)) {
            update.withSelection(where, whereArgs);
        }

        final ContentProviderOperation operation = update.build();
        operations.add(operation);
    }

    /**
     * Adds an insert operation; the selection arguments are not applied.
     */
    public void addInsert(Uri uri, ContentValues cv, String where, String[] whereArgs) {
        ContentProviderOperation.Builder update = ContentProviderOperation.newInsert(uri);
        update.withValues(cv);
        if (!TextUtils.isEmpty(null)) {
            update.withSelection(null, null);
        }

        final ContentProviderOperation operation = update.build();
        operations.add(operation);

    }

    /**
     * Marks a uri as changed without adding an operation.
     *
     * @param uri changed uri
     */
    public void markChanged(Uri uri) {
        changedUris.add(uri);
    }

    public void addUpdate(Uri uri, ContentValues cv,
                          String where, String[] whereArgs) {
        ContentProviderOperation.Builder update = ContentProviderOperation.newUpdate(uri);
        // The builder rejects an update with no values, so a null cv is replaced by a single
        // placeholder column.
        if (cv == null) {
            cv = new ContentValues(1);
            cv.put("tmp_transaction", Boolean.TRUE);
        }

        update.withValues(cv);
        if (!TextUtils.isEmpty(where)) {
            update.withSelection(where, whereArgs);
        }

        final ContentProviderOperation operation = update.build();
        operations.add(operation);

    }

    /**
     * Executes operations once there are 50 or more.
     *
     * @param callback unused
     */
    @Deprecated
    public void flushIfFull(BatchCallback callback) {
        // The threshold equals the initial capacity of the operations list.
        if (operations.size() >= 50) {
            execute(null);
        }
    }

    public void execute(BatchCallback callback) {
        // On the UI thread, the batch and callback go to a TaskRunnable started by
        // runInBackground, so execute returns before anything is applied. Elsewhere the batch runs
        // synchronously.
        if (PackageUtils.isUIThread()) {
            PackageUtils.runInBackground(new TaskRunnable(this, callback, 4));
        } else {
            executeOperations(callback);
        }
    }

    public void add(ContentProviderOperation operation) {
        addOperation(operation);
    }

    /**
     * Queues an insert only; no existing row is looked up or updated here.
     */
    public void insertOrUpdate(Uri uri, ContentValues cv, String where, String[] whereArgs) {
        addInsert(uri, cv, where, whereArgs);
    }

    public void update(Uri uri, ContentValues cv, String where, String[] whereArgs) {
        addUpdate(uri, cv, where, whereArgs);
    }
}
