package branding;

/**
 * Holds the brand name chosen at start (Config.getBrandName()).
 */
public final class BrandSettings {

    private static volatile String brandName;

    private BrandSettings() {
    }

    public static void setBrandName(String name) {
        brandName = name;
    }
}
