package android.support.customtabs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudPosition;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.PositionStorage;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/**
 * The project's merged static helpers that stand in a library package (R8 output).
 */
public final class MergedHelpers {

    private MergedHelpers() {
    }

    /**
     * Opens the uri in the app with this package. Returns false when that app is not installed
     * or cannot open it.
     */
    public static boolean openInApp(String packageName, Uri uri) {
        Context context = PackageUtils.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * The saved position of the item when it is of the given type, or null.
     */
    public static CloudPosition findPosition(String sourceId, CloudPosition.PositionType type) {
        CloudPosition position = PositionStorage.findBySourceId(sourceId);
        return position != null && position.getType() == type ? position : null;
    }

    /**
     * Saves the position (and duration) reached in the file with this source id; nothing is saved
     * for an unknown file.
     */
    public static void savePosition(String sourceId, CloudPosition.PositionType type, long position, long duration) {
        CloudFile file = FileProcessor.findBySourceId(sourceId);
        if (file != null) {
            PositionStorage.savePositions(new CloudPosition[]{CloudPosition.create(file, type, position, duration)});
        }
    }

    /**
     * Forgets the saved position of the item.
     */
    public static void deletePosition(String sourceId) {
        PackageUtils.getContentResolver().delete(CloudContract.Positions.getPositionsUri(),
                "source_id=?", new String[]{sourceId});
    }

    /**
     * Whether downloads wait for Wi-Fi now: the download setting ("download_connection_type")
     * allows Wi-Fi only and no Wi-Fi is connected.
     */
    public static boolean isWaitingForWifi() {
        int stored = PackageUtils.getDefaultSharedPreferences()
                .getInt("download_connection_type", LoadConnectionType.ALL.ordinal());
        LoadConnectionType[] types = LoadConnectionType.values();
        LoadConnectionType type = stored >= 0 && stored < types.length ? types[stored] : LoadConnectionType.ALL;
        return !ConnectionHelper.isConnectionAllowed(type);
    }
}
