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

/**
 * One class serves several callback interfaces. Each method casts payload to its own type, so an
 * instance works only through the interface it was built for. Any other use throws
 * ClassCastException.
 */
public final class MultiCallback
        implements PopupMenu.OnMenuItemClickListener, BatchOperation.BatchCallback, Invoker.Supplier,
        EventHandler, Continuation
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
        // Kind 1 expects a CloudItem payload. Any other kind expects a folder id String.
        switch (this.kind)
        {
            case 1:

                CloudItem localFileNotification = (CloudItem)this.payload;
                // URIs are added only to a set that already has entries, so an empty change set
                // stays empty.
                if (!paramHashSet.isEmpty())
                {
                    paramHashSet.add(CloudContract.Files2.getSearchCategoriesUri());
                    paramHashSet.add(CloudContract.FolderUris.getFolderContentsUri(localFileNotification.getSourceId()));
                    if (PackageUtils.is4sharedReader())
                        ReaderViewMapper.addDefaultUris(paramHashSet);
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
                    ReaderViewMapper.addDefaultUris(paramHashSet);
                break;
        }
    }

    @Override
    public Object then(Task paramPendingTask)
    {
        CountDownLatch localCountDownLatch = (CountDownLatch)payload;
        // Releases the thread waiting on the latch. The result is always null.
        localCountDownLatch.countDown();
        return null;
    }

    @Override
    public Object get()
    {
        return ((Provider) this.payload).get();
    }

    @Override
    public void handle(Event paramEvent)
    {
        ((Publisher) this.payload).publish(paramEvent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem paramMenuItem)
    {
        ShareFolderPrefs.onPermissionSelected((ShareFolderPrefs) this.payload, paramMenuItem);
        // Returning true marks the menu click as consumed.
        return true;
    }
}
