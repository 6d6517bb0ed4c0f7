/*
 * Lists the activities that can receive an ACTION_SEND of a given MIME type, skipping five listed
 * packages. It orders them by most recent use. Use times are kept per target label in a static map
 * that is loaded lazily from default shared preferences and written back as JSON on each record.
 */
package app.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTargetHistory {

    /**
     * Maps a target's label to its last use in epoch milliseconds. It stays null until getHistory
     * first runs.
     */
    private static HashMap<String, Long> history;

    /**
     * Loads once per process. Missing or empty JSON gives an empty map. A JSONException stops
     * loading and keeps the entries read before it.
     */
    static HashMap getHistory() {
        if (history == null) {
            history = new HashMap<String, Long>();
            String json = PackageUtils.getDefaultSharedPreferences().getString("key_history", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        history.put(key, jsonObject.getLong(key));
                    }
                } catch (JSONException e) {
                }
            }
        }
        return history;
    }

    private static List<ShareTarget> queryShareTargets(String contentName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentName);
        PackageManager pm = PackageUtils.getAppContext().getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        if (resInfos == null) {
            return null;
        }
        // Sorting by label first matters because Collections.sort is stable. The later history
        // sort keeps unused or equally timed targets in alphabetical order.
        Collections.sort(resInfos, new ResolveInfo.DisplayNameComparator(pm));
        List<ShareTarget> shareTargets = new ArrayList<ShareTarget>();
        for (ResolveInfo ri : resInfos) {
            String pkgTarget = ri.activityInfo.packageName;
            // These package names are never offered as share targets.
            if (pkgTarget.equals("com.example.app")
                    || pkgTarget.equals("com.example.app.storage")
                    || pkgTarget.equals("com.example.app.viewer")
                    || pkgTarget.equals("com.example.mirror")
                    || pkgTarget.equals("com.example.player")) {
                continue;
            }
            Drawable icon = ri.loadIcon(pm);
            String name = ri.loadLabel(pm).toString();
            // The component is built from package and activity name so a share intent can be aimed
            // at this exact activity.
            shareTargets.add(new ShareTarget(icon, name, new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)));
        }
        Collections.sort(shareTargets, new HistoryComparator());
        return shareTargets;
    }

    public static List<ShareTarget> getOctetStreamTargets() {
        return queryShareTargets("application/octet-stream");
    }

    public static List<ShareTarget> getTextTargets() {
        return queryShareTargets("text/plain");
    }

    public static void recordHistory(String targetName) {
        // Calling getHistory first guarantees the static map is loaded before it is serialized
        // below. History is keyed by label, so two apps with the same label share one entry.
        getHistory().put(targetName, System.currentTimeMillis());
        // Gson writes the map as a JSON object of label to number, the form getHistory reads back
        // with getLong.
        String json = ConvertUtils.getGson().toJson(history, history.getClass());
        if (!TextUtils.isEmpty(json)) {
            // apply writes asynchronously, and the in-memory map is already updated.
            PackageUtils.getDefaultSharedPreferences().edit().putString("key_history", json).apply();
        }
    }

    // Most recently used targets come first
    private static class HistoryComparator implements Comparator {
        /**
         * A target with no entry counts as time 0 and sorts after every used one. Comparing time2 to
         * time1 puts newer times first.
         */
        public int compare(Object lhs, Object rhs) {
            ShareTarget shareTarget1 = (ShareTarget) lhs;
            ShareTarget shareTarget2 = (ShareTarget) rhs;
            Long time1 = (Long) getHistory().get(shareTarget1.getName());
            if (time1 == null) {
                time1 = 0L;
            }
            Long time2 = (Long) getHistory().get(shareTarget2.getName());
            if (time2 == null) {
                time2 = 0L;
            }
            return time2.compareTo(time1);
        }
    }
}
