/*
 * Carries out dex installation and extraction through LegacyDexLoader. As the PathElementsFactory,
 * it hands the dex path list, the name "makePathElements", the return and parameter types, and the
 * file list to a helper.
 */
package app.multidex;

import java.io.File;
import java.util.List;
import java.util.Set;

final class LegacyMultiDexInstaller implements DexInstaller, DexVerifier, PathElementsFactory {
    public LegacyMultiDexInstaller() {
    }

    @Override
    public final Object[] makePathElements(Object dexPathList, List files, File optimizedDirectory, List suppressedExceptions) {
        return (Object[]) com.google.android.play.core.internal.e.f(dexPathList, "makePathElements", Object[].class, List.class, files);
    }

    @Override
    public final boolean installZipDexes(ClassLoader classLoader, File dexDirectory, File optimizedDirectory, boolean verify) {
        // Each call passes LegacyDexLoader a new DexLoader and a new ZipElementFactory, along with
        // the "zip" string.
        return LegacyDexLoader.installZipDexes(classLoader, dexDirectory, optimizedDirectory, verify, new DexLoader(), "zip", new ZipElementFactory());
    }

    @Override
    public final void extractZipDexes(ClassLoader classLoader, Set files) {
        LegacyDexLoader.extractZipDexes(classLoader, files);
    }

    @Override
    public final boolean verifyDexFile(Object dexPathList, File dexFile, File optimizedDirectory) {
        return true;
    }
}
