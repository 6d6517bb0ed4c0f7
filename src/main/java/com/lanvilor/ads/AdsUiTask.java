/*
 * Groups five deferred actions under one Task, selected by the kind code, with payload cast to
 * what each action needs. Kind 0 hides a banner container. Kind 1 starts a folder sync of the
 * account root on the main thread, and kind 2 caches a photo from an intent's extras and uploads
 * it as the user avatar. Kind 3 posts the accounts-changed task, and the default merges up to ten
 * recently shared-with users with the starred contacts and hands that list to a UsersView. Errors
 * are rethrown wrapped, and safeExecute delegates to SafeTaskRunner.
 */
package com.lanvilor.ads;

import accounts.AccountsChangedTask;
import app.api.DownloadController;
import app.api.FolderSyncTask;
import app.async.Threads;
import app.share.ContactsLoader;
import app.tasks2.Task;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudUser;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.share.view.UsersView;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdsUiTask implements Task {
    public final Object payload;
    public final int kind;

    public AdsUiTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final ViewGroup bannerCont = (ViewGroup) payload;
                BannerManager.hideBannerView(bannerCont);
                return;
            case 1:
                final DownloadController controller = (DownloadController) payload;
                // The sandbox holds the account's root folder: without one no folder sync is
                // started.
                final String rootFolderId = UserUtils.getRootFolderId();
                if (!TextUtils.isEmpty(rootFolderId)) {
                    Threads.postToMain(new FolderSyncTask(controller, rootFolderId, true));
                }
                return;
            case 2:
                final Intent i = (Intent) payload;
                // Without extras on the intent there is no photo; getExtras() returns null when there are none.
                final Bitmap photo = i.getExtras() != null ? (Bitmap) i.getExtras().get("data") : null;

                // Both a non-empty user id and a bitmap are required. The avatar file name is
                // built from the id plus the _new suffix, so it does not share a name with the
                // current avatar's id.
                final String userId = UserUtils.getId();
                if (!TextUtils.isEmpty(userId) && photo != null) {
                    final String filename = FileCache.buildFileName(userId + "_new", FileCache.CacheFileType.USER_AVATAR);
                    // The bitmap is stored in the USER cache. Only when that succeeds is the file
                    // looked up, using the cache type returned by getCacheType(false). Only a
                    // non-null file is sent to SyncService.
                    if (FileCache.getInstance().putBitmap(filename, photo, FileCache.CacheType.USER)) {
                        final File file = FileCache.getInstance().getFile(filename, FileCache.getCacheType(false));
                        if (file != null) {
                            SyncService.updateUserAvatar(file);
                        }
                    }
                }
                return;
            case 3:
                Threads.runOrPost(AccountsChangedTask.INSTANCE);
                return;
            default:
                final UsersView uw = (UsersView) payload;
                final List<CloudUser> users = new ArrayList<>();
                // Selects users with a positive last_share, newest first, limited to 10 rows. A
                // null cursor leaves the recent list empty.
                final Cursor cursor = PackageUtils.getContentResolver()
                        .query(CloudContract.Users.getUsersUri(), null, "last_share>0", null, "last_share DESC LIMIT 10");
                // Starts as a zero-length array so that a null or empty cursor still gives addAll
                // a valid array.
                CloudUser[] recentUsers = new CloudUser[0];
                if (cursor != null) {
                    final CursorWrapperEx wrapper = new CursorWrapperEx(cursor);
                    try {
                        if (cursor.moveToFirst()) {
                            // The array is sized from getCount only after moveToFirst succeeds, so
                            // the do-while fills exactly one slot per row. For example, 4 matching
                            // rows fill indexes 0 to 3.
                            recentUsers = new CloudUser[cursor.getCount()];
                            int index = 0;
                            do {
                                recentUsers[index] = UserQueries.fromCursor(wrapper);
                                index++;
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if converting a row
                        // throws.
                        cursor.close();
                    }
                }
                users.addAll(Arrays.asList(recentUsers));
                final CloudUser[] contacts = ContactsLoader.getStarredContacts();
                // With no recent users, all starred contacts are added as they are, without
                // checking ids. Otherwise each contact is compared against the list, which grows
                // as contacts are added, so a repeated contact id is also skipped. For example,
                // recent [A, B] and contacts [B, C] give [A, B, C].
                if (!users.isEmpty()) {
                    // append contacts that are not already among the recent users
                    for (CloudUser contact : contacts) {
                        boolean found = false;
                        for (CloudUser user : users) {
                            // TextUtils.equals treats two null ids as equal, so a contact with no
                            // id is dropped when a listed user also has no id.
                            if (TextUtils.equals(contact.getUserId(), user.getUserId())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            users.add(contact);
                        }
                    }
                } else {
                    users.addAll(Arrays.asList(contacts));
                }
                // The merged list is delivered through Threads.runOnView for the view. submitUsers
                // receives the view, the list and the target that runOnView supplies.
                Threads.runOnView(uw, target -> UsersView.submitUsers(uw, users, target));
               break;
        }
    }

    @Override
    public void handleError(Throwable e) {
        switch (kind) {
            case 0:
                throw new RuntimeException(e);
            case 1:
                throw new RuntimeException(e);
            case 2:
                throw new RuntimeException(e);
            case 3:
                throw new RuntimeException(e);
            default:
                throw new RuntimeException(e);
        }
    }

    @Override
    public void onBeforeStart() {}

    @Override
    public void onComplete() {}

    @Override
    public void onFinished() {}

    @Override
    public void safeExecute() {
        switch (kind) {
            case 0:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 1:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 2:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            case 3:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
            default:
                android.support.v4.media.SafeTaskRunner.execute(this);
                return;
        }
    }
}
