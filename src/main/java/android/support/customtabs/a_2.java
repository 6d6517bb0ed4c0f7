package android.support.customtabs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudPosition;
import com.lanvilor.client.CloudUser;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.PositionStorage;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The project's merged static helpers that stand in a library package (R8 output). Only some of
 * the members this project's files call are here yet.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * Opens the uri in the app with this package. Returns false when that app is not installed
     * or cannot open it.
     */
    public static boolean a(String packageName, Uri uri) {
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
     * The items as a modifiable list.
     */
    public static List b(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }

    /**
     * The stored user with this e-mail, or null.
     */
    public static CloudUser c(String email, boolean includeFakes) {
        return UserQueries.findByEmail(email, includeFakes);
    }

    /**
     * The stored user with this id, or null.
     */
    public static CloudUser f(String userId) {
        return UserQueries.findByUserId(userId);
    }

    /**
     * The saved position of the item when it is of the given type, or null.
     */
    public static CloudPosition a(String sourceId, CloudPosition.PositionType type) {
        CloudPosition position = PositionStorage.findBySourceId(sourceId);
        return position != null && position.getType() == type ? position : null;
    }

    /**
     * Saves the position (and duration) reached in the file with this source id; nothing is saved
     * for an unknown file.
     */
    public static void a(String sourceId, CloudPosition.PositionType type, long position, long duration) {
        CloudFile file = FileProcessor.findBySourceId(sourceId);
        if (file != null) {
            PositionStorage.savePositions(new CloudPosition[]{CloudPosition.create(file, type, position, duration)});
        }
    }

    /**
     * Forgets the saved position of the item.
     */
    public static void d(String sourceId) {
        PackageUtils.getContentResolver().delete(CloudContract.Positions.getPositionsUri(),
                "source_id=?", new String[]{sourceId});
    }

    /**
     * Whether downloads wait for Wi-Fi now: the download setting ("download_connection_type")
     * allows Wi-Fi only and no Wi-Fi is connected.
     */
    public static boolean e() {
        int stored = PackageUtils.getDefaultSharedPreferences()
                .getInt("download_connection_type", LoadConnectionType.ALL.ordinal());
        LoadConnectionType[] types = LoadConnectionType.values();
        LoadConnectionType type = stored >= 0 && stored < types.length ? types[stored] : LoadConnectionType.ALL;
        return !ConnectionHelper.isConnectionAllowed(type);
    }

    /**
     * Whether the array is null or empty.
     */
    public static boolean a(Object[] items) {
        return items == null || items.length == 0;
    }

    /**
     * Whether the collection is null or empty.
     */
    public static boolean a(Collection items) {
        return items == null || items.isEmpty();
    }

    /**
     * The collection as an array of the given element type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] a(Collection<T> items, Class<T> type) {
        T[] result = (T[]) Array.newInstance(type, items.size());
        return items.toArray(result);
    }

    /**
     * Whether the array holds an element equal to the item.
     */
    public static <T> boolean a(T[] items, T item) {
        if (items != null) {
            for (T element : items) {
                if (element == null ? item == null : element.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The arrays joined into one, in order; null arrays are skipped.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] a(T[][] arrays) {
        int length = 0;
        for (T[] array : arrays) {
            length += array != null ? array.length : 0;
        }
        T[] result = (T[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(), length);
        int offset = 0;
        for (T[] array : arrays) {
            if (array != null) {
                System.arraycopy(array, 0, result, offset, array.length);
                offset += array.length;
            }
        }
        return result;
    }
}
