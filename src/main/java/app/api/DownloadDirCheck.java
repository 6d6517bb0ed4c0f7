/*
 * Shared Runnable that moves the stored download directory off the root folder's own local path
 * and onto a freshly built download directory, then records the replacement in preferences. When
 * no move is needed, it still sets the replacement flag if the chooser was shown.
 */
package app.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public final class DownloadDirCheck implements Runnable {
    public static final DownloadDirCheck instance =  new DownloadDirCheck();

    @Override
    public final void run() {
        CloudItem oldFolder = CloudItemRepository.getItemBySourceId(DownloadUtils.getRootFolderId(), false);
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        String prevDir = prefs.getString("download_dir_location", "");

        // Runs only while "download_dir_ask" is true, which is its default, the root folder is
        // known and the stored directory equals the root folder's local path.
        boolean isNeedChange = prefs.getBoolean("download_dir_ask", true) && oldFolder != null
                && TextUtils.equals(prevDir, oldFolder.getLocalPath());
        if (isNeedChange) {
            // Clearing the stored value first makes getDownloadDir build a new path instead of
            // reusing the old one.
            PackageUtils.getDefaultSharedPreferences().edit().putString(
                    "download_dir_location",
                    ""
            ).apply();

            String newDir = DownloadUtils.getDownloadDir();
            if (!TextUtils.isEmpty(newDir)) {
                prefs.edit().putString("download_dir_location", newDir)
                        .putBoolean("download_dir_ask", false)
                        .putBoolean("download_dir_replaced_new", true)
                        .apply();
            } else {
                // If no directory can be built, the previous value is written back.
                prefs.edit().putString("download_dir_location", prevDir).apply();
            }
        } else if (!!PackageUtils.getDefaultSharedPreferences().getBoolean("download_dir_shown", false)) {
            // Reached when no move happens and "download_dir_shown" is true.
            prefs.edit().putBoolean("download_dir_replaced_new", true).apply();
        }
    }

    private DownloadDirCheck() {
    }
}
