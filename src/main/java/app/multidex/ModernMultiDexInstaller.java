/*
 * Implements DexInstaller by passing each call straight to DexLoader's static methods, with "zip"
 * for installation and a new DexElementFactory for extraction.
 */
package app.multidex;

import java.io.File;
import java.util.Set;

final class ModernMultiDexInstaller implements DexInstaller {
    @Override
    public final boolean installZipDexes(ClassLoader classLoader, File dexDirectory, File optimizedDirectory, boolean verify) {
        return DexLoader.installZipDexes(classLoader, dexDirectory, optimizedDirectory, verify, "zip");
    }

    @Override
    public final void extractZipDexes(ClassLoader classLoader, Set files) {
        DexLoader.extractZipDexes(classLoader, files, new DexElementFactory());
    }
}
