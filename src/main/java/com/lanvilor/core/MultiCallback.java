/*
 * Serves as five callbacks at once, each reading payload as the type its interface needs. An
 * instance works only through the interface that matches its payload: a CountDownLatch for then, a
 * Provider for get, a Publisher for handle, a ShareFolderPrefs for menu clicks, and for onChanged
 * a CloudItem with kind 1 or a folder id String otherwise. A mismatch throws ClassCastException.
 */
package com.lanvilor.core;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import callbacks.Invoker;

public final class MultiCallback
        implements PopupMenu.OnMenuItemClickListener, BatchOperation.BatchCallback, Invoker.Supplier,
        EventHandler, Continuation
{
    /**
     * Selects the onChanged branch; the other callbacks ignore it.
     */
    public final int kind;
    public final Object payload;

    public MultiCallback(Object payload, int kind)
    {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onChanged(HashSet uris)
    {
        // Kind 1 expects a CloudItem payload. Any other kind expects a folder id String.
        switch (this.kind)
        {
            case 1:

                CloudItem item = (CloudItem)this.payload;
                // Nothing is added to an empty set, so kind 1 only extends a change that already
                // touched some URI.
                if (!uris.isEmpty())
                {
                    uris.add(CloudContract.Files2.getSearchCategoriesUri());
                    uris.add(CloudContract.FolderUris.getFolderContentsUri(item.getSourceId()));
                    if (PackageUtils.is4sharedReader())
                        ReaderViewMapper.addDefaultUris(uris);
                    // When there is a parent id, its contents URI is added as well and its
                    // download status is synced.
                    if (!TextUtils.isEmpty(item.getParentId()))
                    {
                        uris.add(CloudContract.FolderUris.getFolderContentsUri(item.getParentId()));
                        SyncService.syncFolderDownloadStatus(item.getParentId(), false);
                    }
                }
                break;
            default:
                uris.add(CloudContract.FolderUris.getFolderContentsUri((String)payload));
                uris.add(CloudContract.Files2.getSearchCategoryUri(0L));
                if (PackageUtils.is4sharedReader())
                    ReaderViewMapper.addDefaultUris(uris);
                break;
        }
    }

    @Override
    public Object then(Task task)
    {
        CountDownLatch latch = (CountDownLatch)payload;
        // Releases one count of the waiting latch when the task completes, and returns null as the
        // continuation result.
        latch.countDown();
        return null;
    }

    @Override
    public Object get()
    {
        return ((Provider) this.payload).get();
    }

    @Override
    public void handle(Event event)
    {
        ((Publisher) this.payload).publish(event);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Returning true marks the click as handled.
        ShareFolderPrefs.onPermissionSelected((ShareFolderPrefs) this.payload, item);
        return true;
    }
}
