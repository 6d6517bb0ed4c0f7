/*
 * Wipes locally cached cloud data and preferences. It queues a delete with no selection for each
 * of seven tables (Files2, Folders, Shares, Users, Permissions, History, Notifications), runs them
 * as one batch, and then clears the default shared preferences. INSTANCE is a stateless Runnable,
 * so running it again just repeats the wipe.
 */
package com.lanvilor.utils;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class AccountDataCleaner implements Runnable {

  public static final AccountDataCleaner INSTANCE = new AccountDataCleaner();

  private AccountDataCleaner() {}

  @Override
  public final void run() {
    Log.debug("CommonUtils", "cleanAccountData start");

    final BatchOperation batchOperation = new BatchOperation();

    // Each URI carries caller_is_syncadapter=true and has a null selection and null arguments, so
    // every row of that table is targeted.
    batchOperation.addDelete(
      CloudContract.Files2
        .getSearchOrAllUri(false)
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null);
    batchOperation.addDelete(
      CloudContract.Folders
        .getFoldersUri()
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null);
    batchOperation.addDelete(
      CloudContract.Shares
        .getSharesUri()
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null);
    batchOperation.addDelete(
      CloudContract.Users.getUsersUri()
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null);
    batchOperation.addDelete(
      CloudContract.Permissions.getPermissionsUri()
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null);
    batchOperation.addDelete(
      CloudContract.History.getHistoryUri()
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null
    );
    batchOperation.addDelete(
      CloudContract.Notifications.getNotificationsUri()
        .buildUpon()
        .appendQueryParameter("caller_is_syncadapter", "true")
        .build(),
      null,
      null);

    // Nothing is deleted before this call; the lines above only queue the deletes.
    batchOperation.execute(null);

    // apply() writes the cleared preferences asynchronously, so the completion log can come before
    // the disk write.
    PackageUtils.getDefaultSharedPreferences().edit().clear().apply();

    Log.debug("CommonUtils", "cleanAccountData complete");
  }
}
