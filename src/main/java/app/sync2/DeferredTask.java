/*
 * Holds two untyped objects that each interface method reads differently. As a batch callback, it
 * casts them to a source id and a callback, queues folder count updates in a new batch and
 * executes that batch with the callback. As a supplier, it adds the second object to the first as
 * invite items and returns null.
 */
package app.sync2;

import callbacks.Invoker;
import invites.InviteRequestBuilder;

import com.lanvilor.platform.BatchOperation;

import java.util.HashSet;

public final class DeferredTask implements BatchOperation.BatchCallback, Invoker.Supplier {

    public final Object first;
    public final Object second;

    public DeferredTask(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onChanged(HashSet  uris) {
        String sourceId = (String) first;
        BatchOperation.BatchCallback runnable = (BatchOperation.BatchCallback) second;

        BatchOperation batchOperation = new BatchOperation();
        FileDatabase.updateFolderCounts(sourceId, batchOperation);
        batchOperation.execute(runnable);
    }

    @Override
    public Object get() {
        InviteRequestBuilder.addItems((InviteRequestBuilder) first, (Iterable) second);
        return null;
    }

}
