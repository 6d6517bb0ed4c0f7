/*
 * Decides when tips appear. Registered providers wait in pendingProviders. TipTriggers methods
 * record a preference and then call showNextTip. When the activity has no tip left and tips are
 * enabled, showNextTip takes a tip from the first ready provider, records it in preferences and
 * binds it to a TipSession. Tip dismissal removes the tip from the activity's list again.
 */
package tips;

import android.app.Activity;
import android.content.SharedPreferences;

import text.TextFormatter;

import com.lanvilor.prefs.TipsPrefs;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class TipsManager {

    /**
     * Non-repeatable providers leave this set once their tip is created, and Tip.computePosition
     * puts one back when its anchor is hidden.
     */
    final Set<TipProvider> pendingProviders = new HashSet<>();

    private final TipTriggers callbacks = new TipTriggers();
    private final TipsPrefs prefs = new TipsPrefs(PackageUtils.getAppContext());
    /**
     * Weak keys let a collected activity's list be dropped. An empty or missing list lets that
     * activity receive a new tip.
     */
    private final WeakHashMap<Activity, List<Tip>> tipsByActivity = new WeakHashMap<>();

    static void showNextTip(TipsManager manager, Activity topActivity) {
        List<Tip> currentTips = manager.tipsByActivity.get(topActivity);
        if (currentTips == null || currentTips.isEmpty()) {
            Tip tip = null;
            boolean tipsShown = PackageUtils.getAppProperties().tipsEnabled().get();
            if (tipsShown) {
                // Only the first provider ready to show is asked for a tip
                for (TipProvider provider : manager.pendingProviders) {
                    if (provider.shouldShow(topActivity)) {
                        tip = provider.createTip(topActivity);
                        if (tip != null) {
                            // The provider's simple class name is its shown flag, which register
                            // reads on later launches. That name plus _last_time_shown holds the
                            // time it was shown.
                            SharedPreferences prefs = manager.prefs.getSharedPreferences();
                            prefs.edit().putBoolean(provider.getClass().getSimpleName(), true)
                                    .putLong(provider.getClass().getSimpleName() + "_last_time_shown", System.currentTimeMillis())
                                    .apply();
                            manager.prefs.lastTipShown().put(System.currentTimeMillis());
                            if (!provider.isRepeatable()) {
                                manager.pendingProviders.remove(provider);
                            }

                            List<Tip> tips = manager.tipsByActivity.get(topActivity);
                            if (tips == null) {
                                tips = new ArrayList<>(1);
                                manager.tipsByActivity.put(topActivity, tips);
                            }
                            // The session shares this list object, so Tip.onDismiss removes the
                            // tip from it directly.
                            tip.setInterceptor(new TipSession(manager, tips, tip, provider));
                            tips.add(tip);
                        }
                        break;
                    }
                }
            } else {
                Log.debug("TipsManager", "Tips are disabled");
            }
            if (tip != null) {
                Log.info("TipsManager", "Showing Tip: " + tip.toString());
            }
        }
    }

    public static TipsManager getInstance() {
        return AppTipsManager.obtain(PackageUtils.getAppContext());
    }

    public TipsManager register(TipProvider item) {
        SharedPreferences prefs = this.prefs.getSharedPreferences();
        // Example: a non-repeatable provider whose flag showNextTip already set to true is
        // skipped, while a repeatable one is added every time.
        if (item.isRepeatable() || !prefs.getBoolean(item.getClass().getSimpleName(), false)) {
            pendingProviders.add(item);
        }
        return this;
    }

    public boolean getFlag(String tag, String key, boolean defaultValue) {
        return prefs.getSharedPreferences().getBoolean(tag + key, defaultValue);
    }

    public TipTriggers getCallbacks() {
        return callbacks;
    }

    public TipTriggers getController() {
        return callbacks;
    }

    public long getLastShownTime(String tipName) {
        // When no time is stored, the default is now plus 86,400,000 ms (24 hours), so an unshown
        // tip reads as a time one day ahead.
        return prefs.getSharedPreferences().getLong(TextFormatter.concat(tipName, "_last_time_shown"), System.currentTimeMillis() + 24 * 60 * 60 * 1000);
    }

    public boolean getPrefBoolean(String key) {
        return prefs.getSharedPreferences().getBoolean(key, false);
    }

    public void setFlag(String tag, String key, boolean value) {
        SharedPreferences.Editor prefs = this.prefs.getSharedPreferences().edit();
        prefs.putBoolean(tag + key, value).apply();
    }

    public void dismissTips(Activity fromActivity) {
        List<Tip> tips = tipsByActivity.get(fromActivity);
        if (tips != null) {
            for (Tip tip : tips) {
                tip.dismiss();
            }
            // Clearing the list lets the next showNextTip for this activity create a tip again.
            tips.clear();
        }
    }

    /**
     * Inner class bound to its TipsManager. Every method taking an activity ends in showNextTip
     * for it, most after writing a preference. markShown and markDismissed only write a
     * preference.
     */
    public class TipTriggers {
        public void onBadgeVisibilityChanged(Activity topActivity, boolean notEmpty) {
            prefs.feedTabActive().put(Boolean.valueOf(notEmpty));
            TipsManager.showNextTip(getTipsManager(), topActivity);
        }

        public void onLaunchCounted(Activity topActivity) {
            // Adds one to the stored count before asking for a tip; for example, 3 becomes 4.
            int openingsCount = prefs.my4sharedOpeningsCount().get();
            prefs.my4sharedOpeningsCount().put(openingsCount + 1);
            TipsManager.showNextTip(getTipsManager(), topActivity);
        }

        public void showNextTip(Activity topActivity) {
            TipsManager.showNextTip(getTipsManager(), topActivity);
        }

        public void update(Activity topActivity, int newCount) {
            prefs.rootFilesCount().put(newCount);
            TipsManager.showNextTip(getTipsManager(), topActivity);
        }

        public void markShown() {
            prefs.shareFolderClicked().put(Boolean.TRUE);
        }

        public void markDismissed() {
            prefs.addedToAccount().put(Boolean.TRUE);
        }

        public void onAccountCreated(Activity topActivity) {
            prefs.userIsNew().put(Boolean.TRUE);
            TipsManager.showNextTip(getTipsManager(), topActivity);
        }

        private TipsManager getTipsManager() {
            return TipsManager.this;
        }

        /**
         * Static entry point that does the same as the instance method showNextTip.
         */
        public static void showFor(TipTriggers triggers, Activity topActivity) {
            TipsManager.showNextTip(triggers.getTipsManager(), topActivity);
        }
    }
}
