package com.lanvilor.ads;

/**
 * The install-tracker providers the settings may name ("ads.install.tracker.providers"), each with
 * the class of its IAdsTracker. No tracker SDK ships with this build, so NONE is the only value.
 */
public enum AdsTrackerProvider {
    NONE("", null);

    private final String name;
    private final String className;

    AdsTrackerProvider(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    /**
     * The provider with this settings name, ignoring case, or NONE.
     */
    public static AdsTrackerProvider getProviderByName(String name) {
        for (AdsTrackerProvider provider : values()) {
            if (provider.name.equalsIgnoreCase(name)) {
                return provider;
            }
        }
        return NONE;
    }
}
