/*
 * Static helpers for the download location. They find or create the cloud folder named "Downloads"
 * under the root folder, choose and store the local download directory in shared preferences, and
 * resolve the root folder id that both use.
 */
package app.api;

import app.sync.FileSyncUtils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.FolderInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.UserUtils;

public class DownloadUtils {
    /**
     * Returns the first child of the root folder named exactly "Downloads", case-sensitive. If
     * none exists, it creates one and refreshes the root folder's contents. It returns null when
     * any SDK call throws.
     */
    public static CloudItem getDownloadsFolder() {
        PackageUtils.failInUIThread(false);

        try {
            CloudItem downloadsFolder = null;
            // Если fetch кинул исключение - не создаем папку.
            String rootFolderId = getRootFolderId();
            PackageUtils.failInUIThread(false);
            FolderInfo[] items = FileSyncUtils.fetchFolders(rootFolderId, false);

            for(FolderInfo item : items) {
                if ("Downloads".equals(item.getName())) {
                    downloadsFolder = CloudItem.fromSdkEntry(item);
                    break;
                }
            }

            if (downloadsFolder == null) {
                PackageUtils.failInUIThread(false);
                FolderInfo folder = Api.getInstance().getFoldersBuilder().createFolder(rootFolderId, "Downloads", null);
                SyncService.getFolderContents(rootFolderId, false);
                downloadsFolder = CloudItem.fromSdkEntry(folder);
            }
            return downloadsFolder;
        } catch (ForsharedSdkException e) {
            Log.error("DownloadUtils", e.getMessage(), e);
        }

        return null;
    }

    public static String getDownloadDir() {
        SharedPreferences prefs = PackageUtils.getDefaultSharedPreferences();
        String dirSdcard = prefs.getString("download_dir_location", "");
        // A stored path is reused only when it is non-empty and, compared without regard to case,
        // starts with the normalized sandbox path; otherwise a path is rebuilt and saved.
        if (TextUtils.isEmpty(dirSdcard) ||
                !dirSdcard.toLowerCase().startsWith(LocalFileUtils.normalizePath(SandboxUtils.getSandboxPath().toLowerCase()))) {
            String rootFolderId = getRootFolderId();
            // Without a root folder id, the public Downloads directory is the base. Either base
            // gets "Downloads" appended, and an empty base stores and returns "".
            String path = !TextUtils.isEmpty(rootFolderId) ? FileProcessor.resolveLocalPath(rootFolderId, false) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            dirSdcard = TextUtils.isEmpty(path) ? "" : LocalFileUtils.combinePath(path, "Downloads");
            prefs.edit().putString("download_dir_location", dirSdcard).apply();
        }

        return dirSdcard;
    }

    @Deprecated
    protected static String getRootFolderId() {
        return !TextUtils.isEmpty(UserUtils.getPackageData()) ? UserUtils.getPackageData() : UserUtils.getRootFolderId();
    }

    /**
     * Writes the directory and the ask flag in one apply, so both change together.
     */
    public static void saveDownloadDir(String dir, boolean ask) {
        PackageUtils.getDefaultSharedPreferences().edit().putString(
                "download_dir_location",
                dir
        ).putBoolean("download_dir_ask", ask).apply();
    }
}
