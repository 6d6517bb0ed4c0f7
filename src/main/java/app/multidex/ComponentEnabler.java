package app.multidex;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ComponentEnabler {
    /**
     * Makes sure the component ends up enabled, and calls setComponentEnabledSetting only when the
     * checks below require it.
     */
    public static void enableComponent(PackageManager packageManager, ComponentName componentName, int i) {
        int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
        // A current setting of ENABLED returns without any change. A setting of DISABLED skips the
        // manifest lookup and goes straight to the set call below.
        if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                ComponentInfo componentInfo = null;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                            PackageManager.GET_SERVICES | PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
                    // Groups are searched in this order. Null arrays are skipped, and the first
                    // component whose name equals the class name ends the search.
                    ComponentInfo[][] componentGroups = {packageInfo.activities, packageInfo.services, packageInfo.providers};
                    int groupIndex = 0;
                    while (true) {
                        if (groupIndex >= 3) {
                            break;
                        }
                        ComponentInfo[] components = componentGroups[groupIndex];
                        if (components != null) {
                            int length = components.length;
                            int index = 0;
                            while (true) {
                                if (index >= length) {
                                    break;
                                }
                                ComponentInfo candidate = components[index];
                                if (candidate.name.equals(className)) {
                                    componentInfo = candidate;
                                    break;
                                }
                                index++;
                            }
                        }
                        if (componentInfo != null) {
                            break;
                        }
                        groupIndex++;
                    }
                    // Enabled by the manifest already, so no explicit setting is needed
                    if (componentInfo != null && componentInfo.isEnabled()) {
                        return;
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                }
            }
            // Reached when the setting is DISABLED, when no matching component is found, when the match
            // is not enabled in the manifest, or when the package lookup throws
            // NameNotFoundException.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
