package com.lanvilor.core;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.C_2;

import com.artifex.mupdfdemo.K_2;
import com.lanvilor.client.FolderEntry;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.google.firebase.crashlytics.internal.common.J_2;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import callbacks.Invoker;
import events.Event;
import events.EventHub;
import observers.Notifier;
import tasks.PendingTask;
import tasks.TaskCallback;
import values.Value;

/**
 * One class serves several callback interfaces. Each method casts payload to its own type, so an
 * instance works only through the interface it was built for. Any other use throws
 * ClassCastException.
 */
public final class MultiCallback
        implements C_2.a_2, BatchOperation.BatchCallback, Invoker.Supplier,
        EventHub.Listener, TaskCallback
{
    public final int kind;
    public final Object payload;

    public MultiCallback(Object paramObject, int paramInt)
    {
        this.kind = paramInt;
        this.payload = paramObject;
    }

    @Override
    public void onChanged(HashSet paramHashSet)
    {
        // Kind 1 expects a FolderEntry payload. Any other kind expects a folder id String.
        switch (this.kind)
        {
            case 1:

                FolderEntry localFileNotification = (FolderEntry)this.payload;
                // URIs are added only to a set that already has entries, so an empty change set
                // stays empty.
                if (!paramHashSet.isEmpty())
                {
                    paramHashSet.add(CloudContract.Files2.getSearchCategoriesUri());
                    paramHashSet.add(CloudContract.FolderUris.getFolderContentsUri(localFileNotification.getSourceId()));
                    if (PackageUtils.is4sharedReader())
                        K_2.a(paramHashSet);
                    // The parent folder is refreshed and its download status resynced only when a
                    // parent id is present.
                    if (!TextUtils.isEmpty(localFileNotification.getParentId()))
                    {
                        paramHashSet.add(CloudContract.FolderUris.getFolderContentsUri(localFileNotification.getParentId()));
                        SyncService.syncFolderDownloadStatus(localFileNotification.getParentId(), false);
                    }
                }
                break;
            default:
                paramHashSet.add(CloudContract.FolderUris.getFolderContentsUri((String)payload));
                paramHashSet.add(CloudContract.Files2.getSearchCategoryUri(0L));
                if (PackageUtils.is4sharedReader())
                    K_2.a(paramHashSet);
                break;
        }
    }

    @Override
    public Object onTask(PendingTask paramPendingTask)
    {
        CountDownLatch localCountDownLatch = (CountDownLatch)payload;
        int ignored = J_2.b;
        // Releases the thread waiting on the latch. The result is always null.
        localCountDownLatch.countDown();
        return null;
    }

    @Override
    public Object get()
    {
        return ((Value) this.payload).get();
    }

    @Override
    public void onEvent(Event paramEvent)
    {
        Notifier.dispatch((Notifier) this.payload, paramEvent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem paramMenuItem)
    {
        ShareFolderPrefs.onPermissionSelected((ShareFolderPrefs) this.payload, paramMenuItem);
        // Returning true marks the menu click as consumed.
        return true;
    }
}
