/*
 * Batch callback that adds content URIs to the set passed to onChanged, chosen by an integer kind
 * fixed at construction. Kind 0 adds nothing. Kind 1 adds the grouped history URI and two library
 * URIs. Any other kind adds the notifications and feed URIs and also sends a local broadcast.
 */
package app.sync2;

import android.content.Intent;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.HashSet;

public final class BroadcastTask implements BatchOperation.BatchCallback {
    public static final BroadcastTask NONE = new BroadcastTask(0);
    public static final BroadcastTask FOLDERS = new BroadcastTask(1);
    public static final BroadcastTask FILES = new BroadcastTask(2);

    public final int kind;

    public BroadcastTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onChanged(HashSet uris) {
        switch (kind) {
            case 0:
                break;
            case 1:
                uris.add(CloudContract.GroupedHistory.getGroupedHistoryUri());
                uris.add(CloudContract.MyLibrary.getFeedViewUri());
                uris.add(CloudContract.MyLibrary.getMyLibraryNameUri());
                break;
            // Every kind other than 0 and 1 lands here, including FILES with kind 2.
            default:
                uris.add(CloudContract.Notifications.getNotificationsUri());
                uris.add(CloudContract.FeedView.getFeedViewUri());

                PackageUtils.getLocalBroadcastManager().sendBroadcast(
                        new Intent("BROADCAST_NOTIFICATION_UPDATED")
                );
        }
    }
}
